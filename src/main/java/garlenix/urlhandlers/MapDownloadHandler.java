/*
 * Downloads a file named by a URL into a folder chosen from its extension, shows a progress
 * screen, and receives its own download events as the listener. handle first tries to forward an
 * "@"-prefixed path; otherwise startDownload builds an HttpDownload that checks licenses and, for
 * .pk2 files, fetches elevation data when done. progress and download belong to the latest
 * download and are replaced on each start. When a download completes, archive maps are opened and
 * other files are handed to the UrlAction stored as its tag.
 */
package garlenix.urlhandlers;

import app.core.AppLog;
import app.core.ConfigTable;
import app.core.ValueChecks;
import app.core.ValueConsumer;
import app.io.CacheEntry;
import app.io.FileJob;
import app.license.LicenseService;
import app.maps.AtlasDownload;
import app.maps.DownloadListener;
import app.maps.Downloadable;
import app.maps.HttpDownload;
import app.maps.MapUrl;
import app.pack.PkHeader;
import app.ui.ScreenController;
import app.ui2.ProgressPresenter;
import fendelor.apps.common.AppContext;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.DisplayManager;

import shared.onyx.lang.StringTable;

public class MapDownloadHandler implements UrlHandler, DownloadListener {

  /**
   * Null when no progress screen is active; updates that find it null are skipped.
   */
  private ScreenController progress;
  private HttpDownload     download;
  private final LicenseService licenseManager;

  public MapDownloadHandler(LicenseService licenseManager) {
    this.licenseManager = licenseManager;
    ValueChecks.requireNonNull(licenseManager, "licenseManager must not be null!");
  }

  /**
   * Runs from the HttpDownload's onComplete. For .pk2 files it relabels the progress screen, then
   * runs a synchronous AtlasDownload for the same name with this handler as listener, so its
   * events pass through the same callbacks. Errors are only logged.
   */
  private void downloadElevations() {
    try {
      if (!isPk2File()) {
        return;
      }
      DisplayManager.getDisplay( null ).callSerially( new Runnable() {
        @Override
        public void run() {
          progress.setHint( "" );
          progress.setName( StringTable.elevationData );
        }
      } );
      AtlasDownload dl3 = new AtlasDownload( download.getName() );
      dl3.addListener( this );
      dl3.setSynchronous( true );
      dl3.start();
    }
    catch( Exception ex ) {
      AppLog.logErrorTrace( "Download elevations " + ex.getMessage(), ex );
    }
  }

  private boolean forwardUnpacked( final UrlAction linker, final MapUrl mapUrl, final ValueConsumer<String> callback ) {
    String path = mapUrl.getHostPath();
    if( path.startsWith("@") ) {
      try {
        linker.handle( linker, new MapUrl( path.substring( 1 ) ), callback );
        return true;
      }
      catch( Exception ex ) {
        AppLog.logErrorTrace( "requestUnpackAndForward " + mapUrl + " failed!", ex );
      }
    }
    return false;
  }

  private void updateMapInfo( final String name, final Image icon, final String description ) {
    DisplayManager.getDisplay( null ).callSerially( new Runnable() {
      @Override
      public void run() {
        if ( progress != null ) {
          if ( icon != null ) {
            progress.setContent( icon );
          }
          if ( name != null && name.length() > 0 ) {
            progress.setName( name );
          }
          if ( description != null && description.length() > 0 ) {
            progress.setTitle( description );
          }
        }
      }
    } );
  }

  /**
   * Example: a query ending in ".mbtiles" with mapDir "eu/" gives the maps directory with "eu/"
   * appended as given. Any ".." segment or an unknown extension throws.
   */
  public static String resolveStoragePath(MapUrl mapUri) throws Exception {
    ConfigTable params = mapUri.getParams();
    String ext = FileJob.extension( mapUri.getQuery() );
    String subfolder = params != null && params.hasValue("mapDir") ?
      params.getString("mapDir") : "";
    if(leavesBaseFolder(subfolder)) {
      throw new Exception("Invalid map folder '"+subfolder+"'!");
    }
    if(ext.equals(".trk")) {
      return AppContext.getApplication().getDirectory("tracks") + subfolder;
    }
    if( ext.equals( ".pk2" ) || ext.equals(".mbtiles")) {
      return AppContext.getApplication().getDirectory("maps") + subfolder;
    }
    if(ext.equals(".garlenix") || ext.equals(".zip") || ext.equals(".map") || ext.equals(".config")) {
      return AppContext.getApplication().getDirectory("temp") + subfolder;
    }
    throw new Exception("Unsupported file type '"+ext+"'!");
  }

