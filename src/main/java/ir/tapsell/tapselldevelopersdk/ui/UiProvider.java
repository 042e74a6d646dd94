/*
 * Downloads each picture on a new thread, decodes it with BitmapFactory and posts the bitmap to
 * the main looper, because a view may only be changed there. Nothing is cached, so showing the
 * same URL twice downloads it twice. getInstance ignores its context and lazily creates one shared
 * instance.
 */
package ir.tapsell.tapselldevelopersdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads the suggestions' pictures from their URLs into views.
 */
public class UiProvider {
    private static UiProvider _instance;

    public static UiProvider getInstance(Context context) {
        if (_instance == null)
            _instance = new UiProvider();
        return _instance;
    }

    public void showLogo(String url, ImageView view) {
        load(url, view, ImageView.ScaleType.FIT_CENTER);
    }

    public void showBeautifulLogo(String url, ImageView view) {
        load(url, view, ImageView.ScaleType.CENTER_CROP);
    }

    private void load(final String url, final ImageView view, ImageView.ScaleType scaleType) {
        // The scale type is set before the null check, so a null URL still changes scaling but
        // leaves the current image.
        view.setScaleType(scaleType);
        if (url == null)
            return;
        new Thread() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    // decodeStream returns null when the data is not an image, and that null then
                    // clears the view's image.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    Log.w("TapsellSDK", url + ": " + e);
                }
            }
        }.start();
    }
}
