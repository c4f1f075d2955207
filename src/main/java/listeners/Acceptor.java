/*
 * Predicate that decides whether a tag and number-source pair is accepted.
 */
package listeners;

public interface Acceptor {
	boolean accepts(Tag tag, NumberSource source);
}
