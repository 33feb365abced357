/* Stand-in for androidx.core's Consumer (no androidx jars are served here). */
package androidx.core.util;

public interface Consumer<T> {
  void accept(T t);
}
