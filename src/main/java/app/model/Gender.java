/*
 * Two fixed gender constants with ids, looked up by id.
 */
package app.model;

import app.core.CollectionUtils;

public final class Gender{

    public static Gender MALE=new Gender(0, "Male");
    public static Gender FEMALE=new Gender(1, "Female");

    /**
     * Linear scan; an unknown id such as 5 returns MALE, never null.
     */
    public static Gender fromId(int id){
        final Gender[] all=values();
        for(Gender p : all){
            if(p.id==id){
                return p;
            }
        }
        return MALE;
    }

    /**
     * A new array on each call, in id order; fromId and names both walk it.
     */
    private static Gender[] values(){
        return new Gender[]{
                MALE, FEMALE,
        };
    }

    public static String[] names(){
        final Gender[] all=values();
        return CollectionUtils.toStringArray(all);
    }

    private String label;
    private int id;

    private Gender(int id, String label){
        this.id=id;
        this.label=label;

    }

    public int getId(){
        return id;
    }

    @Override
    public String toString(){
        return label;
    }


}
