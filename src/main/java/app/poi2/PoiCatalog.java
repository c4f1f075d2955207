/*
 * Holds a fixed table of point and activity types, built once by the lazily created singleton.
 * Each PoiType appends itself to the full list and to an optional category list when constructed,
 * and records its position in each. Public fields give direct access to single types. The id
 * lookup map and the searchable id array are derived from the full list on first use and cached.
 * resolveName passes templates to a TextUtils2 whose resolveToken maps the letter o plus an id to
 * that type's name.
 */
package app.poi2;

import app.core.IndexedList;
import app.core.Named;
import app.core.ObjectList;
import app.core.TextUtils2;

import java.util.HashMap;

import shared.onyx.langjava.StringTable;

public class PoiCatalog
{
    /**
     * Holds a type's id, display name, icon file and display hints. Every constructor is private,
     * so instances are created only within PoiCatalog.
     */
    public static class PoiType implements Named
    {
        /**
         * Position in the full list, or -1 when no list was passed; it is set only by the
         * constructor.
         */
        private int indexInCatalog = -1;
        /**
         * Position in the category list, or -1 without one; for example, landmark is given no
         * category and keeps -1.
         */
        private int indexInCategory = -1;

        private int typeId;
        private String name;
        private String iconFile;
        private boolean searchable;
        private int priority;
        private boolean labelVisible;
        private int zoomLevel;

        /**
         * Shortest form: the type is not searchable, has priority 1, shows its label and uses zoom
         * level 0.
         */
        private PoiType(
            ObjectList<PoiType> catalog,
            ObjectList<PoiType> category,
            int typeId,
            String name,
            String iconFile)
        {
            this(catalog, category, typeId, name, iconFile, false, 1, true, 0);
        }

        /**
         * Takes the searchable flag; priority 1, a visible label and zoom level 0 are filled in.
         */
        private PoiType(
            ObjectList<PoiType> catalog,
            ObjectList<PoiType> category,
            int typeId,
            String name,
            String iconFile,
            boolean searchable)
        {
            this(catalog, category, typeId, name, iconFile, searchable, 1, true, 0);
        }
        /**
         * Takes a priority; the label stays visible and the zoom level stays 0.
         */
        private PoiType(
            ObjectList<PoiType> catalog,
            ObjectList<PoiType> category,
            int typeId,
            String name,
            String iconFile,
            boolean searchable,
            int priority)
        {
            this(catalog, category, typeId, name, iconFile, searchable, priority, true, 0);
        }
        /**
         * Takes label visibility; the zoom level defaults to 0.
         */
        private PoiType(
            ObjectList<PoiType> catalog,
            ObjectList<PoiType> category,
            int typeId,
            String name,
            String iconFile,
            boolean searchable,
            int priority,
            boolean labelVisible)
        {
            this(catalog, category, typeId, name, iconFile, searchable, priority, labelVisible, 0);
        }
        /**
         * Full form; each shorter constructor passes its defaults to this one.
         */
        private PoiType(
            ObjectList<PoiType> catalog,
            ObjectList<PoiType> category,
            int typeId,
            String name,
            String iconFile,
            boolean searchable,
            int priority,
            boolean labelVisible,
            int zoomLevel)
        {
            this.typeId = typeId;
            this.name = name;
            this.iconFile = iconFile;
            this.searchable = searchable;
            this.priority = priority;
            this.labelVisible = labelVisible;
            this.zoomLevel = zoomLevel;
            if (catalog != null)
            {
                // The index is read right after appending, so it is the new last position; for
                // example, the fifth type added to allTypes gets indexInCatalog 4.
                catalog.append(this);
                indexInCatalog = catalog.size() - 1;
            }
            if (category != null)
            {
                category.append(this);
                indexInCategory = category.size() - 1;
            }
        }

        public int getId()
        {
            return typeId;
        }

        public String getIconFile()
        {
            return iconFile;
        }

        public int getZoomLevel()
        {
            return zoomLevel;
        }

        public int getPriority()
        {
            return priority;
        }

        @Override
        public String getName()
        {
            return name;
        }

        @Override
        public String toString()
        {
            // For example, the peak type prints as its localized name followed by (10001).
            return name + "(" + typeId + ")";
        }
    }

    /**
     * Set by getInstance on its first call and returned by every later call.
     */
    public static PoiCatalog instance;

    public PoiType waypoint;
    public PoiType waypointNamed;
    public PoiType camera;
    public PoiType landmark;

