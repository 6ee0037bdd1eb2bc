/*
 * Loads bitmaps by URL for views or listeners, checking an in-memory cache, then an encrypted disk
 * cache, then the network. display() creates one shared instance on first use and calls the
 * synchronized loadBitmap, which either delivers straight from memory or queues a LoadTask on one
 * of two thread pools. A task runs once on a pool thread to fetch the image, then posts itself to
 * the main looper and runs again to deliver it. Two SharedPreferences files record, per normalized
 * URL, the encrypted disk file name and the last fetch time that decides freshness. pendingLoads
 * merges requests for the same URL so they share a single fetch.
 */
package com.ibm.lotus.connections.mobile.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ibm.lotus.connections.mobile.R;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.NamedThreadFactory;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.crypto.AppCrypto;
import com.pelrara.android.common.logging.AppLogger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

public class BitmapCache2
{
    private static final String COPYRIGHT   = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015 " +
            "   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure " +
            "restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * Freshness window in milliseconds (five minutes); a URL whose stored timestamp is older than
     * this is refetched or revalidated.
     */
    private static final long EXPIRATION              = 300000;
    /**
     * Preference file mapping each normalized URL to the name of its encrypted file inside
     * cacheDir.
     */
    private static final String PREF_NAME_FILE_NAMES  = "bitmap.cache.files";
    /**
     * Preference file mapping each normalized URL to the time it was last fetched or revalidated,
     * in epoch milliseconds.
     */
    private static final String PREF_NAME_TIMESTAMPS  = "bitmap.cache.times";
    private static final String PREF_NAME_VERSION     = "VERSION";
    /**
     * Stored under PREF_NAME_VERSION in the file-name prefs; a different stored value makes the
     * constructor wipe both pref files and the cache directory.
     */
    private static final int PREF_CACHE_VERSION       = 3;

    private static final int DEFAULT_POOL_SIZE        = 4;
    private static final int DEFAULT_KEEP_ALIVE       = 60000; // 1 minute

    /**
     * Created lazily by display() or evict() and kept for the life of the process.
     */
    private static BitmapCache2 instance;

