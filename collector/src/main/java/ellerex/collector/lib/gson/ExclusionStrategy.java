package ellerex.collector.lib.gson;

/**
 * A strategy that decides whether a field or class should be skipped during
 * serialization and deserialization.
 */
public interface ExclusionStrategy {

  /**
   * @param f the field object that is under test
   * @return {@code true} if the field should be ignored; otherwise {@code false}
   */
  boolean shouldSkipField(FieldAttributes f);

  /**
   * @param clazz the class object that is under test
   * @return {@code true} if the class should be ignored; otherwise {@code false}
   */
  boolean shouldSkipClass(Class<?> clazz);
}
