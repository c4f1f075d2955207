/*
 * Receives the offers found by a product query.
 */
package app.payment;

public interface ProductsListener {

	public void onProductsLoaded(Offer[] products);

}
