/*
 * German user-interface texts kept as public static fields of one class, so any code can read a
 * text by its field name without creating an object. None of the fields is final, so each is an
 * ordinary static that any class may reassign at runtime, and later readers then see the new
 * value. Because they are not compile-time constants, readers fetch the current value when they
 * access it instead of having a copy built into their own class files. All initializers run once,
 * in textual order, when the class is first initialized. The String arrays hold option lists whose
 * order must match wording in other texts, and many texts carry '@' marks where a value goes, or
 * end with a colon, space or line break so that more text can follow.
 */
package shared.onyx.lang;

/**
 * Holds only static members and declares no constructor, so the compiler supplies a public
 * no-argument one; an instance gives access to nothing the class name does not already give.
 * String literals are interned, so fields with identical text, such as save and saveAction
 * ("Speichern") or maps and mapsLabel ("Karten"), start out referring to the same String object.
 * Strings cannot change, so this sharing is harmless, but assigning a new value to one field never
 * changes the other, and a translation must update both.
 */
public class StringTable
{

    /**
     * The edition name sits inside escaped double quotes, so the shown message contains literal
     * quotation marks around it. This field and the next are the only ones with the "msg" prefix,
     * and both come before the language fields.
     */
    public static String msg3DRequiresPro = "Für die 3D Ansicht ist \"ape@map Pro\" erforderlich.";
    /**
     * Contains no '@' mark, so it names no particular map and reads the same whichever map is
     * open; a message naming the map needs another field.
     */
    public static String msgCurrentMapRequiresLicense = "Für die Aktuelle Karte ist eine Lizenz erforderlich.";

