/*
 * Central license service: it reads, caches and writes license records in the "A0001" record
 * store, maps content ids to the fixed ContentLicense table, answers whether content is licensed,
 * and keys stream documents with a license-derived key. getInstance creates the singleton and
 * registers it as the contents source; reset undoes both. Most entry points call clearState first,
 * dropping the cached record set, last found license, licensed-content list and each known
 * license's status, so later checks reread the store. Adding a license parses and validates it,
 * inserts or replaces its record, initializes the content's plugins, hands persistent data to the
 * application, then refreshes features.
 */
package app.license;

import app.core.AppLog;
import app.core.ByteData;
import app.core.ConfigTable;
import app.core.ObjectList;
import app.core.StringCallback;
import app.core.TextUtils2;

import app.core2.IconLoader;
import app.core2.LightThread;
import app.core2.AppRoot;

import app.geo2.BoundingBox;

import app.io.FileJob;
import app.io.LineReader;

import app.license2.ProductCatalog;

import app.plugin.InitializablePlugin;

import app.retention.UninstallPolicy;

import app.ui3.AppActions;
import app.ui3.AppController;

import garlenix.urlhandlers.NavbrInfoWriter;

import codec.Codec;
import codec.StreamCipher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Iterator;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Displayable;

import license.LicenseContentsManager;
import license.LicenseContentsSource;
import license.LicenseInfo;
import license.LicenseRecord;
import license.dialog.LicenseFlow;
import license.dialog.DialogParser;

import lombok.SneakyThrows;

import rms.RecordEnumerator;
import rms.RecordStore;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.DeviceIdentity;
import fendelor.apps.common.TrialTimer;

public class LicenseManager implements LicenseService, LicenseContentsSource {

	/**
	 * Maps the four tokens "#0136" to "#0139" to localized messages; any other token yields null.
	 */
	static class TranslationProvider extends TextUtils2 {

		@Override
		public String resolveToken(String token) {
			if (token.equals("#0136")) {
				return StringTable.err0136NoLicense;
			} else if (token.equals("#0137")) {
				return StringTable.err0137ReleaseFailed;
			} else if (token.equals("#0138")) {
				return StringTable.err0138ReleaseMax;
			} else if (token.equals("#0139")) {
				return StringTable.err0139ReleaseSuccess;
			}
			
			return null;
		}
		
	}

	/**
	 * Table scanned in order by findContent, so the first entry whose bytes the id prefixes wins;
	 * reset and clearState also walk it.
	 */
	private static final ContentLicense knownLicenses[] = { 
		BASE_LICENSE, 
		SECONDARY_LICENSE, 
		EXTENDED_LICENSE, 
		OPTIONAL_LICENSE, SUB_LICENSE_1, SUB_LICENSE_2, SUB_LICENSE_3, SUB_LICENSE_4, CHILD_OF_BASE, SUB_LICENSE_5, SUB_LICENSE_6,
		SUB_LICENSE_7, SUB_LICENSE_9, SUB_LICENSE_8, ROOT_LICENSE, ROOT_CHILD_1, ROOT_CHILD_2, SUB_LICENSE_10, 
		LICENSE_GROUP_35, LICENSE_GROUP_36, LICENSE_GROUP_37 };

	/**
	 * Single StreamCipher reused by getDocument; it is rekeyed only when it does not already match
	 * the requested content id.
	 */
	private StreamCipher cachedDocument = null;

	private LicenseInfo lastLicense = null;

	/**
	 * Last loadLicenses result together with the content id it was read for; cleared by
	 * clearState.
	 */
	private LicenseSet cachedLicenses = null;

	private String[] licensedContents;

	private ConfigTable freeMaps;

	private static LicenseManager instance;

	/**
	 * On a background thread, if the given property key exists it is set to "false", the whole
	 * license store is deleted and an alert is shown; unknown keys do nothing.
	 */
	private static StringCallback deleteCallback = new StringCallback() {

		@Override
		public void onValue(final String v) {
			new LightThread(StringTable.err0147ReleaseLicense) {

				@Override
				public void doWork() {
					if (AppRoot.getInstance().hasKey(v)) {
						AppRoot.getInstance().setString(v, "false");

						LicenseManager.getInstance().removeStore();
						AppActions.showAlert(StringTable.license, StringTable.licensesDeleted);
					}
				}
			}.start();
		}
	};

