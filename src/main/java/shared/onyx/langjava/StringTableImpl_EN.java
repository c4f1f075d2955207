/*
 * Switches the shared string table to English: constructing this class assigns English text to
 * StringTable's static fields, overwriting the German defaults. StringTableManager finds it by
 * appending Impl_EN to the table's class name, and it also loads it as the fallback when another
 * language class cannot be found. The assignments are independent of each other, so their order
 * does not matter, but any field left out here keeps its German text.
 */
package shared.onyx.langjava;

public class StringTableImpl_EN {
    /**
     * Construction has no other effect, so creating a second object simply writes the same values
     * again.
     */
    public StringTableImpl_EN() {

        StringTable.easterEgg = "Super duper!";
        // Adds a space before the 1, which the German default lacks.
        StringTable.easterEgg2 = "Super duper! 1";
        StringTable.property = "Property";
        StringTable.notFound = "Not found";
        StringTable.notAnInteger = "is not an integer";
        StringTable.notANumber = "is not a number! (Wrong decimal separator?)";

        // The bracketed key hint moves to the front to suit English word order.
        StringTable.detailsHint = "[Press key] for details";

        StringTable.start = "Start";
        StringTable.end = "End";
        StringTable.startTourInfo = "Start, Tour Info";
        StringTable.canceledByUser = "Canceled by the user";

        //Ascending/descending order
        StringTable.ascending = "Ascending";
        // The order here differs from the field order in StringTable, and only the field names tie
        // the two together, so a renamed field must be renamed here too or this class will not
        // compile.
        StringTable.descending = "Descending";

        //WP Type
        StringTable.waypoint = "Waypoint";
        // The waypoint and place labels run through taxi; currentMapPosition through name are set
        // further down instead.
        StringTable.destination = "Endpoint";
        StringTable.navigationPoint = "Navigation point";
        StringTable.webcam = "Webcam";
        StringTable.peak = "Peak";
        StringTable.hut = "Hut";
        StringTable.capital = "Capital";
        StringTable.city = "City";
        StringTable.town = "Town";
        StringTable.village = "Village";
        StringTable.parkingLot = "Parking lot";
        StringTable.restaurant = "Restaurant";
        StringTable.gasStation = "Gas station";
        StringTable.fastFood = "Fast Food";
        StringTable.cafe = "Coffee Shop";
        StringTable.hospital = "Hospital";
        StringTable.pub = "Pub";
        StringTable.busStop = "Bus Station";
        StringTable.toilet = "WC";
        StringTable.atm = "ATM";
        StringTable.bar = "Bar";
        StringTable.theater = "Theater";
        StringTable.cinema = "Cinema";
        StringTable.nightclub = "Nightclub";
        StringTable.beerGarden = "Beer Garden";
        StringTable.iceCreamParlour = "Ice Cream Parlour";
        StringTable.taxi = "Cab";

        StringTable.currentMapPosition = "Current map position";
        StringTable.currentGpsPosition = "Current GPS position";
        StringTable.tourName = "Tour Name";
        StringTable.placeName = "Place name";
        StringTable.name = "Name";

        StringTable.allActivities = "All activities";
        StringTable.hiking = "Hiking";
        StringTable.mountainBiking = "Mountain Biking";
        StringTable.cycling = "Cycling";
        StringTable.skiTouring = "Ski touring";
        StringTable.nordicWalking = "Nordic Walking";
        StringTable.horseRiding = "Horse riding";
        StringTable.sledging = "Sledging";
        StringTable.snowshoe = "Snowshoe";
        StringTable.snowboard = "Snowboard";
        StringTable.climbing = "Climbing";
        StringTable.viaFerrata = "Via ferrata";
        StringTable.running = "Running";

        // These three fitness labels are lower case, unlike most others in this table.
        StringTable.veryAthletic = "very athletic";
        StringTable.athletic = "athletic";
        StringTable.unathletic = "unathletic";

        StringTable.sortByName = "By name";
        StringTable.sortByDate = "By Date";

        StringTable.yearly = "Yearly";
        StringTable.monthly = "Per month";
        StringTable.weekly = "Weekly";
        StringTable.year = "year";
        StringTable.years = "Years";
        StringTable.month = "Month";
        StringTable.week = "week";

        StringTable.whatever = "whatever";

        //Difficulty
        StringTable.easy = "easy";
        StringTable.medium = "medium";
        StringTable.hard = "hard";


        //Length
        StringTable.distance5km = "5 km";
        // The distance labels are identical to the German ones but are still assigned.
        StringTable.distance20km = "20 km";
        StringTable.distance50km = "50 km";
        StringTable.distance100km = "100 km";

        //Time
        StringTable.upTo1Hour = "up to 1h";
        StringTable.upTo2Hours = "up to 2h";
        StringTable.upTo4Hours = "up to 4h";
        // Only moreThan4Hours spells out "hours"; the other options keep the short h.
        StringTable.moreThan4Hours = "more than 4 hours";

        StringTable.distance = "distance";
        StringTable.difficulty = "Difficulty";
        // altitudeMeters drops the meters of the German default and shows only "Altitude".
        StringTable.altitudeMeters = "Altitude";
        StringTable.experienceValue = "Recreational value";

        //Status, Errors and other messages
        StringTable.errorOpenFile = "0021 Could not open file! '@'";
        StringTable.errorFileNotFound = "0049 File Not found: '@'!";
        StringTable.errorRenameDirectory = "0051 Rename directory '@' failed!\nDirectory not found!";
        StringTable.errorInvalidTrackType = "0085 Track :: checktype (@) Invalid type!";
        StringTable.errorTrackPointOutOfRange = "0086 getTrackPoint (nr = @) argument out of range, max: @";
        StringTable.errorSavePreviewTrack = "0088 Saving a track, Which was downloaded with preview is not allowed!";
        StringTable.errorIllegalStartToken = "0089 Illegal token in startsection '@'";
        StringTable.errorSectionType = "0090 Track.sectiontype2str (@)";
        StringTable.errorAutosaveFailed = "0091 Autosave failed!";
        StringTable.errorTrackPointNull = "0101 TrackPoint - str == null";
        StringTable.errorTrackPointNoPart = "0102 TrackPoint ('@') no part found!";
        StringTable.errorTrackPointDimensions = "0103 TrackPoint - '@' not a vector with dimensions 2-4!";
        StringTable.errorInvalidTrackPointBinary = "0126 Invalid track point! (Binary)";
        StringTable.errorInvalidTrackPointString = "0127 Invalid track point! (String)";

        StringTable.calories = "Calories (kcal)";
        StringTable.caloriesHint = "This value indicates the (estimated) calories burned.";
        // Portions use a decimal point, "0.5 l", where the German defaults use a comma.
        StringTable.beer = "Beer (0.5 l)";
        StringTable.beerHint = "This value indicates the 'consumed' beers.";
        StringTable.appleJuice = "Apple juice (0.5 l)";
        StringTable.appleJuiceHint = "This value indicates the 'consumed' apple juice.";
        // Wiener Schnitzel keeps its German name and its 150g portion.
        StringTable.wienerSchnitzel = "Wiener Schnitzel (150g)";
        StringTable.wienerSchnitzelHint = "This value indicates the 'consumed' Wiener Schnitzel.";
        StringTable.frankfurters = "Frankfurters (pair)";
        StringTable.frankfurtersHint = "This value indicates the 'consumed' frankfurters";
    }
}
