// Stand-in for the image loading library: the singleton, init and display(ImageView, url) that
// HotGameAdapter calls, with a memory cache and background HTTP loading.
package lib.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {

    private static ImageLoader instance;

    // the least recently shown bitmaps are dropped first
    private LruCache<String, Bitmap> cache;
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
            this.cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String url, Bitmap bitmap) {
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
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
        Bitmap cached = this.cache.get(url);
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
                cache.put(url, bitmap);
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
