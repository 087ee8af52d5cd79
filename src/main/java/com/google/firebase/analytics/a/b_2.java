package com.google.firebase.analytics.a;

import android.content.Context;
import android.os.Bundle;

import c.b.c.c_2;
import c.b.c.e.d;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.AppMeasurement;

import java.util.concurrent.ConcurrentHashMap;

public class b_2 implements a_2 {
    private static volatile a_2 b;
    private final AppMeasurement a;

    private b_2(AppMeasurement appMeasurement) {
        Preconditions.checkNotNull(appMeasurement);
        this.a = appMeasurement;
        new ConcurrentHashMap<>();
    }

    public static a_2 a(c_2 firebaseApp, Context context, d subscriber) {
        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());
        // Double-checked creation: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from building two instances. b is
        // volatile so other threads see a fully built object.
        if (b == null) {
            synchronized (b_2.class) {
                if (b == null) {
                    // The bundle gets a key only when the branch below runs; otherwise it is
                    // passed on empty.
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.f()) {
                        // Follow later changes of the data collection default
                        subscriber.a(c.b.c.a_2.class, Runnable::run, event -> {
                            boolean enabled = ((c.b.c.a_2) event.a()).a;
                            synchronized (b_2.class) {
                                ((b_2) b).a.a(enabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.e());
                    }
                    b = new b_2(AppMeasurement.a(context, bundle));
                }
            }
        }
        return b;
    }
}
