/*
 * Lists the catalog's products and lets the user open details, restore purchases or enter a
 * license. load switches to this screen with a loading ticker. A background task then refreshes
 * the catalog, links licenses and can filter by supported products and current location; on
 * completion it fills the list. Choosing an entry opens ProductDetailScreen, sometimes after a
 * provider query fills in offers. The products array and the list rows share indices, and
 * commandAction relies on that to map the selected row back to a product.
 */
package app.license2;

import app.core.AppLog;
import app.core.ByteData;
import app.core.DateUtil;
import app.core.ObjectList;
import app.core.Task;
import app.core.TaskExecutor;
import app.core.BackgroundStyle;
import app.core2.IconLoader;
import app.geo2.Coordinate;
import app.license.LicenseService;
import services.Services;
import app.payment.Offer;
import app.payment.ProductsListener;
import app.payment.RestoreListener;
import app.service.ProviderHolder;
import app.ui.CheckItem;
import app.ui.ExpandableList;
import app.ui.ListItemData;
import app.ui3.AppController;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Ticker;
import shared.onyx.lang.StringTable;
import shared.onyx.web.dto.WebLicenseInfoDto;

public class ProductListScreen extends ExpandableList implements CommandListener
{
	private Product[] products;
	private Displayable previousDisplay;
	private ProductDetailScreen detailScreen;
	private LicenseService licenseService;

	private ObjectList<WebLicenseInfoDto> licenseInfos = new ObjectList<WebLicenseInfoDto>();

	private ObjectList<CheckItem> itemList = new ObjectList<CheckItem>();

	/* Commands */
	private static final Command DETAILS_COMMAND = new Command(StringTable.details, 5, 1);
	private static final Command RESTORE_COMMAND = new Command(StringTable.restore, 1, 1);
	private static final Command ENTER_LICENSE_COMMAND = new Command(StringTable.enterLicense, 1, 2);

	public ProductListScreen()
	{
		super(StringTable.products, 3);

		this.addCommand(AppController.cmdSelect);
		// Restore is added only when a payment provider is connected or an account can be created.
		if (ProviderHolder.getInstance().isConnected() || Services.getInstance().createAccount() != null)
		{
			this.addCommand(RESTORE_COMMAND);
		}

		this.addCommand(ENTER_LICENSE_COMMAND);

		// Details is the default command, so choosing a row reaches the final branch of
		// commandAction.
		this.setDefaultCommand(DETAILS_COMMAND);
		this.setCommandListener(this);
	}

	private static void attachOffers(Product[] products, Offer[] offers)
	{
		// Offers are keyed by product id, and with duplicate ids the later offer wins. A product
		// whose id has no offer gets null, which overwrites any earlier offer.
		Hashtable map = new Hashtable();

		int i;
		for (i = 0; i < offers.length; ++i)
		{
			Offer productOffer = offers[i];
			map.put(productOffer.productId, productOffer);
		}

		for (i = 0; i < products.length; ++i)
		{
			Product product = products[i];
			if (product.productId != null)
			{
				product.offer = (Offer) map.get(product.productId);
			}
		}

	}

	private static ListItemData createItem(Product product)
	{
		// Placeholders show only their title, with no icon or details.
		if (product instanceof PlaceholderProduct)
		{
			return new ListItemData(product.title, null, "");
		} else
		{
			// A lock icon marks an unlicensed product and an unlock icon a licensed one.
			Image i = IconLoader.loadIcon(IconLoader.theme.boxSmall,
					BackgroundStyle.PRESET_WHITE_GRADIENT,
					product.license == null ? "lock_normal.svg" : "unlock_normal.svg");

			String endDate = "";

			String licenseCode = "";
			try
			{
				if (product.license != null)
				{
					long timestamp = product.license.getExpiry();
					// A zero or negative expiry or checksum leaves its line out; for example,
					// checksum 1234 adds a line with the license label followed by 1234.
					if (timestamp > 0L)
					{
						Date date = new Date(timestamp);
						endDate = "\n" + StringTable.licenseValidUntil + " " + DateUtil.formatDateTimeDotted(date);
					}

					int licenseCodeValue = product.license.getChecksum();
					if (licenseCodeValue > 0)
					{
						licenseCode = "\n" + StringTable.license + " " + licenseCodeValue;
					}
				}
			} catch (Exception e)
			{
				// A failure here is logged, and the row still shows any lines built before it.
				AppLog.logErrorTrace("EndDate Parsing", e);
			}

			return new ListItemData(product.title, i, product.description + endDate + licenseCode);
		}
	}

	/**
	 * Restores the purchases from the payment provider if it is available,
	 * otherwise shows the license information of the account.
	 */
	private void requestLicense() throws Exception
	{
		if (ProviderHolder.getInstance().isConnected())
		{
			this.setTicker(new Ticker(StringTable.restore + "..."));
			final Vector itemList = new Vector();
			final ProductListScreen screen = this;
			ProviderHolder.getInstance().restore(new RestoreListener()
			{
			});

		} else
		{
			LicenseGuard.runWhenLicensed(Services.getInstance().createAccount(), new Runnable()
			{
				@Override
				public void run()
				{
					LicenseListScreen.openLicenseInfo(Services.getInstance().createAccount());
				}
			});
		}

	}

