package app.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * One instance for the whole process. requestPermissions keeps the callback of the last request;
 * the activity forwards its onRequestPermissionsResult here, which answers that callback once.
 */
public class PermissionManager {
    private static final int REQUEST_CODE = 100;
    private static PermissionManager instance;

    private PermissionCallback callback;

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        return instance == null ? instance = new PermissionManager() : instance;
    }

    public boolean hasPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        this.callback = callback;
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        PermissionCallback callback = this.callback;
        if (callback == null)
            return;
        this.callback = null;
        // An empty result means the request was interrupted; it counts as denied.
        if (grantResults.length == 0) {
            callback.onDenied(permissions.length > 0 ? permissions[0] : null);
            return;
        }
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                callback.onDenied(permissions[i]);
                return;
            }
        }
        callback.onGranted();
    }
}
