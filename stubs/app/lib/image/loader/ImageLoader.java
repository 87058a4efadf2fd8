// Stand-in for the image loading library: the singleton, init and display(ImageView, url) that
// HotGameAdapter calls, with a memory cache and background HTTP loading.
package lib.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {

    private static ImageLoader instance;

    // access-ordered, so the least recently shown bitmap is dropped first
    private LinkedHashMap<String, Bitmap> cache;
    private long cacheBytes;
    private long maxCacheBytes;
    private ExecutorService executor;
    private Handler handler;

    private ImageLoader() {
    }

    /**
     * One loader, and so one cache, is shared by every caller whatever the context.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Safe to call more than once; later calls keep the existing cache and threads.
     */
    public synchronized void init() {
        if (this.cache == null) {
            this.cache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
            this.maxCacheBytes = Runtime.getRuntime().maxMemory() / 8;
        }
        if (this.executor == null) {
            this.executor = Executors.newFixedThreadPool(3);
        }
        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Shows the image at url in view, from the cache at once or after a background download. A
     * null or empty url clears the view.
     */
    public void display(final ImageView view, final String url) {
        view.setTag(url);
        if (url == null || url.length() == 0) {
            view.setImageDrawable(null);
            return;
        }
        init();
        Bitmap cached = getCached(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // a recycled row must not keep showing the previous icon while this one loads
        view.setImageDrawable(null);
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                putCached(url, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // the view may have been rebound to another url meanwhile
                        if (url.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private synchronized Bitmap getCached(String url) {
        return this.cache.get(url);
    }

    private synchronized void putCached(String url, Bitmap bitmap) {
        Bitmap old = this.cache.put(url, bitmap);
        if (old != null) {
            this.cacheBytes -= sizeOf(old);
        }
        this.cacheBytes += sizeOf(bitmap);
        Iterator<Map.Entry<String, Bitmap>> it = this.cache.entrySet().iterator();
        while (this.cacheBytes > this.maxCacheBytes && it.hasNext()) {
            Map.Entry<String, Bitmap> eldest = it.next();
            if (eldest.getValue() == bitmap) {
                continue;
            }
            this.cacheBytes -= sizeOf(eldest.getValue());
            it.remove();
        }
    }

    private static long sizeOf(Bitmap bitmap) {
        return (long) bitmap.getRowBytes() * bitmap.getHeight();
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w("ImageLoader", "Loading " + url + " failed: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
