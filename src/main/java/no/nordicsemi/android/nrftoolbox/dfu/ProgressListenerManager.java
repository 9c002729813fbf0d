/*
 * Holds one shared, ordered list of progress listeners with no duplicates and forwards each
 * progressChange call to every listener in list order. Registering an already present listener
 * moves it rather than adding it twice.
 */
package no.nordicsemi.android.nrftoolbox.dfu;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manage the listener of progress, convenient for register in different components.
 */
public class ProgressListenerManager implements ProgressListener {
  static private ProgressListenerManager instance = new ProgressListenerManager();

  private ProgressListenerManager() {}

  static public ProgressListenerManager getInstance() {
    return instance;
  }

  /**
   * Copy-on-write, so the loop in progressChange walks a snapshot; listeners added or removed
   * during a callback only count from the next call.
   */
  private List<ProgressListener> globalInterceptors = new CopyOnWriteArrayList<ProgressListener>();

  public List<ProgressListener> getInterceptors() {
    // Read-only view backed by the live list.
    return Collections.unmodifiableList(globalInterceptors);
  }

  public void addInterceptor(ProgressListener interceptor) {
    if (interceptor == null) {
      throw new NullPointerException("Parameter interceptor was null.");
    }

    // Removing before appending moves an existing listener to the end.
    if (globalInterceptors.contains(interceptor)) {
      globalInterceptors.remove(interceptor);
    }
    globalInterceptors.add(interceptor);
  }

  public void addInterceptor(int index, ProgressListener interceptor) {

    if ((index < 0) || (index > globalInterceptors.size())) {
      throw new IndexOutOfBoundsException("Index " + index + " invalid.");
    }

    if (interceptor == null) {
      throw new NullPointerException("Parameter interceptor was null.");
    }

    if (globalInterceptors.contains(interceptor)) {
      int oldIndex = globalInterceptors.indexOf(interceptor);
      // Removal shifts later slots left, so index drops by one. Example: [A,B,C], move A to 2:
      // index becomes 1, giving [B,A,C].
      if (oldIndex < index) {
        index--;
      }
      globalInterceptors.remove(interceptor);
    }
    globalInterceptors.add(index, interceptor);
  }

  public boolean removeInterceptor(ProgressListener interceptor) {
    return globalInterceptors.remove(interceptor);
  }

  @Override
  public void progressChange(int progress, int max, int type) {
    if (globalInterceptors.isEmpty()) {
      return;
    } else {
      for (ProgressListener interceptor : globalInterceptors) {
        interceptor.progressChange(progress, max, type);
      }
    }
  }
}
