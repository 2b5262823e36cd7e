/*
 * Callback for the media-permission request made on API 33 and later. Granting opens the resource
 * at the listener's position; a denial shows the same storage-permission toast and queues nothing.
 */
package app.adapter;

import android.widget.Toast;

import app.util.PermissionCallback;

class ModernPermissionCallback extends PermissionCallback {
    final DownloadClickListener clickListener;

    ModernPermissionCallback(DownloadClickListener clickListener){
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
