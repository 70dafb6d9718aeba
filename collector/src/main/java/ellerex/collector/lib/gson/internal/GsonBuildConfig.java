package ellerex.collector.lib.gson.internal;

/**
 * Contains build configuration that should be transparent to users of Gson.
 */
public final class GsonBuildConfig {

  /**
   * The artifact version, for example "2.2.2" or "2.2.2-SNAPSHOT".
   */
  public static final String VERSION = "2.13.2";
  
  /**
   * The private constructor keeps this constants holder from being instantiated.
   */
  private GsonBuildConfig() {
  }
}
