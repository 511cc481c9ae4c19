package info.renmeren.bdbmember;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "info.renmeren.bdbmember";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "RELEASE";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "13.0";
  public static final String BASE_URL = "http://app.visitor-portal.example/api/";
  public static final String GET_DOCUMENT = "http://app.visitor-portal.example/Handler/DownloadDocument.ashx?";
  public static final String GET_IMAGE = "http://app.visitor-portal.example/Handler/GetPhoto.ashx?";
  public static final String UPLOAD_DOCUMENT = "http://app.visitor-portal.example/Handler/UploadVIPVisitorDocument.ashx";
  public static final String UPLOAD_IMAGE = "http://app.visitor-portal.example/Handler/UploadPhoto.ashx";
  public static final boolean WATER_MARK = true;
}
