package javax.microedition.lcdui;

/**
 * Callback receiving an action together with its source.
 */
public interface o_2 {
	void i0(n_2 action, u_2 source);
}
