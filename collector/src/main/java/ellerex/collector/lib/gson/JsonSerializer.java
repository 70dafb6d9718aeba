package ellerex.collector.lib.gson;

import java.lang.reflect.Type;

/**
 * Interface representing a custom serializer for Json.
 *
 * @param <T> the type of the Object that will be serialized with this serializer.
 * @see JsonDeserializer
 */
public interface JsonSerializer<T> {
  /**
   * Called during serialization for objects of the specified type.
   * 
   * <p>Implementations may use
   * {@link JsonSerializationContext#serialize(Object, Type)} for nested values, but should never
   * invoke it on the {@code src} object itself since that will cause an infinite loop.</p>
   * 
   * @param src the object that needs to be converted to Json.
   * @param typeOfSrc the actual type (fully genericized version) of the source object.
   * @param context the context for serializing nested values.
   * @return a JsonElement corresponding to the specified object.
   */
  JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
