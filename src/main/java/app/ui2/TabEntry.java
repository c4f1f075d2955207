package app.ui2;

import javax.microedition.lcdui.g0_2;
import javax.microedition.lcdui.Displayable;

/**
 * Holds the title, icon and content of one tab; the icon may be null.
 */
public class TabEntry
{
		public		TabEntry (String title, g0_2 icon, Displayable content)
		{
				this.title = title;
				this.icon = icon;
				this.content = content;
		}
		
		
		
		public		Displayable		getContent ()
		{
				return content;
		}
		
		
		
		public		g0_2			getIcon ()
		{
				return icon;
		}
		
		
		
		public		String				getTitle ()
		{
				return title;
		}
		
		
		
		private		String					title;		
		private		g0_2			icon;
		
		private 	Displayable			content;
}
