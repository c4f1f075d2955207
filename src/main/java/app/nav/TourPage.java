/*
 * Shows a tour page, a local file or a web address in a dialog that holds a WebView. openPage
 * builds a TourPage inside a Task run by TaskExecutor, and the constructor resolves the address:
 * .pk file URLs are rendered to HTML by TourHtmlRenderer, and other local files are kept only if
 * they exist. display creates a PageDialog, which loads the address or the HTML and lays it out by
 * display mode. When the page is embedded and the mode is not 3, the dialog's content is shown in
 * a modal ContentPanel. Clicked links pass through handleUrl, which can open further detail pages
 * by calling openPage again.
 */
package app.nav;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.AppLog;
import app.core.BackgroundStyle;
import app.core.Task;
import app.core.TaskExecutor;
import app.core.ViewOptions;

import app.core2.IconLoader;

import app.icons.TourHtmlRenderer;

import app.io.FileJob;

import app.links.LinkHandler;

import app.maps.MapUrl;

import app.ui.Mode;
import app.ui.Visualisation;
import app.ui.Widget;

import app.ui2.ContentPanel;

import app.ui3.AppController;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

import fendelor.apps.common.AppContext;

public class TourPage {

	/**
	 * Holds either an address to load or, for rendered .pk pages, the HTML text itself. It stays
	 * null when a local file does not exist, and then nothing is displayed.
	 */
	private String pageUrl;
	private String title;
	private final int displayMode;
	/**
	 * When true and the mode is not 3, the scrolling content goes into a modal ContentPanel
	 * instead of the dialog.
	 */
	private boolean embedded;
	/**
	 * Set only for .pk file pages; used later to render detail pages for clicked links.
	 */
	private TourHtmlRenderer renderer;

	private TourPage(String urlOrPathName, int displayMode) throws UnsupportedEncodingException {
		this.displayMode = displayMode;
		if (urlOrPathName.indexOf(".pk") != -1 && urlOrPathName.startsWith("file:")) {
			this.renderer = new TourHtmlRenderer(urlOrPathName, AppContext.getApplication().getTrack().getFirstTrack());
			this.pageUrl = this.renderer.renderPage(MIDlet.isOnline(), "tourtpl.html");
		} else {
			if (urlOrPathName.startsWith("file:")) {
				// Local files are only shown if available
				if (FileJob.isExisting(urlOrPathName)) {
					this.pageUrl = urlOrPathName;
				}
			} else {
				// Internet files: no existence check
				this.pageUrl = urlOrPathName;
			}
		}
	}

	/**
	 * onInit creates the page and sets its title and embedded flag. onComplete displays it only if
	 * the Task recorded no error and an address was resolved; errors are only logged.
	 */
	public static void openPage(final String urlOrPathName, final int displayMode, final String title, final boolean embedded) {
		TaskExecutor.runDefault(new Task() {
			// Carries the created page from onInit to onComplete.
			TourPage page = null;

			@Override
			public void onInit() throws UnsupportedEncodingException {
				this.page = create(urlOrPathName, displayMode);
				this.page.title = title;
				this.page.embedded = embedded;
			}

			@Override
			public void onComplete() {
				if (this.error == null) {
					if(page.pageUrl != null) {
						this.page.display();
					}
				} else {
					AppLog.logError("ERR:", this.error);
				}
			}

		});
	}

	public static TourPage create(String urlOrPathName, int displayMode) throws UnsupportedEncodingException {
		return new TourPage(urlOrPathName, displayMode);
	}

	/**
	 * The dialog has a panel only when it wrapped its content for embedded display; otherwise the
	 * dialog shows itself.
	 */
	public void display() {
		PageDialog dlg = new PageDialog(this);

		if (dlg.panel != null) {
			dlg.panel.showModal();
		} else {
			dlg.show();
		}
	}

