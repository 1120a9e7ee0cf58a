/*
 * Only ageUpper and userStatus are kept, whereas Play's result also reports ageLower and other
 * fields.
 */
package com.google.android.play.agesignals;

/**
 * Stand-in for Play's age signals result (see AgeSignalsManager).
 */
public class AgeSignalsResult {
    private final Integer ageUpper;
    private final Integer userStatus;

    private AgeSignalsResult(Integer ageUpper, Integer userStatus) {
        this.ageUpper = ageUpper;
        this.userStatus = userStatus;
    }

    public Integer ageUpper() {
        return ageUpper;
    }

    public Integer userStatus() {
        return userStatus;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Integer ageUpper;
        private Integer userStatus;

        public Builder setAgeUpper(Integer ageUpper) {
            this.ageUpper = ageUpper;
            return this;
        }

        public Builder setUserStatus(Integer userStatus) {
            this.userStatus = userStatus;
            return this;
        }

        public AgeSignalsResult build() {
            return new AgeSignalsResult(ageUpper, userStatus);
        }
    }
}