    private final Context appContext;
    private BitmapCache memoryCache = new BitmapCache();
    private final File cacheDir;
    private ThreadFactory threadFactory = new NamedThreadFactory("BitmapCache");
    /**
     * Both pools share one thread factory and an unbounded queue, so execute() never rejects work;
     * the network pool takes stale loads that may hit the server, so slow downloads don't hold up
     * cache-only loads.
     */
    private ThreadPoolExecutor networkExecutor = new ThreadPoolExecutor(DEFAULT_POOL_SIZE, DEFAULT_POOL_SIZE,
            DEFAULT_KEEP_ALIVE, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
    private ThreadPoolExecutor offlineExecutor = new ThreadPoolExecutor(DEFAULT_POOL_SIZE, DEFAULT_POOL_SIZE,
            DEFAULT_KEEP_ALIVE, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
    /**
     * Keyed by normalized URL; an entry is added when a task is queued and removed once it
     * delivers or finds nothing, so a later request for the same URL can join it.
     */
    private Map<String, LoadTask> pendingLoads = new ConcurrentHashMap<String, LoadTask>();

    private SharedPreferences fileNamePrefs;
    private SharedPreferences timestampPrefs;

    /**
     * Called on the main thread with the normalized URL; when given, it replaces the default
     * ImageView handling in deliverBitmap.
     */
    public interface OnBitmapLoadedListener
    {
        public void onBitmapLoaded(String url, Object target, Bitmap result);
    }

    /**
     * Keeps the application context so the singleton does not hold an Activity. The version check
     * runs before any load, so records written under another cache version are never read.
     */
    private BitmapCache2(Context context)
    {
        appContext = context.getApplicationContext();
        fileNamePrefs = appContext.getSharedPreferences(PREF_NAME_FILE_NAMES, Context.MODE_PRIVATE);
        timestampPrefs = appContext.getSharedPreferences(PREF_NAME_TIMESTAMPS, Context.MODE_PRIVATE);
        cacheDir = LotusUtils.getCacheDirectory(context);

        // Clear and reinit prefs if version not matched
        final int version = fileNamePrefs.getInt(PREF_NAME_VERSION, 0);
        if (PREF_CACHE_VERSION != version)
        {
            // Both pref files and the files they name are cleared together so no mapping points at
            // a missing file; the version is written last, after the wipe.
            fileNamePrefs.edit().clear().commit();
            timestampPrefs.edit().clear().commit();
            MobileFileUtils.deleteRecursively(cacheDir, false);
            fileNamePrefs.edit().putInt(PREF_NAME_VERSION, PREF_CACHE_VERSION).commit();
        }
        // Lets idle core threads stop after the one-minute keep-alive, so the pools hold no
        // threads while nothing loads.
        networkExecutor.allowCoreThreadTimeOut(true);
        offlineExecutor.allowCoreThreadTimeOut(true);
    }

    public static void display(Context context, String url, Object target, OnBitmapLoadedListener listener)
    {
        display(context, url, target, listener, 0, 0, false, false, true, false);
    }

    public static void display(Context context, String url, Object target, OnBitmapLoadedListener listener, int frameWidth, int frameHeight, boolean animate)
    {
        display(context, url, target, listener, frameWidth, frameHeight, false, false, true, animate);
    }

    public static void display(Context context, String url, Object target, OnBitmapLoadedListener listener, int frameWidth, int frameHeight)
    {
        display(context, url, target, listener, frameWidth, frameHeight, false, false, true, false);
    }

    /**
     * Main entry point that every other overload reaches with defaults: no frame size, both flags
     * false, caching on, no animation.
     */
    public static void display(Context context, String url, Object target, OnBitmapLoadedListener listener, int frameWidth, int frameHeight, boolean refresh,
            boolean ignoreExpiration, boolean cache, boolean animate)
    {
        // The singleton is created from whatever context the first caller passes; only its
        // application context is kept.
        if (instance == null)
        {
            instance = new BitmapCache2(context);
        }
        instance.loadBitmap(url, target, listener, frameWidth, frameHeight, refresh, ignoreExpiration, cache, animate);
    }

    /**
     * The two flags are passed on positionally as loadBitmap's clearOnFailed and networkRequired.
     */
    public static void display(Context context, String url, Object target, OnBitmapLoadedListener listener, boolean clearOnFailed, boolean networkRequired)
    {
        display(context, url, target, listener, 0, 0, clearOnFailed, networkRequired, true, false);
    }

    /**
     * Clear the cache tag of the target view if one is set.
     */
    public static void clearViewTag(Object target)
    {
        if (target instanceof View && null != ((View) target).getTag(R.id.bitmap_cache_view))
        {
            ((View) target).setTag(R.id.bitmap_cache_view, null);
        }
    }

    /**
     * Synchronized, so checking pendingLoads and adding to it happen as one step for concurrent
     * callers. An empty or null URL does nothing and calls no listener.
     */
    private final synchronized void loadBitmap(String url, Object target, OnBitmapLoadedListener listener, int frameWidth, int frameHeight, boolean clearOnFailed,
            boolean networkRequired, boolean cache, boolean animate)
    {
        if (TextUtils.isEmpty(url))
        {
            return;
        }

        // Normalize the URL so our maps don't get saturated with "smart" URIs
        if (url != null)
        {
            url = normalizeUrl(url);
        }

        // Tag the view with the URL so a later delivery can tell whether it was recycled.
        if (target instanceof View)
        {
            ((View) target).setTag(R.id.bitmap_cache_view, url);
        }

        // A memory hit is delivered at once; a fresh hit ends here, but a stale one is still shown
        // and then goes on to queue a refresh.
        final Bitmap matchCache = memoryCache.getBitmap(url);
        if (matchCache != null)
        {
            deliverBitmap(url, target, matchCache, listener, animate);
            // Dropping the timestamp makes isFresh false, so the bitmap just shown is loaded again
            // below.
            if (clearOnFailed)
            {
                removeTimestamp(url);
            }
            if (isFresh(url))
            {
                return;
            }
        }

        // The task keeps to memory and disk when the caller sets networkRequired or the device is
        // offline, e.g. offline gives true even if the caller passed false.
        final boolean networkRequiredFinal = networkRequired | !LotusUtils.isNetworkConnected(appContext);
        LoadTask matchTask = pendingLoads.get(url);
        // A pending task is reused only if it decodes at least as large as asked and has the same
        // cache-only setting, e.g. a 200x200 task serves a 100x150 request, and a task with width
        // 0 serves any width.
        if (matchTask != null && matchTask.matchesRequest(frameWidth, frameHeight, networkRequiredFinal))
        {
            matchTask.addCallback(target, listener, cache, animate);
        }
        else
        {
            LoadTask task = new LoadTask(url, frameWidth, frameHeight, networkRequiredFinal);
            task.addCallback(target, listener, cache, animate);
            pendingLoads.put(url, task);
            // Stale bitmaps that may be fetched from the server use the network pool, everything else the offline pool.
            if (!networkRequiredFinal && !isFresh(url))
            {
                networkExecutor.execute(task);
            }
            else
            {
                offlineExecutor.execute(task);
            }
        }
    }

    /**
     * Returns true only when the bitmap reached the target. A View counts only while its tag still
     * equals this URL; a non-View target always counts. A listener takes precedence over setting
     * an ImageView directly.
     */
    private boolean deliverBitmap(String url, Object target, Bitmap bitmap, OnBitmapLoadedListener listener, boolean animate)
    {
        boolean result = false;

        if (bitmap != null)
        {
            // Verify that this view hasn't been recycled in the meantime.
            if (target instanceof View)
            {
                final Object tag = ((View) target).getTag(R.id.bitmap_cache_view);
                // A view reused for another URL, or cleared with clearViewTag, carries a different
                // or null tag, so an old load does not overwrite it.
                if (tag == null || !url.equals(tag))
                {
                    return false;
                }
            }
            result = true;

            if (listener != null)
            {
                listener.onBitmapLoaded(url, target, bitmap);
            }
            else if (target instanceof ImageView)
            {
                ImageView iv = (ImageView) target;
                iv.setImageBitmap(bitmap);
                iv.setVisibility(View.VISIBLE);
                if (animate)
                {
                    iv.startAnimation(AnimationUtils.loadAnimation(iv.getContext(), R.anim.anim_fade_in));
                }
            }
        }

        return result;
    }

    /**
     * A missing timestamp reads as 0, so now minus 0 far exceeds EXPIRATION and the URL counts as
     * stale, e.g. a timestamp 200000 ms old is fresh, 400000 ms old is not.
     */
    private boolean isFresh(String url)
    {
        final long now = System.currentTimeMillis();
        final long time = getTimestamp(url);
        return (now - time) < EXPIRATION;
    }

    private long getTimestamp(String url)
    {
        return timestampPrefs.getLong(url, 0);
    }

    private void putTimestamp(String url, long timestamp)
    {
        SharedPreferences.Editor editor = timestampPrefs.edit();
        editor.putLong(url, timestamp);
        editor.commit();
    }

    private void removeTimestamp(String url)
    {
        SharedPreferences.Editor editor = timestampPrefs.edit();
        editor.remove(url);
        editor.commit();
    }

    /**
     * Returns null when no file name is mapped, the file is gone, or decrypting or decoding fails.
     * The file is read twice when a frame size is given: once for bounds only, then again for the
     * actual decode.
     */
    private Bitmap loadFromDisk(String url, int frameWidth, int frameHeight)
    {
        Bitmap result = null;

        final String localFileName = fileNamePrefs.getString(url, null);
        if (localFileName != null)
        {
            File localFile = new File(cacheDir, localFileName);
            if (localFile.exists())
            {
                InputStream input = null;
                try
                {
                    // The cipher is built from the URL, matching the one writeToDisk uses to
                    // encrypt, so a file can only be read back under its own URL.
                    Cipher cipher = AppCrypto.getInstance().createCipher(Cipher.DECRYPT_MODE, url);
                    input = new CipherInputStream(new FileInputStream(localFile), cipher);

                    BitmapFactory.Options options = null;

                    // If request includes size to calculate sample size, pass the size of the ImageView to reduce the size of the Bitmap.
                    if (frameWidth > 0 && frameHeight > 0)
                    {
                        options = decodeSampleOptions(frameWidth, frameHeight, input);
                    }

                    // Factory will consume the stream, so create a new stream based on the local file
                    MobileFileUtils.closeQuietly((Closeable) input);

                    // decodeSampleOptions already read and closed the first stream, so the decode
                    // needs a fresh one opened from the start of the file.
                    input = new CipherInputStream(new FileInputStream(localFile), cipher);

                    result = decodeStream(input, url, options);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    MobileFileUtils.closeQuietly((Closeable) input);
                }
            }
        }
        return result;
    }

    /**
     * Evict a Bitmap from the memory cache and disk cache.
     */
    public static void evict(Context context, String url)
    {
        if (instance == null)
        {
            instance = new BitmapCache2(context);
        }

        // Normalize the URL so our maps don't get saturated with "smart" URIs
        if (url != null)
        {
            url = normalizeUrl(url);
        }

        instance.evictKey(url);
    }

    /**
     * The file-name mapping is kept; loadFromDisk checks that the file exists, so a mapping to a
     * deleted file just yields null.
     */
    private void evictKey(String url)
    {
        memoryCache.remove(url);
        removeTimestamp(url);
        deleteFile(url);
    }

    private void deleteFile(String url)
    {
        final String localFileName = fileNamePrefs.getString(url, null);
        if (localFileName != null)
        {
            File localFile = new File(cacheDir, localFileName);
            if (localFile.exists())
            {
                localFile.delete();
            }
        }
    }

    /**
     * Always closes the stream and returns null on any decode failure, out-of-memory included, so
     * callers see a miss rather than an exception.
     */
    private Bitmap decodeStream(InputStream input, String url, BitmapFactory.Options options) throws IOException
    {
        Bitmap result = null;
        try
        {
            result = BitmapFactory.decodeStream(input, null, options);
            if (result != null)
            {
                result.setDensity(160);
            }
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
            return null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            MobileFileUtils.closeQuietly((Closeable) input);
        }
        return result;
    }

    /**
     * Returns the decoded bitmap, or the memory-cached one when fetching or decoding fails. Only a
     * successful decode with caching on writes the disk copy and the timestamp, so a failed fetch
     * leaves the URL stale.
     */
    private Bitmap downloadBitmap(String url, boolean cache, int width, int height)
    {
        InputStream input = null;
        Bitmap result = null;
        long timestamp;

        final Uri uri = Uri.parse(url);
        try
        {
            if (isHttpUri(uri))
            {
                final HttpGet get = new HttpGet(MobileFileUtils.appendLangParam(url));
                // Sends the last stored fetch time; with no stored time this is the date for
                // timestamp 0, so the server returns the full image.
                get.addHeader("If-Modified-Since", formatHttpDate(getTimestamp(url)));

                final HttpResponse response = HttpManager.getInstance().execute(get);
                final StatusLine status = response.getStatusLine();

                // 304 Not Modified: the body is discarded, the timestamp is renewed from the
                // response date, and the existing disk copy is returned, which can be null if no
                // copy exists.
                if (status.getStatusCode() == 304)
                {
                    // If we get Not Modified then load our local copy if we have one.
                    MobileFileUtils.consumeResponse(response);
                    putTimestamp(uri.toString(), getResponseTime(response));

                    return loadFromDisk(url, width, height);
                }
                else if (status.getStatusCode() == 200)
                {
                    input = response.getEntity().getContent();
                    timestamp = getResponseTime(response);
                }
                else
                {
                    // Any status other than 200 or 304 is turned into an exception that the catch
                    // below logs, leaving result null.
                    MobileFileUtils.consumeResponse(response);
                    throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
                }
            }
            else
            {
                // Non-HTTP URIs are opened through the URI stream helper and stamped with the
                // current time, since there is no response date.
                input = MobileFileUtils.openUriStream(appContext, uri);
                timestamp = System.currentTimeMillis();
            }

            BitmapFactory.Options options = null;

            // Request include the target width & height, need to reduce the bitmap size for efficiency.
            if (width > 0 && height > 0)
            {
                // close old input stream.
                options = decodeSampleOptions(width, height, input);
                MobileFileUtils.closeQuietly((Closeable) input);
                input = MobileFileUtils.openUriStream(appContext, uri);
            }

            result = decodeStream(input, url, options);

            if (result != null && cache)
            {
                writeToDisk(url, result);
                putTimestamp(url, timestamp);
            }
        }
        catch (Throwable e)
        {
            AppLogger.logFineThrowable(e);
        }
        finally
        {
            MobileFileUtils.closeQuietly((Closeable) input);
        }

        // Falls back to the memory copy, which may be stale, so a failed refresh still returns
        // something to deliver.
        if (result == null)
        {
            result = memoryCache.getBitmap(url);
        }
        return result;
    }

    /**
     * Reads only the image bounds from the stream, then closes it, so callers must open a new
     * stream for the real decode. Returns null when the bounds can't be read, which makes the
     * decode run at full size.
     */
    private static BitmapFactory.Options decodeSampleOptions(int width, int height, InputStream input)
    {
        BitmapFactory.Options options;
        try
        {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, options);
            if (options.outWidth <= 0 || options.outHeight <= 0)
            {
                return null;
            }

            // Calculate scale to reduce density
            double idealScale = Math.max(((double) options.outWidth / width), ((double) options.outHeight / height));
            // Uses the larger of the two ratios rounded up, so the decoded image fits the frame,
            // e.g. 1000x600 into 200x200 gives max(5, 3) = 5.
            options.inSampleSize = (int) Math.ceil(idealScale);
            options.inJustDecodeBounds = false;
        }
        finally
        {
            MobileFileUtils.closeQuietly((Closeable) input);
        }
        return options;
    }

    private static boolean isHttpUri(Uri uri)
    {
        return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
    }

    /**
     * Uses the server Date header, falling back to the device clock when it is missing, empty or
     * unparseable.
     */
    private static long getResponseTime(HttpResponse response)
    {
        final Header header = response.getFirstHeader("Date");
        if (header == null)
        {
            return System.currentTimeMillis();
        }

        final String headerVal = header.getValue();
        if (TextUtils.isEmpty(headerVal))
        {
            return System.currentTimeMillis();
        }

        try
        {
            final Date date = DateUtils.parseDate(headerVal);
            return date.getTime();
        }
        catch (DateParseException e)
        {
            return System.currentTimeMillis();
        }
    }

    private static String formatHttpDate(long timestamp)
    {
        return DateUtils.formatDate(new Date(timestamp));
    }

    /**
     * Writes the bitmap as PNG through a cipher keyed by the URL into a new uniquely named file,
     * then points the URL at it. Any failure is only printed, leaving the previous mapping as it
     * was.
     */
    private void writeToDisk(String url, Bitmap data)
    {
        OutputStream output = null;

        try
        {
            cacheDir.mkdirs();
            File tempFile = File.createTempFile("item", ".bin", cacheDir);

            output = new FileOutputStream(tempFile);
            output = new CipherOutputStream(output, AppCrypto.getInstance().createCipher(Cipher.ENCRYPT_MODE, url));
            data.compress(Bitmap.CompressFormat.PNG, 0, output);

            // Save the file name mapping for this URL
            final String oldFileName = fileNamePrefs.getString(url, null);
            // The new name is committed before the old file is deleted, so the mapping never names
            // a file that was already removed.
            fileNamePrefs.edit().putString(url, tempFile.getName()).commit();
            if (oldFileName != null && !oldFileName.equals(tempFile.getName()))
            {
                new File(cacheDir, oldFileName).delete();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            MobileFileUtils.closeQuietly(output);
        }
    }

    /**
     * Used so that different spellings of the same URI share one cache key; on a syntax error the
     * URL is returned unchanged.
     */
    private static String normalizeUrl(String url)
    {
        try
        {
            // Normalize the URL so our maps don't get saturated with
            // "smart" URIs
            url = new URI(url).normalize().toString();
        }
        catch (URISyntaxException e)
        {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * One entry in a singly linked stack of waiting targets; addCallback pushes onto its head.
     */
    private class CallbackNode
    {
        private Object target;
        private OnBitmapLoadedListener listener;
        private boolean animate;
        private CallbackNode next;
    }

    /**
     * Runs twice: first on a pool thread, where bitmap is null and it loads; then, after
     * post(this), on the main looper, where bitmap is set and it delivers. The Handler is bound to
     * the main looper so post() always lands on the UI thread.
     */
    private class LoadTask extends Handler implements Runnable
    {
        private String url;
        private Bitmap bitmap;
        private int frameWidth, frameHeight;
        private boolean networkRequired;
        private boolean cache;
        private CallbackNode callbacks;

        private LoadTask(String uri, int frameWidth, int frameHeight, boolean networkRequired)
        {
            super(appContext.getMainLooper());
            url = uri;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            this.networkRequired = networkRequired;
        }

        /**
         * Checks whether a request for this URL can join the task; see the example in loadBitmap.
         */
        private boolean matchesRequest(int frameWidth, int frameHeight, boolean networkRequired)
        {
            return (this.frameWidth == 0 || frameWidth <= this.frameWidth)
                    && (this.frameHeight == 0 || frameHeight <= this.frameHeight) && this.networkRequired == networkRequired;
        }

        /**
         * New nodes are pushed on the head, so delivery runs in reverse order of registration.
         */
        private void addCallback(Object target, OnBitmapLoadedListener listener, boolean cache, boolean animate)
        {
            CallbackNode node = new CallbackNode();
            node.target = target;
            node.listener = listener;
            node.next = callbacks;
            node.animate = animate;
            callbacks = node;

            // Caching is OR-ed in, so if any joined caller wants a disk copy, the download writes
            // one.
            this.cache |= cache;
        }

        @Override
        public void run()
        {
            if (bitmap != null)
            {
                // We have a loaded bitmap, deliver to listeners.
                pendingLoads.remove(url);

                boolean validBitmap = true;

                try
                {
                    // Walks the stack once, handing the same bitmap to each waiting target in
                    // turn.
                    while (callbacks != null)
                    {
                        validBitmap |= deliverBitmap(url, callbacks.target, bitmap, callbacks.listener, callbacks.animate);
                        callbacks = callbacks.next;
                    }
                    if (validBitmap)
                    {
                        // The delivered bitmap is stored in memory so later display() calls can
                        // show it without a reload.
                        memoryCache.putBitmap(url, bitmap);
                    }
                    else
                    {
                        bitmap.recycle(); // Bitmap cannot be reused
                    }
                }
                finally
                {
                    // Cleared in finally so the task holds no bitmap or targets after delivery,
                    // even if a listener throws.
                    bitmap = null;
                    callbacks = null;
                }
            }
            else
            {
                // We don't have a bitmap yet, try the caches first when offline or still fresh
                if (networkRequired || isFresh(url))
                {
                    // If URL image exists in cache use it
                    bitmap = memoryCache.getBitmap(url);
                    // Disk is tried only when memory misses, passing the frame size so the disk
                    // copy is decoded to fit.
                    if (bitmap == null)
                    {
                        bitmap = loadFromDisk(url, frameWidth, frameHeight);
                    }
                    if (bitmap == null)
                    {
                        // A cache miss drops the timestamp, so this URL counts as stale from now
                        // on and later requests go to the network.
                        removeTimestamp(url);
                    }
                }

                // no bitmap to load, need get from server if network is available
                if (bitmap == null && !networkRequired && LotusUtils.isNetworkConnected(appContext))
                {
                    // Reached when the caches missed or the URL is stale, only when the task may
                    // use the network and the device is online.
                    bitmap = downloadBitmap(url, cache, frameWidth, frameHeight);
                }

                // Deliver on the main thread
                if (bitmap != null)
                {
                    // Same task object, now holding the bitmap, so its next run on the main thread
                    // takes the delivery branch.
                    post(this);
                }
                else
                {
                    // Nothing was found, so the entry is removed and its callbacks are never
                    // called; a later request starts a new task.
                    pendingLoads.remove(url);
                }
            }
        }
    }
}
