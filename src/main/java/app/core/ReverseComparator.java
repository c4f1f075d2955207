/*
 * Inverts a wrapped Comparison by negating each result its compare returns.
 */
package app.core;

public class ReverseComparator implements Comparison {
	private Comparison delegate;

	public ReverseComparator( Comparison delegate ) {
		this.delegate = delegate;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return delegate.compare( o1, o2 ) * -1;
	}
}
