package app.payment;

/**
 * A product as the store offers it: the store's product id with its title and price, handed to
 * ProductsListener.onProductsLoaded and attached to the catalog's products.
 */
public class Offer {

	public String productId;
	public String title;
	public String price;
	public String currency;

	public Offer(String productId, String title, String price, String currency) {
		this.productId = productId;
		this.title = title;
		this.price = price;
		this.currency = currency;
	}

}
