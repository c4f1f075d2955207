/*
 * Lists the prepared maps the server offers and downloads the selected ones into the local maps
 * folder, showing progress on the ticker and gauge. The constructor starts a background fetch of
 * the map index and of each map's atlas.mf. When that finishes, the list is shown with storage,
 * completeness and licence notes, and a set filter starts the download at once. doWork fetches the
 * atlas, descriptor and data files of each map into .tmp files, keeping a running byte count that
 * downloadFile and onProgress share. currentMapPath marks a download in progress, and cancel and
 * the retry prompt act on it.
 */
package app.maps2;

import android.widget.TextView;

import app.atlas.OfflineMap;
import app.core.AppLog;
import app.core.ConfigTable;
import app.core.ObjectList;
import app.core.Task;
import app.core.TaskExecutor;
import app.core.TextUtils2;
import app.io.DownloadStats;
import app.io.FileDownloader;
import app.io.FileJob;
import app.io.ProgressListener;
import app.io.ServerUrls;
import app.license.ContentLicense;
import app.license.LicenseManager;
import app.license.LicenseService;
import app.license2.Product;
import app.license2.ProductCatalog;
import app.maps.MapUrl;
import app.maps.SavedMapLink;
import app.ui3.AppActions;
import license.LicenseInfo;
import app.bluetooth2.Connector;
import app.bluetooth2.HttpConnection;
import fendelor.apps.common.AppContext;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import shared.onyx.lang.StringTable;

/**
 * Implements map downloading.
 */
public class MapDownloader extends BaseMapForm implements ProgressListener {
	/**
	 * Name of the single map to load, or null to list all maps.
	 */
	private final String mapFilter;
 
	/**
	 * Server base URL for prepared maps, set by the list task. doWork reads files below its data/
	 * folder, so the list must be loaded first.
	 */
	private String preparedMapsDirectory;
	/**
	 * Local maps folder. Map names are concatenated onto it without adding a separator.
	 */
	private String mapDirectory;

	
	/**
	 * Filled by the list task and null until then; isStartAllowed refuses to start while it is
	 * null.
	 */
	private OfflineMap[] mapInfos; // maps to download
	private Exception loadError;
	
	/**
	 * The list is requested right away, so the form fills in asynchronously after construction.
	 */
	public MapDownloader(String mapFilter) {
		super(StringTable.saveMapTotal, true);
		this.mapFilter = mapFilter;
		loadMapList();
	}

	/**
	 * Appends one entry per non-null map. A map counts as downloaded when its atlas.mf exists, and
	 * as incomplete when it is not downloaded but its folder has entries. That flag is stored on
	 * the map, so isStartAllowed leaves the map out of the size sum. A group header is added the
	 * first time each relatedName appears, unless altStatusText is given; in that case
	 * altStatusText is added before every map instead.
	 */
	private void showMapStatus(String altStatusText, String pixelString) {
		Hashtable mapGroups = new Hashtable();
		for (int m = 0; mapInfos != null && m < mapInfos.length; m++) {
		OfflineMap mapInfo = mapInfos[m];
		
		if (mapInfo != null) {
			String mapPath = mapInfo.mapName;
			String mapGroup = mapInfo.relatedName;
			boolean valid = FileJob.existsSimple(mapDirectory+mapPath+"/atlas.mf");
			boolean incomplete = !valid && FileJob.hasEntries(mapDirectory+mapPath);

			if (altStatusText != null) {
				append(new javax.microedition.lcdui.Spacer(altStatusText));
			}

			if (mapGroup != null && !mapGroup.isEmpty() && mapGroups.get(mapGroup) == null) {
				if (altStatusText == null)
					append(new javax.microedition.lcdui.Spacer(OfflineMap.normalizeRegion(mapGroup)));
				mapGroups.put(mapGroup, mapGroup);
			}

			mapInfo.incomplete = incomplete;
			String sizeString = formatSize(mapInfo.mapSizeMB);
			// Notes are joined line by line. The missing-storage note appears only for maps not
			// yet downloaded.
			StringBuffer errorDetails = null;
			
			if (incomplete) {
				errorDetails = appendLine(null, StringTable.mapIncomplete);
			}
			
			if (freeMemoryMB < mapInfo.mapSizeMB) {
				if (!valid) {
					errorDetails = appendLine(errorDetails, StringTable.notEnoughMemoryForMap);
				}
			}
			
			String purchaseNote = checkPurchase(mapInfo);
			if (purchaseNote != null) {
				errorDetails = appendLine(errorDetails, purchaseNote);
			}
						
			buildMap(
					mapInfo.mapName+"("+sizeString+")", 
					mapInfo.getAlternateName(false), 
					100, 
					errorDetails == null ? null : errorDetails.toString(), 
					getProviderNote(mapInfo.mapName),
					null);
		}
		}
	}

