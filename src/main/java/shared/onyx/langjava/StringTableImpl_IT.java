/*
 * Loads the Italian texts into the shared StringTable by assigning its static fields one by one
 * from the constructor. Creating an instance is the whole effect: the object keeps no state of its
 * own, and each assignment overwrites whatever another language table set before, so the table
 * constructed last decides the text seen everywhere. Fields not assigned here keep their earlier
 * values. The Korean table assigns the same fields in the same order.
 */
package shared.onyx.langjava;

/** Strings fuer Italienisch */
public class StringTableImpl_IT
 {
	/**
	 * This must run before any code reads StringTable text that is meant to be Italian. Running it
	 * again just reassigns the same values.
	 */
	public StringTableImpl_IT()
	 {
	    // The two easter-egg texts differ only by the trailing ' 1'. The Korean table marks its
	    // second variant with '(1)' instead.
	    StringTable.easterEgg   = "Super duper!";
	    StringTable.easterEgg2  = "Super duper! 1";	    

	    StringTable.property   = "Proprietà";
	    StringTable.notFound   = "Non trovato";
	    StringTable.notAnInteger = "non è un numero intero";
	    // The hint about a wrong decimal separator is part of the message itself, so it appears
	    // with every not-a-number error.
	    StringTable.notANumber = "non è un numero! (Separatore decimale sbagliato?)";
	    StringTable.detailsHint = "Per i dettagli [Premi]";
	    StringTable.start = "Inizio";
	    StringTable.end = "Fine";
	    StringTable.startTourInfo = "Inizia, Tour Info";
	    StringTable.canceledByUser = "Annullato dall'utente";
	    
	    StringTable.ascending   = "Ascendente";
	    StringTable.descending  = "Discendente";
	    StringTable.sortByName = "Per nome";
	    StringTable.sortByDate = "Per Data";
	    StringTable.yearly = "Annuale";
	    StringTable.monthly = "Al mese";
	    StringTable.weekly = "settimanalmente";
	    
	    StringTable.year = "anno";
	    StringTable.years = "Anni";
	    StringTable.month = "Mese";
	    StringTable.week = "settimana";
	    StringTable.whatever = "non importa";
	    StringTable.easy = "facile";
	    StringTable.medium = "medio";
	    StringTable.hard = "difficile";
	    
	    // The distance choices are plain label text, and the kilometre figure exists here only as
	    // part of each string.
	    StringTable.distance5km = "5 km";
	    StringTable.distance20km = "20 km";
	    StringTable.distance50km = "50 km";
	    StringTable.distance100km = "100 km";
	    
	    // These four labels form consecutive duration bands: up to 1h, up to 2h, up to 4h, then
	    // above 4 hours.
	    StringTable.upTo1Hour= "fino ad 1h";
	    StringTable.upTo2Hours= "fino a 2h";
	    StringTable.upTo4Hours= "fino a 4h";
	    StringTable.moreThan4Hours = "più di 4 ore";
	    
	    StringTable.currentMapPosition = "Posizione attuale mappa";
	    StringTable.currentGpsPosition = "Posizione attuale GPS";
	    
	    StringTable.tourName   = "Nome escursione";
	    StringTable.placeName  = "Nome del luogo";	    
	    StringTable.name      = "Nome";
	    StringTable.distance  = "rimozione";
	    StringTable.difficulty   = "Difficoltà";
	    StringTable.altitudeMeters = "Altitudine";
	    StringTable.experienceValue   = "Valore dell'esperienza";

			// Error messages
	   StringTable.errorOpenFile = "0021 Konnte Datei nicht öffnen! '@'";
	   // Each error text starts with a four-digit code, and that code is the same for the same
	   // field in the Korean table. Each '@' stands where a value belongs, as 'nr=@' and 'max: @'
	   // show, so keep the codes and the number of '@' markers when editing.
	   StringTable.errorFileNotFound = "0049 File Not found: '@'!";
	   // The embedded \n splits this message over two lines.
	   StringTable.errorRenameDirectory = "0051 Rename directory '@' failed!\nDirectory not found!";
	   StringTable.errorInvalidTrackType = "0085 Track::checkType(@) Invalid Type!";
	   // This message carries two '@' markers: the first follows 'nr=' and the second follows
	   // 'max:'.
	   StringTable.errorTrackPointOutOfRange = "0086 getTrackPoint(nr=@) argument out of range, max:  @";
	   StringTable.errorSavePreviewTrack = "0088 Saving a track, which was loaded with preview is not allowed!";
	   StringTable.errorIllegalStartToken = "0089 Illegal token in start section '@'";
	   StringTable.errorSectionType = "0090 Track.sectiontype2str(@)";
	   StringTable.errorAutosaveFailed = "0091 Autosave failed!";
	   StringTable.errorTrackPointNull= "0101 TrackPoint - str==null";
	   StringTable.errorTrackPointNoPart= "0102 TrackPoint('@') no part found!";
	   StringTable.errorTrackPointDimensions = "0103 Trackpoint - '@' not a vector with 2-4 dimensions!";
	   StringTable.errorInvalidTrackPointBinary = "0126 Ungültiger TrackPunkt! (binary)";
       StringTable.errorInvalidTrackPointString = "0127 Ungültiger TrackPunkt! (string)";   
               
       StringTable.waypoint ="Waypoint";
       StringTable.destination ="endpoint";
       StringTable.navigationPoint ="Punto Navigation";
       StringTable.webcam ="Macchina fotografica";
       StringTable.peak ="Top";
       StringTable.hut ="Capanna";
       StringTable.capital ="Capitale";
       // The city and town fields receive identical text, so these two kinds of place carry the
       // same label in Italian.
       StringTable.city ="Città";
       StringTable.town ="Città";
       StringTable.village ="Villaggio";
       StringTable.parkingLot ="Posteggio";
       StringTable.restaurant ="Ristorante";
       StringTable.gasStation ="Distributore di benzina";
       StringTable.fastFood ="Fast Food";
       StringTable.cafe ="Caffetteria";
       StringTable.hospital ="Ospedale";
       StringTable.pub ="Pub";
       StringTable.busStop ="Stazione Degli Autobus";
       StringTable.toilet ="WC";
       StringTable.atm ="ATM";
       StringTable.bar ="Bar";
       StringTable.theater ="Teatro";
       StringTable.cinema ="Cinema";
       StringTable.nightclub ="Locale notturno";
       StringTable.beerGarden ="Beer Garden";
       StringTable.iceCreamParlour ="Ice Cream Parlour";
       StringTable.taxi ="Taxi";
      
       StringTable.allActivities = "Tutte le attività";
       StringTable.hiking = "Escursioni";
       StringTable.mountainBiking = "Mountain bike";
       StringTable.cycling = "Ciclismo";
       StringTable.skiTouring = "Sci alpinismo";
       StringTable.nordicWalking = "Nordic Walking";
       StringTable.horseRiding = "Equitazione";
       StringTable.sledging = "Slittino";
       StringTable.snowshoe = "Racchette da neve";
       StringTable.snowboard = "Snowboard";
       StringTable.climbing = "Arrampicata";
       StringTable.viaFerrata = "Alpinismo";
       StringTable.running = "Corsa";
       
       StringTable.veryAthletic = "Molto sportivo";
       StringTable.athletic = "Sportivo";
       StringTable.unathletic = "Poco sportivo";
       // Each consumption label below is paired with a Hint field that holds its explanatory
       // sentence. The portion size is part of the label text and uses a decimal comma, as in
       // 0,5l.
       StringTable.calories = "Calorie (kcal)";
       StringTable.caloriesHint = "Questo valore indica le calorie bruciate!";
       StringTable.beer = "Birra (0,5l)";
       StringTable.beerHint = "Questo valore indica quante birre sono state consumate!";
       StringTable.appleJuice = "Succo di mela (0,5l)";
       StringTable.appleJuiceHint = "Questo valore indica quanti succhi di mela sono stati consumati!";
       StringTable. wienerSchnitzel = "Bistecca alla milanese (150g)";
       StringTable. wienerSchnitzelHint = "Questo valore indica quante bistecche alla milanese sono state consumate!";
       StringTable. frankfurters = "Salsicce (la coppia)";
       StringTable.frankfurtersHint = "Questo valore indica quante salsicce sono state consumate";

   }
 }