    /**
     * Upper-case two-letter code of the language used by every text below; it and languageName
     * describe the table itself rather than supplying something to show on screen, so they must
     * change together with all texts when the table is translated.
     */
    public static String languageCode = "DE";
    public static String languageName = "Deutsch";
    
	
	public static String loading = "Lade...";
	public static String retry = "Wiederholen";
	/**
	 * internalStorage and internalAppStorage differ only by the inserted word "App", and sdCard
	 * names the third place; if two of these three ever read the same, a user choosing among them
	 * could no longer tell the places apart.
	 */
	public static String internalStorage = "Interner Speicher";
	public static String internalAppStorage = "Interner App Speicher";
	public static String sdCard = "SD Karte";
	public static String appInfoTitle = "ape@map Infos";
	/**
	 * Short button captions. The words in yes and no are the same answers that err0141FirstStart
	 * tells the user to give ("Ja" or "Ja immer"), so changing yes here without that text would
	 * let the two disagree.
	 */
	public static String cancel = "Abbrechen";
	public static String ok = "Ok";
	public static String yes = "Ja";
	public static String no = "Nein";
	public static String later = "Später";
	public static String dontShowAgain = "Nicht mehr Zeigen";
	public static String information = "Information";
	public static String error = "Fehler";
	public static String selection = "Auswahl";
	/**
	 * The line break splits the search notice from a parenthesised estimate of about thirty
	 * seconds, so whatever shows this text needs room for two lines.
	 */
	public static String gpsSearchMessage = "Suche nach GPS Geräten\n(approx. 30 seconds)";
	public static String noGpsReaderFound = "Kein GpsReader gefunden!";
	public static String noGpsReaderSelected = "Kein GpsReader gewählt!";
	/**
	 * Ends with a line break and "error: " followed by a space, so a reason appended directly
	 * lands on its own line right after the label; nothing else in the string marks where the
	 * reason goes.
	 */
	public static String gpsSearchFailed = "Suche nach GPS Geräten fehlgeschlagen!\nerror: ";
	/**
	 * Two entries with "Ein" (on) at index 0 and "Aus" (off) at index 1. onOffPair further down
	 * holds the same two words in the opposite order, so an index taken against one list names the
	 * opposite state in the other: index 0 means on here but off there. Keep both orders as they
	 * are wherever an index is stored and later read back.
	 */
	public static String[] onOffOptions = {"Ein", "Aus"};
	public static String confirm = "Bestätige";
	/**
	 * Asks whether the property should really be reset, so it expects a yes/no answer of the kind
	 * yes and no provide; confirm above reads as a matching title.
	 */
	public static String confirmResetProperty = "Willst du diese Eigenschaft wirklich zurücksetzen?";
	/**
	 * First of three restart notices with different strength: this one says the app will end by
	 * itself afterwards, restartRequired only states that a restart is needed, and restartToApply
	 * asks the user to restart and says the change takes effect only then.
	 */
	public static String restartAndExit = "Diese Änderung erfordert einen Neustart, ape@map wird danach automatisch beendet.";
	public static String restartRequired = "Diese Änderung erfordert einen Neustart.";
	public static String restartToApply = "Diese Änderung wird erst wirksam, wenn ape@map neu gestartet wird. \nBitte starten Sie ape@map neu.";
	/**
	 * Three sentences on separate lines; the last one asks whether to download a recommended
	 * provider app, so the dialog that shows it needs yes/no answers rather than a single
	 * acknowledgement.
	 */
	public static String bluetoothGpsDeprecated = "Die verwendung der Bluetooth-GPS Funktion wird in ape@map nicht mehr unterstützt. \nBitte verwenden sie eine GPS-Provider App aus dem Playstore. \nWollen sie unsere Empfehlung (\"Bluetooth GPS Provider\") herunterladen?";
	public static String edit = "Edit";
	public static String reset = "Reset";
	public static String exit = "Exit";
	public static String exitAppTitle = "Beenden von ape@map";
	public static String back = "Zurück";
	/**
	 * Holds one character rather than a word, so it stays the same in every language table.
	 */
	public static String lessThan = "<";
	public static String standard = "Standard";
	public static String urlNoCoordinates = "Diese URL enthält keine Koordinaten und wird nicht unterstützt!";
	public static String unsupportedFileFormat = "Dieses Dateiformat wird nicht unterstützt!";
	/**
	 * Explains that demo mode is active and that the current map is shown for that reason;
	 * demoRemainingTime and unlockNow hold the label for the remaining demo time and the question
	 * about unlocking.
	 */
	public static String demoModeMessage = "Garlenix befindet sich zur Zeit im Demo Modus, daher wird die aktuelle Karte angezeigt.";
	public static String demoRemainingTime = "Demo-Restdauer";
	public static String unlockNow = "Jetzt freischalten?";
	/**
	 * Three paragraphs: two sentences split by a single line break, then a blank line (two breaks)
	 * before the closing question "Trotzdem beenden?". Since it asks whether to quit anyway, it
	 * needs yes/no answers; it warns that recording stops on exit and resumes only when the app is
	 * started again.
	 */
	public static String trackRecordingExitWarning = "Es wird gerade ein Track aufgezeichnet.\nWenn du ape@map beendest wird die Trackaufzeichnung unterbrochen und erst wieder fortgesetzt, wenn du ape@map wieder startest.\n\nTrotzdem beenden?";
	public static String trackEmpty = "Track ist leer";
	public static String close = "Schließen";
	public static String settings = "Einstellungen";
	public static String settingsLicenseEntry = "Einstellungen, eingeben von Lizenz-Nummern";
	public static String open = "Öffnen";
	public static String save = "Speichern";
	public static String delete = "Löschen";
	public static String update = "Updaten";
	public static String wait = "Warten...";
	public static String important = "Wichtig";
	public static String newFolder = "Neuer Ordner";
	public static String existingFolder = "Bestehender Ordner";
	public static String entries = "Einträge";
	public static String entry = "Eintrag";
	public static String folder = "Ordner";
	public static String currentFolder = "Aktueller Ordner";
	public static String rename = "Umbenennen";
	public static String copy = "Kopieren";
	public static String cut = "Ausschneiden";
	public static String paste = "Einfügen";
	public static String sendShort = "Versenden";
	public static String sendTo = "Senden an...";
	public static String sendViaEmailApps = "Verschicken mit Email und anderen APPs";
	public static String sendButton = "Senden";
	public static String standardVersion = "Standard Version";
	public static String fullVersion = "Voll Version";
	public static String chooseMapDirectory = "Karten Verzeichnis wählen";
	public static String searchResult = "Suchergebnis";
	public static String lastSearchResultShown = "Das letzte Suchergebnis wird angezeigt, Ortssuche oder Tourensuche";
	public static String searchTerm = "Suchbegriff";
	public static String help = "Hilfe";
	public static String helpConnectPc = "Hilfe, Verbinden mit dem PC";
	public static String helpTitle = "Hilfe";
	public static String attention = "Achtung";
	public static String ignore = "Ignorieren";
	/**
	 * Ends with a colon, unlike hint further down, which holds the same word without one; pick the
	 * field by whether more text follows on the same line.
	 */
	public static String note = "Hinweis:";
	public static String memoryCard = "Speicherkarte";
	public static String targetPoint = "Zielpunkt";
	/**
	 * Carries a colon and uses the word "Distanz", while distance below uses "Entfernung" without
	 * a colon; the two fields are not interchangeable where a label precedes a value.
	 */
	public static String distanceLabel = "Distanz:";
	public static String zoom = "Zoom";
	public static String gpsConnection = "Gps-Verbindung";
	public static String difficulty = "Schwierigkeit";
	public static String radius = "Umkreis";
	public static String noSearchRadius = "Kein Suchumkreis";
	public static String mapPointForRadius = "Kartenpunkt für Umkreissuche";
	public static String sortBy = "Sortieren nach";
	public static String offline = "Offline";
	public static String sportTypes = "Sportarten";
	public static String moreSportTypes = "Mehr Sportarten";
	public static String searchingSatellites = "Suche Satelliten...";
	public static String withNetwork = "mit Netz";
	public static String withoutNetwork = "ohne Netz";
	public static String distance = "Entfernung";
	public static String searchStarted = "Suche gestartet...";
	public static String loadingTour = "Lade Tour...";
	public static String loadingTrack = "Lade Track...";
	public static String goTo = "Gehe zu";
	public static String kmUnit = "km";
	/**
	 * Ends with a trailing space and quotes the menu entry "Karte vorladen" inside escaped double
	 * quotes; if that entry is renamed, this hint still names the old wording until it is edited
	 * too.
	 */
	public static String offlineSaveHint = "Um Karten zu speichern, bitte auf den Pfeil rechts neben der gewünschten Karte klicken und dann \"Karte vorladen\" auswählen ";
	public static String onlineHelp = "Online Hilfe";
	/**
	 * A question that carries a note in parentheses before its closing question mark, warning that
	 * deleting can take a while; it needs yes/no answers.
	 */
	public static String deleteUnusedOnline = "Nicht verwendete online Karten jetzt löschen, (Hinweis: das kann etwas dauern)?";
	/**
	 * First of four messages naming map kinds that cannot be stored for offline use;
	 * vectorOfflinePackageOnly differs from the others in allowing a package download rather than
	 * refusing offline use entirely.
	 */
	public static String top50NoOffline = "Top50 Karten unterstützen das offline speichern nicht.";
	public static String googleNoOffline = "Google Karten unterstützen das offline speichern nicht.";
	public static String vectorOfflinePackageOnly = "Vektorkarten unterstützen für offline nur den Paket Download.";
	public static String threeDNoOffline = "3D Karten unterstützen offline speichern nicht.";
	public static String mapOpenFailed = "Karte konnte nicht geöffnet werden";
	public static String licenseMap = "Lizenz Karte";
	public static String onlineMap = "Online Karte";
	public static String offlineMap = "Offline Karte";
	public static String online3DMap = "Online 3D Karte";
	public static String size = "Größe";
	public static String sizeWorldwide = "Größe weltweit";
	public static String mapGroup = "Karten Gruppe";
	public static String elevationData = "Höhendaten";
	public static String more = "Mehr...";
	public static String show = "Anzeigen";
	public static String asTargetPoint = "Als Zielpunkt";
	public static String navigateTo = "Navigiere zu";
	public static String loadMaps = "Lade Karten";
	public static String threeDPeakFinder = "3D Gipfelsucher";
	/**
	 * Asks for a few figure-eight movements and then for the phone to be held upright, two steps
	 * in that order.
	 */
	public static String compassCalibrationHint = "Bitte kalibrieren Sie den Kompass mit einigen 8er-Bewegungen und halten dann das Handy senkrecht!";
	public static String unlock = "Freischalten";
	public static String customersAlsoBought = "Kunden kauften auch:";
	public static String products = "Produkte";
	public static String loadingProductInfo = "Lade Produkt-Info...";
	public static String restore = "Wiederherstellen";
	public static String activate = "Aktivieren";
	/**
	 * Points to the menu entry held in saveMapWeb by quoting it in single quotes; renaming that
	 * entry leaves this hint pointing at the old wording.
	 */
	public static String newerMapVersionHint = "Neuere Kartenversion unter 'Karte speichern: Web'";
	public static String locationAccessTitle = "Zugriffs auf Ihren Standort";
	/**
	 * A blank line follows the first sentence, then three statements each on a line of its own;
	 * the first asks for background location use for recording and navigation, and the last one
	 * adds that storage access is needed too.
	 */
	public static String locationPermissionText = "Erlauben Sie ape@map, Ihren Standort im Hintergrund zu verwenden, um die Aufzeichnung von Routen bzw. Wanderungen und die Navigation zu ermöglichen.\n\nape@map verwendet die Position im Hintergrund, um Sport-Routen auf einer Karte anzuzeigen.\nape@map beendet die Verwendung des Standorts, wenn ape@map geschlossen ist.\nape@map benötig für das Speichern und Vorladen von Routen und Wanderkarten einen Speicherzugriff.";
	/**
	 * Says that 'Immer Zulassen' is needed for recording tours or tracks, because otherwise
	 * background recording may end early; the quoted words are those of the system permission
	 * choice, not a field in this table.
	 */
	public static String storagePermissionText = "garlenix benötigt für das Speichern von Wanderkarten und Navigieren die Freigabe von Zugangsrechten.\n\nFür die Aufzeichnung von Touren/Tracks ist 'Immer Zulassen' nötig, da anderenfalls die Aufzeichnung im Hintergrund vorzeitig beendet werden kann.";
	/**
	 * One '@' stands for the number of earlier activations; with 3 the end reads "bereits 3 mal
	 * aktiviert".
	 */
	public static String activationNoLongerPossibleUsed = "Aktivieren nicht mehr möglich bereits @ mal aktiviert.";
	public static String activationExpired = "Aktivieren nicht mehr möglich Zeit abgelaufen.";
	public static String filter = "Filter";
	public static String filterSort = "Filter/Sortierung";
	public static String licenseInfo = "Lizenz Information";
	public static String productInfo = "Produkt Information";
	public static String details = "Details";
	public static String licenseValidUntil = "Lizenz gültig bis:";
	public static String locationData = "Ortsdaten";
	public static String locationDataAccess = "Datenbasis/Zugang für Ortsdaten";
	public static String freeMaps = "Freie Karten";
	public static String licenseMaps = "Lizenz Karten";
	public static String vectorMaps = "Vektor Karten";
	public static String pixelMaps = "Pixel Karten";
	public static String onlineMaps = "Online Karten";
	public static String loadingOnlineMaps = "Lade Online-Karten";
	public static String noLicenseForMap = "Keine Lizenz für diese Karte.";
	public static String noLicenseForPro = "Keine Lizenz für ape@map Pro.";
	public static String notEnoughMemoryForMap = "Zu wenig Speicher für diese Karte!";
	public static String mapIncomplete = "Die Karte ist unvollständig!";
	public static String offlineMapsContained = "enthaltene offline Karten:";
	public static String fileName = "Dateiname";
	public static String next = "Weiter";
	/**
	 * This and the next text share their second line word for word and differ only in the first;
	 * each has one '@' where the last day of free use goes, so edits to the shared sentence must
	 * be made in both.
	 */
	public static String tMobileAustrianPromo = "T-Mobile AustrianMap Aktion\nDiese Karte können Sie bis zum @ frei nutzen.";
	public static String teleringAustrianPromo = "Telering AustrianMap Aktion\nDiese Karte können Sie bis zum @ frei nutzen.";
	public static String mapPositionWithCoords = "Kartenposition mit Koordinaten";
	public static String manualWorldCoords = "Manuelle Eingabe von Welt-Koordinaten";
	public static String transaction = "Transaktion";
	public static String transactions = "Transaktionen";
	/**
	 * This and notRestored start in lower case, so they read as the end of a sentence that
	 * something else begins, such as the name of what was or was not restored.
	 */
	public static String restoredSuccessfully = "erfolgreich wieder hergestellt";
	public static String notRestored = "nicht wieder hergestellt";
	/**
	 * Ends with a colon and no trailing space; a code placed straight after it needs its own
	 * leading space or line break.
	 */
	public static String youHaveLicenseCode = "Du hast eine Lizenz, dein Code:";
	public static String price = "Preis";
	public static String buy = "Kaufen";
	public static String moreInfo = "Mehr Info";
	public static String notAvailable = "Nicht verfügbar";
	public static String purchaseInProgress = "Ein Kauf ist gerade in Arbeit, bitte schließen den Kauf vorher ab!";
	public static String productNotLoaded = "Produkt nicht geladen, Netzwerkfehler?";
	/**
	 * Pairs of map title and description follow; each description gives the scale in German
	 * notation with a dot as thousands separator, so 1:25.000 means one to twenty-five thousand.
	 * The four regional pairs split one country into north-west, north-east, south-east and
	 * south-west quarters at 1:25.000, while the later pairs use 1:50.000.
	 */
	public static String swissMapNorthWest = "SwissMap Nord-West";
	public static String swissMapNorthWestDesc = "Wanderkarte Schweiz 1:25.000 (Nord-West)";
	public static String swissMapNorthEast = "SwissMap Nord-Ost";
	public static String swissMapNorthEastDesc = "Wanderkarte Schweiz 1:25.000 (Nord-Ost)";
	public static String swissMapSouthEast = "SwissMap Süd-Ost";
	public static String swissMapSouthEastDesc = "Wanderkarte Schweiz 1:25.000 (Süd-Ost)";
	public static String swissMapSouthWest = "SwissMap Süd-West";
	public static String swissMapSouthWestDesc = "Wanderkarte Schweiz 1:25.000 (Süd-West)";
	public static String austrianMap = "AustrianMap";
	public static String austrianMapTMobile = "AustrianMap T-Mobile";
	public static String austrianMapDesc = "Wanderkarte Österreich 1:50.000";
	public static String corsica = "Korsika";
	public static String corsicaDesc = "Wanderkarte Korsika 1:50.000";
	public static String tuscany = "Toskana";
	public static String tuscanyDesc = "Wanderkarte Toskana 1:50.000";
	public static String madeira = "Madeira";
	public static String madeiraDesc = "Wanderkarte Madeira 1:50.000";
	public static String day = "Tag";
	public static String month = "Monat";
	public static String shadowTime = "Schattenzeit";
	public static String shadowCalculation = "Schattenberechnung";
	/**
	 * This text and the next are identical except for the connection type in escaped quotes,
	 * "Persönlicher Hotspot" here and "Tethering" there, so any edit to the shared wording must be
	 * repeated in both. Both use a carriage return plus line feed between the two sentences.
	 */
	public static String desktopSyncWlanHotspot = "Bitte starte den ape@map Desktop auf deinem PC.\r\nDer Datenabgleich funktioniert nur, wenn dein PC und dein Handy über ein WLan oder \"Persönlicher Hotspot\" miteinander verbunden sind.";
	public static String desktopSyncTethering = "Bitte starte den ape@map Desktop auf deinem PC.\r\nDer Datenabgleich funktioniert nur, wenn dein PC und dein Handy über ein WLan oder \"Tethering\" miteinander verbunden sind.";
	public static String sourceTargetIdentical = "Quell- und Zieldatei sind identisch, einfügen nicht möglich!";
	public static String notEnoughStorage = "Zu wenig verfügbarer Speicher!";
	/**
	 * Ends with a colon and a space, so an amount appended directly reads as "Verfügbarer
	 * Speicher: " followed by the value.
	 */
	public static String availableStorage = "Verfügbarer Speicher: ";
	public static String selectedMapsExist = "Gewählte Karten bereits vorhanden";
	public static String selectedMapsLoaded = "Gewählte Karten erfolreich geladen";
	public static String mapDeleted = "Karte gelöscht";
	/**
	 * The answer decides what happens to the partial data: yes deletes it, and no, as the
	 * parenthesised note after the blank line says, keeps it so the download can be resumed later.
	 */
	public static String downloadAbortedDelete = "Der Karten-Download wurde abgebrochen, sollen die unvollständigen Daten jetzt gelöscht werden?\n\n(Bei NEIN kann später der Download fortzgesetzt werden)";
	public static String hint = "Hinweis";
	public static String enableGpsSettings = "Bitte in den Systemeinstellungen \n das GPS aktivieren!";
	public static String allowGpsSettings = "Bitte in den Systemeinstellungen für ape@map die Verwendung des GPS erlauben!";
	/**
	 * Two lines: the first says the location could not be found, the second names the conditions
	 * on the phone (a network connection while GPS starts, and flight mode off).
	 */
	public static String locationNotDetermined = "Dein Standort konnte nicht ermittelt werden.\nAm iPhone/iPad ist es notwendig, dass beim Einschalten des GPS eine Netzverbindung vorhanden ist. Der Flugzeugmodus darf nicht aktiv sein.";
	/**
	 * Gives a settings path with "=>" between the steps, in parentheses at the end, so the user
	 * can follow it on the device.
	 */
	public static String backgroundRefreshDisabled = "Die 'Hintergrundaktualisierung' is deaktiviert, Trackaufzeichnung wird unterbrochen, wenn ape@map im Hintergrund ist oder die automatische Sperre dein Telefon sperrt. (siehe Einstellungen => Allgemein => Hintergrundaktualisierung)";
	public static String powerSaveGps = "Der Energiesparmodus ist am Handy aktiv, in diesen Modus kann das GPS Abweichungen haben.";
	public static String batteryUsage = "Akku-Nutzung";
	/**
	 * Asks for battery use to be set to unrestricted because the app must keep working in the
	 * background for track recording; the line break comes right after the first clause.
	 */
	public static String powerSaveBackground = "Der Energiesparmodus ist am Handy aktiv, \nda die App auch im Hintergrund für die Trackaufzeichnung arbeiten muss ist bitte unter den App-Einstellungen die Akkunutzung auf Uneingeschränkt zu setzen.";
	public static String explorer = "Explorer";
	public static String question = "Frage";
	/**
	 * One '@' inside escaped quotes takes the name of the item to delete; with "Track1" the
	 * question reads Willst du "Track1" wirklich löschen?
	 */
	public static String confirmDeleteItem = "Willst du \"@\" wirklich löschen?";
	public static String createDirectory = "Erzeuge Directory";
	public static String name = "Name";
	/**
	 * The '@' in quotes takes the file name, then a blank line separates the notice from the
	 * overwrite question, which needs yes/no answers.
	 */
	public static String fileExistsOverwrite = "Datei \"@\" existiert bereits!\n\nÜberschreiben?";
	public static String renameTitle = "Umbenennen";
	public static String newName = "Neuer Name";
	/**
	 * One '@' at the end takes the products to activate; with more than one product the caller has
	 * to join them into a single string before it goes in.
	 */
	public static String activateProducts = "Die folgenden Produkte aktivieren: @";
	public static String activatedSuccessfully = "Erfolgreich eingespielt:";
	public static String noProductsSelected = "Keine Produkte ausgewählt!";
	/**
	 * Two '@' marks, in order the number of devices already activated and the maximum allowed;
	 * with 2 and 3 the second line reads "2 von 3". The line break after the colon puts the
	 * numbers on a line of their own.
	 */
	public static String deviceCountActivated = "Anzahl der aktivierten Geräte:\n@ von @";
	/**
	 * The '@' follows a line break and a space, so the value starts on a new line indented by one
	 * character.
	 */
	public static String activatableOnNewDevice = "Auf neuem Gerät aktivierbar bis:\n @";
	public static String licenseCodeLabel = "Lizencode: @";
	public static String fetchingLicenses = "Hole Lizenzen...";
	public static String general = "Allgemein";
	public static String maps = "Karten";
	public static String track = "Track";
	public static String gps = "GPS";
	public static String communication = "Kommunikation";
	public static String allSettings = "Alle Einstellungen";
	public static String plugins = "Plugins";
	public static String display = "Anzeige";
	public static String saveProfile = "Profil speichern";
	public static String loadProfile = "Profil laden";
	public static String fullDisplay = "Ganzer Display";
	public static String maxZoomLevel = "Maximale Zoomstufe";
	/**
	 * Tells the user to restart so the loaded settings take effect; unlike restartAndExit it does
	 * not say the app will quit by itself.
	 */
	public static String profileLoadedRestart = "Profil erfolgreich geladen!\nBitte starte ape@map neu damit die geänderten Einstellungen wirksam werden!";
	/**
	 * Ends with a colon and no trailing space; the saved location appended after it needs its own
	 * separator.
	 */
	public static String profileSaved = "Profil erfolgreich gespeichert unter:";
	/**
	 * The edition name is in escaped quotes, and a blank line separates the statement from the
	 * question "Jetzt freischalten?", which needs yes/no answers.
	 */
	public static String functionNeedsPro = "Diese Funktion benötigt die \"ape@map Pro\".\n\nJetzt freischalten?";
	/**
	 * The edition name stands on a line of its own between two line breaks, and the third line is
	 * a parenthesised reference for more information.
	 */
	public static String zoomNeedsPro = "Zum Anzeigen dieser Zoomstufe benötigst du \n\"ape@map Pro\"\n(mehr dazu unter www.hikingmaps.example).";
	public static String mapNeedsLicense = "Für diese Karte benötigst du eine Lizenz.";
	public static String versionInfo = "Version Info";
	public static String usedVersion = "Verwendete Version";
	public static String mapKey = "Kartenschlüssel";
	public static String versions = "Versionen";
	public static String version = "Version";
	/**
	 * Explains that the last working GPS device is stored, and that after a reset the next
	 * connection must search for devices again.
	 */
	public static String lastGpsDeviceSaved = "Speichert das letzte erfolgreich verwendete GPS Gerät!\nWenn du diese property zurücksetzt muss beim nächsten Verbinden nach neuen GPS Geräten gesucht werden.";
	public static String searchingGpsDevices = "Suche GPS Geräte...";
	public static String gpsConnectFailed = "GPS Verbinden fehlgeschlagen";
	public static String faultyMapDescriptors = "Fehlerhafte(r) Mapdescriptor(en) gefunden!";
	public static String gpsOutsideMap = "GPS Position außerhalb der Karte!";
	public static String gpsSource = "GPS Quelle";
	public static String gpsSourceDescription = "Gibt an, welche GPS Anbindung verwendet werden soll.";
	/**
	 * The first two entries are the same as in gpsSourceOptionsExtended, so index 0 or 1 means the
	 * same source in both lists; index 2 exists only in the extended list, and reading it against
	 * this one throws ArrayIndexOutOfBoundsException.
	 */
	public static String[] gpsSourceOptions = {"GPS", "Bluetooth_GPS"};
	public static String[] gpsSourceOptionsExtended = {"GPS", "Bluetooth_GPS", "HGE-100"};
	public static String displayOrientation = "Displayausrichtung";
	/**
	 * Quotes "Hoch", "Quer" and "Sensor" in escaped quotes, the same three words as
	 * displayOrientationOptions and orientationPortrait, orientationLandscape and
	 * orientationSensor; renaming a choice there without changing this text leaves the help naming
	 * a choice that no longer exists.
	 */
	public static String displayOrientationDesc = "Legt fest ob der Display im \"Hoch\" bzw. \"Quer\"-Format verwendet wird. Bei \"Sensor\" wird die Ausrichtung automatisch der Lage des Handys angepasst.";
	/**
	 * Order is portrait, landscape, sensor at indexes 0, 1 and 2, the same order as the
	 * description above and the three single orientation words further down.
	 */
	public static String[] displayOrientationOptions = {"Hoch", "Quer", "Sensor"};
	public static String aGpsSupport = "A-GPS Unterstützung";
	/**
	 * Warns that assisted GPS opens an internet connection when one is available and that this may
	 * cost money depending on the mobile contract.
	 */
	public static String aGpsDesc = "Durch A-GPS Unterstüzung wird um die Suche der aktuellen Position zu beschleunigen eine Verbindung ins Internet aufgebaut, sofern verfügbar. Das kann unter Umständen in Abhängigkeit von Ihrem Mobilfunkvertrag Kosten verursachen.";
	public static String localDistanceCalc = "Lokale Distanzberechung";
	public static String localDistanceCalcDesc = "Workaround für fehlerhafte Berechnung der Distanz im Handy OS oder der Firmware";
	public static String trackPreview = "Track Vorspur";
	public static String trackPreviewDesc = "De-/Aktiviert die Trackvorspur";
	/**
	 * Three choices: index 0 on, index 1 on with the crosshair as well, index 2 off;
	 * trackNavArrowDesc quotes the first two as "Ein" and "Ein (mit Fadenkreuz)".
	 */
	public static String[] trackPreviewOptions = {"Ein", "Ein(mit Fadenkreuz)", "Aus"};
	public static String trackNavArrow = "Track Navigationspfeil";
	/**
	 * Describes two cases: with "Ein", when a track is open and the position is near it, the arrow
	 * replaces the crosshair; with "Ein (mit Fadenkreuz)" the arrow is shown in addition to it.
	 */
	public static String trackNavArrowDesc = "Bei \"Ein\" wird, wenn du einen Track geöffnet hast und deine aktuelle Position sich in der Nähe des Tracks befindet, statt dem Fadenkreuz der \"Track Navigationspfeil\" eingeblendet. Bei \"Ein (mit Fadenkreuz)\" wird der \"Track-Navigationspfeil\" zusätzlich eingeblendet.";
	public static String useCompass = "Kompass verwenden";
	/**
	 * The magnetic compass is used only while the user is not moving, and the text says how to
	 * tell: the direction arrow blinks light green instead of blue.
	 */
	public static String useCompassDesc = "Wenn aktiv wird der magnetische Kompass deines Telefons verwendet, wenn du dich gerade nicht bewegst. Du erkennst, dass der magnetische Kompass verwendet wird, wenn der Kompass-Richtungspfeil statt blau hellgrün blinkt.";
	public static String perspectiveView = "Perspektivische Darstellung";
	public static String[] perspectiveOptions = {"3D", "2.5D"};
	public static String threeDMapCache = "3D Karten Cache";
	public static String threeDSwitchFast = "Umschalten auf 3D Karten erfolgt sehr schnell";
	/**
	 * The range 50 to 200 is part of the label itself, so a changed limit must be reflected here.
	 * As a percentage, 100 leaves heights as they are, 200 doubles them and 50 halves them; a
	 * 1,000 m rise shown at 150 becomes 1,500 m.
	 */
	public static String heightFactor = "Höhen-Faktor in % (50-200)";
	public static String heightFactorDesc = "Damit kann die Berghöhe künstlich geändert werden";
	public static String threeDBeta = "3D beta";
	/**
	 * Warns that enabling 3D on weaker phones is not guaranteed to work and can crash the app; the
	 * word NICHT is in capitals for emphasis.
	 */
	public static String threeDBetaDesc = "3D für (schwächere) Handys freischalten. Funktion ist NICHT garantiert, kann einen Absturz der App verursachen.";
	public static String shadowDistanceReduced = "Schattendistanz reduziert";
	public static String shadowDistanceReducedDesc = "Reduzierte Schattendistanz für höhere Render-Performance";
	public static String framesOverview = "Frames/Sekunde (Übersicht)";
	public static String framesOverviewDesc = "Die Anzahl der Frames/sec kann für bessere Akkuleistung reduziert werden";
	public static String framesNavigation = "Frames/Sekunde (Navigation)";
	public static String deleteLicensesFromDevice = "Lizenzen vom Handy löschen";
	/**
	 * Without activation the map for a tour is only preloaded; it can be activated later without
	 * downloading again, and only then does the detailed view work.
	 */
	public static String tourActivationDesc = "Ohne Aktivierung wird die Karte für die Tour nur vorgeladen. Du kannst Sie dann später Aktivieren, ohne Sie erneut herunterladen zu müssen. Eine detaillierte Kartenansicht ist erst nach der Aktivierung möglich.";
	public static String permanentBacklight = "Dauer-Beleuchtung";
	/**
	 * Says that with "Ein" the screen light stays on while the app is in the foreground and that
	 * this costs a lot of battery.
	 */
	public static String permanentBacklightDesc = "Wenn \"Ein\" bleibt die Bildschirmbeleuchtung aktiv so lange ape@map im Vordergrund ist. Das erhöht jedoch den Akku-Verbrauch erheblich.";
	/**
	 * Index 0 is off; the other two entries are percentages written with a percent sign and no
	 * space.
	 */
	public static String[] backlightOptions = {"Aus", "50%", "100%"};
	public static String functionBarHeight = "Funktions-Bar Höhe";
	/**
	 * The description names the fractions in the order 1/4 then 1/3, but functionBarHeightOptions
	 * stores 1/3 at index 0 and 1/4 at index 1, so the array order, not this text, decides what an
	 * index means. On a display 1920 pixels high the bar would take 640 pixels at 1/3 and 480 at
	 * 1/4.
	 */
	public static String functionBarHeightDesc = "Gibt die Höhe relativ von der Displayhöhe (1/4 oder 1/3) des Funktionsbars an.";
	public static String[] functionBarHeightOptions = {"1/3 von Display", "1/4 von Display"};
	public static String coordinateFormat = "Koordinaten Format";
	public static String coordinateFormatDesc = "Legt das Standard GPS Koordinatenformat für die Anzeige von Koordinaten fest.";
	public static String altitudeCorrection = "Höhenkorrektur";
	/**
	 * The stored value is added to the GPS altitude, so a negative value lowers it: with GPS
	 * reporting 1,200 m and a correction of -15 the shown altitude is 1,185 m.
	 */
	public static String altitudeCorrectionDesc = "Dieser Wert wird zum vom GPS gelieferten Höhenwert addiert. Dadurch kannst du eine permanente Abweichung des Höhenwertes deines GPS korrigieren.";
	public static String altitudeSource = "Höhenwerte ermitteln";
	/**
	 * Names three sources in escaped quotes, "GPS", "Höhenmodell" and "Luftdruck", each followed
	 * by where its altitude comes from.
	 */
	public static String altitudeSourceDesc = "Legt fest, wie die Höhenwerte ermittelt werden. Bei \"GPS\" wird der Höhenwert aus dem GPS verwendet. Bei \"Höhenmodell\" wird der Wert aus dem Höhenmodell verwendet. Bei \"Luftdruck\" wird die Höhe über den barometrischen Höhenmesser ermittelt.";
	public static String altitudeFilter = "Höhenfilter";
	/**
	 * States the trade-off: a strong filter suppresses outliers better but no longer records small
	 * changes in altitude. The four levels that follow go from noFilter to veryStrongFilter in
	 * rising strength.
	 */
	public static String altitudeFilterDesc = "Legt fest, wie die Höhenwerte gefiltert werden. Bei Starken Filter werden zwar Ausreißer besser unterdrückt, dafür werden geringe Schwankungen der Höhe nicht mehr aufgezeichnet.";
	public static String noFilter = "Kein Filter";
	public static String lightFilter = "Leichter Filter";
	public static String strongFilter = "Starker Filter";
	public static String veryStrongFilter = "Sehr Starker Filter";
	public static String pointEverySeconds = "Punkt alle XX Sekunden";
	/**
	 * The time acts as an upper bound unless the distance setting is reached first. With 10
	 * seconds and 20 metres, walking 20 metres in 4 seconds records a point after 4 seconds, while
	 * standing still records one after 10 seconds.
	 */
	public static String pointEverySecondsDesc = "Der nächste Track-Punkt wird mindestens in diesem Zeitintervall aufgezeichnet, wenn nicht bereits vorher der bei \"Trackpunkt alle XX Meter\" eingestellte Distanzwert überschritten wurde.";
	public static String pointEveryMeters = "Punkt alle XX Meter";
	/**
	 * Works together with pointEverySeconds: a point is recorded at the latest once this distance
	 * is covered, even if the time interval has not yet passed.
	 */
	public static String pointEveryMetersDesc = "Der nächste Track-Punkt wird spätestens aufgezeichnet, wenn dieser Distanzunterschied erreicht wird";
	public static String autoSaveInterval = "Auto Speicher Intervall";
	/**
	 * Counts new track points rather than time: with a value of 50 the track is saved after the
	 * 50th, 100th and 150th new point.
	 */
	public static String autoSaveIntervalDesc = "Der Track wird automatisch gespeichert sobald wieder die hier eingestellte Zahl von neuen Trackpunkten erreicht wurde.";
	public static String trailLengthPoints = "Spurlänge in Punkten";
	/**
	 * Explains that the trail is the last part of the movement shown even while no track is
	 * recorded, that it holds at most this many points, and that it is recorded under the same
	 * criteria as a track.
	 */
	public static String trailDesc = "Zur besseren Orientierung wird auch, wenn du gerade keinen Track aufzeichnest, das letzte Stück deiner Bewegung auf der Karte angezeigt. In ape@map wird das als Spur bezeichnet. Die Spur enthält maximal diese Anzahl von aufgezeichneten Punkten. Bei der Aufzeichnung der Punkte für die Spur gelten die selben Kriterien/Parameter, wie bei der Trackaufzeichnung.";
	public static String showTrail = "Spur anzeigen";
	/**
	 * Refers to the label of trailLengthPoints by quoting "Spurlänge in Punkten"; renaming that
	 * label leaves this text pointing at the old wording.
	 */
	public static String showTrailDesc = "Legt fest, unter welchen Bedingungen die \"Spur\" angezeigt werden soll (Eine Erklärung für den Begriff \"Spur\" findest du in der Hilfe der Eigenschaft \"Spurlänge in Punkten\".";
	/**
	 * Order is never, only when no track is shown, always, at indexes 0, 1 and 2.
	 */
	public static String[] showTrailOptions = {"Nie", "Wenn kein Track", "Immer"};
	public static String largeFont = "Große Schrift";
	public static String largeFontDesc = "Wenn aktiv, werden größere Schriften verwendet";
	public static String autoPosition = "Auto-Position";
	/**
	 * Sixteen seconds without user interaction activate the crosshair and make the map follow the
	 * current position; the number is part of the text, so a changed delay must be reflected here
	 * too.
	 */
	public static String autoPositionDesc = "Wenn aktiv, wird nach 16 Sekunden ohne Benutzer-Interaktion das Fadenkreuz aktiviert und die Karte mit der aktuellen Position mitgeführt.";
	public static String androidAltitudeFilter = "Android Höhenfilter";
	public static String androidAltitudeFilterDesc = "Auf manchen Android Telefonen gibt es einen Fehler bei den Höhenwerten, dieser Filter versucht das zu korrigieren";
	public static String positionInHeader = "Positionsinfo in Kopfzeile";
	public static String positionInHeaderDesc = "Dadurch kannst du die aktuelle Position in der Informations-Zeile anzeigen lassen.";
	public static String trackDirectoryAppOrGarlenix = "Trackverzeichenis App / garlenix";
	public static String trackDirectoryDesc = "Bei garlenix wir das Verzeichnis 'garlenix/tracks' verwendet, welches auch bei einer Deinstallation erhalten bleibt. Bei App wir das Anwedungsverzeichnis verwendet.";
	/**
	 * The order must match trackDirectoryDesc, which describes "App" and "garlenix" as the two
	 * choices.
	 */
	public static String[] trackDirectoryOptions = {"App", "garlenix"};
	public static String newTrackDirectory = "Neues Trackverzeichenis";
	public static String filterTrack = "Track filtern";
	/**
	 * Explains that the filter drops faulty points while recording, and that on devices with poor
	 * GPS it may drop too many, in which case turning it off can help.
	 */
	public static String filterTrackDesc = "Der Filter eliminiert fehlerhafte Punkte beim Aufzeichnen eines Tracks. Bei Geräten mit schlechtem GPS kann das auch dazu führen, dass zu viele Punkt verworfen werden, so dass es sinnvoll sein kann den Filter zu deaktivieren.";
	public static String newTrackOnRestart = "Neuen Track bei Neustart verwenden";
	public static String newTrackOnRestartDesc = "Es wird ein neuer Track beim Start angelegt, wenn beim Beenden ein Track in Aufzeichnug war";
	public static String centerPoint = "Mittelpunkt";
	public static String centerPointDesc = "Legt den Modus für den Punkt auf der aktuellen Position fest.";
	public static String directionPointer = "Richtungszeiger";
	public static String directionPointerDesc = "Legt den Modus für den Richtungszeiger (Oranger Pfeil in der Mitte) fest.";
	public static String compassPointer = "Richtungszeiger(Kompass)";
	public static String compassPointerDesc = "Legt den Modus für den Kompass-Richtungszeiger (Oranger dreieckiger Pfeil am Kompasskreis) fest.";
	public static String altitudeCorrectionSetting = "Höhenkorrektur";
	public static String useNms = "NMS verwenden";
	/**
	 * The text explains the abbreviation itself, with the three letters in parentheses, and
	 * describes the messages as SMS carrying coordinates.
	 */
	public static String useNmsDesc = "NMS ist die Kurzbezeichnung für (N)avigation (M)essage (S)ystem. Dabei handelt es sich um SMS Nachrichten die Ortskoordinaten enthalten. So können einfach Nachrichten mit Position verschickt und empfangen werden um z.B jemandem deine Position zu übermitteln.";
	public static String useOwnContacts = "Eigene Kontakte verwenden";
	public static String useOwnContactsDesc = "Dadurch hast du die Möglichkeit bei der Auswahl der Empfänger für eine NMS aus deiner Kontaktliste zu wählen.";
	public static String syncOwnContacts = "Eigene Kontakte synchronisieren";
	public static String syncOwnContactsDesc = "Bei manchen Telefonen ist der Zugriff auf die Kontakte sehr langsam. In diesem Fall ist es sinnvoll, dass ape@map deine Kontakte ausliest und für den schnelleren Zugriff zwischenspeichert. Die Speicherung erfolgt ausschließlich auf deinem Telefon und in verschlüsselter Form.";
	public static String menuItemMinHeight = "Menu-Element Mindesthöhe";
	/**
	 * Menu elements are always at least as tall as their text; this value can raise that minimum
	 * to make them easier to press.
	 */
	public static String menuItemMinHeightDesc = "Bestimmt die Mindeshöhe der einzelnen Menüelemente. Die Elemente sind immer mindestens so groß, wie der enthaltene Text, zum leichteren Drücken der Element kann es sinnvoll sein die Höhe der Elemente zu erhöhen.";
	public static String displayOrientationLabel = "Displayausrichtung";
	public static String orientationPortrait = "Hoch";
	public static String orientationLandscape = "Quer";
	public static String orientationSensor = "Sensor";
	public static String activeMenuItemBold = "Akt.Menu-Element Fett";
	public static String activeMenuItemBoldDesc = "Wenn \"Ein\" wird der Text des aktuellen Menü-Elements mit Fetter Schrift dargestellt.";
	public static String trackLineWidth = "Track-Liniendicke";
	public static String trackLineWidthDesc = "Liniendicke für die Track (und Spur) Darstellung.";
	public static String pointerSize = "Zeigergrösse";
	public static String pointerSizeDesc = "Größe der Navigationspfeile.";
	public static String centerSize = "Mittelpunktgrösse";
	public static String centerSizeDesc = "Größe des Mittelpunkts.";
	public static String poiSize = "Poigröße";
	public static String poiSizeDesc = "Größe der POIs.";
	/**
	 * Each of the category texts that follow lists topics separated by commas, most ending in ",
	 * ..." to show that the group contains more than the listed items.
	 */
	public static String displayDirectionCategories = "Darstellung, Richtungszeiger, Kartenwechsel, ...";
	public static String displayDistanceCategories = "Darstellung, Abstand, Spur, Speicherung, Navigationszeiger, Signalisierung, ...";
	public static String searchRadiusCategories = "Suchumkreis, Wegpunktdistanz";
	public static String gpsSourceCategories = "GPS Quelle(Intern, Bluetooth), Höhenkorrektur, A-GPS, ...";
	public static String threeDCategories = "3D Karte, Darstellung, Cache";
	public static String workDirectoryPath = "Pfad des Arbeitsverzeichnisses";
	public static String navigationMessagesCategories = "Navigationsnachrichten, ...";
	public static String soundsCategories = "Festlegen der verwendeten Sounds";
	public static String displayCategories = "Displayausrichtung, Beleuchtung, Farbe, ...";
	public static String personalDataCategories = "Größe, Geschlecht, Alter, Gewicht, ...";
	public static String personalData = "Persönliche Daten";
	/**
	 * Four widths from narrow to very thick at indexes 0 to 3; sizeOptions has the same length and
	 * order of sizes.
	 */
	public static String[] lineWidthOptions = {"Schmal", "Normal", "Dick", "Sehr dick"};
	public static String[] sizeOptions = {"Klein", "Normal", "Groß", "Sehr Groß"};
	/**
	 * Holds the first three entries of sizeOptions in the same order, so indexes 0 to 2 mean the
	 * same size in both lists, while index 3 exists only in sizeOptions.
	 */
	public static String[] sizeOptionsSmall = {"Klein", "Normal", "Groß"};
	public static String trackColor = "Trackfarbe";
	public static String trackColorDesc = "Farbe mit der der gerade geöffnete Track auf der Karte eingezeichnet wird.";
	public static String courseColor = "Kursfarbe";
	public static String courseColorDesc = "Farbe mit der der Kurs mithilfe eines Pfeiles dargestellt wird.";
	public static String trailColor = "Spurfarbe";
	public static String trailColorDesc = "Farbe mit der die Spur bzw. der gerade aufgezeichnete Track auf der Karte eingezeichnet wird.";
	public static String positionPointColor = "Positionspunktfarbe";
	public static String positionPointColorDesc = "Farbe mit der der Mittelpunk auf der Karte eingezeichnet wird.";
	public static String pointerColor = "Zeigerfarbe";
	public static String pointerColorDesc = "Farbe der Navigatonszeiger.";
	public static String whistleActivation = "Displayaktivierung Pfeifen";
	public static String whistleActivationDesc = "Wenn eingeschaltet wird der Display durch Pfeifen entsperrt.";
	public static String whistleDetectionOn = "Pfeif-Erkennung eingeschaltet.";
	public static String autoMapChange = "Autom. Kartenwechsel";
	/**
	 * Describes when the map changes by itself: the edge of the current map is reached and another
	 * map covers the area.
	 */
	public static String autoMapChangeDesc = "Führt zum automatischen Wechsel der Karte wenn bei der aktuellen Karte der Rand erreicht wird und eine andere Karte vorhanden ist, die den Bereich abdeckt.";
	public static String backgroundGpsDisable = "Im Hintergrund GPS Deaktivieren";
	/**
	 * GPS is switched off in the background only if no track is being recorded and no statistics
	 * are running; the text warns that the position may then take a few seconds to return.
	 */
	public static String backgroundGpsDisableDesc = "Wenn \"Ein\", wird das GPS ausgeschaltet, wenn du ape@map in den Hintegrund schaltest, sofern gerade kein Track aufgezeichnet wird oder keine Statistik läuft. Dadurch wird der Stromverbrauch reduziert, jedoch kann es dazu führen, dass es ein paar Sekunden dauert, bis die aktuelle Position wieder verfügbar ist, wenn du ape@map in den Vordergrund bringst.";
	public static String gpsLogging = "Gps Protokollierung";
	/**
	 * The log file name appears in escaped quotes in the text, and everything the GPS delivers is
	 * written to it.
	 */
	public static String gpsLoggingDesc = "Dient der Fehleranalyse bei GPS Fehlern. Es werden alle Daten, die das GPS liefert, in die Datei \"nmea.log\" geschrieben.";
	public static String garlenixStorageHardware = "Garlenix Speicher und Hardware";
	public static String useHardwareId = "Hardware ID verwenden";
	/**
	 * Says that the hardware ID is needed in some cases to recognise licences or maps and that it
	 * queries the IMEI.
	 */
	public static String useHardwareIdDesc = "Die Hardware ID ist zur Erkennung von Lizenzen oder Karten in manchen Fallen nötig und fragt die IMEI ab";
	public static String checkAppDirectoryOnStart = "Anwendungs Verzeichnis beim Start prüfen";
	public static String checkAppDirectoryDesc = "Das Anwendungsverzeichnis wird auf Kompatibilitätsprobleme der Android-Version geprüft";
	public static String sounds = "Töne";
	public static String gpsSignalAvailable = "GPS Signal verfügbar";
	/**
	 * Each sound description states when the sound plays; this one also plays after temporary
	 * interruptions, not only the first time the signal arrives.
	 */
	public static String gpsSignalAvailableDesc = "Wird abgespielt, wenn das GPS-Signal verfügbar ist (auch nach temporären Unterbrechungen)";
	public static String gpsSignalLost = "GPS Signal verloren";
	public static String gpsSignalLostDesc = "Wird abgespielt, wenn das GPS-Signal nicht mehr verfügbar ist.";
	public static String trackLost = "Track verloren";
	/**
	 * Quotes the label of maxErrorDistance inside escaped quotes and names the track settings as
	 * where it is found; renaming that label leaves this text quoting old wording.
	 */
	public static String trackLostDesc = "Wird abgespielt, wenn du dich zu weit vor Track entfernt hast. (siehe Einstellung \"max. Fehlerdistanz in Meter 0-50m = Aus\", unter Tracks)";
	public static String nmsReceived = "NMS empfangen";
	public static String nmsReceivedDesc = "Wird abgespielt, wenn du eine neue NMS empfangen hast.";
	public static String start = "Start";
	public static String stop = "Stop";
	public static String coordinates = "Koordinaten";
	/**
	 * Thirteen colour names follow, from colorMagenta to colorDarkBlue.
	 */
	public static String colorMagenta = "Magenta";
	public static String colorRed = "Rot";
	public static String colorBlue = "Blau";
	public static String colorGreen = "Grün";
	public static String colorYellow = "Gelb";
	public static String colorOrange = "Orange";
	public static String colorBlack = "Schwarz";
	public static String colorWhite = "Weiß";
	public static String colorTurquoise = "Türkis";
	public static String colorLightTurquoise = "Helltürkis";
	public static String colorYellowGreen = "Gelbgrün";
	public static String colorPurple = "Lila";
	public static String colorDarkBlue = "Dunkelblau";
	public static String menu = "Menu";
	public static String chooseColor = "Farbe auswählen";
	public static String defineColor = "Farbe definieren";
	public static String currentColor = "Aktuelle Farbe";
	public static String colorName = "Farbname";
	public static String newColor = "Neue Farbe";
	public static String infoLine1 = "Infozeile 1";
	public static String infoLine2 = "Infozeile 2";
	public static String searchingSatellitesDots = "Suche Satelliten...";
	public static String gpsDisabled = "GPS ist deaktiviert.";
	/**
	 * The line break puts "Track gespeichert als" on its own line; no space follows it, so an
	 * appended name needs its own separator.
	 */
	public static String trackRecordingStopped = "Track-Aufzeichnung beendet.\nTrack gespeichert als";
	/**
	 * The three choices that follow build a track name from the date only, from the address of the
	 * current map position, or from both.
	 */
	public static String chooseTrackName = "Tracknamen wählen";
	public static String dateOnly = "Nur Datum";
	public static String currentAddressOfPosition = "Aktuelle Adresse der momentanten Kartenposition";
	public static String dateAndAddress = "Datum + aktuelle Adresse";
	public static String mapsCategory = "Karten";
	public static String gpsCategory = "Gps";
	public static String gpsOnOffCategoryDesc = "GPS ein/ausschalten, erweiterte Gps status informationen";
	public static String trackManagement = "Track Verwaltung";
	public static String setTargetPoint = "Zielpunkt setzen";
	public static String setTargetPointDesc = "Setzt die aktuelle Position auf der Karte als Zielpunkt";
	public static String deleteTargetPoint = "Zielpunkt löschen";
	public static String deleteTargetPointDesc = "Entfernt den zuletzt gesetzten Zielpunkt";
	public static String placeSearch = "Ortssuche";
	/**
	 * Names two ways to search: online, and offline once local place databases have been
	 * downloaded.
	 */
	public static String placeSearchDesc = "Suchen eines Ortes nach dessen Namen. Das kann sowohl online erfolgen (net) als auch offline, wenn lokale Ortsdatenbanken heruntergeladen worden sind.";
	public static String searchOptions = "Suchoptionen";
	public static String nmsManagement = "NMS Verwaltung";
	public static String nmsAndTemplates = "NMS und Vorlagen verwalten";
	public static String openTrack = "Track öffnen";
	public static String openTrackDesc = "Öffnen eines bestehenden Tracks.";
	public static String trainingDiary = "Trainingstagebuch";
	public static String trainingDiaryDesc = "Statistic über alle Tracks";
	public static String trackOperations = "Track Operationen";
	public static String trackOperationsDesc = "Mit geöffneten Track.";
	public static String closeTrack = "Schließe Track";
	public static String closeTrackDesc = "Schließt den aktuell geöffneten Track.";
	public static String navigateToCoordinate = "Navigation zu Koordinate";
	public static String navigateToCoordinateDesc = "Es kann eine Koordinate eingegeben werden und diese wird dann als Zielpunkt gesetzt.";
	public static String searchRoute = "Route suchen";
	public static String closeMap = "Schließe Karte";
	public static String aboutGarlenix = "Über ape@map";
	public static String editTrack = "Edit Track";
	public static String editTrackDesc = "Startet den Zeichenmodus für einen bestehenden Track.";
	public static String deleteLicenses = "Lösche Lizenzen";
	public static String resetTrailTitle = "Spur zurücksetzen";
	public static String recordTrack = "Track aufzeichnen";
	/**
	 * Mentions where the recording window opens, the upper half of the screen, in parentheses.
	 */
	public static String recordTrackDesc = "Springt sofort zum Track aufzeichnen Fenster (obere Screenhälfte)";
	public static String resumeOldTrack = "Oder alten Track fortsetzen";
	public static String selectionOnOff = "Auswahl ein/aus";
	public static String addWaypoint = "Wegpunkt hinzufügen";
	public static String addWaypointDesc = "Einen neuen Wegpunkt hinzufügen";
	public static String sendErrorFile = "Fehlerdatei senden";
	public static String loadMapsCommand = "Karten laden";
	public static String history = "Verlauf";
	public static String historyEmpty = "Der Verlauf ist leer.";
	public static String historyDesc = "Zuletzt gesuchte Orte, Touren, Positionen";
	public static String clearAll = "Alle löschen";
	public static String advancedSearch = "Erweiterte Suche";
	public static String localSearchOffline = "Lokal suchen (ohne Netz)";
	public static String onlineSearchNetwork = "Online suchen (mit Netz)";
	public static String inMapPackage = "Im Kartenpaket";
	public static String navigateToStart = "Zum Startpunkt navigieren";
	/**
	 * The navigation app is started with the start point of the open track as its target.
	 */
	public static String navigateToStartDesc = "Started eine Navigations App mit dem Startpunkt des geöffneten Tracks";
	public static String saveAction = "Speichern";
	public static String favorites = "Favoriten";
	public static String yourFavorites = "Deine Favoriten";
	public static String addToFavorites = "Zu Favoriten hinzufügen";
	public static String addToFavoritesDesc = "Fügt den Eintrag zu deinen Favoriten hinzu";
	public static String noFolderTop = "Kein Ordner (Top)";
	public static String mapQuickCommand = "Karten Schnell-Befehl";
	public static String asQuickCommand = "als Schnell-Befehl";
	public static String myWaypoints = "Meine Wegpunkte";
	public static String mapPrescaling = "Kartenvorskalierung";
	public static String downloadMapsPois = "Karten/Ortsdaten herunterladen";
	public static String updateMaps = "Karten aktualisieren";
	public static String saveMapWeb = "Karte speichern:Web";
	/**
	 * Points to where the new point can be found: the menu "Karten und mehr", then "Hinzufügen",
	 * with ">>" between the steps.
	 */
	public static String pointNewFindInMore = "Der Punkt ist neu und unter Karten und mehr>>Hinzufügen zu finden";
	public static String saveMapTotal = "Karte speichern:Gesamt";
	/**
	 * Says in parentheses that this entry will later be replaced by the web variant in saveMapWeb.
	 */
	public static String saveMapTotalDesc = "Herunterladen von vordefinierten großen Kartenbereichen (wird später durch 'Karten speichern: Web' ersetzt)";
	public static String saveMapArea = "Karte speichern:Bereich";
	/**
	 * The limit of 10.000 km² uses a dot as thousands separator, so it means ten thousand square
	 * kilometres; an area of 120 km by 100 km (12,000 km²) is beyond it. areaTooLarge carries the
	 * limit through its '@'.
	 */
	public static String saveMapAreaDesc = "Herunterladen eines frei definierten Bereichs der aktuellen Karte, max. 10.000km²";
	public static String deleteMapArea = "Karte löschen:Bereich";
	public static String deleteMapAreaDesc = "Löschen eines frei definierten Bereichs der aktuellen Karte";
	public static String deleteMap = "Karte löschen";
	public static String updateMap = "Karte updaten";
	public static String clearCache = "Cache löschen";
	public static String addToGroup = "Zu Gruppe hinzufügen";
	public static String removeFromGroup = "Von Gruppe entfernen";
	public static String removeGroup = "Gruppe entfernen";
	public static String removeAllGroups = "Alle Gruppen entfernen";
	public static String saveMapTrack = "Karte speichern:Track";
	/**
	 * Downloads the map around the open track; noTrackOpen is the message for the case where no
	 * track is open.
	 */
	public static String saveMapTrackDesc = "Herunterladen der Karte rund um den gerade geöffneten Track.";
	public static String saveLocationData = "Ortsdaten speichern";
	public static String saveLocationDataDesc = "Herunterladen von Ortsdaten für offline Ortssuche.";
	public static String add = "Hinzufügen";
	public static String addMoreMaps = "Weitere Karten hinzufügen";
	public static String addExternalMap = "Externe Karte hinzufügen";
	public static String additionalExternalMaps = "Zusätzliche externe Karten";
	public static String addMapPackage = "Kartenpaket hinzufügen";
	public static String downloadMapPackages = "Kartenpakete herunterladen";
	public static String addVectorMap = "Vektorkarte hinzufügen";
	public static String downloadVectorMap = "Vektorkarte herunterladen";
	public static String mapBeingUpdated = "Karte wird aktualisiert...";
	public static String externalLicenseImported = "Die externe Lizenz wurde importiert.";
	public static String miscCommands = "Sonstige-Befehle";
	public static String waypointCommands = "Wegpunkt-Befehle";
	public static String waypointOperations = "Wegpunkt Operationen";
	public static String trackCommands = "Track-Befehle";
	public static String trackOperationsMenu = "Track Operationen";
	public static String searchCommands = "Such-Befehle";
	public static String threeDCommands = "3D-Befehle";
	public static String vectorCommands = "Vektor-Befehle";
	public static String trackCommandsAlt = "Track Befehle";
	public static String variousTrackCommands = "Verschiedene Track Befehle";
	public static String normal = "Normal";
	/**
	 * Style entries come in pairs of a short name and a longer caption: normal and
	 * standard3DStyle, slopes and slopesColored, shadow and realtimeShadow, and further down
	 * normalStyle with standardMapStyle and the trail styles with their coloured forms.
	 */
	public static String standard3DStyle = "Standard 3D-Kartenstil";
	public static String slopes = "Steigungen";
	public static String slopesColored = "Steigung in Farben";
	public static String shadow = "Schatten";
	public static String realtimeShadow = "Echtzeit-Schatten";
	public static String peakFinder = "Gipfelsucher";
	public static String peakFinderDesc = "Ansicht zum Finden von Berggipfeln";
	public static String normalStyle = "Normal";
	public static String standardMapStyle = "Standard Kartenstil";
	public static String hikingTrails = "Wanderwege";
	public static String hikingTrailsColored = "Wanderwege in Farben";
	public static String footCycleTrails = "Fuß und Radwege";
	public static String footCycleTrailsColored = "Fuß und Radwege in Farben";
	public static String osma = "OSMA";
	public static String osmaStyle = "OSMA Stil";
	public static String view2D = "2D Ansicht";
	public static String view3D = "3D Ansicht";
	public static String streetView = "Straßen Ansicht";
	/**
	 * Three numbered quick-open slots; quickOpenNoMap near the end explains how a map is assigned
	 * to one of them.
	 */
	public static String quickOpenMap1 = "Karte schnell öffnen 1";
	public static String quickOpenMap2 = "Karte schnell öffnen 2";
	public static String quickOpenMap3 = "Karte schnell öffnen 3";
	public static String nmsReceivedMenu = "NMS empfangen";
	public static String connectionUnavailable = "Verbindung nicht verfügbar!";
	public static String gpsManagement = "Gps Management";
	public static String connect = "Verbinden";
	public static String connectEmu = "Verbinden (Emu)";
	public static String disconnect = "Trennen";
	public static String showGpsData = "Zeige GPS Daten";
	public static String searchDevices = "Suche Geräte";
	public static String gpsOnOff = "GPS ein/aus";
	public static String gpsOnOffDesc = "Trennt die GPS Verbindung wenn verbunden und umgekehrt";
	public static String openLastMap = "Letzte Karte öffnen";
	public static String noMatchingMap = "Keine passende Karte gefunden";
	public static String fileNotPresent = "Datei nicht vorhanden";
	public static String chooseGpsDevice = "Bitte wähle ein GPS Gerät";
	public static String latitudeN = "Breite (N)";
	public static String longitudeE = "Länge (E)";
	public static String altitude = "Höhe";
	public static String newValue = "Neuer Wert";
	public static String appDirectory = "Anwendungs Verzeichnis";
	public static String appDirectoryAlt = "Anwendungs Verzeichnis";
	public static String startLabel = "Start";
	public static String stopLabel = "Stop";
	/**
	 * Ends with a colon, so the activated plugin names follow after it.
	 */
	public static String pluginsActivated = "Folgende Plugin(s) aktiviert:";
	public static String missingDependency = "Fehlende Abhängigkeit";
	public static String wrongVersion = "Falsche Version, eventuell ist ein Update notwendg?";
	public static String unknownError = "Unbekannter Fehler";
	/**
	 * Refers to logcat, the Android log tool, for details.
	 */
	public static String requestAccessFailed = "RequestAccess fehlgeschlagen. Prüfe logcat für Details.";
	public static String channelUnavailable = "Kanal nicht verfügbar.";
	public static String antServiceMissing = "Eine für ANT+ notwendiges Service fehlt.";
	public static String installAntPlugins = "Bitte installiere das ANT+ Plugins Service oder aktualisiere es.";
	public static String openPlayStoreQuestion = "Möchtest du jetzt den \"Google Play Store\" öffnen um es zu installieren?";
	public static String hrDevices = "HR Geräte";
	public static String searchingDevices = "Suche nach Geräten...";
	/**
	 * Names the Android call connectGatt in the text, so the message stays in terms of that API
	 * rather than user wording.
	 */
	public static String connectGattNoResult = "connectGatt lieferte kein Ergebnis";
	public static String connectionClosed = "Verbindung getrennt.";
	/**
	 * Reports that the device offers no heart-rate service; servicesNotRetrieved covers the
	 * earlier step where the list of services could not be read at all.
	 */
	public static String noHeartRateService = "Kein Heart-Rate Service auf Gerät gefunden.";
	public static String servicesNotRetrieved = "Services konnten nicht abgerufen werden.";
	public static String heartRate = "HeartRate";
	public static String type = "Typ";
	public static String currentValue = "Aktueller Wert";
	public static String overlays = "Overlays";
	public static String overlaysDesc = "Verwalten, aktualisieren der Hindernis Overlays";
	public static String updatingOverlays = "aktualisiere Overlays...";
	public static String positionWithNetwork = "Position mit Netzwerk";
	public static String loadingLabel = "Laden...";
	public static String gpsConnected = "GPS verbunden";
	public static String gpsDisconnected = "GPS getrennt";
	public static String position = "Position";
	public static String sendPosition = "Position versenden";
	/**
	 * Sends the current position by SMS; noValidPositionToSend is the message for the case where
	 * no valid position is present.
	 */
	public static String sendPositionDesc = "Verschicken der aktuellen Position per SMS";
	public static String mapTrackSwitch = "Karte<->Track";
	public static String satShort = "Sat.";
	public static String leaveMenu = "Menu verlassen";
	public static String zoomLabel = "Zoom";
	public static String currentDirectionPointer = "Zeiger der aktuellen Bewegungsrichtung";
	public static String noValidPositionToSend = "Keine gültige Position zum Versenden vorhanden!";
	public static String createHelpCall = "Hilferuf erstellen";
	/**
	 * Creates a template of text and phone number for a help call by SMS.
	 */
	public static String createHelpCallDesc = "Erstellen einer Vorlage Text,Tel.Nr für einen Hilferuf per SMS.";
	public static String displaySetting = "Display";
	public static String displayDimensionsChanged = "Die Displayabmessungen wurden verändert, bitte ape@map neu starten!";
	/**
	 * Five choices from off through growing sluggishness to compass, at indexes 0 to 4.
	 */
	public static String[] sensorSensitivityOptions = {"Aus", "Sensibel", "Träge", "Sehr träge", "Kompass"};
	public static String[] blinkingOptions = {"Aus", "Ein", "Blinkend"};
	public static String mapRotation = "Drehen der Karte";
	public static String mapRotationDesc = "Legt fest, ob und in welchen Winkeln die Karte gedreht wird.";
	/**
	 * Off at index 0 and on at index 1, the reverse of onOffOptions; an index read against one
	 * list names the opposite state in the other.
	 */
	public static String[] onOffPair = {"Aus", "Ein"};
	public static String zoomDetailDirection = "Zoom Richtung Details";
	public static String zoomOverviewDirection = "Zoom Richtung Übersicht";
	public static String[] onOffBlinkOptions = {"Aus", "Ein", "Blinkend"};
	public static String mapOnOff = "Karte ein/aus";
	public static String mapOnOffDesc = "Schließt die Karte wenn geöffnet und umgekehrt";
	public static String trailOnOff = "Spur ein/aus";
	public static String trailOnOffDesc = "Blendet die Spur ein bzw. wieder aus.";
	public static String crosshairOnOff = "Fadenkreuz ein/aus";
	public static String crosshairOnOffDesc = "Blendet das Fadenkreuz ein bzw. wieder aus.";
	public static String rotateMap = "Karte drehen";
	/**
	 * Only the two angles 90 and 270 degrees are named.
	 */
	public static String rotateMapDesc = "Karte um 90 oder 270 Grad drehen.";
	public static String gpsInfoShow = "GPS-Info anzeigen";
	public static String noLocationData = "Keine Ortsdaten vorhanden!";
	public static String chooseMap = "Karte auswählen";
	public static String noMapsAvailable = "Keine Karten vorhanden";
	public static String mapsListLabel = "Karten";
	public static String enter = "Enter";
	public static String newLoad = "Neu Laden";
	public static String up = "Rauf";
	public static String download = "Download";
	/**
	 * Area selection runs in this order: pick the first point, then the second, and if the area is
	 * too big areaTooLarge is shown; changeAreaPoints prompts for editing and saving the points.
	 */
	public static String firstPointArea = "Ersten Punkt des Bereichs wählen.";
	public static String secondPointArea = "Zweiten Punkt des Bereichs wählen.";
	/**
	 * One '@' takes the maximum area in km²; with the limit named in saveMapAreaDesc it would read
	 * "max 10.000 km²".
	 */
	public static String areaTooLarge = "Bereich zu groß (max @ km²)!";
	public static String changeAreaPoints = "Punkte für den Bereich ändern und speichern.";
	public static String downloadSuccess = "Download erfolgreich:";
	public static String downloadSummary = "Download Zusammenfassung:";
	public static String noNetworkConnection = "Keine Netzwerkverbindung vorhanden";
	public static String offlineOnlyNetMaps = "Das offline Speichern ist nur bei Netzkarten möglich";
	public static String noTrackOpen = "Kein Track geöffnet!";
	/**
	 * The '@' inside escaped quotes takes the name of the vector map already chosen in the free
	 * edition.
	 */
	public static String vectorMapSelectedFree = "Es wurde bereits eine Vektorkarte ( \"@\" ) in der freien ape@map Version ausgewählt (mit der Pro-Version sind alle Länder verfügbar)";
	public static String firstVectorCountryFree = "Das erste gewählte Land als Vektorkarte ist in der ape@map Standard-Version frei (mit der Pro-Version sind alle Länder verfügbar)";
	/**
	 * This text and the next end with a line break, so several of them can be joined one after
	 * another; tilesLoadFailed and tilesDeleted end with an exclamation mark and no break.
	 */
	public static String tilesLoaded = "Kacheln wurden erfolgreich geladen.\n";
	public static String tilesAlreadySaved = "Kacheln waren bereits gespeichert.\n";
	public static String tilesLoadFailed = "Kacheln konnten nicht geladen werden!";
	public static String tilesDeleted = "Kacheln im Bereich wurden gelöscht!";
	public static String wrongMapUpdate = "Falsche Karte. Bitte aktualisieren sie die Karten im Karten-Optionsmenü!";
	public static String nms = "NMS";
	public static String showMap = "Karte zeigen";
	public static String newTemplate = "Neue Vorlage";
	public static String deleteAll = "Alle löschen";
	public static String requestNms = "Anfrage NMS";
	public static String searchAddress = "Suche Adresse";
	public static String loadContacts = "Lade Kontakte";
	public static String addresses = "Adressen";
	public static String nmsInstallation = "NMS-Installation";
	public static String nmsInstallationNeeded = "Nötige Installation für die NMS Verwendung";
	public static String navMessage = "Nav. Message";
	public static String coordinatesLabel = "Koordinaten:";
	public static String addressLabel = "Adresse:";
	public static String numberLabel = "Nummer:";
	public static String subjectLabel = "Subject:";
	public static String messageLabel = "Nachricht:";
	public static String useTemplate = "Vorlage verwenden";
	public static String invalidNmsDelete = "Nicht gültige NMS bitte löschen";
	public static String templateText = "Textvorlage:";
	public static String helpCall = "Hilferuf";
	public static String messageTooLong = "Nachricht zu lange! ";
	public static String asHelpCall = "Als Hilferuf";
	public static String nmsTemplate = "NMS-Vorlage";
	public static String addressSearch = "Adressensuche:";
	public static String addressesLabel = "Adressen:";
	public static String synchronize = "Synchronisieren";
	public static String quickCheck = "Schnell prüfung";
	public static String completedSuccessfully = "Erfolgreich abgeschlossen";
	public static String allUpToDate = "Alles aktuell";
	public static String deleteRemote = "Lösche remote";
	public static String fetch = "Hole";
	public static String sendAction = "Sende";
	public static String deleteAction = "Lösche";
	public static String syncNow = "Jetzt synchronisieren";
	public static String addressField = "Adresse:";
	public static String nameLabel = "Name:";
	public static String typeLabel = "Typ:";
	public static String search = "Suche";
	public static String newSearch = "Neue Suche";
	public static String clearInput = "Eingabe Löschen";
	public static String pageForward = "Vorblättern";
	public static String pageBack = "Zurückblättern";
	public static String placeName = "Ortsname";
	public static String placeDirectory = "Ortsverzeichnis";
	public static String placeList = "Ortsliste";
	public static String noHits = "Keine Treffer";
	public static String trackManagementTitle = "Track Verwaltung";
	public static String questionTitle = "Frage";
	public static String trackExistsOverwrite = "Track \"@\" bereits vorhanden!\n\nÜberschreiben?";
	public static String startTrack = "Start Track";
	public static String nameField = "Name";
	public static String trackName = "Trackname";
	public static String newTrack = "Neuer Track";
	public static String trackDrawEdit = "Track zeichnen/editieren";
	public static String trackDrawDesc = "Startet den Zeichenmodus für einen neuen Track.";
	/**
	 * Warns in parentheses that the point is not saved when the name is left empty.
	 */
	public static String nameOptionalHint = "Name (Wenn leer, wird der Punkt nicht gespeichert)";
	public static String addPoint = "Punkt hinzufügen";
	public static String editPoint = "Punkt bearbeiten";
	public static String showPoint = "Punkt anzeigen";
	public static String resumeTrack = "Track fortsetzen";
	public static String description = "Beschreibung";
	public static String warningNmsDb = "Warnung diese Operation kann Deine NMS Datenbank neu Laden bzw. Sichern oder löschen";
	public static String stopTrack = "Stop Track";
	public static String openTrackMenu = "Track öffnen";
	public static String closeTrackMenu = "Track schließen";
	/**
	 * Asks whether the trail data should be taken into the track, so it needs yes/no answers.
	 */
	public static String transferTrailToTrack = "Willst du die Daten aus der Spur in den Track übernehmen?";
	/**
	 * The '@' inside escaped quotes takes the name of the last track.
	 */
	public static String resumeLastTrack = "Letzen Track \"@\" fortsetzen?";
	public static String toursMapsLoaded = "Die Touren-Karten wurden bereits vollständig geladen!";
	public static String adjustWithSrtm = "Mit SRTM-Höhen adjustieren";
	public static String saveAsGpx = "Als GPX Datei speichern";
	public static String saveTrackAsGpx = "Speichere Track als GPX";
	public static String editTrackDots = "Bearbeite Track...";
	public static String reverseTrackDirection = "Track-Richtung umkehren";
	public static String addTrackToActive = "Track zu aktiven Track hinzufügen";
	public static String startEndTime = "Start- und Endzeit";
	public static String mirrorTrack = "Aktuellen Track spiegeln.";
	public static String sendTrack = "Aktuellen Track versenden.";
	public static String startExternalNavi = "Started ein extenes Strassennavi mit Zielpunkt zum Track";
	public static String startTime = "Startzeit";
	public static String endTime = "Endzeit";
	public static String changeActivity = "Aktivität ändern";
	public static String changeActivityDesc = "Ändern der Sportart dieses Tracks";
	public static String on = "Ein";
	public static String finish = "Beenden";
	public static String takeTrail = "Spur übernehmen";
	public static String auto = "Auto";
	public static String bike = "Rad";
	public static String hiking = "Wandern";
	public static String withRouting = "Mit Routing";
	public static String appendEndOnly = "Nur Punkte am Ende anfügen";
	public static String routingTurnInfo = "Beim Routing Abbiegeinfos einfügen";
	public static String automatic = "autom.";
	/**
	 * Says that the routing option works best with two named maps and may not be exact with
	 * others.
	 */
	public static String routingWarning = "Achtung, die Option 'Mit Routing' funktioniert am besten unter Verwendung der Karten 'Open Street Map' oder 'Open Cycle Map'. In Verbindung mit anderen Karten stimmt das Routing nicht immer exakt.";
	public static String calculateRoute = "Route berechnen...";
	public static String elevationDiagram = "Höhendiagramm";
	public static String speedDiagram = "Geschwindikeitsdiagramm";
	public static String heartDiagram = "Herzdiagramm";
	/**
	 * The three labels that follow show a current value against the total, as "aktuelle von
	 * gesamt" says.
	 */
	public static String altitudeCurrentTotal = "Höhe (aktuelle von gesamt)";
	public static String timeCurrentTotal = "Zeit (aktuelle von gesamt)";
	public static String distanceCurrentTotal = "Distanz (aktuelle von gesamt)";
	public static String maxErrorDistance = "Max. Fehlerdistanz in Meter 0-50m = Aus";
	/**
	 * Values under 50 m are ignored and switch the alarm off, because smaller values would set it
	 * off too often through GPS inaccuracy. With 80 m the alarm sounds once the user is more than
	 * 80 m from the open track.
	 */
	public static String maxErrorDistanceDesc = "Wenn du dich weiter als diese Distanz (in Meter) vom aktuell geöffneten Track entfernst, ertönt ein Alarmsignal. Werte unter 50m werden nicht berücksichtig und schalten den Alarm ganz aus. Zur Erkärung: Zu kleine Werte würden durch die Ungenauigkeit des GPS zu sehr häufigem Auslösen des Alarms führen.";
	public static String maxSpeedTrackRecording = "Max. Speed (m/s) für Trackaufzeichnung";
	/**
	 * Points faster than the limit are not recorded. The unit is metres per second, so 50 m/s
	 * equals 180 km/h, because 50 × 3.6 = 180.
	 */
	public static String maxSpeedDesc = "Trackpunkte die eine höhere Geschwindigkeit als angegeben werden bei der Aufzeichnung nicht berücksichtig.";
	public static String waypointMarkDistance = "Wegpunkt Markier-Distanz (Meter)";
	/**
	 * The nearest waypoint closer than this distance is marked and its name shown in the info
	 * line.
	 */
	public static String waypointMarkDesc = "Der nächste Wegpunkt der näher als diese eingestellte Entfernung ist, wird markiert und seine Bezeichnung in der Info-Zeile angezeigt";
	public static String navPointDisplayMeters = "Nav.Punkt Anzeige Distanz (Meter)";
	public static String navPointDisplayMetersDesc = "Ab dieser Entfernung wird der Navigations-Punkt spätestens eingeblendet.";
	public static String navPointDisplaySeconds = "Nav.Punkt Anzeige Distanz (Sekunden)";
	/**
	 * Turns a time into a distance using the current speed: at 5 m/s and a setting of 30 seconds
	 * the navigation point appears about 150 m ahead.
	 */
	public static String navPointDisplaySecondsDesc = "Unter berücksichtigung der Geschwindikeit wird der Navigations-Punkt eingeblendet wenn du diesen in ca. dieser Zeit erreichen wirst.";
	public static String chooseTrack = "Track auswählen";
	public static String hardwareAcceleration = "Hardwarebeschleunigung";
	/**
	 * Warns that hardware acceleration makes the map smoother but causes crashes on some devices.
	 */
	public static String hardwareAccelerationDesc = "Beim Rendern der Karte wird Hardwarebeschleunigung verwendet, das führt zu einer flüssigeren Kartendarstellung. Leider ist das auf einigen Geräten noch fehlerhaft implementiert und führt zu Abstürzen.";
	/**
	 * Four paragraphs separated by blank lines; the last one offers the choice of a new working
	 * directory.
	 */
	public static String workDirUnavailable = "Dein bisheriges Arbeitsverzeichnis ist nicht mehr verfügbar.\n\nMöglicherweise ist deine SD-Karte nicht aktiv.\n\nPrüfe, ob deine SD-Karte korrekt eingebunden ist und starte evtl. dein Telefon neu.\nOder wähle ein neues Arbeitsverzeichnis.";
	/**
	 * The user can choose 'Später' (the word in later) to postpone; the text names the menu path
	 * for doing the migration later and says the app must be restarted after this dialog.
	 */
	public static String android12Migration = "Google hat die Speicherverwaltung geändert dein bisheriges Arbeitsverzeichnis ist ab Android 12 eventuell nicht mehr verfügbar.\n\nDaher ist eine Migration deiner Daten(Karten,Tracks) nötig.\nWenn dein Handy kein Update auf Android 12 erhält ist die Migration deiner Daten nicht nötig und du kannts 'Später' wählen  oder wähle ein neues Arbeitsverzeichnis.\n\nDie Migration kann je nach Größe der Daten länger dauern und kann auch später unter\nMenu>>Einstellungen>>Speicher&Hardware>>'Verzeichnis prüfen' gemacht werden\n\nHinweis: Nach diesem Dialog muss die app neu gestartet werden.";
	public static String newDirectory = "Neues Verzeichnis";
	public static String old = "Alt";
	public static String oldDirectoryKept = "Das alte Verzeichnis wird beibehalten";
	/**
	 * Ends with a line break, so text appended after it starts on a new line; it asks for the
	 * location permission to be set to 'Immer zulassen'.
	 */
	public static String backgroundRecordingWarning = "Es ist zur Zeit keine Aufzeichnung möglich, wenn sich die App im Hintergrund befindet (das ist keine aktive Verwendung laut Google). \nBitte daher die nötige Berechtigung 'Standort' in den App-Einstellungen auf 'Immer zulassen' ändern.\n";
	public static String changePermissionNow = "Jetzt Berechtigung ändern";
	public static String license = "Lizenz";
	public static String licenseRequested = "Lizenz wurde angefordert.";
	public static String licensesDeleted = "Lizenzen wurden gelöscht.";
	/**
	 * Setting this property to "ein" deletes all map licences so they can be requested again from
	 * another phone.
	 */
	public static String deleteLicensesDesc = "Wenn du diese Eigenschaft auf \"ein\" setzt werden alle Karten Lizenzen gelöscht und du kannst Sie von einem anderen Handy neu anfordern.";
	public static String licenses = "Lizenzen";
	public static String licensesInfoEnter = "Informationen welche Lizenzen aktiv sind und Eingabe von Lizenzen";
	public static String enterLicense = "Lizenz eingeben";
	public static String noLicensesFound = "Keine Lizenzen gefunden.";
	/**
	 * Two '@' marks, in order the rejected value and the lower bound; with 40 and 50 it reads:
	 * Ungültiger Wert "40"! muss größer gleich "50" sein. invalidValueLess has the same two slots
	 * with an upper bound, invalidValueOther takes the value and a free reason, and invalidValue
	 * only the value.
	 */
	public static String invalidValueGreater = "Ungültiger Wert \"@\"! muss größer gleich \"@\" sein.";
	public static String invalidValueLess = "Ungültiger Wert \"@\"! muss kleiner als \"@\" sein.";
	public static String invalidValueOther = "Ungültiger Wert \"@\"! @";
	public static String invalidValue = "Ungültiger Wert \"@\"!";
	public static String commandsKeys = "Befehle/Tasten";
	public static String executeCommand = "Befehl ausführen";
	public static String assignKey = "Taste zuweisen";
	public static String removeKey = "Taste entfernen";
	public static String informationTitle = "Information";
	public static String pressKey = "Bitte Taste Drücken";
	public static String key = "Taste";
	/**
	 * Lists five keys that cannot be reassigned; keyUp, keyDown, keyLeft, keyRight and keySelect
	 * below hold the same five names, with keySelect matching AUSWAHL.
	 */
	public static String reservedKeysWarning = "Die Tasten RAUF,RUNTER,LINKS,RECHTS und AUSWAHL können nicht mit anderen Funktionen belegt werden.\nBitte eine andere Taste wählen.";
	public static String keyUp = "Rauf";
	public static String keyDown = "Runter";
	public static String keyLeft = "Links";
	public static String keyRight = "Rechts";
	public static String keySelect = "Auswahl";
	public static String menu1 = "Menü1";
	public static String menu2 = "Menü2";
	public static String noKey = "Keine Taste";
	public static String trackOpenCurrent = "Track (aktuell geöffnet)";
	public static String trackRecording = "Track (in Aufzeichnung)";
	public static String settingsShort = "Einst.";
	public static String trackInfo = "Track Info";
	public static String trackDistance = "Track Distanz";
	public static String altitudeLabel = "Höhe";
	public static String altitudeMeters = "Höhe(m):";
	public static String duration = "Dauer";
	public static String durationHours = "Dauer(h):";
	public static String lengthLabel = "Länge:";
	public static String widthLabel = "Breite";
	public static String altitudeShort = "Höhenm.";
	public static String speedShort = "Geschw.";
	public static String timeLabel = "Zeit";
	public static String altitudeShortAlt = "Höhenm.";
	public static String altitudeGainShort = "Höhenver.";
	public static String altitudeProfile = "Höhenverlauf";
	public static String diagram = "Diagramm";
	public static String startAction = "Start";
	public static String pause = "Pause";
	public static String resume = "Fortsetzen";
	public static String stopAction = "Stop";
	public static String waypointPlus = "WP+";
	public static String enterTrackName = "Track-Name eingeben";
	public static String withFilter = "mit Filter";
	public static String navigationInfo = "Navigation Info";
	public static String navigationType = "Navigationstyp";
	public static String none = "Keine";
	public static String noneAlt = "Keine";
	/**
	 * Each turn instruction that follows is paired with a field ending in Hint or Desc that
	 * describes it; the numbered variants tell apart the first and second of two possible turns to
	 * one side.
	 */
	public static String turnLeft = "Links abbiegen";
	public static String turnLeftHint = "Hinweis links abzubiegen";
	public static String turnRight = "Rechts abbiegen";
	public static String turnRightHint = "Hinweis rechts abzubiegen";
	public static String turnLeft1 = "1. Links abbiegen";
	public static String turnLeft1Desc = "Links abbiegen die Erste von 2 Möglichkeiten.";
	public static String turnLeft2 = "2. Links abbiegen";
	public static String turnLeft2Desc = "Links abbiegen die Zweite von 2 Möglichkeiten.";
	public static String turnRight1 = "1. Rechts abbiegen";
	public static String turnRight1Desc = "Rechts abbiegen die Erste von 2 Möglichkeiten.";
	public static String turnRight2 = "2. Rechts abbiegen";
	public static String turnRight2Desc = "Rechts abbiegen die Zweite von 2 Möglichkeiten.";
	public static String slightLeft = "leicht links halten";
	public static String slightLeftHint = "Hinweis leicht links zuhalten";
	public static String slightRight = "leicht rechts halten";
	public static String slightRightHint = "Hinweis leicht rechts zuhalten";
	public static String sharpLeft = "scharf links abbiegen";
	public static String sharpLeftHint = "Hinweis scharf links abzubiegen";
	public static String sharpRight = "scharf rechts abbiegen";
	public static String sharpRightHint = "Hinweis scharf rechts abzubiegen";
	public static String insertNavPoint = "Nav.Punkt einfügen";
	public static String trackLength = "Track-Länge";
	public static String trackAscent = "Track-Höhenmeter";
	public static String wayAscent = "Weg/Höhenmeter";
	public static String speed = "Geschwindigkeit";
	public static String time = "Zeit";
	public static String drawFirstPoint = "Ersten Punkt zeichnen";
	public static String drawNextPoint = "Nächsten Punkt zeichnen/löschen";
	public static String deletePoint = "Punkt löschen";
	public static String editDeletePoint = "Punkt editieren/löschen";
	/**
	 * Three fitness levels from very sporty down to unsporty.
	 */
	public static String verySporty = "Sehr Sportlich";
	public static String sporty = "Sportlich";
	public static String unsporty = "Unsportlich";
	public static String lastPositionGps = "Letzte Position (GPS)";
	public static String lastPositionBeforeGps = "Letzte Position (vor GPS)";
	/**
	 * Tour activation runs through this warning, the title in tourActivation and two choices,
	 * without activation (and then without a track) or with it.
	 */
	public static String tourActivationWarning = "Sie haben eine ausgegraute Tour geladen, für diese wird ohne Aktivierung des Tourenservice der Track auf der Karte nicht angezeigt.";
	public static String tourActivation = "Tourenservice-Aktivierung";
	public static String withoutActivation = "ohne Aktivierung(und ohne Track)";
	public static String tourActivationTrackView = "Touren-Aktivierung für Trackansicht";
	public static String withActivation = "mit Aktivierung";
	public static String pos = "Pos.";
	public static String positionInfos = "Positionsinfos:";
	public static String flag = "Flag";
	public static String satellites = "Satelliten";
	public static String precision = "Präzision";
	public static String rating = "Bewertung";
	public static String ratingRequest = "Gefällt Dir ape@map, wir freuen uns über Deine Bewertung";
	public static String documentationFunctions = "Dokumentation & Funktionen";
	public static String documentationOnline = "Die Dokumentation steht online zu Verfügung";
	public static String sendErrorFileAction = "Fehlerdatei senden";
	/**
	 * Asks the user to send the error information together with a short description when there are
	 * problems.
	 */
	public static String errorFileDesc = "Wenn's Probleme gibt, dann sende uns diese Info mit einer kurzen Beschreibung";
	public static String pcUsb = "PC Verbindung über USB";
	public static String pcUsbDesc = "Verbinden Sie ihr Mobile via USB Kabel mit dem PC. Stellen Sie gegebenenfalls auf MTP Verbindung um. Mehr Infos finden unter Dokumentation & Funktionen.";
	public static String offlineDownloadVector = "Download von offline Karten und Vektorkarten";
	/**
	 * Says that downloads of large maps (over 1 GB) can take several hours and that aborted
	 * downloads can be resumed later.
	 */
	public static String offlineDownloadDesc = "Offline Karten und Vektorkarten Downloads finden Sie im Festplattensymbol unter 'Karten speichern:Gesamt'.\nDer Download großer Karten (über 1GB) kann über mehrere Stunden dauern, abgebrochene Downloads können später fortgesetzt werden.";
	public static String aboutGarlenixTitle = "Über ape@map";
	public static String versionInfos = "Versionsinfos";
	public static String pcFtp = "PC Verbindung über FTP";
	/**
	 * This text and the next differ only in the last item in parentheses, "Tethering" here and
	 * "Persönlicher Hotspot" there, so shared wording must be edited in both.
	 */
	public static String ftpNetworkDesc = "Zum Übertragen von Daten über das Netzwerk (WLAN, Tethering).";
	public static String ftpHotspotDesc = "Zum Übertragen von Daten über das Netzwerk (WLAN, Persönlicher Hotspot).";
	/**
	 * Ends with a colon after the second line, so the access address follows it.
	 */
	public static String ftpDesc = "Der Datenabgleich funktioniert nur, wenn dein PC und dein Handy über ein Wlan miteinander verbunden sind.\nDu kannst nun auf dein Handy über FTP unter folgender Adresse zugreifen:";
	/**
	 * Starts with a line break, so appending it to the previous text puts it on a new line; it
	 * asks the user to keep the app in the foreground.
	 */
	public static String ftpForegroundHint = "\nHinweis: Die Applikation muss im Vordergrund bleiben, sonst trennt das Telefon die Verbindung. (Automat. Bildschirm Abschalten ist daher deaktiviert)";
	public static String startServer = "Starte Server...";
	public static String noValidNetwork = "Kein gültiges Netzwerk";
	public static String noValidNetworkDesc = "Es wurde kein gültiges Netzwerk gefunden, wahrscheinlich ist dein Telefon nicht mit einem WLan verbunden.";
	public static String onlineKeyEntry = "Eingabe für Onlineschlüssel";
	/**
	 * Explains that some online maps need a personal map key that is obtained by registering with
	 * the map provider.
	 */
	public static String onlineKeyDesc = "Manche Online Karten benötigen zur richigen Darstellung einen eigen Kartenschlüssel den man mittels Benutzer Registrierung bei den jeweiligen Kartenanbieter bekommen kann.";
	public static String incompleteDownloads = "Unvollständige Downloads";
	public static String searchIncomplete = "Sucht nach unvollständigen Downloads";
	public static String noIncomplete = "Keine unvollständigen Downloads gefunden";
	public static String waypoints = "Wegpunkte";
	public static String noWaypoints = "Keine Wegpunkte";
	public static String showWaypointList = "Anzeigen der Wegpunktliste";
	public static String searchRadius = "Suchumkreis";
	/**
	 * The quoted choice "nur vom Track" is index 1 of searchRadiusOptions; with it no points from
	 * the global waypoint store are queried, and larger radii can slow the app down.
	 */
	public static String searchRadiusWaypointsDesc = "Suchumkreis für Wegpunkte (aus dem globalen Wegpunkt Speicher). Bei \"nur vom Track\" werden keine Punkte des globalen Wegpunktspeichers abgefragt. Bei großen Umkreisen kann dieser Wert die Performance negativ beeinflussen.";
	/**
	 * Off, track only, then three radii of rising size at indexes 2 to 4.
	 */
	public static String[] searchRadiusOptions = {"Aus", "Nur vom Track", "10km", "20km", "50km"};
	public static String autoOpen = "automatisch  öffnen";
	/**
	 * Refers to the distance setting by quoting "automatisch öffnen Distanz";
	 * autoOpenDistanceOptions holds its five distances from 10 m to 1 km.
	 */
	public static String autoOpenDesc = "Legt fest, ob Wegpunkte automatisch geöffnet werden sollen (siehe \"automatisch öffnen Distanz\")";
	public static String[] autoOpenOptions = {"Aus", "Navi-Punkte", "Immer"};
	public static String autoOpenDistance = "automatisch  öffnen: Distanz";
	public static String autoOpenDistanceDesc = "Legt die Distanz fest, innerhalb der Wegpunkte automatisch geöffnet werden.";
	public static String[] autoOpenDistanceOptions = {"10m", "50m", "100m", "500m", "1km"};
	public static String autoClose = "automatisch  schließen";
	/**
	 * Applies only to waypoints opened by the automatic opening; autoCloseOptions gives off and
	 * four delays from 5 to 60 seconds.
	 */
	public static String autoCloseDesc = "Legt fest wann Wegpunkte, die durch \"automatisch öffnen\" geöffnet wurden, wieder geschlossen werden";
	public static String[] autoCloseOptions = {"Aus", "5s", "10s", "30s", "60s"};
	public static String options = "Optionen";
	public static String offlineAllZoomQuestion = "Alle Zoomstufen für die geöffnente Tour offline speichern?";
	/**
	 * Says that choosing 'Ok' now loads the network maps online; the word ONLINE is in capitals
	 * for emphasis.
	 */
	public static String noNetMapsTour = "Es liegen noch keine Netzkarten am Handy vor welche für den Tourenservice notwendig sind. Mit der Option 'Ok' werden diese jetzt ONLINE geladen.";
	public static String offlineWithoutNetHint = "Hinweis: bei der Option 'Ohne Netz' können nur bereits vorgeladene Touren offline verwendet werden.";
	public static String multiplePlacesFound = "Mehrere Orte gefunden, bitte einen auswählen";
	public static String cannotDeleteCurrentMap = "Die aktuell verwendete Karte kann nicht gelöscht werden!";
	public static String mapDisplayUnsupported = "Die aktuelle Karte unterstützt nicht die Displayabmessungen!";
	public static String activationSecureConnection = "Für die Lizenz-Aktivierung wird eine sichere und verschlüsselte Verbindung aufgebaut.";
	public static String aborted = "Abgebrochen!";
	public static String autoTrackName = "Auto Trackname...";
	/**
	 * Error texts from here on start with a four-digit number and a space; keep that prefix when
	 * editing, since it is the only part shared across languages. Some are German and some
	 * English, and many carry '@' marks for names or values.
	 */
	public static String err0001RegisterComponent = "0001 registerComponent(\"@\") failed, already registered!";
	public static String err0002MapOpenFailed = "0002 Öffnen der Karte \"@\" fehlgeschlagen!";
	public static String err0003NavBrowser = "0003 ape@map NavBrowser konnte nicht erzeugt werden!";
	public static String err0004Start = "0004 ape@map Start fehlgeschlagen!";
	public static String err0005SaveNms = "0005 Save NMS failed!";
	public static String err0006MapManagement = "0006 Open MapManagementDialog failed!";
	public static String err0007GpsManagement = "0007 Open GpsManagementDialog failed!";
	public static String err0008TrackManagement = "0008 Open TrackManagementDialog failed!";
	public static String err0009NmsManagement = "0009 Open NmsManagementDialog failed!";
	public static String err0010Properties = "0010 Open PropertiesDialog failed!";
	public static String err0011About = "0011 Open AboutDialog failed!";
	/**
	 * Names the call that failed and puts the unknown directory name in its '@'.
	 */
	public static String err0012Directory = "0012 NavBrowserApplication.getDirectory(\"@\") Unkown directory!";
	public static String err0013DeviceTimeout = "0013 Device search timeout, timeoutvalue: @";
	public static String err0014FriendlyName = "0014 Failed to get FriendlyName";
	public static String err0015CreateReader = "0015 createReader() - no service found!";
	public static String err0016ServiceTimeout = "0016 Service search timeout, timeoutvalue: @";
	public static String err0017GpsConnect = "0017 Verbinden mit GPS fehlgeschlagen!";
	public static String err0018Emulator = "0018 Connect to GPS emulator failed!";
	public static String err0019Disconnect = "0019 Trennen vom GPS Gerät fehlgeschlagen!";
	public static String err0020GpsSearch = "0020 Suche nach GPS Geräten fehlgeschlagen!";
	public static String err0022PropertyString = "0022 Property \"@\" expects a String as argument!";
	public static String err0023PropertyNotFound = "0023 Property \"@\" not found!";
	public static String err0024CreateReader = "0024 createReader - No reader found.";
	public static String err0025GpsReceiver = "0025 GpsReceiver creation propertie(s) failed! @";
	public static String err0026AlreadyConnected = "0026 Schon verbunden!";
	public static String err0027ProtocolHandler = "0027 createProtocolHandler() - not implemented";
	public static String err0028ThreadStarted = "0028 Thread was already started!";
	public static String err0029GpsConnectAttempt = "0029 Verbinden mit dem GPS fehlgeschlagen! Versuche: @\n\nBitte schalten Sie ihr Mobiltelefon aus und wieder ein und starten dann ape@map erneut.";
	/**
	 * Two '@' marks, in order the index used and the maximum allowed.
	 */
	public static String err0030CoordinateIndex = "0030 CoordinateDialog::addEntry() index out of bounds! @ max: @";
	public static String err0031InvalidWidth = "0031 Ungültige Breite: @";
	public static String err0032InvalidLength = "0032 Ungültige Länge: @";
	public static String err0033AddPoint = "0033 Add point failed!";
	public static String err0034DeleteFile = "0034 Delete file failed!";
	public static String err0035CreateDirectory = "0035 Creating directory failed!";
	public static String err0036CopyCut = "0036 Copy/Cut failed!";
	public static String err0037DirectoryUnsupported = "0037 This operation is currently not supported for directories!";
	public static String err0038Paste = "0038 Paste failed!";
	public static String err0039Rename = "0039 Rename failed!";
	public static String err0040NotDirectory = "0040 \"@\" is not a directory!";
	public static String err0041NotExist = "0041 \"@\" does not exist!";
	public static String err0042OpenDirectory = "0042 Opening directory \"@\" failed!";
	/**
	 * This and the next message name the call that must come before showing or hiding,
	 * GuiMaster.setDisplay, because the display was still null.
	 */
	public static String err0043Show = "0043 show - display == null, did you forget to call \"GuiMaster.setDisplay(...)\"?";
	public static String err0044Hide = "0044 hide - display == null, did you forget to call \"GuiMaster.setDisplay(...)\"?";
	public static String err0045PropertyViewer = "0045 Failed to create PropertyViewerMe!";
	public static String err0046RemoveProperty = "0046 Removing property @ failed!";
	public static String err0047EditProperty = "0047 Edit Property \"@\" failed!";
	/**
	 * Three '@' marks in order: the property name, the value, and after a line break the error.
	 */
	public static String err0048SetProperty = "0048 Setting property \"@\" to value \"@\" failed!\nError: @";
	public static String err0050DirectoryExists = "0050 Directory already exists: \"@\"";
	public static String err0052InvalidLatitude = "0052 Invalid latitude: @";
	public static String err0053InvalidLongitude = "0053 Invalid longitude: @";
	public static String err0054Calibration = "0054 Calibration failed (RS Write Error)";
	public static String err0055MapAnchor = "0055 set map Anchor failed!";
	public static String err0056InfoPane = "0056 InfoPane - Creating properties failed!";
	public static String err0057MapAnchorAlt = "0057 set map Anchor failed!";
	public static String err0058MapAtlasReload = "0058 MapAtlas.reload() - Root must be a diretory!";
	public static String err0059SetAnchor = "0059 setAnchor failed!";
	public static String err0060SetLocation = "0060 Set Location falied";
	public static String err0061MapPaint = "0061 Map paint failed!";
	public static String err0062Reload = "0062 reload() - requires a valid mMapPath!";
	public static String err0063WriteMapDescriptor = "0063 Write MapDescriptor to RS failed";
	public static String err0064NoMapDescriptorId = "0064 No valid MapDescriptor id";
	public static String err0065LoadMapDescriptor = "0065 Load MapDescriptor from RS failed";
	public static String err0066Reload = "0066 Reload failed!";
	/**
	 * Ends with " - ", so a reason appended directly follows the dash.
	 */
	public static String err0067TiledFilename = "0067 Filename \"@\" isn't parseable for tiled image - ";
	public static String err0068NoTiledImages = "0068 No tiled images found";
	public static String err0069PathMissing = "0069 Path doesn't exist";
	public static String err0070TiledNotExist = "0070 Tiledimage \"@\" dosen't exist.";
	public static String err0071LoadImage = "0071 loadImage failed!";
	public static String err0072MapAnchorThird = "0072 set map Anchor failed!";
	public static String err0073NmsMimeType = "0073 NMS Unbekannter MimeType: \"@\"";
	public static String err0074NmsSender = "0074 NMS Sender isn't initialized";
	public static String err0075LoadNmsStore = "0075 Lade NMS store @";
	public static String err0076SaveNms = "0076 Speicher NMS @";
	public static String err0077OpenNmsStore = "0077 Konnte NMS store nicht öffnen";
	public static String err0078Position = "0078 Positionieren fehlgeschlagen!";
	public static String err0079NmsSend = "0079 NMS Send Error";
	public static String err0080NmsSave = "0080 NMS Save Error";
	public static String err0081GpsInfo = "0081 readGpsInformation() - mReader==null";
	/**
	 * The '@' takes the count or details of the invalid sentences that stopped the reading.
	 */
	public static String err0082GpsSentences = "0082 readGpsInformation - too many invalid sentences! @";
	public static String err0083InvalidTime = "0083 Invalid hhmmss string: \"@\"";
	public static String err0084InvalidDirection = "0084 Invalid direction character: '@'";
	public static String err0087TrackSave = "0087 Track.save() - track name == null!";
	public static String err0092StartTrack = "0092 Start track failed!";
	public static String err0093StopTrack = "0093 Stop track failed!";
	public static String err0094OpenTrack = "0094 Open track failed!";
	public static String err0095TrackEmpty = "0095 Track is empty!";
	public static String err0096OpenTrackAlt = "0096 Open track failed!";
	public static String err0097TrackSelect = "0097 Creating track select dialog failed!";
	public static String err0098AddPointAlt = "0098 Add point failed!";
	public static String err0099PropertiesDialog = "0099 Open PropertiesDialog failed!";
	public static String err0100TrackProperties = "0100 Track - Creating properties failed! ";
	public static String err0104AppDirectory = "0104 Could not create application directory!";
	public static String err0105FilesystemRoot = "0105 Could not open filesystem root @";
	public static String err0106RootNotDirectory = "0106 Root is not a directory? @";
	public static String err0107FilesystemRootAlt = "0107 (2)Could not open filesystem root @";
	public static String err0108CreateDirectoryFile = "0108 createDirectory(@) a file with the same name already exists!";
	public static String err0109ImageMemory = "0109 Bild kann nicht geladen werden (zu wenig Arbeitsspeicher)";
	public static String err0110ImageMissing = "0110 Image dosen't exist.";
	public static String err0111InputStream = "0111 Inputstream must not be null!";
	public static String err0112LoadFileConnection = "0112 load(FileConnection) - fc==null";
	public static String err0113MapDescriptorGone = "0113 Mapdescriptor(\"@\") does not exist anymore, Please reload.";
	public static String err0114MapDescriptorStream = "0114 Mapdescriptor(\"@\") Could not open InputStream!";
	public static String err0115MapDescriptor = "0115 Mapdescriptor(\"@\") ";
	public static String err0116LoadFileName = "0116 load(file_name) - file_name==null!";
	public static String err0117MapOtherPhone = "0117 Karte wurde für ein anderes Telefon erzeugt!";
	public static String err0118ContentKey = "0118 ContentKey konnte nicht erzeugt werden!";
	public static String err0119BluetoothFirstStart = "0119 ape@map benötigt beim ersten Start eingeschaltenes Bluetooth.\nBitte schalte Bluetooth ein und starte dann erneut.";
	public static String err0120Unknown = "0120 ??";
	public static String err0121ExistingTrack = "0121 This operation is on an existing Track not possible!";
	public static String err0122JavaApis = "0122 Dein Telefon unterstützt nicht alle erofderlichen Java APIs!\nJSR75,JSR82,JSR120(205), tut uns leid.";
	public static String err0123Permissions = "0123 Bitte Programmrechte vor dem Start setzen!\n Hinweise dazu findest Du unter www.hikingmaps.example/rights.shtml \n\nProgramm beenden?";
	/**
	 * Two '@' marks form the size limit as width x height, for example 1000x1000.
	 */
	public static String err0124MapTooLarge = "0124 Karte zu groß!\nNicht kommerzielle Version ist beschränkt auf Karten der Größe @x@.";
	public static String err0125LicenseExpired = "0125 Deine Lizenz für ape@map ist abgelaufen, bitte hole dir eine neue version von www.hikingmaps.example!";
	public static String err0128OpenMapAtlas = "0128 Öffnen der Karte \"@\" aus Atlas fehlgeschlagen!";
	public static String err0129NmsServer = "0129 Kein verfügbarer NMS Server!\nBitte unter \"Einstellungen\" => \"Kommunikation\" => \"NMS verwenden\" auf \"ein\" setzen!";
	public static String err0130LicenseManager = "0130 Erzeugen des LicenseManager fehlgeschlagen!";
	public static String err0131 = "0131";
	/**
	 * Two '@' marks, in order the name in escaped quotes and the number after "Nr."; a blank line
	 * separates the notice from the closing question, which needs yes/no answers.
	 */
	public static String err0132NoLicenseRequest = "0132 Du hast noch keine Lizenz für \"@\" (Nr.@)!\n\nUm eine Lizenz zu erhalten musst du eine Lizenz anfordern (via SMS).\nLizenz jetzt anfordern?";
	public static String err0133NoLicenseFree = "0133 Du hast noch keine Lizenz für \"@\"!\n\nDiese (freie) ape@map Version unterstützt keine  Lizenzen. Bitte besuche doch www.hikingmaps.example und erfahre mehr.";
	public static String err0134OpenMapFirst = "0134 Du hast noch keine Lizenz. Bitte öffne zuerst die dazugehörige Karte um eine Lizenz zu beantragen!";
	public static String err0135LicenseRequestFailed = "0135 Senden der Lizenz Anforderung fehlgeschlagen!";
	public static String err0136NoLicense = "0136 Keine Lizenz gefunden!";
	public static String err0137ReleaseFailed = "0137 Lizenzen Freigabe fehlgeschlagen.\nBitte wende dich an support@hikingmaps.example";
	public static String err0138ReleaseMax = "0138 Lizenzen Freigabe fehlgeschlagen.\nMax Anzahl erreicht.\nBitte wende dich an support@hikingmaps.example";
	public static String err0139ReleaseSuccess = "0139 Lizenz erfolgreich freigegeben.\nSie können die Lizenz nun von einem anderen Telefon anfordern!";
	public static String err0140GroupControl = "0140 Start Gruppen Kontrolle fehlgeschlagen!";
	/**
	 * Tells the user to answer every request with "Ja" or "Ja immer", matching the wording of yes.
	 */
	public static String err0141FirstStart = "0141 Du startest ape@map nun zum ersten Mal.\nIm Folgenden wirst du von deinem Telefon gefragt, ob du verschieden Zugriffe erlauben willst.\nBitte immer mit \"Ja\" bzw. \"Ja immer\" antworten.";
	public static String err0142LoadProfile = "0142 Profil laden fehlgeschlagen!";
	public static String err0143SaveProfile = "0143 Profil speichern fehlgeschlagen!";
	public static String err0144SendHeli = "0144 Senden an Heli fehlgeschlagen!";
	public static String err0145HeliPosition = "0145 Nur die Position von eingegangenen Nachrichten kann an den Heli gesandt werden!";
	public static String err0146HeliNumber = "0146 Keine Heli TelefonNr zum Versenden vorhanden!";
	public static String err0147ReleaseLicense = "0147 Lizenz freigeben fehlgeschlagen!";
	public static String err0148NoLicenses = "0148 Keine Lizenzen vorhanden!";
	public static String err0149TrackDocument = "0149 Track Dokument öffnen fehlgeschlagen!";
	public static String err0150WaypointDocument = "0150 Öffnen des Waypoint Dokuments fehlgeschlagen!";
	public static String err0151InvalidUtm = "0151 Ungültige UTM Coordinate!";
	public static String err0152NoValue = "0152 Kein Wert eingegeben!";
	/**
	 * The coordinate messages that follow give format rules with their minimum lengths: "DD:MM:SS"
	 * takes no decimal separator and needs at least 5 characters, as in 471214 for 47° 12' 14";
	 * "DD:MM.MMMMM" needs a separator and 5 characters, as in 4712.14; the form with decimal
	 * seconds needs 7 characters, as in 471214.0. An input such as 4712 has only 4 characters and
	 * fails the length rule.
	 */
	public static String err0153CoordDotSeparator = "0153 \"Im Koordinaten-Format \"DD:MM:SS\" kannst du kein Dezimaltrennzeichen verwenden, bitte verwende das Format \"DD:MM:SS.SSS\"";
	public static String err0154CoordDecimalSeparator = "0154 \"Im Koordinaten-Format \"DD:MM:SS.SSS\" bitte für die Sekunden ein Dezimaltrennzeichen eingegeben.";
	public static String err0155CoordLength = "0155 \"Eine Koordinate im Koordinaten-Format \"DD:MM:SS\" muss mindestens 5 Zeichen lang sein. z.B.: 471214";
	public static String err0156CoordMinutes = "0156 \"Im Koordinaten-Format \"DD:MM.MMMMM\" bitte für die Sekunden ein Dezimaltrennzeichen eingegeben. z.B.: 4712.14";
	public static String err0157CoordMinutesLength = "0157 \"Eine Koordinate im Koordinaten-Format \"DD:MM.MMMMM\" muss mindestens 5 Zeichen lang sein. z.B.: 4712.14";
	public static String err0158CoordSecondsLength = "0158 \"Eine Koordinate im Koordinaten-Format \"DD:MM:SS.SSSS\" muss mindestens 7 Zeichen lang sein. z.B.: 471214.0";
	public static String err0159OnlineTourSearch = "0159 Online Suche nach Touren fehlgeschlagen. Bitte prüfe deine Netzverwbindung(z.B. kein APN aktiv?).";
	public static String err0160LocalTourSearch = "0160 Lokale Suche nach Touren fehlgeschlagen. Eventuell ist deine Speicherkarte nicht verfügbar. (Handy darf nicht mit PC verbunden sein)";
	public static String downloadAborted = "Herunterladen der Daten abgebrochen.";
	public static String err0162NetworkOrStorage = "0162 Entweder ein Fehler mit deiner Netzwerkverbindung, oder nicht genügend Speicherplatz auf der Speicherkarte verfügbar.";
	public static String err0163NoMatchingMap = "0163 Keine Passende Karte gefunden. Du arbeitest mit einer Vorabversion des Tourenservice. In dieser sind nur Karten von Österreich und der Bodenseeregion integriert.\nAb 09/2010 wird die finale Version verfügbar sein.";
	public static String err0164LicenseFetch = "0164 Fehler beim Lizenz beziehen!";
	/**
	 * Ends inside an opened quotation mark, after two spaces, so the appended command name lands
	 * inside the quotes.
	 */
	public static String err0165ExecutingPrefix = "0165 Beim Ausführen von  \"";
	public static String err0166NmsSettingsHint = "0166 Bitte stelle sicher, dass \"Einstellungen=>Kommunikation=>NMS verwenden\" auf  \"ein\" gesetzt ist, und dass die Programmrechte korrekt gesetzt sind.";
	public static String err0167InvalidInput = "0167 Fehlerhafte Eingabe!";
	public static String err0168SelectValue = "0168 Bitte wähle für \"@\" einen Wert aus!";
	public static String err0169RoutingNetwork = "0169 Es ist keine Netzwerkverbindung vorhanden. Das Routing benötigt eine Internetverbindung!";
	public static String err0170TrackNameChange = "0170 Fehler beim Ändern des Tracknamens!";
	/**
	 * Explains that the automatic track name comes from an address looked up online for the
	 * current map position, which is why it needs an internet connection;
	 * err0172AutoTrackNamePosition covers the case where no position could be found.
	 */
	public static String err0171AutoTrackNameInternet = "0171 Für das automatische Bestimmen des Tracknamens wird aus deiner aktuellen Position auf der Karte eine Adresse ermittelt. Dazu wird ein Online-Service genutzt, daher ist diese Funktion nur verfügbar, wenn eine Internetverbindung vorhanden ist.\n\nDu hast zur Zeit keine Internetverbindung.";
	public static String err0172AutoTrackNamePosition = "0172 Für das automatische Bestimmen des Tracknamens wird aus deiner aktuellen Position auf der Karte eine Adresse ermittelt. Es konnte keine aktuelle Position ermittelt werden, hast du eine Karte geöffnet?";
	/**
	 * Refers to the option of adding points only at the end (appendEndOnly) and says routing was
	 * switched off because that option was not set.
	 */
	public static String err0173RoutingAppendOnly = "0173 Routing ist nur möglich mit \"Nur Punkte am Ende einfügen\" Routing wurde deaktiviert.";
	public static String err0174NoUndo = "0174 Keine weiteren \"Rückgängig\" Schritte verfügbar.";
	public static String err0175AutoTrackName = "0175 Fehler beim Verwenden des automatisch generierten Tracknamens.";
	public static String err0176SearchData = "0176 Suchefehler (Ortsdaten können nicht gelesen werden)";
	public static String err0177OperationFailed = "0177 Operation fehlgeschlagen!";
	public static String err0178TooManyDownloads = "0178 Es versuchen gerade zu viele Benutzer Karten-Dateien herunterzuladen, bitte probiere es etwas später noch einmal.";
	/**
	 * Ends with "Fehler: " and a trailing space, so the error detail appended directly follows the
	 * colon.
	 */
	public static String err0179DownloadError = "0179 Beim Download ist ein Fehler aufgetreten. Bitte probiere es noch einmal, wenn der Fehler bestehen bleibt, wende dich bitte an support@hikingmaps.example. Fehler: ";
	public static String err0180InvalidCoordinate = "0180 Ungültige Koordinate!";
	public static String err0181EditModeTrack = "0181 Bitte vor dem Öffnen eines Tracks den Edit Modus beenden.";
	public static String err0182WaypointSource = "0182 Wegpunkt kann nicht gelöscht werden, da er von einer vordefinierten Quelle stammt (online oder vorgeladene Wegpunktdatei)";
	public static String err0183WaypointTrack = "0183 Wegpunkt kann nicht gelöscht werden, da er Teil eines Tracks ist, bitte editiere den Track und lösche den Punkt dann.";
	public static String err0184FavoritesFolder = "0184 Kein Favoriten Ordner ausgewählt.";
	public static String err0185CommandFailed = "0185 Ausführen des Befehls \"@\" fehlgeschlagen.";
	/**
	 * Gives the steps in order on lines beginning with "- ": open the map list, open the options
	 * next to the map, then choose 'als Schnell-Befehl', the same wording as asQuickCommand.
	 */
	public static String quickOpenNoMap = "Dem Karten Schnell-Befehl ist noch keine Karte zugeordnet.\nUm eine Karte einem Schnell öffnen Befehl zu zuordnen:\n- Karten liste öffnen\n- Für die gewünschte Karte die Optionen öffnen (rechts neben der Karte)\n- 'als Schnell-Befehl' wählen.";
	public static String err0187HardwareId = "0187 Hardware ID wird auf deinem Gerät nicht unterstützt.";
	public static String encodedBlob = "3335333136343035333432333831373335333136";

