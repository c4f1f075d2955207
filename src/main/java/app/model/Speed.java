/*
 * Three fixed speed levels, each with an id, label string and factor, looked up by id.
 */
package app.model;

import app.core.CollectionUtils;

import shared.onyx.langjava.StringTable;

public final class Speed{

    public static Speed SLOW=new Speed(0, StringTable.veryAthletic, 1.00f);
    /**
     * Factors rise by 0.04 per level: 1.00, 1.04, 1.08.
     */
    public static Speed NORMAL=new Speed(1, StringTable.athletic, 1.04f);
    public static Speed FAST=new Speed(2, StringTable.unathletic, 1.08f);

    /**
     * Unknown ids fall back to FAST, the largest factor, not to the first value.
     */
    public static Speed fromId(int id){
        final Speed[] all=values();
        for(Speed p : all){
            if(p.id==id){
                return p;
            }
        }
        return FAST;
    }

    /**
     * A new array on each call, in id order.
     */
    private static Speed[] values(){
        return new Speed[]{
                SLOW, NORMAL, FAST,
        };
    }

    public static String[] names(){
        final Speed[] all=values();
        return CollectionUtils.toStringArray(all);
    }

    private int id;
    private float factor;
    private String label;

    private Speed(int id, String label, float factor){
        this.id=id;
        this.label=label;
        this.factor=factor;
    }

    public float getFactor(){
        return factor;
    }

    @Override
    public String toString(){
        return label;
    }


}
