/*
 * Builds the fixed set of turn instructions used for navigation as shared static NavPoint objects.
 * Each one pairs an id, display strings from StringTable, an SVG icon and a sound from
 * SoundManager. All fields stay null until init runs. Because init reads SoundManager.instance,
 * that instance must exist before the call. Each right-hand point takes an already built left-hand
 * point as its final argument, which fixes the creation order.
 */
package app.directions;

import app.navigation.NavPoint;

import app.sound.SoundManager;

import shared.onyx.lang.StringTable;

public class Directions 
{
   
   public Directions()
   {
      
   }

   /**
    * Null until init runs; init also uses it as its already-initialised marker.
    */
   public static NavPoint none;
   public static NavPoint left;
   public static NavPoint right;
   public static NavPoint left1;
   public static NavPoint left2;
   public static NavPoint right1;
   public static NavPoint right2;
   public static NavPoint slightLeft;
   public static NavPoint slightRight;
   public static NavPoint sharpLeft;
   public static NavPoint sharpRight;

   /**
    * Repeated calls return at once, so the points are created only once and references handed out
    * earlier stay valid.
    */
   public static void init()
   {
      if(none != null)
      {
         return;
      }
      none = new NavPoint("#none",StringTable.none, StringTable.noneAlt,
         "info_black.svg", null, null);
      
      left = new NavPoint("#left", 
         StringTable.turnLeft, StringTable.turnLeftHint, 
         "arrow_ll_g.svg", SoundManager.instance.turnLeftSound, null);

      right = new NavPoint("#right", 
         StringTable.turnRight, StringTable.turnRightHint,
         "arrow_g_rr.svg", SoundManager.instance.turnRightSound, left);

      left1 = new NavPoint("#left1", 
         StringTable.turnLeft1, StringTable.turnLeft1Desc,
         "arrow_ll_l_g.svg", SoundManager.instance.turnLeft1Sound, null);

      left2 = new NavPoint("#left2", 
         StringTable.turnLeft2, StringTable.turnLeft2Desc,
         "arrow_l_ll_g.svg", SoundManager.instance.turnLeft2Sound, null);

      // Paired crosswise: right1 gets left2, and right2 below gets left1.
      right1 = new NavPoint("#right1", 
         StringTable.turnRight1, StringTable.turnRight1Desc,
         "arrow_g_r_rr.svg", SoundManager.instance.turnRight1Sound, left2);

      right2 = new NavPoint("#right2", 
         StringTable.turnRight2, StringTable.turnRight2Desc,
         "arrow_g_rr_r.svg", SoundManager.instance.turnRight2Sound, left1);
      
      // The slight and sharp variants reuse the plain left and right turn sounds and differ only
      // in text, hint and icon.
      slightLeft = new NavPoint("#slightleft", StringTable.slightLeft, StringTable.slightLeftHint,
         "arrow_slight_left.svg", SoundManager.instance.turnLeftSound, null);
      
      slightRight = new NavPoint("#slightright", StringTable.slightRight, StringTable.slightRightHint,
         "arrow_slight_right.svg", SoundManager.instance.turnRightSound, slightLeft);
      
      sharpLeft = new NavPoint("#sharpleft", StringTable.sharpLeft, StringTable.sharpLeftHint,
         "arrow_sharp_left.svg", SoundManager.instance.turnLeftSound, null);
      
      sharpRight = new NavPoint("#sharpright", StringTable.sharpRight, StringTable.sharpRightHint,
         "arrow_sharp_right.svg", SoundManager.instance.turnRightSound, sharpLeft);
      
   }

}