  /**
   * Backslashes count as separators and segments are trimmed, so "a/../b" and "a\..\b" are
   * rejected but "a..b" is not.
   */
  private static boolean leavesBaseFolder(String subfolder) {
    if (subfolder == null) {
      return false;
    }
    String[] segments = subfolder.replace('\\', '/').split("/");
    for (String segment : segments) {
      if (segment.trim().equals("..")) {
        return true;
      }
    }
    return false;
  }

  /**
   * Shows the current progress screen, then drops the reference. With async true this runs at once
   * on the calling thread, as startDownload does from inside callSerially; otherwise it is posted.
   */
  private void closeMap( boolean async ) {
    Runnable shutdown = new Runnable() {
      @Override
      public void run() {
        if ( progress != null ) {
          progress.show();
          progress = null;
        }
      }
    };
    if ( async ) {
      shutdown.run();
    }
    else {
      DisplayManager.getDisplay( null ).callSerially( shutdown );
    }
  }

  /**
   * Only .pk2 paths from hosts outside the trusted list need the base license; everything else
   * passes.
   */
  private boolean checkLicense(MapUrl url, CacheEntry info) {
    if (url.getPath().toLowerCase().endsWith(".pk2") && !isTrustedHost(url)) {
      return licenseManager.hasBaseLicense();
    }
    return true;
  }

  private boolean isArchiveMap() {
    boolean isArchiveMap = download != null;
    if (isArchiveMap) {
      String fileExt = FileJob.extension(download.getSource().getQuery());
      isArchiveMap = fileExt.equals( ".pk2" ) || fileExt.equals(".mbtiles");
    }
    return isArchiveMap;
  }

  private boolean hasMapKey() {
    boolean hasKey = false;
    if ((download != null) && ( FileJob.extension(download.getSource().getQuery()).equals(".pk2") )) {
      ConfigTable headers = download.getMapInfo().getHeaders();
      String key = headers != null ? headers.getString( "OnlineKey" ) : null;
      hasKey = key != null && key.isEmpty() == false;
    }
    return hasKey;
  }

 private boolean isPk2File() {
    String fileExt = FileJob.extension(download.getSource().getQuery());
    return ".pk2".equals( fileExt );
  }

  private boolean isTrustedHost(MapUrl url) {
    String lc = url.getFirstUrl().toLowerCase();
    if (lc.contains("mapshop.example")) return true;
    if (lc.contains("vendor.example")) return true;
    return false;
  }

  // + UrlHandler =================================================================================

  @Override
  public void handle( UrlAction linker, MapUrl mapUrl, ValueConsumer<String> callback ) throws Exception {
    if ( forwardUnpacked( linker, mapUrl, callback ) ) {
      return;
    }
    // The target folder comes from resolveStoragePath, and the checksum is not validated.
    startDownload( linker, mapUrl, null, false );
  }

  @Override
  public boolean accepts( MapUrl mapUrl ) {
    return mapUrl.getBaseUrl().equals("garlenix") || mapUrl.getBaseUrl().equals("vapemap");
  }

  // + DownloadListener ==========================================================================

  @Override
  public void onMapInfo( CacheEntry mapInfo ) {
    // The key is shown as the name, the MIME type field as the title, and the data, when present,
    // is decoded as the icon image.
    String title = mapInfo.getKey();
    String name  = mapInfo.getMimeType();
    byte[] bytes = mapInfo.getData();
    Image image = null;
    if (bytes != null) {
      image = Image.createImage(bytes, 0,  bytes.length, false);
    }
    updateMapInfo(title, image, name);
  }

  @Override
  public void onFile(String folder) {
    updateMapInfo( folder, null, null );
  }

