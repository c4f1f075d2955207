/*
 * Bottom-sheet tab panel. addTab collects tabs, and the TabHost and its indicators are built
 * lazily on the next show or setTitle, then shown in an OverlayHost that slides in from the
 * bottom. Sheet sizes come from the screen dimensions, with the height based on a one-time
 * measurement of a tab item layout and an optional MinItemHeight device property. The panel is
 * itself the TabContentFactory, looking up each tab's entry by its index tag. isShowing reflects
 * only the last show or dismiss made through this class.
 */
package app.ui2;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import app.core.AppLog;
import app.core.ObjectList;
import app.core.ViewOptions;

import app.ui.ModalHost;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.OverlayHost;
import javax.microedition.midlet.MIDlet;

import fendelor.apps.navBrowser.R;

public class TabPanel implements TabHost.TabContentFactory, ModalHost
{				
		public TabPanel ()
		{			
		}		
		
		
		
		/**
		 * The left and right pads go in as spacing and topPad as the minimum; the height is
		 * recomputed on each call, so a change in screen size is picked up on the next show.
		 */
		private ViewOptions buildSheetConfig()
		{
				return new ViewOptions (ViewOptions.TransformMode.ShiftFromBottom)
							.setSpacingX (leftPad)
							.setSpacingY (rightPad)
							.setMinimum (topPad)
							.setHeight (computeSheetHeight())
							.setMaximum (0);
		}



		/**
		 * Created lazily because m_parentLayout exists only after ensureViews has inflated the
		 * container; showSheet calls ensureViews before this.
		 */
		private OverlayHost getController ()
		{
				if (controller == null)
				{
						controller = new OverlayHost (m_parentLayout);
				}

				return controller;
		}



		private int computeSheetHeight()
		{
				int width = MIDlet.getScreenWidth();
				int height = MIDlet.getScreenHeight();
				int retVal = 0;
				int requiredHeight = measureTabHeight();

				// In landscape height is 70% of width, capped by the measured tab height; in
				// portrait it is width minus MIDlet.navigationBarHeight.
				if (width > height)
				{
						// On a 1000x600 landscape screen the cap is 700, so a measured 840 becomes
						// 700 and a measured 0 also becomes 700. On a 600x1000 portrait screen the
						// result is 600 minus the navigation bar height, and the measured value is
						// not used.
						retVal = (int) (width * 0.70);

						if (requiredHeight == 0 || requiredHeight > retVal)
								requiredHeight = retVal;
				}
				else
				{
						requiredHeight = width - MIDlet.navigationBarHeight;							
				}		
				
				return requiredHeight;
		}



		private int measureTabHeight()
		{
				// Measured once and cached; 0 means not measured yet.
				if (measuredTabHeight == 0)
				{
						View view = LayoutInflater.from(MIDlet.getContext()).inflate (R.layout.TAB_ITEM, null);				

						ImageView icon = (ImageView	) view.findViewById (R.id.ICON);		
						TextView title = (TextView) view.findViewById (R.id.LABEL); 		
						TextView subtitle = (TextView) view.findViewById (R.id.SUBTITLE);

						// With a 40 px title and a 30 px subtitle the floor is 130. A
						// MinItemHeight of 150 exceeds it and gives 900, while 100 gives 130 * 7 =
						// 910. A missing or non-numeric property ends in the catch and leaves the
						// unmultiplied 130.
						int floor = (int)(title.getTextSize() + subtitle.getTextSize() * 3);														

						try
						{
								MIDlet midlet = (MIDlet) MIDlet.getContext();
								String HEIGHT_LIM = midlet.getDeviceProperty ("MinItemHeight");

								int tabHDef = Integer.valueOf (HEIGHT_LIM);

								if (tabHDef > floor)
								{
									floor = tabHDef * 6;
								}
								else
								{
									floor *= 7;					
								}
						}
						catch (Exception e){}
						
						measuredTabHeight = floor;						
				}

				return measuredTabHeight;
		}
		
		
		
		private int computeSheetWidth()
		{
				int w = MIDlet.getScreenWidth();
				int h = MIDlet.getScreenHeight();
				
				// Landscape uses the whole screen height as the width, and portrait uses half of
				// it; with zero pads, 1000x600 gives 600 and 600x1000 gives 500.
				if (w > h)
						return h - leftPad - rightPad;
				else
						return (int)(h * 0.5) - leftPad - rightPad;
		}
		
		
		
		private void applyTabPadding (int tabIdx)
		{
				try 
				{
					// Adds 5 dp of bottom padding to the indicator at that index; a failure is
					// only logged.
					int bPad = MIDlet.dpToPx (5);
					tabHost.getTabWidget().getChildAt (tabIdx).setPadding (0, 0, 0, bPad);
				}
				catch (Exception e)
				{
					AppLog.logErrorLine ("Setting padding failed! " + this + " idx: " + tabIdx);
				}
		}

		
		
