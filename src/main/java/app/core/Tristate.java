/*
 * Three fixed pairs of flags built only here: OFF is (false,false), ON is (true,true) and MIXED is
 * (false,true).
 */
package app.core;

public class Tristate
{
	public static Tristate OFF = new Tristate(false, false);
	public static Tristate ON = new Tristate(true, true);
	public static Tristate MIXED = new Tristate(false, true);
	
	private boolean primary;
	private boolean secondary;
	private Tristate(boolean primary, boolean secondary)
	{
		this.primary = primary;
		this.secondary = secondary;
	}
	public static Tristate of(boolean value)
	{
		// false maps to MIXED, not OFF, so of(...) never returns OFF.
		return value ? ON : MIXED;	
	}
	public boolean isPrimary()
	{
		return primary;
	}
	public boolean isSecondary()
	{
		return secondary;
	}
	public String toString()
	{
		return "Tristate("+primary+","+secondary+")";
	}
}
