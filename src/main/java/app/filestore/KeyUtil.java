/*
 * Case-insensitive key ordering for store searches: a key that starts with the prefix compares as
 * 0, and otherwise uppercase lexicographic order decides.
 */
package app.filestore;

public class KeyUtil
{
   public static
   int compareKeys(String key, String key2)
   {
      key = toUpperCaseKey(key);
      key2 = toUpperCaseKey(key2);
      
      return key.compareTo(key2);
   }
   
   /**
    * For example, ("Bern", "BE") gives 0 and ("Alpha", "BE") is negative.
    */
   public static int compareKeyPrefix(String key, String prefix)
   {
      prefix = toUpperCaseKey(prefix);
      key = toUpperCaseKey(key);
      
      if (key.regionMatches(true/*ignoreCase*/, 0/*toffset*/, prefix/*other*/, 0/*ooffset*/, prefix.length()/*len*/))
         return 0;
         
      return compareKeys(key, prefix);
   }
   
   public static
   String toUpperCaseKey(String key)
   {
      return key.toUpperCase();
   }

}