		private void showSheet (ViewOptions cfg)
		{
				ensureViews();
				
				// The sheet always opens on the first tab.
				tabHost.setCurrentTab ((0));
				isShowing = true;
				
				getController().showOverlay (cfg);
		}



		private void ensureViews()
		{																												
				// Tabs are rebuilt only after addTab; the host is cleared and repopulated.
				if (hmCreated)
				{
						// The container is inflated only once; later rebuilds reuse the same
						// TabHost and title view.
						if (tabLayoutRoot == null)
						{
								tabLayoutRoot = inflater.inflate (R.layout.TAB_CONTAINER, null);	
								tabHost = (TabHost) tabLayoutRoot.findViewById (R.id.TAB_HOST);
								m_parentLayout = (LinearLayout) tabLayoutRoot.findViewById (R.id.CONTAINER);								
								m_titleText = (TextView) tabLayoutRoot.findViewById (R.id.TITLE);
								m_titleText.setBackgroundColor (0xfff3f3f3);
								m_titleText.setTextColor (Color.DKGRAY);
								
								tabLayoutRoot.setLayoutParams (
								
											new LinearLayout.LayoutParams (computeSheetWidth(), computeSheetHeight() - MIDlet.statusBarHeight));
						}
						
						// A TabHost inflated from XML needs setup() before tabs can be added.
						tabHost.setup();						
						tabHost.clearAllTabs();
						
						TabHost.TabSpec dummySpec = null;

						int tIdx = 0;

						for (TabEntry te : tabs)
						{
								// The tag is the tab's index, which createTabContent parses back
								// to find the entry, so tags stay aligned with the order of tabs.
								dummySpec = tabHost.newTabSpec (Integer.toString (tIdx)); 
								Image img = te.getIcon();
								BitmapDrawable bd;
								
								if (img != null)
								{
										bd = new BitmapDrawable 
													 (MIDlet.context.getResources(), img.bitmap);
													 
										dummySpec.setIndicator (te.getTitle(), bd);
								}
								else
								{
										dummySpec.setIndicator (te.getTitle());
								}

								// This panel creates the content of every tab through
								// createTabContent.
								dummySpec.setContent (this);
									
								tabHost.addTab (dummySpec);
									
								applyTabPadding (tIdx);									

								tIdx++;
						}

						hmCreated = false;
				}
										
				// The size is reapplied on every call, so the sheet follows the current screen
				// dimensions minus the status bar.
				tabLayoutRoot.setLayoutParams (
								
								new LinearLayout.LayoutParams (computeSheetWidth(), computeSheetHeight() 
																						 - MIDlet.statusBarHeight));
		}				



		public void addTab (TabEntry tabEntry)
		{
				tabs.add (tabEntry);
				// Marks the tabs stale so the next ensureViews rebuilds every indicator.
				hmCreated = true;
		}
		
		

		public View createTabContent (String tag)
		{
				// The tag is the decimal index set in ensureViews; the content Displayable's
				// content view is cast to a View.
				TabEntry te = tabs.elementAt (Integer.parseInt (tag));				
				return (View) te.getContent().getContentView();
		}
		
		

		@Override
		public void dismiss2()
		{
				// Goes through dismissSheet, which does not read the soft flag.
				dismissSheet (true);
		}

		

		/**
		 * The collapsed and expanded heights are both a fixed 64 dp.
		 */
		public int getCollapsedHeight()
		{
				return MIDlet.dpToPx (64);
		}


		public int getExpandedHeight()
		{
				return MIDlet.dpToPx (64);
		}
		

		
		public void dismissSheet (boolean soft)
		{
				isShowing = false;
				getController().hideOverlay();
		}		
		
		

		@Override
		public void showOver (Displayable rel, int align, ViewOptions cfg)
		{
				// The relative displayable, alignment and given config are ignored; the panel
				// shows with its own config.
				show();
		}
		
		

		public boolean isShowing()
		{
				return isShowing; 
		}


		
		public TabPanel setTopOffset (int val)
		{
				// Returns this for chaining; the value is used the next time buildSheetConfig
				// runs.
				topPad = val;
				return this;
		}
		
		

		public void setTitle (String txt)
		{
				// Builds the views first so the title view exists even before the first show.
				ensureViews();
				m_titleText.setText (txt);
		}
		
						
		
		public void show ()
		{
				showSheet (buildSheetConfig());
		}		
		
		
		
		private TextView m_titleText;
		TabHost tabHost;
		View tabLayoutRoot;
		private boolean isShowing;
		private OverlayHost controller;
		private LinearLayout m_parentLayout;

		private int measuredTabHeight = 0;
		
		private final ObjectList<TabEntry> tabs = new ObjectList<TabEntry>();

		/**
		 * Starts true so the first ensureViews inflates the container and builds the tabs.
		 */
		private boolean hmCreated = true;

		private final LayoutInflater inflater = LayoutInflater.from (MIDlet.getContext());

		private int topPad = 0;
		
		private final int rightPad = MIDlet.dpToPx (0);
		private final int leftPad = MIDlet.dpToPx (0);
}
