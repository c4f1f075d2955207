/*
 * Receives a dialog outcome code and a properties table, which cancel paths pass as null.
 */
package license.dialog;

import app.core.ConfigTable;

public interface ResultListener {
	public static final int RESULT_OK = 0;
	public static final int RESULT_CANCEL = 1;
	public static final int RESULT_BACK = 2;
	
	public void onResult(int res, ConfigTable properties);
	
}
