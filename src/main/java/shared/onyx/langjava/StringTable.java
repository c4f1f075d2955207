/*
 * Holds the user-visible texts as public static Strings with German defaults. A language class
 * such as StringTableImpl_EN overwrites these fields in its constructor, and any field it does not
 * assign keeps its German text. The fields are non-final so that this reassignment works, which
 * also means that a copy taken before the language loads keeps the German string.
 */
package shared.onyx.langjava;

public class StringTable {
    /**
     * The two easter-egg texts differ only by the trailing 1.
     */
    public static String easterEgg = "Super duper!";
    public static String easterEgg2 = "Super duper!1";

    public static String property = "Eigenschaft";

    public static String notFound = "Nicht gefunden";
    /**
     * Both messages start in lower case, so they read as the tail of a longer sentence.
     */
    public static String notAnInteger = "ist keine ganze Zahl";
    public static String notANumber = "ist keine Zahl! (Falsches Dezimal Trennzeichen?)";


    public static String detailsHint = "F\u00fcr Details [Taste dr\u00fccken]";

    public static String start = "Start";

    public static String end = "Ende";
    public static String startTourInfo = "Start, TourInfo";
    public static String canceledByUser = "Abgebrochen durch Benutzer";

    //WP Type
    public static String waypoint = "Wegpunkt";
    /**
     * Labels for waypoint and place kinds, followed by labels for the current position and for
     * name fields.
     */
    public static String destination = "Zielpunkt";
    public static String currentMapPosition = "Aktuelle Karten-Position";
    public static String currentGpsPosition = "Aktuelle GPS-Position";
    public static String tourName = "Tourenname";
    public static String placeName = "Ortsname";
    public static String name = "Name";
    public static String navigationPoint = "Navigationspunkt";
    public static String webcam = "Webcam";
    public static String peak = "Gipfel";
    public static String hut = "H\u00fctte";
    public static String capital = "Hauptstadt";
    public static String city = "Stadt";
    public static String town = "Kleinstadt";
    public static String village = "Dorf";
    public static String parkingLot = "Parkplatz";
    public static String restaurant = "Restaurant";
    public static String gasStation = "Tankstelle";
    public static String fastFood = "Fastfood";
    public static String cafe = "Cafe";
    public static String hospital = "Krankenhaus";
    public static String pub = "Pub";
    public static String busStop = "Bus-Haltestelle";
    public static String toilet = "WC";
    public static String atm = "Bankomat";
    public static String bar = "Bar";
    public static String theater = "Theater";
    public static String cinema = "Kino";
    public static String nightclub = "Nachtclub";
    public static String beerGarden = "Biergarten";
    public static String iceCreamParlour = "Eisdiele";
    public static String taxi = "Taxi";

    public static String allActivities = "Alle Aktivit\u00e4ten";
    public static String hiking = "Wandern";
    public static String mountainBiking = "Mountainbiken";
    public static String cycling = "Radfahren";
    public static String skiTouring = "Skitouren";
    public static String nordicWalking = "Nordic Walking";
    public static String horseRiding = "Reiten";
    public static String sledging = "Rodeln";
    public static String snowshoe = "Schneeschuh";
    public static String snowboard = "Snowboard";
    public static String climbing = "Klettern";
    public static String viaFerrata = "Klettersteig";
    public static String running = "Laufen";

    /**
     * Three fitness levels, ordered from most to least athletic.
     */
    public static String veryAthletic = "Sehr Sportlich";
    public static String athletic = "Sportlich";
    public static String unathletic = "Gem\u00fctlich";

    public static String sortByName = "Nach Namen";
    public static String sortByDate = "Nach Datum";

    /**
     * Period labels, with both a singular and a plural form for year.
     */
    public static String yearly = "J\u00e4hrlich";
    public static String monthly = "Monatlich";
    public static String weekly = "W\u00f6chentlich";
    public static String year = "Jahr";
    public static String years = "Jahre";
    public static String month = "Monat";
    public static String week = "Woche";

    public static String whatever = "egal";

    //Difficulty
    public static String easy = "leicht";
    public static String medium = "mittel";
    public static String hard = "schwer";

    //Length
    public static String distance5km = "5 km";
    /**
     * Distance and duration limits are ready-made text, so no number formatting happens here.
     */
    public static String distance20km = "20 km";
    public static String distance50km = "50 km";
    public static String distance100km = "100 km";

    //Time
    public static String upTo1Hour = "bis 1h";
    public static String upTo2Hours = "bis 2h";
    public static String upTo4Hours = "bis 4h";
    public static String moreThan4Hours = "mehr als 4h";

    //Ascending/descending order
    public static String ascending = "Aufsteigend";
    public static String descending = "Absteigend";

    public static String distance = "Entfernung";
    public static String difficulty = "Schwierigkeit";
    public static String altitudeMeters = "H\u00f6henmeter";
    public static String experienceValue = "Erlebniswert";

    //Status, Errors and other messages
    public static String errorOpenFile = "0021 Konnte Datei nicht \u00f6ffnen! \"@\"";
    /**
     * Several error texts in this German table are already in English, so the English table mostly
     * changes only their quoting.
     */
    public static String errorFileNotFound = "0049 File Not found: \"@\"!";
    public static String errorRenameDirectory = "0051 Rename directory \"@\" failed!\nDirectory not found!";
    public static String errorInvalidTrackType = "0085 Track::checkType(@) Invalid Type!";
    public static String errorTrackPointOutOfRange = "0086 getTrackPoint(nr=@) argument out of range, max:  @";
    public static String errorSavePreviewTrack = "0088 Saving a track, which was loaded with preview is not allowed!";
    public static String errorIllegalStartToken = "0089 Illegal token in start section \"@\"";
    public static String errorSectionType = "0090 Track.sectiontype2str(@)";
    public static String errorAutosaveFailed = "0091 Autosave failed!";
    public static String errorTrackPointNull = "0101 TrackPoint - str==null";
    public static String errorTrackPointNoPart = "0102 TrackPoint(\"@\") no part found!";
    public static String errorTrackPointDimensions = "0103 Trackpoint - \"@\" not a vector with 2-4 dimensions!";
    public static String errorInvalidTrackPointBinary = "0126 Ung\u00fcltiger TrackPunkt! (binary)";
    public static String errorInvalidTrackPointString = "0127 Ung\u00fcltiger TrackPunkt! (string)";

    /**
     * Each consumption statistic pairs a label, whose parentheses give the unit or portion, with a
     * hint sentence.
     */
    public static String calories = "Kalorien (kcal)";
    public static String caloriesHint = "Dieser Wert zeigt die (gesch\u00e4tzten) verbrannten Kalorien an.";
    public static String beer = "Bier (0,5l)";
    public static String beerHint = "Dieser Wert zeigt die \"verbrauchten\" Biere an.";
    public static String appleJuice = "Apfelsaft (0,5l)";
    public static String appleJuiceHint = "Dieser Wert zeigt die \"verbrauchten\" Apfels\u00e4fte an.";
    public static String wienerSchnitzel = "Wiener Schnitzel (150g)";
    public static String wienerSchnitzelHint = "Dieser Wert zeigt die \"verbrauchten\" Wiener Schnitzel an.";
    public static String frankfurters = "Frankfurter W\u00fcrstchen (Paar)";
    public static String frankfurtersHint = "Dieser Wert zeigt die \"verbrauchten\" Frankfurter W\u00fcrstchen";

}