	/**
	 * Creates the buffer on first use and separates lines with newlines. For example, null plus A
	 * gives A, and then adding B gives A, a newline and B.
	 */
	private static StringBuffer appendLine(StringBuffer errorDetails, String line) {
		if (errorDetails == null) errorDetails = new StringBuffer();
		if (errorDetails.length() > 0) errorDetails.append("\n");
		errorDetails.append(line);
		return errorDetails;
	}

	/**
	 * While a map is downloading, only the running transfer is cancelled. Otherwise forceCancel
	 * closes the form.
	 */
	private void cancel(boolean forceCancel) {
		if (currentMapPath != null) {
			if (downloader != null) {
				downloader.cancel();
			}
		}
		else if (forceCancel) {
			hide();
		}
	}	
	
	/**
	 * Asks whether the partially downloaded map should be deleted.
	 */
	private void showRetryPrompt() {
		AppActions.showPrompt(StringTable.question, StringTable.downloadAbortedDelete, new javax.microedition.lcdui.CommandListener() {
			@Override
			public void commandAction(javax.microedition.lcdui.Command action, javax.microedition.lcdui.Displayable displayable) {
				// Confirming deletes the partial map folder in the background, then shows a
				// message and closes. Any other choice closes and keeps the files.
				if (action == AppActions.cmdConfirm) {
					TaskExecutor.runDefault(new Task() { 
						@Override
						public void onInit() {
							FileJob.deleteWithListener(currentMapPath, AppActions.createStatusDialog());
						}
						
						@Override
						public void onComplete() {
							AppActions.showNavigableMessage(StringTable.information, StringTable.mapDeleted, false);
							hide();						
						}
					});
				}
				else {
					hide();
				}
				
			}
		});
	}

	/**
	 * Turns tenths of a percent into one decimal: 505 gives 50.5 and 1000 gives 100.0. A comma
	 * decimal separator is changed to a dot.
	 */
	private String formatPercent(int percentEx10) {
		String res = "" + percentEx10/10.;
		res = res.replace(",", ".");
		if (res.indexOf(".") < 0) {
			res += ".0";
		}
		return res;
	}
	
	private String getMapsPath() {
		return AppContext.getApplication().getDirectory("maps");
	}

	

	/**
	 * Returns null when the map lists no product ids. Otherwise the first product with an active
	 * licence supplies the key, and unknown product ids are logged and skipped. A note line is
	 * added when no licence was found, and another when the licence manager denies access to the
	 * found content (or to null). Null is returned if no line was added.
	 */
	private String checkPurchase(OfflineMap mapInfo) {
		String[] products = mapInfo.getProductIds();
		
		String strMsg = null;
		if (products != null) {
			LicenseInfo licenseInfo = null;
			for (int i = 0, size = products.length; i < size; i ++) {
				String productId = products[i];
				Product product = ProductCatalog.getInstance().findByName(productId);
				if (product == null) {
					AppLog.logErrorLine("#Product not found for productId \""+productId+"\"!");
					continue;
				}
				LicenseInfo productLicense = product.getActiveLicense();
				if (productLicense != null) {
					licenseInfo = productLicense;
					break;
				}
			}
			ContentLicense licenseMap = null;
			strMsg = "";
			if (licenseInfo == null) {
				strMsg += StringTable.noLicenseForMap;
			}
			else {			
				licenseMap = LicenseManager.getInstance().findContent(licenseInfo.getKey());
			}
			if (!LicenseManager.getInstance().hasLicenseAccess(licenseMap)) {
				if (strMsg.length() > 0) strMsg += "\n";
				strMsg += StringTable.noLicenseForPro;
			}
			if (strMsg.length() <= 0) {
				strMsg = null;
			}
		}
		return strMsg;
	}
	