	public static String statistics = "Statistik";
	public static String statisticsValues = "Statistik-Werte";
	public static String statisticsValuesLabel = "Statistik Werte";
	public static String statisticsSetting = "Statistik Einstellung";
	public static String statisticsManagement = "Statistik Verwaltung";
	/**
	 * Page changes of the statistics values in the cockpit view are timed in seconds, as the unit
	 * in the label says.
	 */
	public static String pageSwitchSpeed = "Seitenwechselgeschwindigkeit ( s )";	
	public static String pageSwitchSpeedDesc = "Dieser Wert lägt die Schnelligkeit der Seitenwechsel für die Statistikwerte in der Cockpitansicht fest.";	
	public static String bodyWeight = "Körpergewicht ( kg )";
	/**
	 * Body weight, height and age below are all described as inputs for the calorie calculation.
	 */
	public static String bodyWeightDesc = "Dieser Wert beinhaltet das Körpergewicht des Benutzers. Er wird für die Berechnung für die verbrauchten Kalorien benötigt.";	
	public static String bodyHeight = "Körpergröße ( cm )";
	public static String bodyHeightDesc = "Dieser Wert beinhaltet die Körpergröße des Benutzers. Sie wird für die Berechnung für die verbrauchten Kalorien benötigt.";	
	public static String age = "Alter ( J )";
	public static String ageDesc = "Dieser Wert beinhaltet das Alter des Benutzers. Er wird für die Berechnung für die verbrauchten Kalorien benötigt.";	
	public static String autoPageSwitch = "Aktivierung von auto. Seitenwechsel";
	public static String autoPageSwitchDesc = "Mit dieser Option kannst du den automatischen Wechsel der Statistikwerte aktvieren bzw. deaktivieren.";	
	public static String gender = "Geschlecht";
	public static String genderDesc = "Dieser Wert beinhaltet das Geschlecht eines Benutzers.";	
	public static String genderLabel = "Geschlecht";
	public static String genderDescAlt = "Dieser Wer beinhaltet das Geschlecht eines Benutzers.";	
	public static String male = "Mann";
	public static String female = "Frau";
	public static String activity = "Aktivität";
	public static String activityDesc = "Dieser Wert beinhaltet die möglichen Sportarten";	
	public static String activityLabel = "Aktivität";
	public static String activityDescAlt = "Dieser Wert beinhaltet die möglichen Sportarten";	

