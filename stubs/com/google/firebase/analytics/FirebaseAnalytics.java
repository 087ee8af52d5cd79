// Stand-in for Firebase's FirebaseAnalytics: nothing is sent. Firebase's own start-up would build
// the analytics connector; with Firebase absent, getInstance builds it through the project's b_2.
package com.google.firebase.analytics;

import android.content.Context;

import c.b.c.c_2;
import c.b.c.e.d;

import com.google.firebase.analytics.a.b_2;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            b_2.a(new c_2(), context, new d());
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
