/*
 * Immutable pairing of a required name with an optional value of any type.
 */
package app.core;

public class NamedValue<TObject>
{
	private String name;
	private TObject value;
	
	public NamedValue(String name, TObject value)
	{
		// Only the name is checked; a null value is allowed.
		if (name == null)
			throw new NullPointerException("name must not be null!");
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public TObject getValue()
	{
		return value;
	}
	
	
}