	public static String fitness = "Fitness";
	public static String fitnessDesc = "Dieser Wert beinhaltet dein Fitness Level";	

	public static String unit = "Einheit";
	public static String unitDesc = "Gibt an in Welcher Einheit gerechnet werden soll";	

	public static String kcal = "KCal";

	/**
	 * Each label names a food or drink together with its portion size in the text itself, so a
	 * change of portion means changing the label.
	 */
	public static String beer = "Bier 0,5l";
	public static String appleJuice = "Apfelsaft 0,5l";
	public static String schnitzel = "Wiener Schnitzel 150g";
	public static String sausage = "Frankfurter Würstchen (Paar)";

	public static String resetStatistics = "Statistikwerte zurücksetzen";	
	public static String resetStatisticsConfirm = "Wollen sie wirklich die aktuellen Statistikwerte zurücksetzen?";	

	/**
	 * Unlike the other entries, these four values are plain ASCII words that match their field
	 * names rather than German text.
	 */
	public static String iconProperty = "IconProperty";	
	public static String iconReset = "IconReset";	
	public static String iconSetting = "IconSetting";	
	public static String iconValues = "IconValues";	

	public static String myAccount = "Mein Konto";
	public static String loginSync = "Anmeldung und Datensychronisation";
	public static String email = "Email";
	public static String password = "Passwort";
	public static String nextAction = "Weiter";
	public static String login = "Anmelden";
	public static String newPassword = "Neues Passwort";
	public static String enterEmail = "Email deines Telefons eintragen";
	public static String createAccount = "Konto erstellen";
	/**
	 * One '@' in single quotes takes the email address the password was sent to; newPasswordSent
	 * uses the same slot.
	 */
	public static String accountCreated = "Dein Konto wurde angelegt und dein Passwort an deine Email '@' geschickt.";
	public static String changePassword = "Passwort ändern";
	public static String passwordChanged = "Passwort geändert.";
	public static String forgotPassword = "Passwort vergessen?";
	public static String showPassword = "Passwort anzeigen";
	public static String newPasswordSent = "Ein neues passwort wurde an deine Email '@' geschickt.";
	public static String logout = "Abmelden";
	public static String enterEmailHint = "Bitte Email eintragen!";
	public static String enterPasswordHint = "Bitte Passwort eintragen!";
	public static String syncTracks = "Tracks synchronisieren";
	public static String advanced = "Erweitert";
	public static String detailedLogging = "Detaillierte Protokollierung";

