/*
 * Receives one string result, as ImageLoader's calls deliver.
 */
package app.service2;

public interface ResultListener {
	
	void onResult (String result);
	
}
