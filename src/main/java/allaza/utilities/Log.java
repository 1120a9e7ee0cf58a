package allaza.utilities;

/**
 * A tag's log, writing info only when it is on.
 */
public class Log {
    private final String tag;
    private final boolean info;

    public Log(String tag, boolean info, boolean warn, boolean error) {
        this.tag = tag;
        this.info = info;
    }

    public void info(String message) {
        if (info) {
            android.util.Log.i(tag, message);
        }
    }
}
