/*
 * Persists the player's age override, trial activity and start time, ownership, signed-in account
 * and policy acceptance in one private SharedPreferences file, through static getters and setters.
 * setup must run first, because every accessor except conf reads the static prefs field, which is
 * null before it. The setters use apply, which updates the in-memory values at once and writes
 * them to disk in the background. conf exposes the config loaded by Rockstar.setup.
 */
package allaza;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's state, kept in SharedPreferences so that it survives a restart.
 */
public class GCState {
    private static SharedPreferences prefs;

    static void setup(Context context) {
        prefs = context.getSharedPreferences("allaza.state", Context.MODE_PRIVATE);
    }

    public static GCConfig conf() {
        return GCConfig.C;
    }

    // age override

    public static Integer getUserAgeOverride() {
        // Returns null, not 0, when no override was stored, so callers can tell a missing override
        // from an age of zero.
        return prefs.contains("userAgeOverride") ? prefs.getInt("userAgeOverride", 0) : null;
    }

    public static void setUserAgeOverride(Integer age) {
        if (age == null) {
            prefs.edit().remove("userAgeOverride").apply();
        } else {
            prefs.edit().putInt("userAgeOverride", age).apply();
        }
    }

    /**
     * Kept under its own key, so clearing the stored age with setUserAgeOverride(null) does not
     * reset this flag.
     */
    public static boolean isUserAgeOverridden() {
        return prefs.getBoolean("userAgeOverridden", false);
    }

    public static void setIsUserAgeOverridden(boolean overridden) {
        prefs.edit().putBoolean("userAgeOverridden", overridden).apply();
    }

    // trial and ownership

    public static boolean isTrialActive() {
        return prefs.getBoolean("trialActive", false);
    }

    /**
     * The first activation starts the trial's clock; later ones keep it.
     */
    public static void setIsTrialActive(boolean active) {
        SharedPreferences.Editor editor = prefs.edit().putBoolean("trialActive", active);
        // Setting false leaves trialStartedAt in place, so a later true does not restart the
        // count.
        if (active && !prefs.contains("trialStartedAt")) {
            editor.putLong("trialStartedAt", System.currentTimeMillis());
        }
        editor.apply();
    }

    /**
     * Whole seconds since the trial was first made active, 0 before.
     */
    public static int trialSecondsSpent() {
        if (!prefs.contains("trialStartedAt")) {
            return 0;
        }
        // Integer division truncates, e.g. a start 90,500 ms ago gives 90 seconds.
        return (int) ((System.currentTimeMillis() - prefs.getLong("trialStartedAt", 0)) / 1000);
    }

    public static boolean isGameOwner() {
        return prefs.getBoolean("gameOwner", false);
    }

    public static void setIsGameOwner(boolean owner) {
        prefs.edit().putBoolean("gameOwner", owner).apply();
    }

    // account and policies

    public static RockstarUser user() {
        // The id alone decides whether a user exists; a missing token reads as empty and a missing
        // state as NONE. valueOf throws IllegalArgumentException if the stored name matches no
        // constant.
        String id = prefs.getString("userId", null);
        if (id == null) {
            return null;
        }
        return new RockstarUser(
                id,
                prefs.getString("userAuthToken", ""),
                RockstarUser.SUBSCRIPTION_STATE.valueOf(prefs.getString("userSubscriptionState", "NONE"))
        );
    }

    public static void setUser(RockstarUser user) {
        if (user == null) {
            // All three keys are removed together, so user returns null afterwards.
            prefs.edit().remove("userId").remove("userAuthToken").remove("userSubscriptionState").apply();
        } else {
            prefs.edit()
                    .putString("userId", user.id)
                    .putString("userAuthToken", user.authToken)
                    .putString("userSubscriptionState", user.subscriptionState.name())
                    .apply();
        }
    }

    public static boolean arePoliciesAccepted() {
        return prefs.getBoolean("policiesAccepted", false);
    }

    public static void setPoliciesAccepted(boolean accepted) {
        prefs.edit().putBoolean("policiesAccepted", accepted).apply();
    }
}
