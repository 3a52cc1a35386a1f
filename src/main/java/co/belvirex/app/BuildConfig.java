package co.belvirex.app;

/**
 * Build settings of the base module (written by hand: this Maven build has no Gradle to generate it).
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "co.belvirex.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final boolean IS_ANDROID_PAY_TEST = true;
  public static final boolean IS_PRODUCTION = true;
  public static final String PARSE_APPLICATION_ID = "belvirex-app";
  public static final String PARSE_CLIENT_KEY = "belvirex-client-key";
  public static final String PARSE_SERVER = "http://localhost:1337/parse/";
}
