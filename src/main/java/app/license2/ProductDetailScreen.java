/*
 * Shows one product as a form: its image, license details, parsed info and license text.
 * Unlicensed, unverified products also get a price and a buy button, and the form can add a
 * website link and a secure-connection notice. A ticker on the form doubles as the busy flag.
 * runPurchase sets it before starting a PurchaseTask, the task clears it, and while it is set the
 * back command and a second purchase are refused. A successful payment goes on to a license flow,
 * with the product data given as hex.
 */
package app.license2;

import app.core.AppLog;
import app.core.TaskExecutor;
import app.core.TextUtils2;
import app.core2.IconLoader;
import app.license.LicenseInfoFormatter;
import services.Services;
import app.payment.PaymentResult;
import app.ui.CommandItem;
import app.ui.ExpandableGroup;
import app.ui3.AppActions;
import app.ui3.AppController;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;
import javax.microedition.lcdui.Spacer;
import license.dialog.LicenseFlow;
import app.license.LicenseManager;
import shared.onyx.lang.StringTable;

public class ProductDetailScreen extends Form implements CommandListener
{
	private Product product;
	private Displayable returnTo;

	final void openTransaction(Product product, PaymentResult result)
	{
		(new LicenseFlow()).setLicenseIdAndData(TextUtils2.bytesToHex(product.data), result);
	}

	private boolean isBusy()
	{
		return this.getTicker() != null;
	}

	private void startPurchase(final Product product)
	{
		if (this.isBusy())
		{
			AppLog.logNotice(StringTable.purchaseAlreadyRunning);
		} else if (product.license != null)
		{
			// An existing license blocks a new purchase; the alert shows its checksum.
			AppActions.showAlert(StringTable.note, StringTable.licenseActiveCode + product.license.getChecksum() + ")");
		} else
		{
			// The purchase goes through LicenseGuard, so it starts at once only when the account
			// has tokens; otherwise it is posted.
			LicenseGuard.runWhenLicensed(Services.getInstance().createAccount(), new Runnable()
			{
				@Override
				public void run()
				{
					ProductDetailScreen.this.runPurchase(product);
				}
			});
		}
	}

	private void runPurchase(Product product)
	{
		// One-slot array shared with the task; PurchaseCallback writes the payment result into
		// slot 0, and onComplete reads it from there.
		PaymentResult[] results = new PaymentResult[1];
		this.setTicker(new Ticker(StringTable.waitingPayment));
		TaskExecutor.runDefault(new PurchaseTask(this, true, product, results));
	}

	@Override
	public void commandAction(Command command, Displayable display)
	{
		if (command == AppController.cmdSelect)
		{
			if (this.isBusy())
			{
				AppLog.logNotice(StringTable.purchaseInProgress);
			} else
			{
				AppController.getPlatform().setCurrent(this.returnTo);
			}
		}
	}

	public ProductDetailScreen(Displayable returnTo, Product product)
	{
		super(product.title);
		this.product = product;
		this.returnTo = returnTo;
		this.addCommand(AppController.cmdSelect);
		this.setCommandListener(this);
		Image imageItem = product.loadImage();
		if (imageItem != null)
		{
			this.append(new ImageItem((String) null, imageItem, 1, (String) null));
		}

		// License details appear only for an unverified product whose license has a positive
		// checksum. Formatted web info lines are used when present; otherwise a single line shows
		// the checksum.
		if (!product.isVerified() && product.license != null)
		{
			int checksum = product.license.getChecksum();
			if (checksum > 0)
			{
				ExpandableGroup group = new ExpandableGroup(StringTable.licenseInfo, new Item[0]);
				StringItem textItem;
				if (product.licenseInfo != null)
				{
					String[] lines = LicenseInfoFormatter.buildInfoLines(product.licenseInfo);
					int count = lines.length;

					for (int i = 0; i < count; ++i)
					{
						String line = lines[i];
						textItem = new StringItem(null, line);
						group.append(textItem);
					}
				} else
				{
					textItem = new StringItem(null, StringTable.youHaveLicenseCode + "\"" + checksum + "\"");
					group.append(textItem);
				}

				group.attachTo(this);
			}
		}

		(new LicenseText(product.loadInfoText())).populate(this);
		this.append(new Spacer(""));
		// Buying is offered only when the product is neither verified nor licensed; without an
		// offer the price shows the not-available text.
		if (!product.isVerified() && product.license == null)
		{
			String price = StringTable.notAvailable;
			if (product.offer != null)
			{
				price = product.offer.price;
			}

			this.append(new StringItem(StringTable.price, price));
			this.append(new CommandItem(StringTable.buy)
			{
				@Override
				protected void onPressed()
				{
					ProductDetailScreen.this.startPurchase(ProductDetailScreen.this.product);
				}
			});
		}

		if (product.website != null && product.website.length() > 0)
		{
			this.append(new CommandItem(StringTable.moreInfo)
			{
				@Override
				protected void onPressed()
				{
					AppActions.openPlatformUrl(ProductDetailScreen.this.product.website);
				}
			});
		}

		// The secure-connection notice appears only when there is no base license and the product
		// has no license.
		if (!LicenseManager.getInstance().hasBaseLicense() && product.license == null)
		{
			ImageItem secureItem = new ImageItem(StringTable.activationSecureConnection, IconLoader.loadIconPlain("trust.png"), 2, "");
			this.append(secureItem);
		}

	}
}