	/**
	 * Returns a hint only for map names containing a fixed substring; null means no note.
	 */
	private String getProviderNote(String mapName) {
		if (mapName.contains("Kompass")) {
			return StringTable.newerMapVersionHint;
		}
		return null;
	}


	/**
	 * Per-download progress state. expectedBytes comes from the advertised size in MB, and
	 * totalBytes is a thousandth of it, so downloadedBytes / totalBytes gives progress in tenths
	 * of a percent. downloadedBytes adds up across all files of the current map.
	 */
	private int currentMapIndex;
	private String currentMapPath;
	private long expectedBytes;
	private long totalBytes;
	private long downloadedBytes;
	
	private int lastPercent;
	/**
	 * The free vector map already claimed. It is read in itemStateChanged and set in doWork for
	 * users without the base licence.
	 */
	private String selectedProduct;
	
	protected boolean vectorMap;
	
	private FileDownloader downloader;
	
	/**
	 * Sums the advertised sizes of maps not marked incomplete and requires free memory strictly
	 * above that sum. For example, 100 MB free with 100 MB needed is refused with a notice.
	 */
	@Override
	public boolean isStartAllowed() {
		if (mapInfos == null) {
			return false;			
		}
		
		int totalSize = 0;
		for (int i = 0; i < mapInfos.length; i ++) {
			OfflineMap info = mapInfos[i];
			if (info != null && !info.incomplete) {
				totalSize += info.mapSizeMB;
			}
		}
		if (freeMemoryMB <= totalSize) {
			AppActions.showNavigableMessage(StringTable.information, StringTable.notEnoughStorage, false);
			return false; 
		}
		return true;
	}

	@Override
	public void onFinished(boolean canceled) {
		if (canceled) {
			OfflineMap.enforceReloadMapsAsync();
		}
	}
	

	/**
	 * Only shows notices, and only for users without the base licence; current.r is the index of
	 * the changed item in mapInfos. If any other listed map and the changed one are both vector
	 * maps, a notice names the remembered free product or that other map. Otherwise, for a vector
	 * map, it warns when a different free product was already remembered, or announces that the
	 * first vector country is free.
	 */
	@Override
	public void itemStateChanged(javax.microedition.lcdui.Item current) {
		if (current == null || current.r < 0 || LicenseManager.getInstance().hasLicenseForContent(LicenseService.BASE_LICENSE)) {
			return;
		}
		
		Enumeration vectorMaps = LicenseManager.getInstance().getFreeMapEntries();
		if (vectorMaps != null && vectorMaps.hasMoreElements()) {
			// Only the first remembered free map entry is used.
			selectedProduct = (String) vectorMaps.nextElement();
		}
		
		for (int i = 0; i < mapInfos.length; i++) {
			if (i == current.r)
				continue;
			if (mapInfos[i].mapType.contains("vt") && mapInfos[current.r].mapType.contains("vt")) {
				String mapName = selectedProduct == null ? mapInfos[i].mapName : selectedProduct;
				AppActions.showNotice(StringTable.information, TextUtils2.fillTemplate(StringTable.vectorMapSelectedFree, new String[] { mapName }));
				return;
			}
		}

		if (mapInfos[current.r].mapType.contains("vt")) {
			if (selectedProduct != null && !selectedProduct.equalsIgnoreCase(mapInfos[current.r].mapName)) {
				AppActions.showNotice(StringTable.information, TextUtils2.fillTemplate(StringTable.vectorMapSelectedFree, new String[] { selectedProduct }));
				return;
			}
			AppActions.showNotice(StringTable.information, StringTable.firstVectorCountryFree);
		}
	}	
	
	@Override
	public void cancel() {
		cancel(true);
	}
	
	private final byte[] copyBuffer = new byte[4096];
	
