package com.google.android.play.agesignals;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Play's age signals. Like a device without the Play Store it fails the request,
 * unless code hands it the device's result.
 */
public class AgeSignalsManager {
    public static AgeSignalsResult deviceResult;

    public Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request) {
        if (deviceResult == null) {
            return Task.forException(new IllegalStateException("the Play Store is not available"));
        }
        return Task.forResult(deviceResult);
    }
}
