/*
 * Names a sort order and carries its comparator and direction, and can turn that state to text and
 * back as "id;0" or "id;1". parse splits the text, finds the mode with that id among the given
 * modes, and asks withDescending for the wanted direction. withDescending returns the same
 * instance when the direction already matches; otherwise it builds a copy with the direction
 * flipped and the comparator wrapped in ReverseComparator.
 */
package app.core;

public class OrderMode
{
	private String name;
	private String id;
	private boolean descending = false;
	private Comparison comparator;
	public OrderMode(String id, String name, Comparison comparator)
	{
		this.id = id;
		this.name = name;
		// The base comparator is stored as given, so a non-descending mode uses the
		// natural order.
		this.comparator = comparator;
	}
	private OrderMode(OrderMode original, boolean _descending)
	{
		this.id = original.id;
		this.name = original.name;
		// Each flip adds one reverse wrapper; going from descending back to ascending wraps the
		// reversed comparator once more, which restores the original order.
		this.comparator = _descending ? new ReverseComparator(original.comparator) : original.comparator;
		this.descending = original.descending;
		if (_descending) this.descending = !this.descending;
	}
	public static OrderMode parse(final OrderMode[] modes, String serializedOrderMode) throws Exception
	{
		String[] parts = TextUtils2.split(serializedOrderMode, ';', 2);
		if (parts.length < 2)
			throw new Exception("#getOrderModeFromSerializedString - not enough parts:"+parts.length+"\""+serializedOrderMode+"\"!");
		String id = parts[0];
		// Only "1" means descending, so "dist;1" is descending while "dist;0" and "dist;x" are
		// both ascending.
		boolean desc = parts[1].equals("1");
		OrderMode orderMode = null;
		for (int j = 0; j < modes.length; j++)
		{
			// The first mode with a matching id wins, so a duplicate id further on in the array is
			// never reached.
			if (modes[j].getId().equals(id))
			{
				orderMode = modes[j];
				break;
			}
		}
		if (orderMode == null)
			throw new Exception("#getOrderModeFromSerializedString - no OrderMode found for id \""+id+"\"!");
		return orderMode.withDescending(desc);
	}
	public OrderMode withDescending(boolean newDescending)
	{
		if (this.descending == newDescending)
			return this;
		// Passing true flips the current direction, and that is all this branch needs, since it
		// runs only when the direction differs.
		return new OrderMode(this, true);
	}
	public Comparison getComparator()
	{
		return comparator;
	}
	public String getId()
	{
		return id;
	}
	public String getName()
	{
		return name;
	}
	public boolean isDescending()
	{
		return descending;
	}
	public String serialize()
	{
		return id+";"+(this.descending ? "1" : "0");
	}
}
