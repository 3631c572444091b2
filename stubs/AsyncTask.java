/**
 * STAND-IN for the SDK's online task runner: no task runs, the request key is handed back as it came.
 */
final class AsyncTask {
  private AsyncTask() {
  }

  static Object runTaskAndWait(byte task, String key) {
    return key;
  }
}
