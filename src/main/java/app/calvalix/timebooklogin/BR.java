/*
 * Holds the integer id of each bindable property, with _all at 0 and the rest numbered without
 * gaps from 1 to 47 in alphabetical order of their names. DataBinderMapperImpl turns these ids
 * back into the same names through its InnerBrLookup table, so adding, removing or renumbering a
 * property here means changing that table in step.
 */
package app.calvalix.timebooklogin;

public class BR {
  /**
   * In the data binding library, id 0 stands for all properties at once rather than for one field,
   * so no real property may take this value.
   */
  public static final int _all = 0;

  /**
   * Real properties start at 1, and the names are taken alphabetically, so inserting a new name
   * shifts every id after it.
   */
  public static final int additionalValidation = 1;

  public static final int adminButtonVisible = 2;

  public static final int autoDetectEnable = 3;

  public static final int blackViewVisible = 4;

  public static final int blockCameraTillSync = 5;

  public static final int blockMarks = 6;

  public static final int bluetoothAvailable = 7;

  public static final int bluetoothClient = 8;

  public static final int bluetoothIndicatorVisible = 9;

  public static final int bluetoothState = 10;

  public static final int camera2 = 11;

  public static final int clearMarksForDeleted = 12;

  public static final int debugLog = 13;

  public static final int deletedOldMarksAfterUpdate = 14;

  public static final int deviceId = 15;

  public static final int endSessionButtonVisible = 16;

  public static final int extendedProblemLogs = 17;

  public static final int extendedSearchAddress = 18;

  public static final int extendedSearchOrganization = 19;

  public static final int extendedSearchSpeciality = 20;

  public static final int geoNecessary = 21;

  public static final int instructionVisible = 22;

  public static final int lastSyncTime = 23;

  public static final int listPresenter = 24;

  public static final int login = 25;

  public static final int logsButtonVisible = 26;

  public static final int manyChoice = 27;

  public static final int markAnimations = 28;

  public static final int markSounds = 29;

  public static final int model = 30;

  public static final int name = 31;

  public static final int password = 32;

  public static final int presenter = 33;

  public static final int progress = 34;

  public static final int progressVisible = 35;

  public static final int scannerViewVisible = 36;

  public static final int settingsVisible = 37;

  public static final int startSessionButtonVisible = 38;

  public static final int staticProgressVisible = 39;

  public static final int syncInProgress = 40;

  public static final int tabNumber = 41;

  public static final int tabletName = 42;

  public static final int type = 43;

  public static final int unpacked = 44;

  public static final int unpackedDlib = 45;

  public static final int updateButtonFullscreen = 46;

  /**
   * This is the highest id, and InnerBrLookup is sized for 48 entries, one for each id from 0 up
   * to this one, so a new property needs a matching put there as well.
   */
  public static final int updateSessionState = 47;
}
