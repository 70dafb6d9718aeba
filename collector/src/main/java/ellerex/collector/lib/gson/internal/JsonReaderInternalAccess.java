package ellerex.collector.lib.gson.internal;

import java.io.IOException;

import ellerex.collector.lib.gson.stream.JsonReader;

/**
 * Internal access to {@link JsonReader}.
 */
public abstract class JsonReaderInternalAccess {
  /**
   * The shared instance used to access {@link JsonReader} internals.
   */
  public static volatile JsonReaderInternalAccess INSTANCE;

  /**
   * Promotes the name at the top of the reader's stack to a value, so it can be read as a value.
   */
  public abstract void promoteNameToValue(JsonReader reader) throws IOException;
}