	/**
	 * Builds one "- name" line per named plugin and schedules requestInit on the UI thread for
	 * every plugin, including unnamed ones. The message text is set only when the content has
	 * plugins and a message was passed.
	 */
	private void fillMessage(final ContentLicense content, LicenseMessage message) {
		InitializablePlugin plugins[] = content.getItems();

		if (plugins != null) {
			final StringBuffer builder = new StringBuffer();

			for (final InitializablePlugin plugin : plugins) {
				String title = plugin.getName();
				if (title != null) {
					if (builder.length() != 0) {
						builder.append("\n");
					}
					builder.append("- ");
					builder.append(title);
				}

				AppController.runOnUi(new Runnable() {

					@Override
					public void run() {
						plugin.requestInit();
					}
				});
			}

			if (message != null) {
				message.text = StringTable.pluginsActivated + "\n" + builder.toString();
			}
		}
	}

	/**
	 * Stores the parent's data when there is a parent, otherwise the content's own; only one level
	 * is walked up.
	 */
	private void notifyLicenseAdded(final ContentLicense content) {
		ContentLicense tgt = content;

		if (tgt.getParent() != null) {
			tgt = tgt.getParent();
		}

		final ContentLicense ctmp = tgt;
		AppContext.getApplication().storeLicenseData(ctmp.data);
	}

	public static String translateKey(final String key) {
		final TextUtils2 buf = new TranslationProvider();

		return buf.expandTemplate(key);
	}

	private LicenseInfo[] loadAllLicenses() {
		return loadLicenses(null);
	}

	/**
	 * Served from cache only when the cached set was read for a matching content id. Otherwise the
	 * store is read with the current time as the validity instant and a non-empty result is
	 * cached; an empty result returns null and leaves the cache unset.
	 */
	@SneakyThrows
	private LicenseInfo[] loadLicenses(final byte[] contentId) {
		if (cachedLicenses != null) {
			if (cachedLicenses.matchesKey(contentId)) {
				return cachedLicenses.getRecords();
			}
		}

		RecordStore store = null;

		try {
			store = RecordStore.open("A0001", true, UninstallPolicy.KEEP_DURING_UNINTSTALL_ENCRYPTED);
			var recordnum = System.currentTimeMillis();

			LicenseInfo[] res = readLicenses(store, contentId, null, recordnum);

			if (res == null || res.length == 0) {
				return null;
			}

			cachedLicenses = new LicenseSet(contentId, res);

			return res;
		} catch (Exception e) {
			e.printStackTrace();

			throw e;
		} finally {
			store.close();
		}
	}

	/**
	 * Walks every record, keeps those whose contentId starts with the given id (all when contentId
	 * is null), rejects time-limited records outside their window, and with criteria keeps only
	 * the same license. recordnum 0 disables the time check. Each record's reserved field gets its
	 * record id so it can be overwritten later; a read failure returns null.
	 */
	private LicenseInfo[] readLicenses(RecordStore store, byte[] contentId, LicenseInfo criteria, final long recordnum) {
		try {
			RecordEnumerator enm = store.enumerate(null, null, false);

			var res = new ObjectList<LicenseInfo>();

			while (enm.hasNextElement()) {
				int recid = enm.nextRecordId();

				var record = new app.license.LicenseRecord(store.getRecord(recid));
				record.reserved = recid;

				if (contentId == null || TextUtils2.regionMatches(contentId, 0, record.contentId, 0, contentId.length)) {
					// Both bounds are exclusive: with start 1000 and expiry 2000, time 1500 passes
					// while 1000 or 2000 fails. An expiryTime of 0 means no limit.
					if (recordnum != 0 && record.expiryTime != 0 && (record.startTime >= recordnum || recordnum >= record.expiryTime)) {
						AppLog.logErrorLine("License Time check failed! start:" + record.startTime + " current:" + recordnum + " end:" + record.expiryTime + " contentId: " + TextUtils2.bytesToHex(record.contentId));
					} else if (criteria == null || LicenseComparator.isSameLicense(criteria, record)) {
						res.add(record);
					}
				}
			}

			return res.toArray(new LicenseInfo[res.size()]);
		} catch (Exception e) {
			AppLog.logErrorTrace(StringTable.err0131 + e, e);
		}

		return null;
	}

