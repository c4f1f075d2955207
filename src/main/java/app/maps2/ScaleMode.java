package app.maps2;

import app.core.ObjectList;

public final class ScaleMode 
{			
	/**
	 * Filled by the constructor, so the order of the constants below is the search order of
	 * fromKey.
	 */
	private static ObjectList<ScaleMode> registry = new ObjectList<ScaleMode>();
	
	//###########################################################################
	//### public static constants                                             ###
	//###########################################################################
	
	public final static ScaleMode ENABLED 		= new ScaleMode("true",		true,	false,	512,	true);
	public final static ScaleMode SCALE 		= new ScaleMode("scale",	false,	true,	512,	true);	
	public final static ScaleMode DISABLED 		= new ScaleMode("none",	false,	true,	256,	false);
	
	private String key;
    private boolean rotatable;
    private boolean scalable;
    private int tileSize;
    private boolean cached;
    
	
    
    //###########################################################################
    //### private class constructor                                           ###
    //###########################################################################
    
    /**
     * Instantiates a new scale mode.
     * 
     * @param key
     *            the key
     * @param rotatable
     *            the rotatable
     * @param scalable
     *            the scalable
     */
    private ScaleMode(String key, boolean rotatable, boolean scalable, int tileSize, boolean cached)
    {
    	registry.add(this);
    	this.key = key;
		this.rotatable = rotatable;
		this.scalable = scalable;
		this.tileSize = tileSize;
		this.cached = cached;
    }
    
    
    //###########################################################################
    //### public static                                                       ###
	//###########################################################################
    
    public static ScaleMode fromKey(String t)
	{
    	for (ScaleMode r : registry){
    		if(r.matches(t))return r;
    	}
    	return DISABLED;
	}
    
	public boolean matches(String t)
	{
		if(t!=null){
			return t.equalsIgnoreCase(key);
		}
		return false;
	}

	
	/**
	 * @return the tileSize
	 */
	public int getTileSize()
	{
		return tileSize;
	}

	//###########################################################################
	//### public                                                              ###
    //###########################################################################
    
    /**
     * Gets the key.
     * 
     * @return the key
     */
	public String getKey(){
		return key;
	}
	
	
	/**
	 * Checks if is rotatable.
	 * 
	 * @return true, if is rotatable
	 */
	public boolean isRotatable(){
		return rotatable;
	}
	
	
	/**
	 * Checks if is scalable.
	 * 
	 * @return true, if is scalable
	 */
	public boolean isScalable(){
		return scalable;
	}


	public boolean isCached()
	{
		return cached;
	}


	
}