  @Override
  public void onComplete( Downloadable aFile ) {
    closeMap( false );
    if( aFile != null ) {
      if ( aFile.getSource() != null ) {
        aFile.getSource().runCallback();
      }
      // Archive maps open unless the source prevents it. A .pk2 with a non-empty OnlineKey header
      // goes through showNotice, and any other archive through showErrorMessage. Other files are
      // handed to the linker stored as the tag, so whichever handler accepts the downloaded name
      // processes it.
      if ( isArchiveMap()) {
        boolean openMap = ( aFile.getSource() == null || ( aFile.getSource().isPreventOpenMap() == false ) );
        if (openMap) {
          if ( hasMapKey() ) {
            showNotice( aFile.getName() );
          } else {
            showErrorMessage( FileJob.fileName( aFile.getName() ) );
          }
        }
      } else {
        UrlAction linker = ( UrlAction )aFile.getTag();
        try {
          linker.handle( linker, new MapUrl( aFile.getName() ), null );
        }
        catch( Exception ex ) {
          AppLog.logError( ex.getMessage(), ex );
        }
      }
    }
  }

  @Override
  public void onProgress( final int percent, final Downloadable aFileJob ) {
    DisplayManager.getDisplay( null ).callSerially( new Runnable() {
      @Override
      public void run() {
        if ( progress != null ) {
          progress.setBounds(percent, aFileJob.getSize());
        }
      }
    } );
  }

  @Override
  public void onStart( Downloadable aFileJob ) {
    // Through closeMap, the progress screen is shown and then released, so later updates that
    // check progress are skipped.
    closeMap( false );
  }

  @Override
  public void onMessage( final String aMsg, boolean hasMapInfo, final Downloadable aFileJob, final boolean resumeDownload ) {
    // With map info, the message becomes the screen's name. Otherwise the screen is closed, and
    // when resumeDownload is set the message is logged as a notice.
    if ( hasMapInfo ) {
      updateMapInfo( aMsg, null, null );
    }
    else {
      closeMap( false );
      if ( resumeDownload ) {
        AppLog.logNotice(  "Download failed! " + aMsg );
      }
    }
  }

  // + factory ==================================================================================

  /** factory method */
  protected ScreenController createDownloadTask( final MapUrl mapUri, final Downloadable dl ) {
    // Overridable factory. Cancelling the view cancels dl, and the view starts hidden with an "MB"
    // hint.
    ScreenController view = new ProgressPresenter( "Downloading", mapUri.getPath(), dl.isCancelable() ) {
      @Override
      protected void onCancel() {
        dl.cancel();
      }
    };
    view.hide( );
    view.setHint("MB");
    return view;
  }

  // + start ==================================================================================

  public void startDownload( final UrlAction linker, final MapUrl mapUrl, String overrideFolder, boolean validateChecksum ) throws Exception {
    String dstFolder = ( overrideFolder == null ) ? resolveStoragePath( mapUrl ) : overrideFolder;
    final MapDownloadHandler self = this;
    download = new HttpDownload( mapUrl, dstFolder, validateChecksum ) {
      @Override
      protected boolean verifyMap( MapUrl mapUrl, CacheEntry mapInfo ) {
        // A failed license check prompts for the base license and rejects the map.
        if ( checkLicense( mapUrl, mapInfo ) == false ) {
          licenseManager.promptPurchase( StringTable.functionNeedsPro, LicenseService.BASE_LICENSE );
          return false;
        }
        return true;
      }
      @Override
      protected void onComplete() {
        downloadElevations();
      }
    };
    // onComplete reads the tag back to dispatch non-archive files.
    download.setTag( linker );
    if (FileJob.extension( mapUrl.getQuery() ).equals(".pk2")) {
      // hasMapKey later reads OnlineKey from the headers of this map info.
      download.setMapInfo(new PkHeader());
    }

    // On the display thread, the previous screen is closed and a new one is created. The listener
    // is added before start so no event is missed.
    DisplayManager.getDisplay( null ).callSerially( new Runnable() {
      @Override
      public void run() {
        closeMap( true );
        progress = createDownloadTask( mapUrl, download );
        download.addListener( self );
        download.start();
      }
    });
  }

  /**
   * Overridable; opens the downloaded map by name through MapOpener.
   */
  protected void showErrorMessage( String mapName ) {
    MapOpener.openDownloadedMap( null, mapName );
  }

  /**
   * Overridable; opens the map from its folder through MapOpener.
   */
  protected void showNotice( String mapName ) {
    MapOpener.openMapFromFolder( mapName );
  }

}
