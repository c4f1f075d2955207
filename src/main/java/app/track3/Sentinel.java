package app.track3;

/** Keys for the per-sentinel slots of the track position cache. */
public class Sentinel {
	/** Counter of sentinels */
	private static int counter = 0;
	
	/**
	 * Declaration order fixes the ordinals: FIRST gets 0 and SECOND gets 1.
	 */
	public static Sentinel FIRST = new Sentinel (); 
	public static Sentinel SECOND = new Sentinel (); 
	
	/**
	 * Taken from the counter before the constructor bumps it, so each instance gets the next free
	 * index.
	 */
	private int ordinal = counter;
	
	private Sentinel () {
		counter = ordinal + 1;
	}
	
	/** Returns number of sentinels; used to size the position cache. */ 
	public static int getCounter () {
		return counter;
	}
	
	public int getOrdinal () {
		return ordinal;
	}
}
