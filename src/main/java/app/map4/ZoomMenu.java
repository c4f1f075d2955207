/*
 * Builds four menu commands that each call VectorMapScreen.setTravelMode with key 1000 and a level
 * from 0 to 3. Each command records itself in selectedButton when run, so its isEnabled then
 * returns false. getLayers hands the zoom0, zoom1 and zoom2 commands to the menu.
 */
package app.map4;

import app.core.MenuItem2;
import app.core.Plugin;
import app.maps2.LayerProvider;
import ui.menu.AbstractMenuCommand;
import ui.menu.CommandCategory;
import ui.menu.CommandContext;

class ZoomMenu
	implements LayerProvider
{
	private AbstractMenuCommand zoom0Button;
	private AbstractMenuCommand zoom1Button;
	private AbstractMenuCommand zoom2Button;
	private AbstractMenuCommand zoom3Button;

	private VectorMapScreen mapScreen;
	/**
	 * Null until a command runs; while it is null only the zoom0 command is disabled, as if level
	 * 0 were already active.
	 */
	private AbstractMenuCommand selectedButton;

	public ZoomMenu( VectorMapScreen mapScreen )
	{
		this.zoom0Button = new AbstractMenuCommand( MenuItem2.VECTOR_MAP, CommandCategory.NORMAL )
		{
			@Override
			public Object execute( CommandContext ctx, Plugin plugin )
			{
				ZoomMenu.this.setZoom0();
				ZoomMenu.this.selectedButton = this;
				return null;
			}

			@Override
			public boolean isEnabled()
			{
				if( selectedButton == null || selectedButton == this )
					return false;
				else
					return true;
			}
		};

		this.zoom1Button = new AbstractMenuCommand( MenuItem2.VECTOR_2, CommandCategory.NORMAL )
		{
			@Override
			public Object execute( CommandContext ctx, Plugin plugin )
			{
				ZoomMenu.this.setZoom1();
				ZoomMenu.this.selectedButton = this;
				return null;
			}

			@Override
			public boolean isEnabled()
			{
				if( ZoomMenu.this.selectedButton == this )
					return false;
				else
					return true;
			}
		};

		this.zoom2Button = new AbstractMenuCommand( MenuItem2.VECTOR_3, CommandCategory.NORMAL )
		{
			@Override
			public Object execute( CommandContext ctx, Plugin plugin )
			{
				ZoomMenu.this.setZoom2();
				ZoomMenu.this.selectedButton = this;
				return null;
			}

			@Override
			public boolean isEnabled()
			{
				if( ZoomMenu.this.selectedButton == this )
					return false;
				else
					return true;
			}
		};

		this.zoom3Button = new AbstractMenuCommand( MenuItem2.VECTOR_4, CommandCategory.NORMAL )
		{
			@Override
			public Object execute( CommandContext ctx, Plugin plugin )
			{
				ZoomMenu.this.setZoom3();
				ZoomMenu.this.selectedButton = this;
				return null;
			}

			@Override
			public boolean isEnabled()
			{
				if( ZoomMenu.this.selectedButton == this )
					return false;
				else
					return true;
			}
		};

		// The commands read mapScreen only in execute, which cannot run before this assignment
		// because the commands are not yet handed out.
		this.mapScreen = mapScreen;
	}

	@Override
	public Plugin[] getLayers()
	{
		return new Plugin[] {
			zoom0Button, zoom1Button, zoom2Button
		};
	}

	public void setZoom1()
	{
		// Each setter passes the constant key 1000 and its own level; the levels are not checked
		// here.
		this.mapScreen.setTravelMode( 1000, 1 );
	}

	public void setZoom0()
	{
		this.mapScreen.setTravelMode( 1000, 0 );
	}

	public void setZoom3()
	{
		this.mapScreen.setTravelMode( 1000, 3 );
	}

	public void setZoom2()
	{
		this.mapScreen.setTravelMode( 1000, 2 );
	}
}
