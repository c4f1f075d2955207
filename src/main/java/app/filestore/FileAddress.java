/*
 * Turns an int address into a .bin path: bits 26–30 pick a top entry, and bits 21–25, when
 * nonzero, pick a file below it.
 */
package app.filestore;

public 
class FileAddress
{
   public static 
   String toPath(int address)
   {
      int level1 = (address & 0x7c000000) >> 26;
      int level2 = (address & 0x03E00000) >> 21;
      
      // For example, 0x0C400000 gives level1 3 and level2 2, so the path is /3/2.bin.
      if (hasSubDirectory(address))
         return "/"+Integer.toHexString(level1)+"/"+
                    Integer.toHexString(level2)+".bin";
      else
         return "/"+ 
                    Integer.toHexString(address >> 26)+".bin";
   }
   
   public static 
   boolean hasSubDirectory(int address)
   {
      return (address & 0x03E00000) != 0;
   }
   
}
