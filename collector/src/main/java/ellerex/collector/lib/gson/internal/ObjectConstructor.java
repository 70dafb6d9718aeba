package ellerex.collector.lib.gson.internal;

/**
 * Construct objects using a variety of approaches.
 */
public interface ObjectConstructor<T> {
  /**
   * Returns a new instance.
   */
  T construct();
}
