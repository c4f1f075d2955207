/*
 * Declares a backup agent that adds nothing to BackupAgentHelper.
 */
package javax.microedition.midlet;

import android.app.backup.BackupAgentHelper;

public class GarlenixBackupAgent extends BackupAgentHelper {
}