	public static String speedKmh = "Geschw. (km/h)";
	public static String speedDesc = "Dieser Wert zeigt die aktuelle Geschwindigkeit eines Benutzers an.";

	public static String maxSpeedKmh = "Max.Geschw. (km/h)";
	public static String maxSpeedDescLabel = "Dieser Wert zeigt die max. Geschwindigkeit eines Benutzers an.";

	public static String minSpeedKmh = "Min.Geschw. (km/h)";
	public static String minSpeedDesc = "Dieser Wert zeigt die min. Geschwindigkeit eines Benutzers an.";

	/**
	 * Averages are labelled "Durch." and maxima "Max.", with the unit in parentheses; the other
	 * statistics labels follow the same pattern.
	 */
	public static String avgSpeedKmh = "Durch. Geschw. (km/h)";
	public static String avgSpeedDesc = "Dieser Wert zeigt die Durchschnittsgeschwindigkeit eines Benutzers an.";

	public static String pulseBpm = "Puls (bpm)";
	public static String pulseDesc = "Dieser Wert zeigt den aktuellen Puls eines Benutzers an.";

	public static String maxPulseBpm = "Max. Puls (bpm)";
	public static String maxPulseDesc = "Dieser Wert zeigt den max. Puls eines Benutzers an.";

	public static String avgPulseBpm = "Durch. Puls (bpm)";
	public static String avgPulseDesc = "Dieser Wert zeigt den durchschnittlichen Puls eines Benutzers an.";

