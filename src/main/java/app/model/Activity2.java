/*
 * Fixed set of activity constants, each with an id, label and hint strings, icon file, reference
 * value and intensity. fromId looks them up with a fallback, and caloriesFor scales an elevation
 * by intensity over the reference value.
 */
package app.model;

import app.core.CollectionUtils;

import shared.onyx.langjava.StringTable;

public final class Activity2{

    public static final Activity2 STATISTIC=new Activity2(0, StringTable.calories, StringTable.caloriesHint, "statistic_cal.svg", 1, 1);
    public static final Activity2 HIKING=new Activity2(1, StringTable.beer, StringTable.beerHint, "ape.svg", 180, 10);
    public static final Activity2 RUNNING=new Activity2(2, StringTable.appleJuice, StringTable.appleJuiceHint, "ape.svg", 230, 10);
    public static final Activity2 CYCLING=new Activity2(3, StringTable.wienerSchnitzel, StringTable.wienerSchnitzelHint, "ape.svg", 322, 10);
    public static final Activity2 SKIING=new Activity2(4, StringTable.frankfurters, StringTable.frankfurtersHint, "ape.svg", 270, 10);

    /**
     * The reference value divides the calorie result, so it must be non-zero; every constant uses
     * a positive one.
     */
    private String label;
    private int id;
    private double referenceValue;
    private String title;
    private String iconFile;
    private int intensity;

    private Activity2(int id, String label, String title, String iconFile, double referenceValue, int intensity){
        this.id=id;
        this.label=label;
        this.title=title;
        this.iconFile=iconFile;
        this.referenceValue=referenceValue;
        this.intensity=intensity;
    }

    /**
     * HIKING with elevation 360 gives 10 * 360 / 180 = 20; STATISTIC returns the elevation
     * unchanged since both of its factors are 1.
     */
    public double caloriesFor(double elevation){
        return getIntensity() * elevation/referenceValue;
    }

    /**
     * Unknown ids fall back to STATISTIC, so the result is never null.
     */
    public static Activity2 fromId(int id){
        final Activity2[] all=values();
        for(Activity2 p : all){
            if(p.getId()==id){
                return p;
            }
        }
        return STATISTIC;
    }

    /**
     * A new array on each call, in id order, so changing it leaves the constants alone.
     */
    private static Activity2[] values(){
        return new Activity2[]{
                STATISTIC, HIKING, RUNNING, CYCLING, SKIING,
        };
    }

    public static String[] names(){
        final Activity2[] all=values();
        return CollectionUtils.toStringArray(all);
    }

    public String getTitle(){
        return title;
    }

    public String getIconFile(){
        return iconFile;
    }

    public String getLabel(){
        return label;
    }

    public int getIntensity(){
        return intensity;
    }

    @Override
    public String toString(){
        return label;
    }

    public int getId(){
        return id;
    }


}
