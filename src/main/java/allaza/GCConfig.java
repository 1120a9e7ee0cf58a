/*
 * Parses the game's JSON settings asset into a tree of small holder objects. load reads
 * assets/allaza/config.json as UTF-8, pulls three required values out by fixed paths and returns a
 * new GCConfig, which Rockstar.setup stores in the static C for the rest of the library to read.
 */
package allaza;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The game's settings, read once at set-up from assets/allaza/config.json.
 */
public class GCConfig {
    /**
     * Null until Rockstar.setup assigns the loaded config, so GCState.conf returns null if it is
     * called before set-up.
     */
    public static GCConfig C;

    public final General general = new General();
    public final Gates gates = new Gates();
    public final Products products = new Products();

    public static class General {
        public String name;
    }

    public static class Gates {
        public final GateConfig config = new GateConfig();
    }

    public static class GateConfig {
        public int timedGateSeconds;
    }

    public static class Products {
        public String fullGame;
    }

    static GCConfig load(Context context) throws Exception {
        JSONObject json;
        try (InputStream stream = context.getAssets().open("allaza/config.json")) {
            json = new JSONObject(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
        }

        GCConfig config = new GCConfig();
        // getJSONObject, getString and getInt throw JSONException when a key is missing, so one
        // absent value fails the whole load instead of leaving a default.
        config.general.name = json.getJSONObject("general").getString("name");
        config.gates.config.timedGateSeconds = json.getJSONObject("gates").getJSONObject("config").getInt("timedGateSeconds");
        config.products.fullGame = json.getJSONObject("products").getString("fullGame");
        return config;
    }
}
