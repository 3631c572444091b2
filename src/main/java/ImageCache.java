import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Image cache backed by RMS records.
 *
 * <p>Caches downloaded images by URL together with a "last loaded" tag.
 * Images are stored in indexed RMS records; an entry is evicted when the
 * requested tag doesn't match the stored one, and index entries older than
 * two weeks are dropped on load.
 *
 * <p>Entries are queued for a background worker thread.
 */
public final class ImageCache
{
    private String key = null;
    private int width = 0;
    private int height = 0;
    /** Image URL (remote). */
    private String url = null;
    /** Loaded image object. */
    private Image image = null;
    /** Load attempt counter. */
    private int loadCount = 0;
    /** Whether the index has been loaded from RMS. */
    private static boolean loaded = false;
    /** RMS index: URL -> [recordName, storeTime]. */
    private static final Hashtable index = new Hashtable();
    /** Synchronization lock. */
    private static final Object lock = new Object();
    /** Entries queued for the background worker. */
    private static final Vector pending = new Vector();
    /** Background worker thread reference. */
    private static WorkerThread worker = null;

    /**
     * Remove a single entry from the cache by URL.
     * Deletes the RMS record and updates the index.
     */
    private static void evict(String _url)
    {
        // Every index access locks this same monitor, and Java monitors are reentrant, so the
        // nested loadIndex and saveIndex calls do not block.
        synchronized (index)
        {
            if (_url == null || _url.length() <= 0) return;
            loadIndex();
            // entry[0] is the record name suffix. The RMS record name is the fixed prefix plus
            // this suffix.
            String recName = ((String[]) index.get(_url))[0];
            if (recName != null)
            {
                // The image record is deleted first, then the index entry is removed and the index
                // is saved.
                AppUtilities.deleteRecord("AIRS9067" + recName);
                index.remove(_url);
                saveIndex();
            }
        }
    }

    /**
     * Clear all cache entries.
     */
    private static void clearStore()
    {
        synchronized (index)
        {
            loadIndex();
            Enumeration keys = index.keys();
            while (keys.hasMoreElements())
            {
                // Each key is guarded on its own, so one failed delete does not stop the remaining
                // ones.
                try
                {
                    String url = (String) keys.nextElement();
                    String recName = ((String[]) index.get(url))[0];
                    AppUtilities.deleteRecord("AIRS9067" + recName);
                }
                catch (Exception ignored)
                {
                }
            }
            // The index is cleared after the loop rather than inside it, so the Enumeration is
            // never modified while it is being walked.
            index.clear();
            saveIndex();
        }
    }

    /**
     * Load the cache index from RMS (only entries < 2 weeks old).
     */
    private static final void loadIndex()
    {
        synchronized (index)
        {
            // The index is read from RMS once per process. After that, changes live in memory and
            // reach RMS only through saveIndex.
            if (loaded) return;
            index.clear();
            try
            {
                // Layout is an int count, then for each entry three decoded strings: URL, record
                // name, store time.
                RecordInputStream dis = AppUtilities.loadRecord("AIRS9067");
                long millis = System.currentTimeMillis();
                int count = dis.readInt();
                for (int n = 0; n < count; n++)
                {
                    String url = dis.readDecodedString();
                    String[] entry =
                    {
                        dis.readDecodedString(), dis.readDecodedString()
                    };
                    long loadTime = 0L;
                    try
                    {
                        // An unparseable store time stays 0, so the entry counts as expired and
                        // its record is deleted.
                        loadTime = Long.parseLong(entry[1]);
                    }
                    catch (Exception ignored)
                    {
                    }
                    // 1209600000 ms is 14 × 24 × 3600 × 1000, which is two weeks. Math.abs also
                    // expires entries if the clock moved back by more than that.
                    if (Math.abs(millis - loadTime) < 1209600000L) index.put(url, entry);
                    else
                    {
                        AppUtilities.deleteRecord("AIRS9067" + entry[0]);
                    }
                }
                AppUtilities.closeQuietly(dis);
            }
            catch (Exception ignored)
            {
            }
            // This is set even when reading failed, so a missing or broken index is not re-read on
            // every call and the index keeps whatever entries were read.
            loaded = true;
        }
    }

    /**
     * Save the cache index to RMS.
     */
    private static final void saveIndex()
    {
        synchronized (index)
        {
            try
            {
                // Writes the same layout loadIndex reads: count, then URL, record name and store
                // time per entry.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                StringDataOutputStream dos = new StringDataOutputStream(bos);
                dos.writeInt(index.size());
                Enumeration keys = index.keys();
                while (keys.hasMoreElements())
                {
                    String url;
                    String[] entry = (String[]) index.get(url = (String) keys.nextElement());
                    dos.writeString(url);
                    dos.writeString(entry[0]);
                    dos.writeString(entry[1]);
                }
                // The stream is closed before bos is read, so no written bytes are left out of the
                // saved record.
                AppUtilities.closeQuietly(dos);
                AppUtilities.saveRecord("AIRS9067", bos.toByteArray());
            }
            catch (Exception ignored)
            {
            }
        }
    }

