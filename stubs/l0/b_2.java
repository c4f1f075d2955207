// Stand-in for the ANT+ plugin library's EventFlag (obfuscated name l0.b_2): the type of a data event's flag set; the stand-in never delivers events, so it has no constants.
package l0;

/**
 * Flags that come with an ANT+ data event.
 */
public enum b_2 {
}
