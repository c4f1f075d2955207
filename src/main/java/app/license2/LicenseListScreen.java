/*
 * Form that lists web license records as checkable rows and activates the checked ones on this
 * device. openLicenseInfo and showCollectedLicenses create the form, start an asynchronous search
 * and fill it through showLicenses. showLicenses calls buildItems for each record, which adds the
 * form items and also records a LicenseRow in rows. The activate command reads the checked rows,
 * asks for confirmation, then requests and installs the licenses. A ticker marks a running request
 * and each callback clears it.
 */
package app.license2;

import app.core.AppLog;
import app.core.CollectionUtils;
import app.core.ObjectList;
import app.core.TextUtils2;
import app.io.ServerUrls;
import app.license.LicenseInfoFormatter;
import app.license.LicenseManager;
import app.license.LicenseMessage;
import app.license.LicenseService;
import app.license.LicenseService2;
import app.service2.Account;
import app.service2.TokenHelper;
import app.ui.CheckItem;
import app.ui.CommandItem;
import app.ui.EntryGroup;
import app.ui.ItemEntry;
import app.ui.ShortcutItem;
import app.ui3.AppActions;
import app.ui3.AppController;
import settings.AppSettings;
import fendelor.apps.common.DeviceIdentity;

import java.util.Collection;
import java.util.Iterator;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;
import javax.microedition.lcdui.Form;

import shared.onyx.lang.StringTable;
import shared.onyx.web.dto.GetLicenseDto;
import shared.onyx.web.dto.LicenseDto;
import shared.onyx.web.dto.WebLicenseInfoDto;
import shared.onyx.web.dto.WebLicenseInfoSearchDto;

public class LicenseListScreen extends Form {
    /**
     * MIDP command of type 1 (SCREEN) with priority 0; the command listener compares against this
     * instance to start activation.
     */
    private static final Command activateCommand;
    /**
     * Holds one entry per check box built by buildItems, and addSelectedLicenses reads it to find
     * the checked products; showLicenses empties it before each refill.
     */
    private ObjectList<LicenseRow> rows = new ObjectList();

    /**
     * Ties a row's check box to the product name used in prompts and to the record whose group id
     * gets requested.
     */
    private static class LicenseRow {
        public CheckItem item;
        public String name;

        public WebLicenseInfoDto info;

        public LicenseRow(CheckItem checkItem, String str, WebLicenseInfoDto webLicenseInfoDto) {
            this.item = checkItem;
            this.name = str;
            this.info = webLicenseInfoDto;
        }
    }

    static {
        activateCommand = new Command(StringTable.activate, 1, 0);
    }

    /**
     * Replaces the form content with a retry button; pressing it calls openLicenseInfo, which
     * opens a new screen and a new search instead of reusing this one.
     */
    private void retryLoad(final Account account) {
        deleteAll();
        append(new CommandItem(StringTable.retry) {
            @Override
            protected void onPressed() {
                LicenseListScreen.openLicenseInfo(account);
            }
        });
    }

    private LicenseListScreen() {
        super(StringTable.restore);
        // Starting with no ticker lets the first info press in LicenseInfoTask begin its search.
        setTicker(null);
        addCommand(activateCommand);
        addCommand(AppController.cmdSelect);
        setCommandListener(new CommandListener() {
            @Override
            public void commandAction(Command command, Displayable displayable) {
                // Any other command, including the select command added above, closes the screen.
                if (command == LicenseListScreen.activateCommand) {
                    LicenseListScreen.this.addSelectedLicenses();
                } else {
                    LicenseListScreen.this.close();
                }
            }
        }
        );
    }

    /**
     * Builds the screen before the search but makes it current only inside the callback, after
     * showLicenses has filled it; the flag goes unchanged to collectLicensesAsync.
     */
    public static void showCollectedLicenses(Account account, LicenseService licenseService, boolean z) {
        final LicenseListScreen licenseListScreen = new LicenseListScreen();
        LicenseService2.instance.collectLicensesAsync(account, licenseService, z, new LicenseService2.SearchCallback() {
            @Override
            public void onResult(Collection<WebLicenseInfoDto> collection, Exception exception) {
                licenseListScreen.showLicenses(collection);
                AppController.getPlatform().setCurrent(licenseListScreen);
            }
        }
        );
    }

