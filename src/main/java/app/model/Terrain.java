/*
 * Fixed terrain kinds with id, label string and icon file. UP, with id -99, is the only one
 * values(false) leaves out; fromId and names include it.
 */
package app.model;

import app.core.CollectionUtils;

import shared.onyx.langjava.StringTable;

public final class Terrain{

    public static Terrain UP=new Terrain(-99, StringTable.allActivities, "up.svg");
    public static Terrain HIKE=new Terrain(0, StringTable.hiking, "wandern.svg");
    public static Terrain SNOW=new Terrain(1, StringTable.running, "sschuh.svg");
    public static Terrain MOUNTAIN_BIKE=new Terrain(2, StringTable.mountainBiking, "mtb.svg");
    public static Terrain ROAD_BIKE=new Terrain(3, StringTable.cycling, "rad.svg");

    private final int id;
    private final String label;
    private final String iconFile;

    private Terrain(int id, String label, String iconFile){
        this.id=id;
        this.label=label;
        this.iconFile=iconFile;
    }

    /**
     * Searches with UP included, so -99 returns UP and any other unknown id returns HIKE.
     */
    public static Terrain fromId(int id){
        final Terrain[] all=values(true);
        for(Terrain p : all){
            if(p.id==id){
                return p;
            }
        }
        return HIKE;
    }

    /**
     * A new array on each call: with withUp it starts with UP, otherwise it holds the four other
     * kinds in id order.
     */
    public static Terrain[] values(boolean withUp){
        if(withUp){
            return new Terrain[]{
                    UP, HIKE, SNOW, MOUNTAIN_BIKE, ROAD_BIKE,};
        } else{
            return new Terrain[]{
                    HIKE, SNOW, MOUNTAIN_BIKE, ROAD_BIKE,};
        }
    }

    public static String[] names(){
        final Terrain[] all=values(true);
        return CollectionUtils.toStringArray(all);
    }

    public String getIconFile(){
        return iconFile;
    }

    public int getId(){
        return id;
    }

    public String getLabel(){
        return label;
    }

    @Override
    public String toString(){
        return label;
    }

}