	public static String distanceKm = "Entfernung (km)";
	public static String distanceDesc = "Dieser Wert zeigt die zurückgelegte Entfernung eines Benutzers an.";

	public static String targetDistanceKm = "Zieldistanz (km)";
	public static String targetDistanceDesc = "Dieser Wert zeigt die Entfernung von der aktuellen Position bis zum Touren-Ziel.";

	public static String tourLengthKm = "Tourlänge (km)";
	public static String tourLengthDesc = "Dieser Wert zeigt die Länge der aktuellen Tour an.";

	public static String altitudeM = "Höhe (m)";
	public static String altitudeDesc = "Dieser Wert zeigt die aktuelle Höhe eines Benutzers an.";

	public static String maxAltitudeM = "Max.Höhe (m)";
	public static String maxAltitudeDesc = "Dieser Wert zeigt die höchste Höhe, die ein Benutzer bis jetzt erreicht hat.";

	public static String minAltitudeM = "Min.Höhe (m)";
	public static String minAltitudeDesc = "Dieser Wert zeigt die niedrigste Höhe, die ein Benutzer bis jetzt erreicht hat.";

	public static String ascentM = "Höhengewinn (m)";
	public static String ascentDesc = "Dieser Wert zeigt die Summe aller Höhengewinne eines Benutzers an.";

