/* Stand-in for androidx.core's Consumer (no androidx jars are served here), under the name the adapter uses. */
package v;

public interface a_2<T> {
  void accept(T t);
}