    /**
     * Gathers the names and group ids of checked rows, asks for confirmation, then requests the
     * licenses for this device. For example, rows A checked, B unchecked and C checked give the
     * prompt text "A, C" and the ids of A and C.
     */
    private void addSelectedLicenses() {
        final StringBuffer stringBuffer = new StringBuffer();
        final ObjectList objectList = new ObjectList();
        Iterator it = this.rows.iterator();
        while (it.hasNext()) {
            LicenseRow licenseRow = (LicenseRow) it.next();
            if (licenseRow.item.isChecked()) {
                if (stringBuffer.length() > 0) {
                    stringBuffer.append(", ");
                }
                stringBuffer.append(licenseRow.name);
                objectList.add(licenseRow.info.getGroupIdShort());
            }
        }
        // When no row is checked the buffer stays empty, so only a notice is logged and no prompt
        // appears.
        if (stringBuffer.length() == 0) {
            AppLog.logNotice(StringTable.noProductsSelected);
            return;
        }
        final LicenseListScreen licenseListScreen = this;
        AppActions.showPrompt(StringTable.question, TextUtils2.fillTemplate(StringTable.activateProducts, new String[]{"" + stringBuffer}), new CommandListener() {
            @Override
            public void commandAction(Command command, Displayable displayable) {
                // Returns to this screen whether or not the user confirmed; only confirm goes on
                // to the request.
                AppController.getPlatform().setCurrent(licenseListScreen);
                if (command == AppActions.cmdConfirm) {
                    try {
                        String deviceId = LicenseListScreen.getDeviceId();
                        boolean enabled = AppSettings.instance.isSandbox();
                        // The request carries the hex device id, the selected group ids, the
                        // sandbox setting and an empty string.
                        GetLicenseDto getLicenseDto = new GetLicenseDto(deviceId, CollectionUtils.toLongArray(objectList), enabled, "");
                        LicenseListScreen.this.setTicker(new Ticker(StringTable.loading));
                        LicenseService2.instance.getLicenseAsync(getLicenseDto, new LicenseService2.LicenseCallback() {
                            @Override
                            public void onResult(Collection<LicenseDto> collection, Exception exception) {
                                // The ticker is cleared first, so it goes away on failure too.
                                LicenseListScreen.this.setTicker(null);
                                StringBuffer stringBuffer = new StringBuffer();
                                StringBuffer stringBuffer2 = new StringBuffer();
                                if (collection != null) {
                                    for (LicenseDto licenseDto : collection) {
                                        // Starts as the raw content id, so the error text still
                                        // names the record if the product lookup throws.
                                        String contentId = licenseDto.getLicenseInfo().getContentId();
                                        try {
                                            contentId = LicenseListScreen.this.getProductName(licenseDto.getLicenseInfo());
                                            // A record without error text is converted with
                                            // hexToBytes and added to the license manager; a null
                                            // return becomes an exception, so it ends up in the
                                            // error list like a server error.
                                            if (licenseDto.errorInfo == null || licenseDto.errorInfo.length() == 0) {
                                                LicenseMessage licenseMessage = new LicenseMessage();
                                                if (LicenseManager.getInstance().addLicense(TextUtils2.hexToBytes(licenseDto.license), licenseMessage) == null) {
                                                    throw new Exception("Failed!");
                                                }
                                                if (stringBuffer.length() > 0) {
                                                    stringBuffer.append("\n");
                                                }
                                                stringBuffer.append(contentId);
                                            } else {
                                                throw new Exception(licenseDto.errorInfo);
                                            }
                                        } catch (Exception e) {
                                            // Each failing record is logged and listed as "name -
                                            // message", and the loop continues with the rest.
                                            AppLog.logErrorTrace("add license \"" + contentId + "\"", e);
                                            if (stringBuffer2.length() > 0) {
                                                stringBuffer2.append("\n");
                                            }
                                            stringBuffer2.append(contentId + " - " + e.getMessage());
                                        }
                                    }
                                    // The error section is added only when some record failed; the
                                    // notice lists successes first, then errors.
                                    String str = "";
                                    if (stringBuffer2.length() > 0) {
                                        str = "\n\n" + StringTable.error + ":\n" + stringBuffer2;
                                    }
                                    AppActions.showNotice(StringTable.information, StringTable.activatedSuccessfully + "\n" + stringBuffer + str);
                                }
                                // A request exception is only logged; with a null collection no
                                // notice is shown.
                                if (exception != null) {
                                    AppLog.logError(exception.getMessage(), exception);
                                }
                            }
                        });
                    } catch (Exception e) {
                        AppLog.logError(e.getMessage(), e);
                    }
                }
            }
        }
        );
    }

    /**
     * Called through InfoCallback. Clearing the ticker re-enables info presses; on success the
     * first record is formatted and shown with the product name as title, while an exception is
     * only logged.
     */
    final void onInfoLoaded(String str, Collection<WebLicenseInfoDto> collection, Exception exception) {
        setTicker(null);
        if (exception != null) {
            AppLog.logNotice(exception.getMessage());
        } else {
            AppActions.showNotice(str, LicenseInfoFormatter.buildLicenseInfoText(collection.iterator().next()).toString());
        }
    }

