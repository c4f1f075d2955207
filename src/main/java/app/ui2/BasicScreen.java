/*
 * Graphics subclass that only calls the parent's no-argument constructor.
 */
package app.ui2;

import javax.microedition.lcdui.Graphics;

public class BasicScreen extends Graphics
{		
		public BasicScreen()
		{			
				super();
		}
}