	/**
	 * Parses the "free_maps" property once; a missing property or read failure gives an empty
	 * table, so the result is never null.
	 */
	private ConfigTable getFreeMaps() {
		if (freeMaps == null) {
			String str = null;

			try {
				str = AppRoot.getInstance().getProperty("free_maps");
			} catch (Exception e) {
			}

			if (str != null) {
				freeMaps = new ConfigTable(str);
			} else {
				freeMaps = new ConfigTable();
			}
		}

		return freeMaps;
	}

	public static void noop() {
	}

	/**
	 * Drops the singleton and contents source and empties the plugin list of every known license,
	 * so the next getInstance builds a fresh manager and plugins must be added again.
	 */
	public static void reset() {
		instance = null;

		LicenseContentsManager.setContentsSource(null);

		for (int q = 0; q < knownLicenses.length; q++) {
			knownLicenses[q].clearItems();
		}
	}

	/**
	 * If construction throws, the error is logged and null is returned; the next call tries again.
	 */
	public static LicenseManager getInstance() {
		if (instance == null) {
			try {
				instance = new LicenseManager();
				
				LicenseContentsManager.setContentsSource(instance);
			} catch (Exception e) {
				AppLog.logErrorLine(StringTable.err0130LicenseManager + e);
			}
		}
		return instance;
	}

	/**
	 * Looks up the content by the record's public key; plugins are initialized and the message
	 * filled, and only persistent content has its data handed to the application.
	 */
	private void registerLicense(LicenseRecord license, LicenseMessage message) {
		ContentLicense contentIdAndStatus = findContent(license.publicKey);

		if (contentIdAndStatus != null) {
			fillMessage(contentIdAndStatus, message);

			if (contentIdAndStatus.isPersistent()) {
				notifyLicenseAdded(contentIdAndStatus);
			}
		} else {
			AppLog.logErrorLine("onAddLicense - contentIdAndStatus==null! for lic:" + license);
		}
	}

	/**
	 * Base and secondary licenses are always requested; the optional one only when bit 0 of mask
	 * is set, so mask 3 requests all three and mask 2 only two.
	 */
	public void requestLicenses(final String string, int mask) {
		requestPreinstalledLicense(string, BASE_LICENSE);
		requestPreinstalledLicense(string, SECONDARY_LICENSE);

		if ((mask & 1) != 0) {
			requestPreinstalledLicense(string, OPTIONAL_LICENSE);
		}
	}

	/**
	 * Does nothing when the content is already licensed or the property "magic_" plus magic is
	 * "true". Otherwise sets up a LicenseFlow with the magic as customer reference and the content
	 * bytes as hex license id; its onComplete records a magic the server disabled and adds any
	 * returned license.
	 */
	public void requestPreinstalledLicense(final String magic, final ContentLicense baseLicense) {
		try {
			clearState();

			if (hasLicenseForContent(baseLicense)) {
				return;
			}

			final String magicStr = AppRoot.getInstance().getProperty("magic_" + magic);
			if (magicStr != null && magicStr.equals("true")) {
				// the server has deactivated this magic
				return;
			}

			LicenseFlow flow = new LicenseFlow() {

				@Override
				public void onComplete() {
					try {
						if (error != null) {
							throw error;
						}

						DialogParser res = parseResponse();
			
						String disabledMagic = (String) res.getProperties().get("disabledmagic");
		
						// Only the magic of this request is marked disabled, even if the server
						// names another one.
						if (disabledMagic != null && disabledMagic.equals(magic)) {
							AppRoot.getInstance().setString("magic_" + disabledMagic, "true");
							AppLog.logErrorLine("Magic deactivated by server: \"" + disabledMagic + "\"");
						}
			
						String hex = (String) res.getProperties().get("license");
			
						if (hex != null) {
			
							// A null result means the license failed validation; it is turned into
							// an exception and logged below.
							if (LicenseManager.getInstance().addLicense(TextUtils2.hexToBytes(hex), null) == null) {
								throw new Exception("Adding License failed: " + hex);
							}
						}
						
					} catch (IOException e) {
						AppLog.logError("Lizenz", error);
					} catch (Throwable e) {
						AppLog.logErrorTrace("Lizenz", error);
					}
				}
			};
			
			flow.customerRef = magic;
			flow.setLicenseId(TextUtils2.bytesToHex(baseLicense.data));
		} catch (Exception e) {
			AppLog.logErrorLine("requestLicenseForContentPreinstalled " + e);
		}
	}

