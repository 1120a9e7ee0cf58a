package allaza.ui;

import java.util.Locale;

/**
 * The trial's time as the gate shows it.
 */
public class TrialBanner {

    /**
     * "m:ss", e.g. 1800 gives "30:00" and 90 gives "1:30".
     */
    public static String durationString(int seconds) {
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }
}
