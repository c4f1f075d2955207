/*
 * Expands a text by replacing delimited tokens with values from a Resolver.
 */
package app.tour2;

import app.core.TextUtils2;

import app.tour3.Resolver;

public class Template
{
   private String text;

   public Template(String text)
   {
      this.text = text;
   }

   public String expand(final Resolver resolver)
   {
      TextUtils2 utils = new TextUtils2()
      {

         @Override
         public String resolveToken(String token)
         {
            String result = resolver.resolve(token);
            if(result == null)
            {
               // Unknown tokens expand to nothing rather than leaving the token in place.
               result = "";
            }
            return result;
         }

      };
      String value = utils.expandBetween(text, '@', '@');
      // The '$' pass runs on the output of the '@' pass, so '$' tokens inside resolved '@' values
      // are expanded too.
      value = utils.expandBetween(value, '$', '$');
      return value;
   }

}