	private void showDetails(final Product product)
	{
		try
		{
			this.setTicker(new Ticker(StringTable.loadingProductInfo));
			final ProductListScreen screen = this;
			TaskExecutor.runDefault(new Task(true)
			{
				@Override
				public void onInit()
				{
					// The provider is queried only when the product has no offer and the provider
					// is in testing mode. Each branch ends in schedule. In the query branch
					// schedule is called from the listener once offers arrive, and null offers
					// leave the products unchanged.
					if (product.offer == null)
					{
						if (ProviderHolder.getInstance().isTesting())
						{
							ProviderHolder.getInstance().queryProducts(
									ProductCatalog.getProductNames(ProductListScreen.this.products),
									new ProductsListener()
									{
										@Override
										public void onProductsLoaded(Offer[] offers)
										{
											if (offers != null)
											{
												ProductListScreen.attachOffers(ProductListScreen.this.products, offers);
											}

											schedule();

										}
									});
						} else
						{
							schedule();
						}
					} else
					{
						schedule();
					}

				}

				@Override
				public void onComplete()
				{
					// The ticker is cleared before the detail screen is built, so it is gone even
					// if construction fails.
					ProductListScreen.this.setTicker(null);

					try
					{
						screen.detailScreen = new ProductDetailScreen(screen, product);
						AppController.getPlatform().setCurrent(screen.detailScreen);
					} catch (Exception e)
					{
						AppLog.logError("Error displaying product details.", e);
					}

				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public void load(final LicenseService service, final ByteData[] supportedProducts, final boolean withLocation)
	{
		this.licenseService = service;
		// The current display is remembered so that the select command can return to it.
		this.previousDisplay = AppController.getPlatform().getCurrent();
		this.setTicker(new Ticker(StringTable.loadingProductInfo));
		AppController.getPlatform().setCurrent(this);
		Coordinate location = null;
		// Location is looked up only when there are supported products to filter by and
		// withLocation is set; a failed lookup passes null to the filter.
		if (supportedProducts != null && supportedProducts.length > 0 && withLocation)
		{
			try
			{
				location = fendelor.apps.common.AppContext.getApplication().getTrackView().getLocation();
			} catch (Exception e)
			{
				AppLog.logErrorTrace("Get currentLocation failed!", e);
			}
		}
		final Coordinate currentLocation = location;

		TaskExecutor.runDefault(new Task()
		{
			@Override
			public void onInit()
			{
				// In onInit the catalog is released, licenses are linked when a service is given,
				// then products are fetched and filtered when supported products are given.
				ProductCatalog.getInstance().release();
				if (service != null)
				{
					ProductCatalog.getInstance().linkLicenses(service);
				}
				ProductListScreen.this.products = ProductCatalog.getInstance().getProducts(true);
				if (supportedProducts != null && supportedProducts.length > 0)
				{
					ProductListScreen.this.products = ProductCatalog.filterProducts(ProductListScreen.this.products, supportedProducts, currentLocation, false);
				}

			}

			@Override
			public void onComplete()
			{
				// Rows are rebuilt from scratch in products order. Any onInit error is logged
				// afterwards, and the ticker is cleared either way.
				ProductListScreen.this.clearItems();
				if (ProductListScreen.this.products != null)
				{
					for (int i = 0; i < products.length; ++i)
					{
						Product product = products[i];
						ProductListScreen.this.addItemWrapper(
								ProductListScreen.createItem(ProductListScreen.this.products[i]));
					}
				}

				if (this.error != null)
				{
					AppLog.logError("Error retrieving product-information.", this.error);
				}

				ProductListScreen.this.setTicker(null);
			}
		});
	}

	@Override
	public void commandAction(Command command, Displayable screen)
	{
		try
		{
			if (command == AppController.cmdSelect)
			{
				AppController.getPlatform().setCurrent(this.previousDisplay);
			} else if (command == RESTORE_COMMAND)
			{
				this.requestLicense();
			} else if (command == ENTER_LICENSE_COMMAND)
			{
				// licenseService is set only by load, so this command needs load to have run
				// first.
				this.licenseService.showLicenses();
			} else
			{
				// The selected row index maps straight into products; any exception in this method
				// is caught and dropped by the outer catch.
				int selected = this.getSelectedIndex();
				Product product = this.products[selected];
				if (product == null)
				{
					AppLog.logNotice("No product selected! (" + selected + ")");
					return;
				}

				// Placeholder rows ignore all item commands.
				if (product instanceof PlaceholderProduct)
				{
					return;
				}

				if (command == DETAILS_COMMAND)
				{
					this.showDetails(product);
				}
			}
		} catch (Exception e)
		{
		}

	}
}