	/**
	 * Opens the product catalog for this one content unless it is already licensed; fetchLicense
	 * passes false instead and skips the ownership check.
	 */
	public void fetchLicenseWithPrompt(final ContentLicense content) {
		clearState();

		if (hasLicenseForContent(content)) {
			return;
		}

		ProductCatalog.getInstance().init(this, new ByteData[] { content }, true);
	}

	public void redeemCode(final String code) {
		clearState();

		new LicenseFlow().setLicenseCode(code);
	}
	
	/**
	 * Needed before any check that must see store changes, since hasLicenseForContent and
	 * findLicense otherwise answer from their caches.
	 */
	public void clearState() {
		lastLicense = null;
		cachedLicenses = null;
		licensedContents = null;
		
		for (int q = 0; q < knownLicenses.length; q++) {
			knownLicenses[q].resetStatus();
		}
		
		TrialTimer.flushTracker();
	}

	/**
	 * Returns doc unchanged when it already matches contentId. Otherwise keys it with the encoded
	 * license key for contentId, or with device info data when contentId is null; returns null
	 * when no license exists or any step throws.
	 */
	public StreamCipher applyLicenseToDocument(final StreamCipher doc, final byte[] contentId) {
		if (doc == null) {
			return null;
		}

		try {
			if (doc.matches(contentId)) {
				return doc;
			}

			byte[] data;

			if (contentId != null) {
				LicenseInfo license = findLicense(contentId);

				if (license != null) {
					data = Codec.encodeBytes(LicenseCodec.encodeLicense(license));
				} else {
					return null;
				}
			} else {
				data = DeviceIdentity.getInstance().getDeviceInfo(null, 0).data;
			}

			doc.setKey(data, 0);
			doc.licenseId = contentId;
			return doc;
		} catch (Exception e) {
		}

		return null;
	}

	@Override
	public boolean hasBaseLicense() {
		return hasLicenseForContent(BASE_LICENSE);
	}
	
	@Override
	public void showLicenses() {
		String label = StringTable.licenseEntry;
		
		// Field takes up to 16 characters; confirming with non-empty input redeems it as a code,
		// and either command returns to the screen shown before.
		final TextField input = new TextField(label, "", 16, 12290);
		
		CommandListener listener = new CommandListener() {
			
			Displayable savedWidget = AppController.getPlatform().getCurrent();
			
			@Override
			public void commandAction(Command la, Displayable se) {
				if (la == AppActions.cmdYes) {
					String str = input.getString();
					if (str.length() > 0) {
						LicenseManager.getInstance().redeemCode(str);
					}

					AppController.getPlatform().setCurrent(savedWidget);
				} else {
					AppController.getPlatform().setCurrent(savedWidget);
				}
			}
		};
		
		AppActions.showForm("Lizenzen", new Item[] {input}, IconLoader.loadIconPlain("trust.png"), listener, null,
				new Command[] {AppController.cmdSelect, AppActions.cmdYes});
	}
	
	@Override
	public String[] getLicensedContents() {
		// Cached until clearState; each entry is the string form of a stored license key. No
		// stored licenses give an empty array, a failure gives null.
		if (licensedContents != null) {
			return licensedContents;
		}

		try {
			var res = new ObjectList<String>();
			LicenseInfo[] licenses = loadAllLicenses();

			if (licenses != null) {
				for (LicenseInfo license : licenses) {
					res.add(new ByteData(license.getKey()).toString());
				}
			}

			licensedContents = res.toArray(new String[res.size()]);

			return licensedContents;
		} catch (Exception e) {
			AppLog.logErrorTrace("getLicensedContents " + e.getMessage(), e);
		}

		return null;
	}

