/*
 * Reports whether a new string differs from the last stored one, and treats a list that is not
 * allOk, or any null value, as changed.
 */
package app.login;

public class ValueTracker
{
	private String value;

	public boolean isChanged(ItemList it, String newVal)
	{
		if (it.allOk() && this.value != null && newVal != null) {
			return !this.value.equals(newVal);
		} else {
			return true;
		}
	}

	public void setValue(String val)
	{
		this.value = val;
	}
}
