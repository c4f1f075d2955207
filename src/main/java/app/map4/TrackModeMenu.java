/*
 * Builds six menu commands that switch a Map3DView between off, follow, heading and compass modes
 * and between two values of its zoom mode. Each command runs its mode method and then records
 * itself in selectedButton, which isEnabled reads to disable the command last run. The mode
 * methods write map mode pairs to the controller. Heading mode also opens a modal date-time picker
 * whose changes go to setDateTimeUtc, while off, follow and compass remove it. getLayers hands all
 * six commands to the menu.
 */
package app.map4;

import app.core.AppLog;
import app.core.MenuItem2;
import app.core.Plugin;
import app.maps2.LayerProvider;
import ui.menu.AbstractMenuCommand;
import ui.menu.CommandCategory;
import ui.menu.CommandContext;
import app.ui2.ContentPanel;
import app.widget.DateTimePicker;

class TrackModeMenu
	implements LayerProvider
{
	private AbstractMenuCommand offButton;
	private AbstractMenuCommand followButton;
	private AbstractMenuCommand headingButton;
	private AbstractMenuCommand compassButton;
	private AbstractMenuCommand dayModeButton;
	private AbstractMenuCommand nightModeButton;

	/**
	 * One field shared by all six commands, so picking day or night re-enables the previously
	 * selected mode command, and the other way round.
	 */
	private AbstractMenuCommand selectedButton;
	private Map3DView controller;
	private DateTimePicker listener = null;

	public TrackModeMenu( Map3DView controller )
	{
		this.offButton = new AbstractMenuCommand( MenuItem2.BERG_3D, CommandCategory.NORMAL )
		{
			@Override
			public Object execute( CommandContext ctx, Plugin plugin )
			{
				setOffMode();
				selectedButton = this;
				return null;
			}

			@Override
			public boolean isEnabled()
			{
				// Unlike the others, off is also disabled while nothing is selected, that is,
				// before any command runs or after reset.
				if( selectedButton == null || selectedButton == this )
					return false;
				else
					return true;
			}
		};

		this.followButton = new AbstractMenuCommand( MenuItem2.ANGLE_3D, CommandCategory.NORMAL )
		{
			@Override
			public Object execute( CommandContext ctx, Plugin plugin )
			{
				setFollowMode();
				selectedButton = this;
				return null;
			}

			@Override
			public boolean isEnabled()
			{
				if( selectedButton == this )
					return false;
				else
					return true;
			}
		};

		this.headingButton = new AbstractMenuCommand( MenuItem2.SUN_3D, CommandCategory.NORMAL )
		{
			@Override
			public Object execute( CommandContext ctx, Plugin plugin )
			{
				setHeadingMode();
				selectedButton = this;
				return null;
			}

			@Override
			public boolean isEnabled()
			{
				if( selectedButton == this )
					return false;
				else
					return true;
			}
		};

		this.compassButton = new AbstractMenuCommand( MenuItem2.BINOCULARS_3D, CommandCategory.NORMAL )
		{
			@Override
			public Object execute( CommandContext ctx, Plugin plugin )
			{
				setCompassMode();
				selectedButton = this;
				return null;
			}

			@Override
			public boolean isEnabled()
			{
				if( selectedButton == this )
					return false;
				else
					return true;
			}
		};

		this.dayModeButton = new AbstractMenuCommand( MenuItem2.ZOOM_NORMAL, CommandCategory.NORMAL )
		{

			@Override
			public Object execute( CommandContext ctx, Plugin plugin )
			{
				setDayNight( 0 );
				selectedButton = this;
				return null;
			}

			@Override
			public boolean isEnabled()
			{
				if( selectedButton == this )
					return false;
				else
					return true;
			}
		};

		this.nightModeButton = new AbstractMenuCommand( MenuItem2.ZOOM_DETAIL, CommandCategory.NORMAL )
		{

			@Override
			public Object execute( CommandContext ctx, Plugin plugin )
			{
				setDayNight( 1 );
				selectedButton = this;
				return null;
			}

			@Override
			public boolean isEnabled()
			{
				if( selectedButton == this )
					return false;
				else
					return true;
			}
		};

		this.controller = controller;
	}

	private DateTimePicker getListener()
	{
		// Creates the picker on first use and returns the same instance afterwards.
		if( this.listener == null )
		{
			this.listener = new DateTimePicker()
			{
				@Override
				public void onDateChanged( int year, int month, int day, int hour, int minute  )
				{
					try
					{
						// Errors from the controller are logged instead of escaping the picker
						// callback.
						TrackModeMenu.this.controller.setDateTimeUtc( year, month, day, hour, minute);
					}
					catch( Exception ex )
					{
						AppLog.logErrorTrace( "#processDateTimeEvent", ex );
					}
				}
			};
		}

		return this.listener;
	}

	private void stopListener()
	{
		// Does not create the picker; if heading mode was never entered there is nothing to
		// remove.
		ContentPanel listener = this.listener;
		if( listener != null )
			listener.removeFromDisplay();
	}

	private void startListener()
	{
		// Each entry into heading mode reactivates the same picker and shows it modally again.
		ContentPanel listener = getListener();
		listener.activate();
		listener.showModal();
	}

	@Override
	public Plugin[] getLayers()
	{
		return new Plugin[] {
			offButton, followButton, headingButton,
			compassButton, dayModeButton, nightModeButton
		};
	}

	public void reset()
	{
		// Removes any open picker and clears the selection, which restores the initial enabled
		// states.
		stopListener();
		this.selectedButton = null;
	}

	public void setOffMode()
	{
		stopListener();

		// Off writes 0 under both key 1 and key 1000.
		this.controller.setMapMode( 1, 0 );
		this.controller.setMapMode( 1000, 0 );
	}

	public void setCompassMode()
	{
		stopListener();
		// Compass writes only key 1, so the key 1000 value left by the previous mode stays.
		this.controller.setMapMode( 1, 2 );
	}

	public void setHeadingMode()
	{
		// The picker opens before the mode values are written.
		startListener();

		this.controller.setMapMode( 1, 0 );
		this.controller.setMapMode( 1000, 2 );
	}

	public void setFollowMode()
	{
		stopListener();

		this.controller.setMapMode( 1, 0 );
		this.controller.setMapMode( 1000, 1 );
	}

	public void setDayNight( int mode )
	{
		// Day passes 0 and night 1; the picker and the map modes are left untouched.
		this.controller.setZoomMode( mode );
	}
}