	/**
	 * Run map download.
	 */	
	@Override
	public void doWork() {
		try {
			loadError = null;

			boolean hasBaseLicense = LicenseManager.getInstance().hasLicenseForContent(LicenseService.BASE_LICENSE);
			
			String dataDirectory = preparedMapsDirectory+"data/";
			
			boolean noUpdate = true;
			
			for (int i = 0; i < mapInfos.length; i ++) {
				MapMarker[] mapDescriptorList = mapInfos[i].getDescriptorArray();
				vectorMap = mapInfos[i].mapType.contains("vt");
				
				String mapName = checkPathName(mapInfos[i].mapName);
				String mapPath = mapDirectory + mapName + "/atlas.mf";
				String mapPathTmp = mapPath + ".tmp";

				// existing maps are not loaded again
				if (!FileJob.existsSimple(mapPath)) {
					currentMapIndex = i;
					downloadedBytes = 0;
					// For example, a 50 MB map gives expectedBytes 50000000 and totalBytes 50000,
					// so 25000000 downloaded bytes report 500 tenths, shown as 50.0%.
					expectedBytes = mapInfos[i].mapSizeMB * 1000000L;
					totalBytes = expectedBytes > 100 ? expectedBytes / 1000 : 1; // prevent divison by zero
					// Set before the first transfer, so cancel and the retry prompt act on this
					// map's folder.
					currentMapPath = mapDirectory + mapName;

					// first download atlas info
					String atlas = dataDirectory + mapName + "/atlas.mf";

					boolean error = false;
					try {
						// The atlas file is written under a .tmp name and only finished in the
						// finally block. An interrupted run therefore leaves no atlas.mf, and the
						// map counts as not downloaded next time.
						downloadFile(atlas, mapPathTmp);
						MapUrl mapUrl = MapUrl.ofLegacyName(mapName);
						// A link file is saved beside the map during the download, and deleteSaved
						// is called after the descriptor loop; an exception skips that call.
						SavedMapLink link = new SavedMapLink(mapUrl)
							.setDisplayName(mapInfos[i].mapName + "(" + formatSize(mapInfos[i].mapSizeMB) + ")")
							.save(mapDirectory + mapName + "/atlas.amurl");

						for (int j = 0; j < mapDescriptorList.length; j++) {					
							// Only the '..' check matters here; the returned name is not used.
							checkPathName(mapDescriptorList[j].name);
							// 3D descriptors lie directly in the map folder
							String mapSubPath = mapDescriptorList[j].type.equalsIgnoreCase(
									"3D") ? mapName : mapName + "/"
									+ mapDescriptorList[j].name;
							String mapDataPath = "/" + mapDescriptorList[j].name
									+ (vectorMap ? ".map" : ".pk");
							String mapFile = mapDirectory + mapSubPath + mapDataPath
									+ ".tmp";
							String mapDescriptorPath = mapDirectory + mapSubPath
							+ "/map.mf";
							String mapDescriptorPathTmp = mapDescriptorPath
									+ ".tmp";
							boolean success;
							if (!isCancelled()) {
								// Descriptors whose map.mf exists are not downloaded again. A
								// leftover map.mf.tmp from an earlier attempt is deleted first.
								if (!FileJob.existsSimple(mapDescriptorPath)) {
									if (FileJob
											.existsSimple(mapDescriptorPathTmp))
										FileJob.delete(mapDescriptorPathTmp);// delete partially downloaded file
									success = downloadFile(dataDirectory + mapSubPath
											+ "/map.mf", mapDescriptorPathTmp);
									if (success) {
										final ConfigTable map = new ConfigTable();
										// The downloaded descriptor is parsed to learn whether the
										// map is virtual.
										new FileJob(mapDescriptorPathTmp) {
											@Override
											protected void processStreams(InputStream in,
													OutputStream out, Object data) {
												map.load(in);

											}
										}.execute();

										// virtual maps have no data file of their own
										boolean databaseUpdated = map
												.getBoolean("Virtual");
										if (!databaseUpdated)
											success = downloadFile(dataDirectory
													+ mapSubPath + mapDataPath, mapFile);
										if (success) {
											// The .tmp descriptor and data file are passed to
											// FileJob.writeContent with their final names only
											// after both transfers succeed.
											FileJob.writeContent(
													mapDescriptorPathTmp, "map.mf");
											if (FileJob.existsSimple(mapFile))
												FileJob.writeContent(mapFile,
														mapDataPath.substring(1));// remove /
										}
									} else {
										// A cancelled descriptor transfer marks the map as failed,
										// so its atlas .tmp file is deleted.
										error = true;
									}
								} else {
									// For a descriptor that is already present, the size of the
									// existing data file is added to downloadedBytes and progress
									// is reported, so the percentage still covers the whole map.
									onProgress((int) (
											(downloadedBytes += FileJob
											.fileSize(mapDirectory + mapSubPath+mapDataPath))
											/totalBytes), null);
								}
							}
						}
						
						link.deleteSaved();
						
					} catch (Exception e) {
						// Flags the failure for the finally block, then rethrows.
						error = true;
						throw e;
					} finally {
						
						// A cancel or failure discards the atlas .tmp file. Otherwise it is
						// finished as atlas.mf, which marks the map as complete for later runs.
						if (isCancelled() || error) {
							FileJob.delete(mapPathTmp);
						}
						else {
							FileJob.writeContent(mapPathTmp, "atlas.mf");
						}
					}

					noUpdate = false;
				}

				// Without the base licence, each vector map processed, newly downloaded or not, is
				// remembered as the free map; the last one in the list wins.
				if (!hasBaseLicense) {
					if (vectorMap) {
						selectedProduct = mapInfos[i].mapName;
						LicenseManager.getInstance().rememberFreeMap(selectedProduct, null);
					}
				}
			}
			
			if (loadError != null) {
				cancel();
				throw loadError;
			}

			if (noUpdate) {
				throw new Exception(StringTable.selectedMapsExist);
			}
			// Clearing the path tells cancel that no transfer is running any more.
			currentMapPath = null;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	@Override
	protected void reportError(Exception e) {
		// An aborted transfer asks whether to delete the partial map; other errors use the base
		// handling.
		if (e instanceof FileJob.AbortedException) {
			showRetryPrompt();
		}
		else {
			super.reportError(e);
		}
	}

	@Override
	public void onProgressUpdated() {
	}

	@Override
	public void hide() {
		throw new NullPointerException();
	}

	
	/**
	 * Does nothing without a network. Otherwise a background task downloads preparedMaps4.mf. For
	 * each key mapPath_N from 1 to size()-1 it then downloads that map's atlas.mf and keeps the
	 * parsed map if it matches mapFilter; missing keys are skipped.
	 */
	private void loadMapList() {
		if (AppContext.isNetAvailable()) {
			setTicker(new javax.microedition.lcdui.Ticker(StringTable.loadMapsCommand+"..."));
			TaskExecutor.runDefault(new Task() { 
				@Override
				public void onInit() throws Exception {
					ConfigTable mapsDat = new ConfigTable();
					mapDirectory = getMapsPath();
					preparedMapsDirectory = ServerUrls.getNetUrl()+"/preparedmaps/";
					ProductCatalog.getInstance().linkLicenses(LicenseManager.getInstance());

					HttpConnection conn = null;
					InputStream inputStream = null;
					try {
						String downloadUrl = preparedMapsDirectory+"preparedMaps4.mf";
						conn = (HttpConnection)Connector.open(downloadUrl);
						conn.setRequestMethod("GET");
						checkHttpStatus(downloadUrl, conn.getResponseCode());
						inputStream = conn.openInputStream();
						mapsDat.load(inputStream);
						
						ObjectList mapRefs = new ObjectList();
						for (int i = 0, size = mapsDat.size() - 1; i < size; i++) {
							String name = (String)mapsDat.get("mapPath_" + (i + 1));
							if (name == null) continue;
							ConfigTable mapMeta = new ConfigTable();
							// Each key reuses the same connection variables, so the previous
							// stream and connection are closed before the next are opened. The
							// finally block closes the last pair.
							inputStream.close();
							conn.close();
							String mapMetaUrl = preparedMapsDirectory+"atlas/" + name + "/atlas.mf";
							conn = (HttpConnection)Connector.open(mapMetaUrl);
							conn.setRequestMethod("GET");
							checkHttpStatus(mapMetaUrl, conn.getResponseCode());
							inputStream = conn.openInputStream();
							mapMeta.load(inputStream);
							
							OfflineMap offlineMap = new OfflineMap(mapMeta);

							if (mapFilter != null && !mapFilter.equals(offlineMap.mapName)) {
								// skip maps that do not match the filter
								continue;
							}
							mapRefs.add(offlineMap);
						}

						mapInfos = (OfflineMap[])mapRefs.toArray(new OfflineMap[mapRefs.size()]);
					}
					finally {
						if (inputStream != null) {
							try { inputStream.close(); } catch (Exception e) {}
						}
						if (conn != null) {
							try {conn.close();} catch (Exception e) {}
						}
					}
				}
				
				@Override
				public void onComplete() {
					setTicker(null);
					// A failed list load is only logged and leaves mapInfos unchanged.
					if (error != null) {
						AppLog.logException(error);						
					} else {
						javax.microedition.lcdui.TitledContainer<TextView> freeMemoryButton = new javax.microedition.lcdui.StringItem("", StringTable.availableStorage + formatSize((int) freeMemoryMB));
						freeMemoryButton.e(-1);
						append(freeMemoryButton);
						showMapStatus(null, "px");
						// start directly if filter is set
						if (mapFilter != null) {
							startDownload();
						}
					}
				}
			});
		}
	}
	
	
	/**
	 * Ensures that a name taken from map metadata stays below the maps directory.
	 */
	private static String checkPathName(String name) throws Exception {
		if (name != null) {
			String[] parts = name.split("[/\\\\]");
			for (int i = 0; i < parts.length; i++) {
				if ("..".equals(parts[i])) {
					throw new Exception(StringTable.err0179DownloadError + ":" + name);
				}
			}
		}
		return name;
	}

	private static void checkHttpStatus(String url, int responseCode) throws Exception {
		// treat all 2xx http states as successful
		if (200 <= responseCode && responseCode <= 299) {			
		}
		else if (responseCode == 503) {
			// Status 503 gets its own too-many-downloads message. Any other non-2xx code is
			// reported with its number.
			throw new Exception(StringTable.err0178TooManyDownloads + ":" + url);
		}
		else {
			throw new Exception(StringTable.err0179DownloadError + responseCode + ":" + url);
		}	
	}
			
	/**
	 * Downloads url into filePath.
	 * 
	 * @return false if the download was cancelled
	 */
	private boolean downloadFile(String url, String filePath) throws Exception {
		
		String parentPath = FileJob.parentPath(filePath);
		FileJob.createDirectories(parentPath);

		final long[] receivedBytes = { 0 };
		final DownloadStats stats = new DownloadStats();
		downloader = new FileDownloader(url, filePath, true) {
			@Override
			protected boolean onChunk(long received, long total) {
				receivedBytes[0] = total;
				stats.progressTenths = (int) ((downloadedBytes + total) / totalBytes);
                stats.speedKb = (int) (getSpeed()/ 1024);
				MapDownloader.this.onProgress(stats.progressTenths, stats);
				return isCancelled();
			}

		};
		downloader.start();
		// Without this, the next file's progress would restart from the previous total.
		downloadedBytes += receivedBytes[0];
		boolean success = !isCancelled();
		return success;
	}
	
	@Override
	public boolean onProgress(int progressTenths, DownloadStats stats) {
		// Repeated values are ignored. The ticker shows one decimal and the canvas gets whole
		// percent, so 505 sets 50.
		if (progressTenths != lastPercent) {
			javax.microedition.lcdui.Ticker progress = getTicker();
			if (progress != null) {
				progress.setString(StringTable.loadMapsCommand+" "+formatPercent(progressTenths)+"%");
			}

			mapCanvas.setValue(progressTenths/10);
			lastPercent = progressTenths;

		}
		return false;
	}

	/**
	 * Rethrows a throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked at runtime, so the original throwable propagates unchanged. The
		// return type only lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
	
}
