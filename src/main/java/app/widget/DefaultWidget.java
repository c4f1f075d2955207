/*
 * Subclasses RecordScreen without adding or overriding any members.
 */
package app.widget;

import recording.RecordScreen;

public class DefaultWidget extends RecordScreen {
}