	public static String descentM = "Höhenverlust (m)";
	public static String descentDesc = "Dieser Wert zeigt die Summe aller Höhenverluste eines Benutzers an.";

	/**
	 * The unit is metres per hour: 600 m gained in 2 hours gives 300 m/h.
	 */
	public static String ascentPerHour = "Höhengewinn / Stunde (m/h)";
	public static String ascentPerHourDesc = "Dieser Wert zeigt den Höhengewinn pro Stunde";

	public static String descentPerHour = "Höhenverlust / Stunde (m/h)";
	public static String descentPerHourDesc = "Dieser Wert zeigt den Höhenverlust pro Stunde";

	public static String timeHms = "Zeit (h:m:s)";
	public static String timeDesc = "Dieser Wert zeigt die verstrichene Zeit seit dem Start der Statistikaufzeichnung.";

	/**
	 * Pace is minutes per kilometre, the inverse of speed: at 12 km/h one kilometre takes 60 / 12
	 * = 5 minutes.
	 */
	public static String pace = "Tempo (min/km)";
	public static String paceDesc = "Dieser Wert zeigt das aktuelle Tempo eines Benutzers an.";

	public static String avgPace = "Durch.Tempo (min/km)";
	public static String avgPaceDesc = "Dieser Wert zeigt das Durchschnittstempo eines Benutzers an.";

