package ellerex.collector.lib.gson;

import java.lang.reflect.Type;

/**
 * Interface representing a custom deserializer for Json.
 *
 * @param <T> type for which the deserializer is being registered.
 */
public interface JsonDeserializer<T> {
  /**
   * Called during deserialization for elements of the specified type.
   *
   * <p>Implementations may use
   * {@link JsonDeserializationContext#deserialize(JsonElement, Type)} for nested values, but
   * should never invoke it on the same type passing {@code json}, since that will cause an
   * infinite loop.
   *
   * @param json The Json data being deserialized
   * @param typeOfT The type of the Object to deserialize to
   * @param context the context for deserializing nested values
   * @return a deserialized object of the specified type typeOfT which is a subclass of {@code T}
   * @throws JsonParseException if json is not in the expected format of {@code typeOfT}
   */
  T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException;
}
