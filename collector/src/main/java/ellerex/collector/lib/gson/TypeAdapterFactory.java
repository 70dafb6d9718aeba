package ellerex.collector.lib.gson;

import ellerex.collector.lib.gson.reflect.TypeToken;

/**
 * Creates type adapters for a set of related types.
 */
public interface TypeAdapterFactory {
  /**
   * Returns a type adapter for {@code type}, or null if this factory doesn't support {@code type}.
   *
   * @param <T> type
   */
  <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
