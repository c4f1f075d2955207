/*
 * Abstract source of a count, a current index, a timestamp, and weight and scale values, both
 * overall and per index.
 */
package listeners;

public abstract class NumberSource {
	public abstract int getCount();

	public abstract int getIndex();

	public abstract long getTimestamp();

	public abstract float getWeight();

	public abstract float getWeightAt(int index);

	public abstract float getScale();

	public abstract float getScaleAt(int index);
}
