/*
 * Handles a tap on a resource row's download icon. It checks the permission set for the running
 * Android version and asks for it when missing, handing a callback that resumes later. When the
 * permissions are already held, it opens or downloads the file at the stored position.
 */
package app.adapter;

import android.os.Build;
import android.view.View;

class DownloadClickListener implements View.OnClickListener {
    final int position;
    final ResourceCenterAdapter adapter;

    DownloadClickListener(ResourceCenterAdapter adapter, int position){
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // From API 33 (Tiramisu) the media-read pair is checked; older versions check the
        // external-storage pair. Each branch returns after requesting, so openResource runs from
        // the callback instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if(!adapter.permissionManager.hasPermissions(adapter.activity, adapter.mediaPermissions)){
                adapter.permissionManager.requestPermissions(adapter.activity, adapter.mediaPermissions, new ModernPermissionCallback(this));
                return;
            }
        } else {
            if(!adapter.permissionManager.hasPermissions(adapter.activity, adapter.storagePermissions)){
                adapter.permissionManager.requestPermissions(adapter.activity, adapter.storagePermissions, new LegacyPermissionCallback(this));
                return;
            }
        }
        adapter.openResource(position);

    }
}
