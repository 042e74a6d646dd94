/*
 * One Gson, built at class load and shared for request bodies and stored JSON. disableHtmlEscaping
 * writes <, > and & literally.
 */
package ir.tapsell.tapselldevelopersdk.services.asynchservices.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The SDK's one Gson. HTML in descriptions is kept unescaped.
 */
public class GsonHelper {
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public static Gson getCustomGson() {
        return gson;
    }
}
