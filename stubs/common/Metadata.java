/* Stand-in for media3's Metadata (no media3 jars are served here): a list of metadata entries. */
package common;

import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;

public final class Metadata {
  /** One piece of metadata. */
  public interface Entry extends Parcelable {}

  private final List<Entry> entries;

  public Metadata(List<? extends Entry> entries) {
    this.entries = new ArrayList<>(entries);
  }

  public int length() {
    return entries.size();
  }

  public Entry get(int index) {
    return entries.get(index);
  }
}
