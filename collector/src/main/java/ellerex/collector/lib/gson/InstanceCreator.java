package ellerex.collector.lib.gson;

import java.lang.reflect.Type;

/**
 * Creates instances of a type during deserialization.
 *
 * @param <T> the type of the instances this creator returns
 */
public interface InstanceCreator<T> {
  /**
   * Creates an instance of the specified type.
   *
   * @param type the parametrized {@code type} of object that needs to be created
   * @return a default object instance of the specified type
   */
  T createInstance(Type type);
}
