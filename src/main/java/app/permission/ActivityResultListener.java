/*
 * Callback contract receiving an activity's request code, result code and returned intent.
 */
package app.permission;

import android.content.Intent;

public interface ActivityResultListener {
  void onActivityResult(int requestCode, int resultCode, Intent data);
}