    /**
     * Create an image from a resource.
     *
     * @param name resource name
     * @return Image or null if not found
     */
    private static final Image createResourceImage(String name)
    {
        try
        {
            // Any exception, including a missing resource, gives null.
            return Image.createImage(name);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Load a cached image if the tag matches.
     * If the given tag differs from the cached one, the entry is evicted.
     *
     * @param _url remote URL
     * @param lastLoaded tag to compare with the cached entry
     * @return cached Image, or null on a miss
     */
    private static final Image loadCachedImage(String _url, String lastLoaded)
    {
        synchronized (index)
        {
            if (_url == null || _url.length() == 0) return null;
            if (lastLoaded == null) return null;
            loadIndex();
            Image img = null;
            try
            {
                String[] entry;
                RecordInputStream dis;
                // An image record holds the tag string, an int length, then the raw image bytes,
                // as written by fetchAndCacheImage.
                if ((entry = (String[]) index.get(_url)) != null && entry[0] != null && (dis = AppUtilities.loadRecord("AIRS9067" + entry[0])) != null)
                {
                    // A different tag means the cached copy is out of date. It is evicted and null
                    // is returned, so the caller downloads again.
                    if (lastLoaded.equals(dis.readDecodedString()))
                    {
                        byte[] data = new byte[dis.readInt()];
                        dis.readFully(data);
                        img = Image.createImage(data, 0, data.length);
                    }
                    else
                    {
                        evict(_url);
                    }
                }
            }
            catch (Exception ignored)
            {
            }
            return img;
        }
    }

    /**
     * Download an image from URL and cache it with the given tag.
     *
     * @param _url HTTP URL of the image
     * @param lastLoaded tag for the cached entry
     * @return Image, or null on failure
     */
    private static final Image fetchAndCacheImage(String _url, String lastLoaded)
    {
        try
        {
            byte[] data;
            Image img;
            // The bytes are decoded before caching, so data that is not an image is never stored.
            // A null tag returns the image without caching it.
            if ((img = Image.createImage(data = AppUtilities.httpRequest(_url, "GET", (byte[]) null), 0, data.length)) != null && lastLoaded != null)
            {
                String timestamp = lastLoaded;
                String imageUrl = _url;
                byte[] imageData = data;
                synchronized (index)
                {
                    if (imageData != null && imageData.length != 0 && imageUrl != null && imageUrl.length() != 0 && timestamp != null)
                    {
                        loadIndex();
                        try
                        {
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            StringDataOutputStream dos = new StringDataOutputStream(bos);
                            dos.writeString(timestamp);
                            dos.writeInt(imageData.length);
                            dos.write(imageData);
                            // The name is allocated before saving. If all 100 names are taken,
                            // this may wipe the whole store.
                            String recName = allocateRecordName();
                            AppUtilities.closeQuietly(dos);
                            AppUtilities.saveRecord("AIRS9067" + recName, bos.toByteArray());
                            // The index keeps the store time, which drives the two-week expiry.
                            // The tag lives only inside the image record.
                            index.put(imageUrl, new String[]
                                    {
                                        recName, "" + System.currentTimeMillis()
                                    });
                            saveIndex();
                        }
                        catch (Exception ignored)
                        {
                        }
                    }
                }
            }
            return img;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Pick a record name (0..99) not used by the index or not present in RMS;
     * clears the whole store if none is found.
     */
    private static final String allocateRecordName()
    {
        synchronized (index)
        {
            loadIndex();
            // Record names run from "0" to "99", so at most 100 images are cached.
            for (int idx = 0; idx < 100; idx++)
            {
                boolean used = false;
                Enumeration e = index.keys();
                while (e.hasMoreElements())
                {
                    String[] ev = (String[]) index.get((String) e.nextElement());
                    if (("" + idx).equals(ev[0]))
                    {
                        used = true;
                        break;
                    }
                }
                // A name is reused if no index entry refers to it, or if the index refers to it
                // but its record is absent from RMS.
                if (!used || AppUtilities.loadRecord("AIRS9067" + idx) == null) return "" + idx;
            }
            // Every name is in use, so the whole store is cleared and "0" is handed out.
            clearStore();
            return "0";
        }
    }

    private ImageCache()
    {
    }

    public final String toString()
    {
        return super.toString();
    }

    static Object getLock()
    {
        return lock;
    }

    static Vector getPending()
    {
        return pending;
    }

    static WorkerThread getWorker()
    {
        return worker;
    }

    /**
     * Clears the worker reference so the next enqueue starts a new thread. This always returns
     * null.
     */
    static WorkerThread takeWorker()
    {
        worker = null;
        return null;
    }

    static Image getImage(ImageCache cache)
    {
        return cache.image;
    }

    static String getKey(ImageCache cache)
    {
        return cache.key;
    }

    static Image setImage(ImageCache cache, Image _img)
    {
        return cache.image = _img;
    }

    static Image createImage(String name)
    {
        return createResourceImage(name);
    }

    static String getUrl(ImageCache cache)
    {
        return cache.url;
    }

    static Image getCachedImage(String _url, String lastLoaded)
    {
        return loadCachedImage(_url, lastLoaded);
    }

    static Image downloadImage(String _url, String lastLoaded)
    {
        return fetchAndCacheImage(_url, lastLoaded);
    }

    static int incrementLoadCount(ImageCache cache)
    {
        return ++cache.loadCount;
    }

    static void enqueue(ImageCache cache)
    {
        ImageCache enqueued = cache;
        synchronized (pending)
        {
            pending.addElement(enqueued);
            // The worker is started lazily while pending is locked, so only one thread starts
            // while the reference is null.
            if (worker == null) (worker = new WorkerThread()).start();
        }
    }
}
