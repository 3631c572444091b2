import javax.microedition.lcdui.Image;

/**
 * Background loader of the ImageCache queue: each entry is taken from the RMS cache, else downloaded.
 */
final class WorkerThread extends Thread {
  public void run() {
    while (true) {
      ImageCache entry;
      // The entry is taken and removed under the queue's lock, so two workers never load the same
      // entry.
      synchronized (ImageCache.getPending()) {
        if (ImageCache.getPending().isEmpty()) {
          // On an empty queue the worker is released inside the same lock, and then the thread
          // ends.
          ImageCache.takeWorker();
          return;
        }
        entry = (ImageCache) ImageCache.getPending().elementAt(0);
        ImageCache.getPending().removeElementAt(0);
      }
      String url = ImageCache.getUrl(entry);
      // The cached copy is tried first; a download happens only on a cache miss.
      Image image = ImageCache.getCachedImage(url, ImageCache.getKey(entry));
      if (image == null) image = ImageCache.downloadImage(url, ImageCache.getKey(entry));
      // If both lookups fail the image is null, but it is still stored and counted.
      ImageCache.setImage(entry, image);
      ImageCache.incrementLoadCount(entry);
    }
  }
}
