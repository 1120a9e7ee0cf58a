package com.google.android.play.agesignals;

/**
 * Stand-in for Play's age signals request (see AgeSignalsManager).
 */
public class AgeSignalsRequest {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public AgeSignalsRequest build() {
            return new AgeSignalsRequest();
        }
    }
}