    public PoiType peak;
    public PoiType hut;
    public PoiType city;
    public PoiType town;
    public PoiType village;
    public PoiType hamlet;
    public PoiType restaurant;
    public PoiType fuelStation;
    public PoiType fastFood;
    public PoiType cafe;
    public PoiType hospital;
    public PoiType pub;
    public PoiType toilet;
    public PoiType atm;
    public PoiType bar;
    public PoiType busStop;
    public PoiType theater;
    public PoiType cinema;
    public PoiType nightclub;
    public PoiType beerGarden;
    public PoiType iceCream;
    public PoiType taxiStand;

    /**
     * Every type in creation order; it is the source for both the id map and the searchable ids.
     */
    private ObjectList<PoiType> allTypes;
    /**
     * Point types returned by getPoiTypes; only landmark and the activity types are left out.
     */
    private ObjectList<PoiType> poiTypes;
    /**
     * The eleven activity types, in the order that getTypeAt indexes.
     */
    private ObjectList<PoiType> activityTypes;
    public PoiType hiking;
    public PoiType mountainBiking;
    public PoiType cycling;
    public PoiType skiing;
    public PoiType walkingTrail;
    public PoiType riding;
    public PoiType sledding;
    public PoiType snowshoeing;
    public PoiType boardSport;
    public PoiType climbing;
    public PoiType viaFerrata;

    /**
     * Built by findById on its first lookup and null until then.
     */
    private HashMap<Integer, PoiType> typesById;
    /**
     * Built by getSearchableIds on its first call; the same array is returned every time after
     * that.
     */
    private int[] cachedSearchableIds;
    private TextUtils2 resolver;

    /**
     * The types are built before the resolver, and resolveToken reads them through findById only
     * when a template is expanded.
     */
    private PoiCatalog()
    {
        initTypes();
        resolver = new TextUtils2() {
            // Tokens of the form "o<typeId>" resolve to the name of that type
            @Override
            public String resolveToken(String name)
            {
                if (name.startsWith("o"))
                {
                    // Integer.valueOf throws NumberFormatException when the text after o is not a
                    // decimal number, for example for the token other; nothing here catches it.
                    int id = Integer.valueOf(name.substring(1));
                    PoiType poiType = findById(id);
                    if (poiType != null)
                    {
                        return poiType.getName();
                    }
                }
                // Unknown tokens come back marked: o99 becomes ?o99? because no type has id 99,
                // and a token without a leading o is marked the same way.
                return "?" + name + "?";
            }
        };
    }

    /**
     * The first call builds every type; later calls return the same catalog.
     */
    public static PoiCatalog getInstance()
    {
        if (instance == null)
        {
            instance = new PoiCatalog();
        }
        return instance;
    }

