package ellerex.collector.lib.gson;

import java.lang.reflect.Type;

/**
 * Context for deserialization that is passed to a custom deserializer during invocation of its
 * {@link JsonDeserializer#deserialize(JsonElement, java.lang.reflect.Type, JsonDeserializationContext)}
 * method.
 */
public interface JsonDeserializationContext {

  /**
   * Invokes the default deserialization on the specified element. It should never be
   * invoked on the element received as a parameter of the
   * {@link JsonDeserializer#deserialize(JsonElement, java.lang.reflect.Type, JsonDeserializationContext)}
   * method as this will cause a loop in deserialization.
   *
   * @param <T> the type of the desired object
   * @param json the element to deserialize.
   * @param typeOfT the type to deserialize to.
   *
   * @return the deserialized object of type typeOfT.
   */
  public <T> T deserialize(JsonElement json, Type typeOfT) throws JsonParseException;

}
