/*
 * Single callback that receives a changed value of one fixed type.
 */
package app.event;

public interface ChangeListener<TValue>
{
    void onChanged(TValue value);
}
