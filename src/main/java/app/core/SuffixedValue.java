/*
 * Produces the inner supplier's current string with a fixed suffix appended on every call; a null
 * inner value yields "null" plus the suffix.
 */
package app.core;

public class SuffixedValue implements ValueSupplier<String>
{
	private String suffix;
	private ValueSupplier<String> inner;
	public SuffixedValue(ValueSupplier<String> inner, String suffix)
	{
		this.inner = inner;
		this.suffix = suffix;
	}
	public String getValue()
	{
		return inner.getValue() + suffix;
	}
}
