/*
 * Activity base that passes runtime permission results to the first of its two PermissionRequester
 * helpers.
 */
package javax.microedition.midlet;

import androidx.appcompat.app.AppCompatActivity;

import app.permission.PermissionRequester;

/**
 * Base activity that forwards permission results to its permission helper.
 */
public class ConvenientActivity extends AppCompatActivity {
    private PermissionRequester permissionHelper = new PermissionRequester(this);
    private PermissionRequester activityPermissionHelper = new PermissionRequester(this);

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
      // The framework handles the result first, then the helper gets the same arguments.
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