    private void initTypes()
    {
        allTypes = new ObjectList<PoiType>();
        poiTypes = new ObjectList<PoiType>();
        activityTypes = new ObjectList<PoiType>();

        // Ids are not in creation order and fall into separate ranges: 3 to 6 for basic points,
        // 10001 and up for map points, and 1301 to 1311 for activities.
        waypoint = new PoiType(allTypes, poiTypes, 4, StringTable.waypoint, "poi_wp.svg");
        waypointNamed = new PoiType(allTypes, poiTypes, 5, StringTable.navigationPoint, "poi_wp.svg");
        camera = new PoiType(allTypes, poiTypes, 3, StringTable.webcam, "poi_cam.svg");
        landmark = new PoiType(allTypes, null, 6, StringTable.destination, "poi_wp.svg");
        // Peak is searchable, with priority 1, no visible label and zoom level 2.
        peak = new PoiType(allTypes, poiTypes, 10001, StringTable.peak, "poi_peak.svg", true, 1, false, 2);
        hut = new PoiType(allTypes, poiTypes, 10002, StringTable.hut, "poi_hut.svg", true);
        // The capital gets the highest possible priority, town gets 5, and every other type keeps
        // 1.
        city = new PoiType(allTypes, poiTypes, 10100, StringTable.capital, "poi_city.svg", true, Integer.MAX_VALUE);
        town = new PoiType(allTypes, poiTypes, 10101, StringTable.city, "poi_city.svg", true, 5);
        village = new PoiType(allTypes, poiTypes, 10102, StringTable.town, "poi_village.svg", true);
        hamlet = new PoiType(allTypes, poiTypes, 10103, StringTable.village, "poi_village.svg", true);
        restaurant = new PoiType(allTypes, poiTypes, 10202, StringTable.restaurant, "poi_restaurant.svg");
        fuelStation = new PoiType(allTypes, poiTypes, 10203, StringTable.gasStation, "poi_fuel.svg");
        fastFood = new PoiType(allTypes, poiTypes, 10204, StringTable.fastFood, "poi_fastfood.svg");
        cafe = new PoiType(allTypes, poiTypes, 10205, StringTable.cafe, "poi_cafe.svg");
        hospital = new PoiType(allTypes, poiTypes, 10206, StringTable.hospital, "poi_hospital.svg", true);
        pub = new PoiType(allTypes, poiTypes, 10207, StringTable.pub, "poi_pub.svg");
        toilet = new PoiType(allTypes, poiTypes, 10208, StringTable.toilet, "poi_toilet.svg");
        atm = new PoiType(allTypes, poiTypes, 10209, StringTable.atm, "poi_atm.svg");
        bar = new PoiType(allTypes, poiTypes, 10210, StringTable.bar, "poi_pub.svg");
        busStop = new PoiType(allTypes, poiTypes, 10211, StringTable.busStop, "poi_bus.svg");
        theater = new PoiType(allTypes, poiTypes, 10212, StringTable.theater, "poi_theater.svg");
        cinema = new PoiType(allTypes, poiTypes, 10213, StringTable.cinema, "poi_cinema.svg");
        nightclub = new PoiType(allTypes, poiTypes, 10214, StringTable.nightclub, "poi_nightclub.svg");
        beerGarden = new PoiType(allTypes, poiTypes, 10215, StringTable.beerGarden, "poi_beergarden.svg");
        iceCream = new PoiType(allTypes, poiTypes, 10216, StringTable.iceCreamParlour, "poi_icecream.svg");
        taxiStand = new PoiType(allTypes, poiTypes, 10217, StringTable.taxi, "poi_taxi.svg");

        // activities
        hiking = new PoiType(allTypes, activityTypes, 1301, StringTable.hiking, "wandern.svg");
        mountainBiking = new PoiType(allTypes, activityTypes, 1302, StringTable.mountainBiking, "mtb.svg");
        cycling = new PoiType(allTypes, activityTypes, 1303, StringTable.cycling, "rad.svg");
        skiing = new PoiType(allTypes, activityTypes, 1304, StringTable.skiTouring, "ski.svg");
        walkingTrail = new PoiType(allTypes, activityTypes, 1305, StringTable.nordicWalking, "walking.svg");
        riding = new PoiType(allTypes, activityTypes, 1306, StringTable.horseRiding, "reiten.svg");
        sledding = new PoiType(allTypes, activityTypes, 1307, StringTable.sledging, "rodeln.svg");
        snowshoeing = new PoiType(allTypes, activityTypes, 1308, StringTable.snowshoe, "sschuh.svg");
        boardSport = new PoiType(allTypes, activityTypes, 1309, StringTable.snowboard, "board.svg");
        climbing = new PoiType(allTypes, activityTypes, 1310, StringTable.climbing, "klettern.svg");
        viaFerrata = new PoiType(allTypes, activityTypes, 1311, StringTable.viaFerrata, "klettersteig.svg");
    }

    /**
     * Walks allTypes in creation order and collects the ids of searchable types, then copies them
     * into an int array. With this table the result is 7 ids: peak, hut, the four settlement types
     * and hospital, in that order.
     */
    public int[] getSearchableIds()
    {
        if (cachedSearchableIds == null)
        {
            ObjectList<Integer> typeIds = new ObjectList<Integer>();
            for (PoiType type : allTypes)
            {
                if (type.searchable)
                {
                    typeIds.add(type.getId());
                }
            }
            int[] result = new int[typeIds.size()];
            for (int i = 0; i < result.length; i++)
            {
                result[i] = typeIds.elementAt(i);
            }
            cachedSearchableIds = result;
        }
        return cachedSearchableIds;
    }

    /**
     * The map is built once from allTypes. A repeated id would replace the earlier entry, and an
     * id not in the table, such as 7, returns null.
     */
    public PoiType findById(int id)
    {
        if (typesById == null)
        {
            HashMap<Integer, PoiType> toIdMap = new HashMap<Integer, PoiType>();
            for (PoiType type : allTypes)
            {
                toIdMap.put(type.typeId, type);
            }
            typesById = toIdMap;
        }
        return typesById.get(id);
    }

    /**
     * The index covers activity types only, so 0 gives hiking and 10 gives viaFerrata. Any index
     * outside 0 to 10, including a negative one, falls back to the waypoint type instead of
     * failing.
     */
    public PoiType getTypeAt(int i)
    {
        PoiType result = waypoint;
        if (i >= 0 && i < activityTypes.size())
        {
            result = activityTypes.elementAt(i);
        }
        return result;
    }

    public int getCameraId()
    {
        return camera.getId();
    }

    /**
     * Returns the catalog's own poiTypes list, typed as IndexedList.
     */
    public IndexedList<PoiType> getPoiTypes()
    {
        return poiTypes;
    }

    /**
     * Delegates to the resolver built in the constructor, whose resolveToken maps o tokens to type
     * names.
     */
    public String resolveName(String name)
    {
        return resolver.expandTemplate(name);
    }
}
