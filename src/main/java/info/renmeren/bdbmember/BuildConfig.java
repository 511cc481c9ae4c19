package info.renmeren.bdbmember;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "info.renmeren.bdbmember";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "RELEASE";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "13.0";
  /**
   * Scheme, host and port of the server: the JVM system property bdbmember.server when it is set
   * (e.g. http://127.0.0.1:8080), else the usual server.
   */
  private static final String SERVER = server("https://app.visitor-portal.example");
  public static final String BASE_URL = SERVER + "/api/";
  public static final String GET_DOCUMENT = SERVER + "/Handler/DownloadDocument.ashx?";
  public static final String GET_IMAGE = SERVER + "/Handler/GetPhoto.ashx?";
  public static final String UPLOAD_DOCUMENT = SERVER + "/Handler/UploadVIPVisitorDocument.ashx";
  public static final String UPLOAD_IMAGE = SERVER + "/Handler/UploadPhoto.ashx";
  public static final boolean WATER_MARK = true;

  private static String server(String defaultServer) {
    String server = System.getProperty("bdbmember.server");
    if (server == null || server.trim().isEmpty()) {
      return defaultServer;
    }
    server = server.trim();
    while (server.endsWith("/")) {
      server = server.substring(0, server.length() - 1);
    }
    return server;
  }
}
