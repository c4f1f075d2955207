/*
 * Holder for one tab's title, icon and content Displayable, which TabPanel reads when it builds
 * tab indicators and tab content views.
 */
package app.ui2;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Displayable;

public class TabEntry
{
		public		TabEntry (String title, Image icon, Displayable content)
		{
				this.title = title;
				this.icon = icon;
				this.content = content;
		}
		
		
		
		public		Displayable		getContent ()
		{
				return content;
		}
		
		
		
		public		Image			getIcon ()
		{
				return icon;
		}
		
		
		
		public		String				getTitle ()
		{
				return title;
		}
		
		
		
		private		String					title;		
		private		Image			icon;
		
		private 	Displayable			content;
}
