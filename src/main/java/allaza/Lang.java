package allaza;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

/**
 * The library's texts in the current language: a table per language in
 * assets/allaza/lang/<language>.properties, English being the callers' fallbacks.
 */
public class Lang {
    private static Properties table = new Properties();

    /**
     * The text for key, else fallback, with each named placeholder replaced by the value after it.
     */
    public static String get(String key, String fallback, String... placeholdersAndValues) {
        String text = table.getProperty(key, fallback);
        for (int i = 0; i + 1 < placeholdersAndValues.length; i += 2) {
            text = text.replace(placeholdersAndValues[i], placeholdersAndValues[i + 1]);
        }
        return text;
    }

    /**
     * Takes the table of the first tag whose language has one; with none, the fallbacks.
     */
    static void setLocalePriority(Context context, String[] tags) {
        for (String tag : tags) {
            if (tag == null) {
                continue;
            }
            String language = Locale.forLanguageTag(tag.replace('_', '-')).getLanguage();
            try (InputStream stream = context.getAssets().open("allaza/lang/" + language + ".properties")) {
                Properties next = new Properties();
                next.load(new InputStreamReader(stream, StandardCharsets.UTF_8));
                table = next;
                return;
            } catch (Exception ignored) {
                // no table for this language
            }
        }
        table = new Properties();
    }
}