	/**
	 * A dialog with a title row (label plus close button) and a WebView. It also implements
	 * Displayable, with several of those methods empty, returning null or throwing.
	 */
	private static class PageDialog extends AlertDialog implements Displayable, android.view.View.OnClickListener {
		private final TourPage page;

		private WebView webView;

		private ScrollView scrollView;
		private ContentPanel panel;

		/**
		 * Guards onCreate so the base setup runs only on the first call.
		 */
		private boolean created = true;

		ImageButton closeButton;

		public PageDialog(TourPage page) {
			super(MIDlet.getContext());
			setInverseBackgroundForced(true);

			boolean embedded = page.embedded;
			this.page = page;

			LinearLayout layout = new LinearLayout(getContext());
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.setOrientation(LinearLayout.HORIZONTAL);

			closeButton = new ImageButton(getContext());

			TextView _lbl = new TextView(getContext());
			_lbl.setText(page.title);

			// The screen width picks the title style: below 270 the text size is 17 with left
			// padding 5, otherwise 20 with padding 10. The width also sets the scroll view's
			// minimum width.
			int width = AppController.getInstance().currentScreen.getWidth();
			if (width < 270) {
				_lbl.setTextSize(17f);
				_lbl.setPadding(5, 0, 0, 0);

			} else {
				_lbl.setTextSize(20f);
				_lbl.setPadding(10, 0, 0, 0);
			}

			// The close button shows the exit.svg icon, loaded at the theme's small box size with
			// the white gradient preset.
			Bitmap bg = IconLoader.loadIcon(IconLoader.theme.boxSmall, BackgroundStyle.PRESET_WHITE_GRADIENT, "exit.svg").bitmap;

			closeButton.setImageBitmap(bg);

			closeButton.setBackgroundColor(0xffffffff);
			closeButton.setPadding(0, 0, 10, 0);
			closeButton.setOnClickListener(this);
			layout.addView(_lbl);
			layout.addView(closeButton);
			setCustomTitle(layout);

			setCancelable(true);
			if (this.webView == null) {
				this.webView = new WebView(MIDlet.getContext());
				this.webView.getSettings().setJavaScriptEnabled(true);
				this.webView.setWebViewClient(new WebViewClient() {
					// In this string overload, handleUrl's result alone decides whether the
					// WebView leaves the URL to this code.
					@Override
					public boolean shouldOverrideUrlLoading(final WebView view, String url) {
						return handleUrl(url);
					}

					@Override
					public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
						// When handleUrl declines, the default handling runs and returning false
						// lets the WebView load the URL itself.
						if (!handleUrl(request.getUrl().toString())) {
							super.shouldOverrideUrlLoading(view, request);
							return false;
						}
						return true;
					}

					// Returns true when the link was handled here. Map links go to the app and
					// close the dialog. Links with a rendered detail page open a new mode-3 page
					// titled "Detailbild". Other links go to the midlet's openUrl. Any exception
					// returns false.
					private boolean handleUrl(String url) {

						try {
							if (url.startsWith("garlenix://")) {
								AppContext.getApplication().handleUrl(new MapUrl(url));
								PageDialog.this.close();
								return true;
							}
							// renderer is set only for ".pk" pages, so here, for other pages, it is
							// null; the exception that follows is caught below and the link is
							// loaded normally.
							String renderedPage = PageDialog.this.page.renderer.renderDetailPage(MIDlet.isOnline(), url);
							if (renderedPage != null) {
								openPage(renderedPage, 3, "Detailbild", false);

								return true;
							} else {
								// There is no detail page for this link, so the midlet gets it
								// instead of this view loading it.
								AppContext.getApplication().getMidlet().openUrl(url);
							}

						} catch (Exception e) {
							AppLog.logError("Fehler", e);
							return false;
						}
						return true;
					}
				});
			}

			// Relative references inside HTML given as data resolve against the app's bundled www
			// assets.
			String baseUrl = "file:///android_asset/www/";

