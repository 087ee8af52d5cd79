package com.google.firebase.analytics.a;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;

import java.util.concurrent.ConcurrentHashMap;

public class b_2 implements a_2 {
    private static volatile a_2 instance;
    private final AppMeasurement appMeasurement;

    private b_2(AppMeasurement appMeasurement) {
        Preconditions.checkNotNull(appMeasurement);
        this.appMeasurement = appMeasurement;
        new ConcurrentHashMap<>();
    }

    public static a_2 getInstance(FirebaseApp firebaseApp, Context context, Subscriber subscriber) {
        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());
        // Double-checked creation: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from building two instances. instance is
        // volatile so other threads see a fully built object.
        if (instance == null) {
            synchronized (b_2.class) {
                if (instance == null) {
                    // The bundle gets a key only when the branch below runs; otherwise it is
                    // passed on empty.
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.isDefaultApp()) {
                        // Follow later changes of the data collection default
                        subscriber.subscribe(DataCollectionDefaultChange.class, Runnable::run, event -> {
                            boolean enabled = event.getPayload().enabled;
                            synchronized (b_2.class) {
                                ((b_2) instance).appMeasurement.setMeasurementEnabled(enabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
                    }
                    instance = new b_2(AppMeasurement.getInstance(context, bundle));
                }
            }
        }
        return instance;
    }
}
