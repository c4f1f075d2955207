/*
 * Abstract Resolver base that also maps a difficulty level to a fixed English word.
 */
package app.tour2;

import app.tour3.Resolver;

public abstract class Difficulty implements Resolver
{

   public Difficulty()
   {

   }

   public static String difficultyName(int difficulty)
   {
      String text;
      switch (difficulty)
      {
         case 2:
            text = "middle";
            break;
         case 3:
            text = "hard";
            break;
         // Any value other than 2 or 3, including 0, 1 and negatives, yields "easy".
         default:
            text = "easy";
            break;
      }
      return text;
   }
}