	public Enumeration getFreeMapEntries() {
		getFreeMaps();

		if (freeMaps != null) {
			return freeMaps.keys();
		}

		return null;
	}

	
	public StreamCipher getDocument(final byte[] contentId) {
		if (this.cachedDocument == null) {
			this.cachedDocument = new StreamCipher();
		}

		return applyLicenseToDocument(cachedDocument, contentId);
	}

	@Override
	public void fetchLicense(ContentLicense license) {
		ProductCatalog.getInstance().init(this, new ByteData[] {license}, false);
	}

	/**
	 * The base license unlocks everything; other content only when it is marked free and itself
	 * licensed.
	 */
	public boolean hasLicenseAccess(ContentLicense requestedLicense) {
		// the base license grants access to everything
		if (hasLicenseForContent(LicenseManager.BASE_LICENSE)) {
			return true;
		}

		// free content with its own license
		if (requestedLicense != null && requestedLicense.isFree()) {
			if (hasLicenseForContent(requestedLicense)) {
				return true;
			}
		}

		return false;
	}

	// status: 0 = unchecked, 1 = no license, 2 = licensed
	public boolean hasLicenseForContent(ContentLicense content) {
		try {
			// The first lookup stores 1 or 2 in content.status, so later calls skip the store
			// until clearState resets it; an exception returns false without caching.
			int status = content.status;

			if (status != 0) {
				return status == 2;
			}

			LicenseInfo license = findLicense(content.data);
			content.status = license == null ? 1 : 2;

			return license != null;
		} catch (Exception e) {
			AppLog.logErrorTrace("hasLicenseForContent: " + TextUtils2.bytesToHex(content.data), e);
			return false;
		}
	}

	public boolean hasExtendedLicense() {
		return hasLicenseForContent(EXTENDED_LICENSE);
	}

	public boolean hasSecondaryLicense() {
		return hasLicenseForContent(SECONDARY_LICENSE);
	}

	/**
	 * An invalid record returns null before anything is written. A record with a key is stored as
	 * a copy, replacing the first stored record of the same license by its record id or appended
	 * otherwise, then registered. The record's license string goes through translateKey, so
	 * "#0136"-style tokens become messages.
	 */
	@Override
	@SneakyThrows
	public String addLicense(final byte[] license, LicenseMessage message) {
		clearState();
		
		RecordStore store = null;
		String res = null;

		try {
			store = RecordStore.open("A0001", true, UninstallPolicy.KEEP_DURING_UNINTSTALL_ENCRYPTED);
	
			LicenseRecord record = LicenseCodec.parseLicense(license);
	
			if (!LicenseCodec.isValidLicense(record)) {
				return null;
			}

			if (record.hasKey()) {
				app.license.LicenseRecord copy = new app.license.LicenseRecord(record);
				byte[] copyBytes = copy.encode();
	
				// Time check disabled with 0 so an expired copy of the same license is still found
				// and overwritten.
				LicenseInfo[] existing = readLicenses(store, record.publicKey, copy, 0);
	
				if (existing == null || existing.length == 0) {
					store.addRecord(copyBytes, 0, copyBytes.length);
				} else {
					store.setRecord(((app.license.LicenseRecord) existing[0]).reserved, copyBytes, 0, copyBytes.length);
				}
	
				registerLicense(record, message);
			}
	
			res = record.licenseString;
		} catch (Exception e) {
			e.printStackTrace();

			throw e;
		} finally {
			store.close();
		}

		AppContext.updateFeatures(false);

		return translateKey(res);
	}

	/**
	 * Reuses the last found license when licenseId is a prefix of its key; otherwise the first
	 * match from findLicenses becomes the new lastLicense.
	 */
	public LicenseInfo findLicense(byte[] licenseId) {
		if (licenseId == null) {
			return null;
		}
	
		if (lastLicense != null && TextUtils2.startsWithBytes(licenseId, lastLicense.getKey(), licenseId.length)) {
			return lastLicense;
		}
	
		LicenseInfo licenses[] = null;
		
		licenses = findLicenses(licenseId);
	
		if (licenses != null && licenses.length != 0) {
			return (lastLicense = licenses[0]);
		}
	
		return null;
	}

