// Stand-in for the ANT+ plugin library's EventFlag: the type of a data event's flag set; the stand-in never delivers events, so it has no constants.
package com.dsi.ant.plugins.antplus.pcc.defines;

/**
 * Flags that come with an ANT+ data event.
 */
public enum EventFlag {
}
