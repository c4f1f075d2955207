package app.ui2;

import javax.microedition.lcdui.g0_2;
import javax.microedition.lcdui.u_2;

/**
 * Holds the title, icon and content of one tab; the icon may be null.
 */
public class TabEntry
{
		public		TabEntry (String title, g0_2 icon, u_2 content)
		{
				this.title = title;
				this.icon = icon;
				this.content = content;
		}
		
		
		
		public		u_2		getContent ()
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
		
		private 	u_2			content;
}