	/**
	 * When nothing is stored for contentId, tries the children of the matching known content in
	 * order and returns the first child with records; CHILD_OF_BASE is thus satisfied by a stored
	 * base license.
	 */
	@Override
	public LicenseInfo[] findLicenses(byte[] contentId) {
		LicenseInfo keysAt[] = loadLicenses(contentId);

		if (keysAt == null || keysAt.length == 0) {
			ContentLicense lc = findContent(contentId);

			if (lc != null) {
				if (lc.getChildren() != null) {
					for (Iterator<ContentLicense> it = lc.getChildren().iterator(); it.hasNext();) {
						keysAt = loadLicenses(it.next().data);

						if (keysAt != null && keysAt.length > 0) {
							break;
						}
					}
				}
			}
		}

		return keysAt;
	}

	/**
	 * Prefix match against the known ids in table order; a short id returns the first entry it
	 * prefixes.
	 */
	@Override
	public ContentLicense findContent(byte[] contentKeyAtRaw) {
		if (contentKeyAtRaw == null) {
			return null;
		}

		for (int l = 0; l < knownLicenses.length; l++) {
			ContentLicense keys_ = knownLicenses[l];

			if (TextUtils2.startsWithBytes(contentKeyAtRaw, keys_.data, contentKeyAtRaw.length)) {
				return keys_;
			}
		}

		return null;
	}

	@Override
	public void promptPurchase(String text, ContentLicense content) {
		AppActions.showPrompt(StringTable.question, text, new CommandListener() {
			@Override
			public void commandAction(Command la, Displayable se) {
				if (la == AppActions.cmdConfirm) {
					fetchLicenseWithPrompt(content);
				}
			}
		});
	}

	/**
	 * When the table has no value for contentId, stores the encoded bounds, or an empty string
	 * without bounds, and saves the whole table to "free_maps"; save errors are ignored.
	 */
	public void rememberFreeMap(String contentId, BoundingBox bounds) {
		ConfigTable freeMaps_ = getFreeMaps();
		
		if (freeMaps_ != null) {
			if (!freeMaps_.hasValue(contentId)) {
				if (bounds != null) {
					freeMaps_.put(contentId, bounds.toEncodedString());
				} else {
					freeMaps_.put(contentId, "");
				}

				try {
					AppRoot.getInstance().setString("free_maps", freeMaps_.toString());
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Clears caches and deletes the whole record store, turning a failure into a no-licenses
	 * error; a new id is stored only after a successful delete.
	 */
	@SneakyThrows
	public void removeStore() {
		clearState();

		try {
			RecordStore.deleteStore("A0001");
		} catch (Exception e) {
			throw new Exception(StringTable.err0148NoLicenses);
		}

		NavbrInfoWriter.storeNewId();
	}

	/**
	 * Runs only without a base license: reads the first line of the license file in the app
	 * directory as hex and adds it, logging an invalid license or a read error.
	 */
	public void importLicenseFile() {
		try {
			clearState();
			
			if (!hasBaseLicense()) {
				String dir = AppContext.getApplication().getDirectory("app");
	
				final LicenseManager manager = this;

				String path = dir + "garlenix.lic";
	
				if (FileJob.isExisting(path)) {
					new FileJob(path, 1) {

						@Override
						protected void processStreams(InputStream input, OutputStream output, Object argument) {
							try {

								LineReader rd = new LineReader(input);

								String line = rd.readLine();
								byte[] licenseBytes = TextUtils2.hexToBytes(line);

								rd.close();

								if (manager.addLicense(licenseBytes, null) == null) {
									AppLog.logErrorLine("Keine gültige Lizenz! \"" + line + "\"");
								}
							} catch (Exception e) {
								AppLog.logErrorTrace("Fehler beim Lizenz Importieren!", e);
							}
						}
					}.execute();
				}
			}
		} catch (Exception e) {
			// a failed import is ignored
		}
	}

}
