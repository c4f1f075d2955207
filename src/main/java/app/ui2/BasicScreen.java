package app.ui2;

import javax.microedition.lcdui.c0_2;

/**
 * Plain screen adding nothing to its base class.
 */
public class BasicScreen extends c0_2
{		
		public BasicScreen()
		{			
				super();
		}
}
