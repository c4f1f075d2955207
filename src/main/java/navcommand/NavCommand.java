/*
 * Ties a navigation point type to a POI and checks arrival at that POI. The public constructor
 * writes the type's key into the POI's properties, and fromPoi reads that key back to rebuild the
 * command for the same POI. Each arrival check passes the current time, a location and the POI to
 * an ArrivalDetector built with the registry's default distances.
 */
package navcommand;

import app.geo2.Coordinate;
import app.logging2.Log2;
import app.navigation.ArrivalState;
import app.navigation.NavFactory;
import app.navigation.NavPoint;
import app.navigation.NavRegistry;
import app.poi.Poi;

public class NavCommand implements NavFactory
{
    /**
     * Each command has its own detector, whose distance history carries over between checkArrival
     * calls.
     */
    private ArrivalDetector navigator = new ArrivalDetector(NavRegistry.getDefaults().getDistances());
    private Poi poi;

    private NavPoint commandType;

    /** Creates a new NavCommand based on a type */
    public NavCommand(final NavPoint commandType, final Poi poi)
    {
        this(commandType, poi, true);
    }

    /** Creates a new instance, and optionally links the poi to the instance */
    private NavCommand(final NavPoint commandType, final Poi poi, final boolean register)
    {
        this.poi = poi;
        this.commandType = commandType;
        if (register)
        {
            // Any existing key is removed before the new one is put, so the property holds only
            // this type.
            if (poi.getProperties().has("NavCommand.TypeId"))
            {
                this.poi.getProperties().remove("NavCommand.TypeId");
            }
            this.poi.getProperties().putValue("NavCommand.TypeId", commandType.getKey());
        }
    }

    public static NavFactory fromPoi(final Poi poi)
    {
        if (poi.getProperties().has("NavCommand.TypeId"))
        {
            final String navCommandTypeId = poi.getProperties().getString("NavCommand.TypeId");
            // A present but null value, or a key with no matching type, is logged and gives null,
            // the same result as a POI without the property.
            if (navCommandTypeId == null)
            {
                Log2.error("navCommandTypeId ist null? for Poi: " + poi);
                return null;
            }
            final NavPoint navCommandType = NavPoint.findByKey(navCommandTypeId);
            if (navCommandType == null)
            {
                Log2.error("navCommandType \"" + navCommandTypeId + "\" not found! for Poi: " + poi);
                return null;
            }

            // Use the disabled register so we don't change
            // the extras.
            return new NavCommand(navCommandType, poi, false);
        }
        return null;
    }

    @Override
    public ArrivalState checkArrival(final Coordinate location)
    {
        return navigator.check(System.currentTimeMillis(), location, poi);
    }

    @Override
    public NavPoint getRootPoint()
    {
        return commandType;
    }
}
