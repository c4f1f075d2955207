/*
 * Abstract base for map annotations that carries a numeric priority plus references to the MapView
 * and MapboxMap it is placed on. Ordering, equality and hashing all depend on priority alone, so
 * two annotations with the same priority compare as equal and share a hash code. Subclasses read
 * the map through getMap after a caller has set it with setMap.
 */
package app.annotation;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * Annotation的基类
 */
@Deprecated
public abstract class Annotation implements Comparable<Annotation>{

    /**
     * Starts at -1, so every annotation that never receives setPriority is equal to every other
     * such annotation.
     */
    private long priority = -1;
    protected MapView manager;
    protected MapboxMap map;

    protected Annotation() {
    }

    /**
     * 用于比较两个 Annotation 之间的 优先级
     *
     * @param other 需要进行比较的另一个 Annotation
     * @return 1:this的优先级数值小于other<br/>
     * -1:this的优先级数值大于other<br/>
     * 0:两个的优先级相同<br/><br/>
     */
    @Override
    public int compareTo(Annotation other) {
        // Reversed numeric order: priority 5 against 2 returns -1, so sorting puts higher
        // priorities first.
        if (priority < other.getPriority()) {
            return 1;
        } else if (priority > other.getPriority()) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * 获取这个Annotation的优先级
     *
     * @return 这个Annotation的优先级
     */
    public long getPriority() {
        return priority;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit priority into an int by XOR of its high and low halves, in line with
        // equals, which also compares only priority; the default -1 hashes to 0.
        return (int) (getPriority() ^ (getPriority() >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof Annotation)) {
            return false;
        }
        Annotation other = (Annotation) obj;
        return priority == other.getPriority();
    }

    protected MapboxMap getMap() {
        return map;
    }

    public void setPriority(long priority) {
        this.priority = priority;
    }

    public void setManager(MapView manager) {
        this.manager = manager;
    }

    public void setMap(MapboxMap map) {
        this.map = map;
    }
}
