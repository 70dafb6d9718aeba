package ellerex.collector.lib.gson;

/**
 * Strictness levels for handling JSON.
 */
public enum Strictness {
  /**
   * Listed from most permissive to strictest. Reordering the constants changes their ordinal
   * values.
   */
  LENIENT,
  LEGACY_STRICT,
  STRICT;
}
