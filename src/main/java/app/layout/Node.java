/*
 * Layout element that only records the enabled flag given at construction.
 */
package app.layout;

import geometry.Element;

public class Node implements Element {

    boolean enabled;

    public Node (boolean enabled) {

        this.enabled = enabled;
    }
}
