/*
 * Converts enum constants to and from their toString text and their position in the class's enum
 * constants.
 */
package app.util;

public class EnumUtils {

    public static String toName(Class c, Object o){
        return o.toString();
    }

    /**
     * Linear search by toString; a name that matches none, such as a misspelling, throws.
     */
    public static Object fromName(Class c, String name) throws Exception{
        Object[] values=c.getEnumConstants();
        final int n=values.length;
        for(int i=0; i<n; i++){
            if(values[i].toString().equals(name)){
                return values[i];
            }
        }
        throw new Exception("Unknown enum value \""+name+"\" in enum \""+c.getName());
    }

    /**
     * Compares by identity and returns the position in getEnumConstants order, which is the
     * constant's ordinal.
     */
    public static int ordinalOf(Class c, Object value) throws Exception{
        Object[] values=c.getEnumConstants();
        for(int i=0; i<values.length; i++){
            if(values[i]==value){
                return i;
            }
        }
        throw new Exception("toInt(\""+c.getName()+"\", \""+value+"\") - Uknown value!");
    }



}
