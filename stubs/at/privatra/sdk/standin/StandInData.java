package at.privatra.sdk.standin;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in, not part of the SDK: the data of the stand-in payment backend and vending machines
 * (the wallet, its cards, menus and notifications, the machines). It is read from standin-backend.json
 * in stubs/ (on the classpath), or from the file that the system property privatra.standin.data names.
 */
public final class StandInData {
    public static final String PROPERTY = "privatra.standin.data";
    private static JSONObject data;

    private StandInData() {
    }

    /** The data, read once. */
    public static synchronized JSONObject get() {
        if (data == null) {
            String path = System.getProperty(PROPERTY);
            try {
                if (path != null && !path.isEmpty()) {
                    data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
                } else {
                    try (InputStream in = StandInData.class.getResourceAsStream("/standin-backend.json")) {
                        data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                }
            } catch (java.io.IOException | JSONException e) {
                throw new IllegalStateException("stand-in data not readable: " + (path != null ? path : "standin-backend.json"), e);
            }
        }
        return data;
    }

    /** Reads the data again (from the file the system property names now) the next time it is asked for. */
    public static synchronized void reset() {
        data = null;
    }
}
