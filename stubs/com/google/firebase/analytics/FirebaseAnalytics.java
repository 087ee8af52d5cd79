// Stand-in for Firebase's FirebaseAnalytics: nothing is sent. Firebase's own start-up would
// initialize the default FirebaseApp from the app's google-services values, which this build has
// none of, and build the analytics connector; here getInstance initializes the default app with the
// package name as its application id and builds the connector through the project's b_2, with the
// app's own event subscriber.
package com.google.firebase.analytics;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.a.b_2;
import com.google.firebase.events.Subscriber;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            FirebaseApp app = FirebaseApp.initializeApp(context,
                    new FirebaseOptions.Builder().setApplicationId(context.getPackageName()).build());
            b_2.getInstance(app, context, app.get(Subscriber.class));
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
