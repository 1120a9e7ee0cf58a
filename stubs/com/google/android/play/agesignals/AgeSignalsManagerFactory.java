package com.google.android.play.agesignals;

import android.content.Context;

/**
 * Stand-in for Play's age signals, which no registry here serves.
 */
public class AgeSignalsManagerFactory {
    public static AgeSignalsManager create(Context context) {
        return new AgeSignalsManager();
    }
}