	public static String maxPace = "Max.Tempo (min/km)";
	public static String maxPaceDesc = "Dieser Wert zeigt das maximale Tempo eines Benutzers an.";

	public static String courseAngle = "Kurs-Winkel (Deg)";
	public static String courseAngleDesc = "Dieser Wert zeigt den aktuellen Kurs-Winkel an.";

	public static String ratingAsk = "ape@map gefällt Dir?\nWir würden uns über Deine Bewertung sehr freuen!";
	public static String rateNow = "Jetzt bewerten";

	public static String displayPriorityOrder = "Anzeige-Priorität (Reihenfolge)";
	public static String priorityValue = "Prioritätswert";
	public static String displaySize = "Anzeigegrösse";
	public static String largeDisplay = "Große Darstellung";
	/**
	 * Four bands of ten: 30-39 very high, 20-29 high, 10-19 medium, 1-9 unimportant; a value of 25
	 * falls in the high band, while 0 and values above 39 are in no band.
	 */
	public static String priorityVeryHigh = "Sehr hoch (30-39)";
	public static String priorityHigh = "Hoch (20-29)";
	public static String priorityMedium = "Mittel (10-19)";
	public static String priorityLow = "Unwichtig (1-9)";

	public static String threeDNotOpenDirectly = "3D Karten können nicht direkt geöffnet werden.";
	public static String noThreeDData = "Keine 3D Daten für diesen Bereich vorhanden!";
	/**
	 * Lists the maps that support 3D, each on a line beginning with "- " after a line break.
	 */
	public static String currentMapNot3D = "Aktuelle Karte im 3D Modus nicht möglich.\nAktuelle 3D-Karten:\n- Kompass Wanderkarte,\n- Österreich/Südtirol,\n- Deutschland,\n- OpenStreetMap,\n- OpenCycleMap,\n- SwissMap.";
	public static String threeDNotOnOs = "3D Karte auf diesem OS nicht verfügbar.";

	public static String contentUpdateOnServer = "Inhalte wurden am Server aktualisiert und können ohne lokale Aktualisierung nicht mehr verwendet werden.\nJetzt aktualisieren?";

	/**
	 * Both parts are string literals joined with +, so the compiler folds them into one string;
	 * the second part starts with a space so the two sentences do not run together.
	 */
	public static String allPermissionsAllow = "Bitte alle Programm-Rechte auf 'erlauben' setzen!"+
			" Falls dies nicht möglich ist, müssen die Rechte vor dem Programm-Start gesetzt werden (Hinweise dazu findest Du unter www.hikingmaps.example/rights.shtml).";
	public static String copyDeleteBattery = "Das Kopieren und Löschen von Karten kann sehr lange dauern, bitte stellen Sie sicher, daß der Akku geladen ist!";
	public static String lowSdSpace = "Sehr wenig Speicher auf Speicherkarte frei!";
	public static String removeNetMapHint = "Eventuell eine net. Karte oder nicht benötigte Daten löschen.";
	public static String yearFreeVersion = "Diese ape@map-Version wurde dir für ein Jahr freigeschaltet!";

	public static String noExternalCard = "Es wurde keine externe Speicherkarte gefunden. Bei 'OK' werden die Daten auf den internen(kleinen) Speicher geschrieben.";
	public static String urlRestrictionExit = "Wegen einer url Einschränkung müssen Sie ape@map mit Exit beenden und danach das Attachment erneut öffnen!";
	public static String copyOptions = "Kopieroptionen";
	/**
	 * Two statements in order, maps being copied and the old directory being deleted;
	 * oldDirectoryKeptNewline below ends with "!\n" and can be appended after them on its own
	 * line.
	 */
	public static String[] copyOptionsList = {"Karten werden kopiert","Das alte Verzeichnis wird gelöscht"};
	public static String oldDirectoryKeptNewline = "Das alte Verzeichnis wird beibehalten!\n";
	/**
	 * Three pieces of one sentence in order; put together with a value between the second and
	 * third piece, they read "... Verzeichnis auf <value> ändern."
	 */
	public static String[] garlenixDirectoryChange = {"Garlenix Verzeichnis","auf","ändern."};
	/**
	 * Index 0 is the title (terms of use), then decline at index 1 and accept at index 2.
	 */
	public static String[] termsOptions = {"Nutzungsbedingungen","Ablehnen","Zustimmen"};

	public static String openMaps = "Karten öffnen";
	public static String chooseMapMenu = "Bitte wähle im Kartenmenü eine Karte aus!";
	public static String tourSearch = "Tourensuche";
	public static String tourSearchDesc = "Suche nach Touren an der aktuellen Kartenposition";
	public static String tourInfo = "Toureninfo";

	public static String connectionError = "Verbindungsfehler";
	public static String retryNew = "Neuen Versuch starten?";
	public static String cancelReally = "Willst du wirklich abbrechen?";
	public static String operations = "Operationen";
	public static String licenseEntry = "Lizenzeingabe";
	public static String blockingRead = "Blockierendes Lesen";
	public static String syncRunningCancel = "Daten Abgleich läuft, willst du wirklich abbrechen?";
	public static String smsServiceInstall = "Diese Funktion benötigt das GarlenixService mit SMS-Rechten um deine Nachrichten zu versenden zu können, installieren? (wenn ja, muss ape@map anschließend neu gestartet werden)";

	public static String quickCommands = "Schnell-Befehle";
	public static String quickCommandsDesc = "Befehle für schnelleren Zugang direkt auf der Karte einblenden";
	public static String notVisible = "Nicht sichtbar";
	public static String left = "Links";
	public static String right = "Rechts";
	public static String viewToDialog = "Ansicht -> Dialog";
	public static String viewToFunctionBar = "Ansicht -> Funkionszeile";
	/**
	 * The '@' in single quotes takes the name for which no product was found.
	 */
	public static String noProductFor = "Kein Produkt gefuden für '@'";
	public static String purchaseAlreadyRunning = "Ein Kauf ist bereits in Arbeit, bitte schließe diesen vorher ab.";
	/**
	 * Ends after an opened parenthesis with "Code: ", so the code appended after it needs a
	 * closing parenthesis supplied by the caller.
	 */
	public static String licenseActiveCode = "Für dieses Produkt ist auf deinem Telefon bereits eine Lizenz aktiv, ein Kauf ist nicht nötig. (Code: ";
	public static String priceNotDownloaded = "Für dieses Produkt konnte der Preis nicht heruntergeladen werden, hast du eine Internetverbindung?";
	public static String waitingPayment = "Warte auf Bezahlung...";
	/**
	 * The product name goes between this text and buyQuestion, which gives "Wollen Sie das Produkt
	 * <name> kaufen?"; priceLabel ends with a colon for the price that follows.
	 */
	public static String wantBuyProduct = "Wollen Sie das Produkt";
	public static String buyQuestion = "kaufen?";
	public static String priceLabel = "Preis:";
	public static String paymentFailed = "Bezahlung fehlgeschlagen!";

	public static String recordAction = "Aufnehmen";
	public static String sourceLabel = "Quelle";
	/**
	 * The thirty-second limit is part of the text, so a different recording limit must be changed
	 * here as well.
	 */
	public static String maxRecordTime = "Max. Aufnahmezeit 30 Sekunden";
	public static String audioNotSupported = "Aufzeichnen von Audiodateien wird nicht unterstützt!";
	public static String sofar = "bisher:";
	public static String chooseAction = "Auswählen";
	public static String recordButton = "Aufnehmen";
	public static String play = "Abspielen";
	public static String vibrate = "Vibrieren";
	public static String resetAction = "Zurücksetzen";
	public static String chooseAudioFile = "Audio Datei wählen";
	public static String downloadSuccessRestart = "Download erfolgreich, bitte GarleNix jetzt erneut starten!";
	public static String deleteButton = "Löschen";

	public static String detailsAction = "Details";
	public static String navigateToPoint = "Zu Punkt navigieren";
	public static String image = "Bild";
	public static String camera = "Kamera";
	public static String gallery = "Galerie";

	public static String category = "Kategorie";
	/**
	 * The '@' inside escaped quotes takes the number of child entries that would be deleted along
	 * with the point.
	 */
	public static String deletePoiWarning = "Willst du diesen Poi und alle \"@\" Kinder wirklich löschen?";
	public static String poiTourDeleteNotAllowed = "Poi kann nicht gelöscht werden, weil er zu einer Tour gehört";
	public static String imageLoading = "Bild wird geladen...";
	public static String threeDModeOnly2D = "Diese Funktion ist nur im 2D-Modus verfügbar.";

	public static String showPois = "Pois anzeigen";
	public static String poiCategories = "Poi Kategorien";
	public static String showTours = "Touren anzeigen";
	public static String newThreeDDataOnline = "Neue 3D-Höhendaten verfügbar - bitte online laden!";
	public static String whistleDetection = "Pfeif-Erkennung";
	public static String whistleDetectionDesc = "Durch die Pfeif-Erkennung wird der Bildschirm des Devices automatisch eingeschalten, sobald ein Pfeif-Ton erkannt wird";
	public static String mapsAndMore = "Karten und mehr";
	public static String mapsAndMoreDesc = "So kannst du schnell und übersichtlich Karten und Overlays wechseln";
	public static String rasterOverlayToggle = "Raster Overlay Ein/Aus";
	public static String rasterOverlayDesc = "So kannst du schnell und einfach Raster Overlays aus- und einschalten.";
	public static String mapsLabel = "Karten";
	public static String layer = "Layer";
	public static String downloadLayer = "Layer herunterladen";
	public static String pois = "Pois";
	public static String threeDLabel = "3D";
	public static String tours = "Touren";

	public static String copyrightNotice = "(c) Example Software, all rights reserved";
	public static String openScienceMapNotice = "This software contains the OpenScienceMap library and map data of OpenStreetMap.\n";
	public static String of = "von";
	public static String compassMapOutOfRange = "Du hast eine Lizenz für die folgende Kompass Karte, befindest dich aber außerhalb des gültigen Bereiches: ";
	public static String mapsOutOfRange = "Du hast Lizenzen für die folgenden Karten, befindest dich aber außerhalb des gültigen Bereiches: ";
	public static String offlineMapsDownloaded = "Du hast die folgenden Offline-Karten heruntergeladen:@\n\nfür diese Offline-Nutzung benötigst du ape@map Pro.\n(mehr dazu unter www.hikingmaps.example)";

	public static String loading3D = "Lade 3D Daten...";

	public static String pair = "koppeln";
	public static String unpair = "entkoppeln";
	public static String heartRateNotPaired = "<Pulsgurt nicht gekoppelt>";
	/**
	 * Here and in the next two texts the '@' comes first and takes the device name, followed by
	 * the connection state in parentheses.
	 */
	public static String connecting = "@ (verbinde...)";
	public static String connected = "@ (verbunden)";
	public static String notConnected = "@ (nicht verbunden)";
	public static String bluetoothDisabled = "Bluetooth ist deaktiviert. Bitte aktiviere es unter Einstellungen / Verbindungen / Bluetooth.";

	public static String appDirectoryNotFound = "Anwendungsverzeichnis wurde nicht gefunden.";
	public static String pressAgainExit = "Bei nochmaligem drücken schließt sich garlenix!";
	/**
	 * Two '@' marks in order, available space then required space, on the second line after the
	 * line break.
	 */
	public static String lowStorage = "Zu wenig Speicherplatz verfügbar.\nVerfügbar: @, benötigt: @";
	public static String urlProcessingFailed = "URL Verarbeitung fehlgeschlagen!";
	public static String worldwide = "Weltweit";
	public static String cacheDeleted = "Der 3D Karten Cache wurde gelöscht.";
	/**
	 * Says that the 3D view did not start in time and that the 2D map is shown instead.
	 */
	public static String initTimeout = "Die 3D Ansicht konnte nicht rechtzeitig gestartet werden, die 2D Karte wird angezeigt.";
	public static String surveySent = "Vielen Dank, deine Rückmeldung wurde gesendet.";
	public static String surveySentWithLog = "Vielen Dank, deine Rückmeldung wurde zusammen mit der Protokolldatei gesendet.";
}
