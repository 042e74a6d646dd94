/*
 * Snapshot of build, locale and screen values taken when getInstance constructs it. Each call
 * builds a new object, so a locale change or rotation shows in the next one. The fields are
 * private and final with no getters, so only reflection, such as Gson's field serialization, can
 * read them.
 */
package ir.tapsell.tapselldevelopersdk.utils.report;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import ir.tapsell.tapselldevelopersdk.NoProguard;

import java.util.Locale;

/**
 * Plain facts about the device, sent with the suggestions fetch.
 */
public class UserExtraInfo implements NoProguard {
    private final String manufacturer = Build.MANUFACTURER;
    private final String model = Build.MODEL;
    private final int sdkVersion = Build.VERSION.SDK_INT;
    private final String language = Locale.getDefault().getLanguage();
    private final int screenWidth;
    private final int screenHeight;

    private UserExtraInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // widthPixels and heightPixels follow the current orientation, so the two values swap
        // after a rotation.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static UserExtraInfo getInstance(Context context) {
        return new UserExtraInfo(context);
    }
}
