// Stand-in for AppMeasurement: measures and sends nothing; it only holds its on/off switch.
package com.google.android.gms.measurement;

import android.content.Context;
import android.os.Bundle;

public class AppMeasurement {
    private boolean enabled;

    private AppMeasurement(boolean enabled) {
        this.enabled = enabled;
    }

    /** The instance for a context, set up from settings ("dataCollectionDefaultEnabled"). */
    public static AppMeasurement getInstance(Context context, Bundle settings) {
        return new AppMeasurement(settings.getBoolean("dataCollectionDefaultEnabled", true));
    }

    /**
     * Only stores the flag; no collection starts or stops.
     */
    public void setMeasurementEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
