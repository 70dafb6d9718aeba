package ellerex.collector.lib.gson;

import java.io.IOException;

import ellerex.collector.lib.gson.stream.JsonReader;

/**
 * Strategy used to determine the object type when deserializing numbers in an untyped context such
 * as {@code Object}.
 */
public interface ToNumberStrategy {

  /**
   * Returns a number deserialized from a {@link JsonReader}.
   */
  Number readNumber(JsonReader in) throws IOException;

}