			// Plain addresses are loaded directly; rendered pages are passed as the HTML data itself.
			if (page.renderer == null && (page.pageUrl.startsWith("file:") || page.pageUrl.startsWith("http://") || page.pageUrl.startsWith("https://"))) {
				this.webView.loadUrl(page.pageUrl);
			} else {
				// Also reached when there is no renderer and the address has some other scheme;
				// its text is then treated as HTML.
				this.webView.loadDataWithBaseURL(baseUrl, page.pageUrl, "text/html", "UTF-8", null);
			}
			// mode 3: zoomable detail image on a transparent background
			if (page.displayMode == 3) {
				this.webView.setBackgroundColor(Color.TRANSPARENT);
				getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				this.webView.getSettings().setSupportZoom(true);
				this.webView.getSettings().setBuiltInZoomControls(true);
				this.webView.getSettings().setDisplayZoomControls(false);
				setView(this.webView);
			} else {
				// Other modes scroll the WebView on a white background, with a minimum width of
				// the screen width minus 10.
				this.scrollView = new ScrollView(getContext());
				this.scrollView.addView(this.webView);
				this.scrollView.setMinimumWidth(width - 10);
				this.scrollView.setBackgroundColor(Color.WHITE);

				if (embedded) {
					this.panel = wrapInPanel(this.scrollView, page.title, "");
				} else {
					setView(this.scrollView);
				}
			}
		}

		/**
		 * Wraps the view in a ContentPanel titled with the page title and tied to this dialog. The
		 * given icon name is returned as is, openMenu reports true without acting, and query or
		 * mode changes are ignored.
		 */
		private ContentPanel wrapInPanel(final View view, String text, final String icon) {
			ContentPanel panel = new ContentPanel(text, false, false, false, this) {

				@Override
				public String getIconName() {
					return icon;
				}

				@Override
				public boolean openMenu() {
					return true;
				}

				@Override
				public void onQueryChanged(String query) {
				}

				@Override
				public void setMode(Mode mode) {
				}
			};
			panel.addView(view);

			return panel;
		}

		/**
		 * Drops the WebView reference and dismisses through the base class, bypassing the empty
		 * dismiss override below.
		 */
		@Override
		public void close() {
			if (webView != null) {
				webView = null;
			}
			super.dismiss();
		}

		@Override
		public void dismiss() {
			// only close() dismisses the dialog
		}

		@Override
		public void dismiss2() {
			throw new RuntimeException("Not implemented!");
		}


		@Override
		public void onResume() {
		}

		@Override
		public void onClick(View v) {
			// After closing, the controller's current screen is made current again on the
			// platform.
			if (v == this.closeButton) {
				close();
				AppController.getPlatform().setCurrent(AppController.getInstance().currentScreen);
			}
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			if (this.created) {
				this.created = false;
				super.onCreate(savedInstanceState);
			}
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back closes the dialog, and menu or search opens the "OVERVIEW" link; the event then
			// reaches the base handler in every case.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				close();
			} else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
				LinkHandler.openLink("OVERVIEW");
			}
			return super.onKeyDown(keyCode, event);
		}

		@Override
		public boolean onSearchRequested() {
			return true;
		}

		@Override
		public void showOver(Displayable slot, int orderLayer, ViewOptions viewOptions) {
			throw new RuntimeException("Not implemented!");
		}

		@Override
		public Object getView() {
			return this;
		}

		/**
		 * Null in mode 3, where the WebView is set as the view directly without a scroll view.
		 */
		@Override
		public Object getContentView() {
			return this.scrollView;
		}

		@Override
		public String getWidgetId() {
			return null;
		}

		@Override
		public boolean isShown() {
			return isShowing();
		}

		@Override
		public void refreshView() {
		}

		@Override
		public void setTicker(Ticker ticker) {

		}

		@Override
		public Widget getWidget() {
			return null;
		}

		@Override
		public Visualisation getVisualisationMode() {
			return null;
		}

	}

}
