/*
 * Route preferences as public fields with a shared default. withTerrain returns a changed copy
 * instead of altering the receiver.
 */
package app.model;

public class RouteSettings{

    public static final RouteSettings DEFAULT=new RouteSettings();

    /**
     * Activity is not compared, so settings that differ only in activity are equal. Fields are
     * compared by identity, which holds because each value is a single constant.
     */
    public static boolean equalSettings(RouteSettings o1, RouteSettings o2){
        if(o1.terrain!=o2.terrain){
            return false;
        } else if(o1.gender!=o2.gender){
            return false;
        } else if(o1.difficulty!=o2.difficulty){
            return false;
        } else if(o1.speed!=o2.speed){
            return false;
        } else{
            return true;
        }
    }

    public Activity2 activity=Activity2.STATISTIC;
    public Speed speed;
    public Gender gender;
    public int difficulty;
    public Terrain terrain=Terrain.HIKE;

    private RouteSettings copy(){
        RouteSettings o=new RouteSettings();
        o.terrain=terrain;
        o.gender=gender;
        o.difficulty=difficulty;
        o.speed=speed;
        o.activity=activity;
        return o;
    }

    /**
     * Null or the current terrain returns this same instance; any other terrain gives a copy
     * carrying it.
     */
    public RouteSettings withTerrain(Terrain terrain){
        if(terrain==null || terrain==this.terrain){
            return this;
        } else{
            RouteSettings o=copy();
            o.terrain=terrain;
            return o;
        }
    }

    @Override
    public boolean equals(Object obj){
        if(obj instanceof RouteSettings){
            return equalSettings(this, (RouteSettings)obj);
        } else{
            return false;
        }
    }

    /**
     * Uses only fields that equals also compares, so equal settings hash alike; terrain must be
     * non-null.
     */
    @Override
    public int hashCode(){
        return terrain.getId()^difficulty;
    }
}
