package ellerex.collector.lib.gson;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/**
 * Naming policy used to translate Java field names into JSON field names.
 */
public interface FieldNamingStrategy {

  /**
   * Translates the field name into its JSON field name representation.
   *
   * @param f the field object that we are translating
   * @return the translated field name.
   */
  String translateName(Field f);

  /**
   * Returns the names of any alternate fields that can be used to read this field's value. The default
   * implementation of this method returns the empty list, such that no alternate field names
   * will be read.
   *
   * @param f the field object that we are translating
   * @return the alternate field names.
   */
  default List<String> alternateNames(Field f) {
    // Returns a shared immutable list, so callers cannot add to it. Only an override can supply
    // alternate names.
    return Collections.emptyList();
  }
}
