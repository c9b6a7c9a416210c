/*
 * Sets an ImageView from a URL. A cached bitmap is set at once; otherwise the stub is shown and a
 * pool task downloads and caches the bitmap, then posts it to the main thread. The cache and the
 * pool are static, so every ImageLoader shares them.
 */
package com.garbevan.crossword;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a stub at once, loads the image off the main thread and then sets it on the view. Loaded
 * images stay in memory, so each address is loaded once.
 */
public class ImageLoader {

    private static final Map<String, Bitmap> memoryCache = new ConcurrentHashMap<>();
    /**
     * Three workers; further loads wait in the pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    public void DisplayImage(String url, int stubResource, ImageView imageView) {
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageResource(stubResource);
        executor.execute(() -> {
            // Checks again, since an earlier task for the same URL may have filled the cache while
            // this one waited.
            Bitmap bitmap = memoryCache.get(url);
            if (bitmap == null)
                bitmap = LoadBitmap(url);
            // On failure the stub stays; ConcurrentHashMap would also reject a null value.
            if (bitmap == null)
                return;
            memoryCache.put(url, bitmap);
            final Bitmap loaded = bitmap;
            // Views may only be changed on the main thread, hence the main-looper handler.
            handler.post(() -> imageView.setImageBitmap(loaded));
        });
    }

    private static Bitmap LoadBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each time out after 25 seconds.
            connection.setConnectTimeout(25000);
            connection.setReadTimeout(25000);
            try (InputStream stream = connection.getInputStream()) {
                return BitmapFactory.decodeStream(stream);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any error, such as a bad URL or a timeout, gives null; decodeStream also returns
            // null for data it cannot decode.
            return null;
        }
    }
}
