/*
 * A fixed set of store identities, each with a name and an enabled flag. Creating one also
 * registers it in a table keyed by its lower-cased name.
 */
package app.payment;

import java.util.Hashtable;

public class StoreProvider { 
	
	/**
	 * Must stay declared above the constants: static fields initialise in textual order, and each
	 * constructor call puts itself into this table.
	 */
	private static Hashtable byName = new Hashtable();

	// app-stores
	public static StoreProvider ANDROID = new StoreProvider("android", true);
	public static StoreProvider SAMSUNG = new StoreProvider("samsung", true);
	public static StoreProvider AMAZON = new StoreProvider("amazon", true);	
	public static StoreProvider IPHONE = new StoreProvider("iphone", true);

	/**
	 * The only provider created with enabled set to false.
	 */
	public static StoreProvider SHOP = new StoreProvider("shop", false);

	private String name;	
	private boolean enabled;
	
	private StoreProvider(String name, boolean enabled){
		this.name = name;
		this.enabled = enabled;
		byName.put(name.toLowerCase(), this);		
	}

	public String getName(){
		return name;
	}

}
