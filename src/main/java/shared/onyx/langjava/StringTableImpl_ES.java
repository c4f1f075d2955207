package shared.onyx.langjava;

public class StringTableImpl_ES {

    /**
     * As with the English class, creating an instance only serves to run these assignments; the
     * object itself holds nothing.
     */
    public StringTableImpl_ES() {

        StringTable.easterEgg = "Super Duper!";
        StringTable.easterEgg2 = "Super Duper! 1";
        StringTable.property = "Propiedad";
        StringTable.notFound = "No se ha encontrado";
        // The lower-case start matches the default, so the text reads as the tail of a longer
        // sentence.
        StringTable.notAnInteger = "no es un número entero";
        // Uses the Spanish inverted question mark inside the parentheses.
        StringTable.notANumber = "no es un número. (¿Separador decimal incorrecto?)";

        // The bracketed key hint moves to the front, as in the English table.
        StringTable.detailsHint = "[Pulse] para más detalles";

        StringTable.start = "Inicio";
        StringTable.end = "Final";
        StringTable.startTourInfo = "Inicio, Información del recorrido";
        StringTable.canceledByUser = "Cancelado por el usuario";

        //Orden ascendente/descendente
        StringTable.ascending = "Ascendente";
        StringTable.descending = "Descendente";

        //WP Tipo
        StringTable.waypoint = "Waypoint";
        // waypoint stays "Waypoint", as in the English table.
        StringTable.destination = "punto final";
        StringTable.navigationPoint = "Punto de navegación";
        StringTable.webcam = "Cámara";
        StringTable.peak = "Superior";
        StringTable.hut = "Choza";
        StringTable.capital = "Capital";
        StringTable.city = "Ciudad";
        StringTable.town = "Ciudad";
        StringTable.village = "Pueblo";
        StringTable.parkingLot = "Estacionamiento";
        StringTable.restaurant = "Restaurante";
        StringTable.gasStation = "Gasolinera";
        StringTable.fastFood = "Comida Rápida";
        StringTable.cafe = "Cafetería";
        StringTable.hospital = "Hospital";
        StringTable.pub = "Pub";
        StringTable.busStop = "Estación De Autobuses";
        StringTable.toilet = "WC";
        StringTable.atm = "Cajero automático";
        StringTable.bar = "Bar";
        StringTable.theater = "Teatro";
        StringTable.cinema = "Cine";
        StringTable.nightclub = "Club nocturno";
        // beerGarden and iceCreamParlour keep the English wording.
        StringTable.beerGarden = "Beer Garden";
        StringTable.iceCreamParlour = "Ice Cream Parlour";
        StringTable.taxi = "Taxi";

        // The position and name labels come after the place kinds, in the same grouping as the
        // English table.
        StringTable.currentMapPosition = "Ubicación actual en el mapa";
        StringTable.currentGpsPosition = "Ubicación actual GPS";
        StringTable.tourName = "Nombre del tour";
        StringTable.placeName = "Nombre de la localidad";
        StringTable.name = "Nombre";

        StringTable.allActivities = "Todas las actividades";
        StringTable.hiking = "Senderismo";
        StringTable.mountainBiking = "Ciclismo de montaña";
        StringTable.cycling = "Ciclismo";
        StringTable.skiTouring = "Esquí de fondo";
        StringTable.nordicWalking = "Nordic walking";
        StringTable.horseRiding = "Equitación";
        StringTable.sledging = "Trineo";
        StringTable.snowshoe = "Raquetas de nieve";
        StringTable.snowboard = "Snowboard";
        StringTable.climbing = "Escalada";
        StringTable.viaFerrata = "Montañismo";
        StringTable.running = "Correr";

        StringTable.veryAthletic = "Muy atlético";
        StringTable.athletic = "Atlético";
        StringTable.unathletic = "Poco atlético";

        StringTable.sortByName = "Por nombre";
        StringTable.sortByDate = "Por fecha";

        StringTable.yearly = "Anual";
        StringTable.monthly = "Por mes";
        StringTable.weekly = "Semanal";
        // year and week are lower case while years and month are capitalised, following the
        // English table.
        StringTable.year = "año";
        StringTable.years = "Años";
        StringTable.month = "Mes";
        StringTable.week = "semana";

        StringTable.whatever = "igual";

        //Difficulty
        StringTable.easy = "fácil";
        StringTable.medium = "medio";
        StringTable.hard = "difícil";


        //Longitud
        StringTable.distance5km = "5 km";
        StringTable.distance20km = "20 km";
        StringTable.distance50km = "50 km";
        StringTable.distance100km = "100 km";

        //Tiempo
        StringTable.upTo1Hour = "hasta 1h";
        StringTable.upTo2Hours = "hasta 2h";
        StringTable.upTo4Hours = "hasta 4h";
        StringTable.moreThan4Hours = "más de 4h";

        StringTable.distance = "eliminación";
        StringTable.difficulty = "Dificultad";
        StringTable.altitudeMeters = "Metros de altura";
        StringTable.experienceValue = "Experiencia";

        //Estado , errores y otros mensajes
        StringTable.errorOpenFile = "0021 No se pudo abrir el archivo! '@'";
        StringTable.errorFileNotFound = "0049 Archivo no encontrado: '@'!";
        StringTable.errorRenameDirectory = "Directorio 0051 Cambiar nombre '@' no!\nDirectorio no encontrado!";
        StringTable.errorInvalidTrackType = "0085 Track :: tipo de verificación (@) Tipo no válido!";
        StringTable.errorTrackPointOutOfRange = "0086 getTrackPoint (nr = @) argumento fuera de rango, máx: @";
        StringTable.errorSavePreviewTrack = "0088 Almacenamiento de una pista, lo cual descargó con vista previa no está permitido!";
        StringTable.errorIllegalStartToken = "0089 ficha ilegal en la sección de inicio '@'";
        // errorSectionType and errorTrackPointNull keep the same technical text as in the English
        // table.
        StringTable.errorSectionType = "0090 Track.sectiontype2str (@)";
        StringTable.errorAutosaveFailed = "0091 autoguardado fallado!";
        StringTable.errorTrackPointNull = "0101 TrackPoint - str == null";
        StringTable.errorTrackPointNoPart = "0102 TrackPoint (&quot;@&quot;) ninguna parte encontrado!";
        StringTable.errorTrackPointDimensions = "0103 TrackPoint - '@' no es un vector con dimensiones de 2-4!";
        StringTable.errorInvalidTrackPointBinary = "0126 no es válido punto de track! (Binario)";
        StringTable.errorInvalidTrackPointString = "0127 no es válido punto de track! (String)";

        StringTable.calories = "Calorías (kcal)";
        StringTable.caloriesHint = "Este valor indica las calorías quemadas (estimadas).";
        // Portions use a decimal comma, "0,5 l", as the German defaults do.
        StringTable.beer = "Cerveza (0,5 l)";
        StringTable.beerHint = "Este valor muestra las cervezas 'consumidas'.";
        StringTable.appleJuice = "Zumo de manzana (0,5 l)";
        StringTable.appleJuiceHint = "Este valor indica los zumos de manzana 'consumidos'.";
        // Wiener Schnitzel becomes "Escalope vienés", with the 150g portion kept.
        StringTable.wienerSchnitzel = "Escalope vienés (150g)";
        StringTable.wienerSchnitzelHint = "Este valor indica los escalopes vieneses 'consumidos'.";
        StringTable.frankfurters = "Salchichas (par)";
        // A field added to StringTable needs a line here and in the English table, or it shows
        // German text in both languages.
        StringTable.frankfurtersHint = "Este valor indica las salchichas 'consumidas'";
    }

}