    /**
     * Rebuilds the form from scratch and skips null slots returned by buildItems. i counts
     * records, so an empty collection shows the no-license message.
     */
    private void showLicenses(Collection<WebLicenseInfoDto> collection) {
        deleteAll();
        this.rows.clear();
        int i = 0;
        for (WebLicenseInfoDto buildItems : collection) {
            for (Item item : buildItems(buildItems)) {
                if (item != null) {
                    append(item);
                }
            }
            i++;
        }
        if (i == 0) {
            append(StringTable.err0136NoLicense);
        }
    }

    /**
     * Returns the device identity bytes converted by bytesToHex, or null after logging if reading
     * them throws.
     */
    private static String getDeviceId() {
        String str = null;
        try {
            return TextUtils2.bytesToHex(DeviceIdentity.getInstance().getIdBytes());
        } catch (Exception e) {
            AppLog.logErrorTrace("getDeviceId failed! " + e.getMessage(), e);
            return str;
        }
    }

    /**
     * Looks up the record's content id in ProductCatalog and returns the product title, or "No
     * Product" when nothing matches.
     */
    private String getProductName(WebLicenseInfoDto webLicenseInfoDto) {
        Product findByKey = ProductCatalog.getInstance().findByKey(webLicenseInfoDto.getContentId());
        return findByKey != null ? findByKey.title : "No Product";
    }

    /**
     * Returns the check box grouped with an Info button, then a reason text and a help shortcut;
     * the last two are null when checkBinding confirms the record for this device. Any explanation
     * checkBinding writes into the buffer is shown only when it returns false.
     */
    private Item[] buildItems(WebLicenseInfoDto webLicenseInfoDto) {
        StringBuffer stringBuffer = new StringBuffer();
        boolean checkBinding = LicenseService2.instance.checkBinding(getDeviceId(), webLicenseInfoDto, stringBuffer);
        String productName = getProductName(webLicenseInfoDto);
        LicenseInfoTask licenseInfoTask = new LicenseInfoTask(this, "Info", webLicenseInfoDto, productName);
        CheckItem checkItem = new CheckItem(productName);
        checkItem.data = webLicenseInfoDto;
        // Bound records start checked, so activating without changes takes all of them; unbound
        // ones are unchecked below.
        checkItem.setChecked(true);
        StringItem textItem = null;
        ShortcutItem shortcutItem = null;
        if (!checkBinding) {
            checkItem.setChecked(false);
            checkItem.setHighlight(false);
            textItem = new StringItem(null, stringBuffer.toString());
            textItem.e(-32768);
            ShortcutItem command = new ShortcutItem(StringTable.moreInfo).setCommand(ServerUrls.getInstance().buildUrl(ServerUrls.licenseSystemWiki));
            command.e(-32768);
            shortcutItem = command;
        }
        Item group = new EntryGroup(new ItemEntry[]{new ItemEntry(checkItem, 99), new ItemEntry(licenseInfoTask, 1)});
        // Registering the row here is what lets addSelectedLicenses see this check box.
        this.rows.add(new LicenseRow(checkItem, productName, webLicenseInfoDto));
        return new Item[]{group, textItem, shortcutItem};
    }

    /**
     * Ignores a null account. Otherwise it shows the empty screen at once with a loading ticker
     * and searches by the account's user tokens. Results fill the list, an exception brings up a
     * retry button, and a null collection without an exception leaves the screen empty; the ticker
     * is cleared in every case.
     */
    public static void openLicenseInfo(Account account) {
        if (account != null) {
            final LicenseListScreen licenseListScreen = new LicenseListScreen();
            AppController.getPlatform().setCurrent(licenseListScreen);
            licenseListScreen.setTicker(new Ticker(StringTable.loading));
            final Account account2 = account;
            LicenseService2.instance.searchLicensesAsync(new WebLicenseInfoSearchDto(TokenHelper.getUserTokens(account)), new LicenseService2.SearchCallback() {
                @Override
                public void onResult(Collection<WebLicenseInfoDto> collection, Exception exception) {
                    if (collection == null || exception != null) {
                        if (exception != null) {
                            AppLog.logNotice(exception.getMessage());
                            licenseListScreen.retryLoad(account2);
                        }
                    } else {
                        licenseListScreen.showLicenses(collection);
                    }
                    licenseListScreen.setTicker(null);
                }
            }
            );
        }
    }
}
