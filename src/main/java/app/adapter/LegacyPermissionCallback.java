/*
 * Callback for the storage-permission request made below API 33. Granting opens the resource at
 * the listener's position; a denial only shows a toast and queues nothing.
 */
package app.adapter;

import android.widget.Toast;

import app.util.PermissionCallback;

class LegacyPermissionCallback extends PermissionCallback {
    final DownloadClickListener clickListener;

    LegacyPermissionCallback(DownloadClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public void onGranted() {
        clickListener.adapter.openResource(clickListener.position);
    }

    @Override
    public void onDenied(String permission) {
        Toast.makeText(clickListener.adapter.activity, "Please allow storage permission to continue!", Toast.LENGTH_LONG).show();
    }
}
