/*
 * Shows downloadable resources as rows. After DownloadClickListener has the needed permissions,
 * openResource opens the file if a copy with the derived name already sits in the app storage
 * folder, or downloads it through FileDownloadRequest otherwise. The download outcome returns in
 * onDownloadResult with the row position, which opens the newly saved file. Both paths take the
 * file name from the part of the resource string after its last slash, so lookup and save agree on
 * the name.
 */
package app.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galviza.android.R;
import com.galviza.android.model.ResourceCenter;

import app.election.AppStorage;
import app.election.DialogHelper;
import app.election.NetworkUtils;
import app.presenter.FileDownloadRequest;
import app.util.PermissionManager;
import app.view.DownloadView;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ResourceCenterAdapter extends RecyclerView.Adapter<ResourceCenterAdapter.ResourceCenterViewHolder> implements DownloadView {
    private List<ResourceCenter> resources;
    private int layoutId;
    private FileDownloadRequest downloadPresenter;
    /**
     * Package-private so DownloadClickListener and the permission callbacks can reach the
     * activity, the permission manager and both permission arrays.
     */
    Activity activity;
    PermissionManager permissionManager;
    /**
     * The pair checked and requested below API 33.
     */
    String[] storagePermissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * The pair checked and requested on API 33 and later.
     */
    String[] mediaPermissions = new String[] {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO
    };
    private Dialog progressDialog;

    public ResourceCenterAdapter(List<ResourceCenter> resources, int layoutId, Activity activity) {
        this.resources = resources;
        this.layoutId = layoutId;
        this.activity = activity;
        // The presenter reports loader calls and download outcomes back through this adapter's
        // DownloadView methods.
        downloadPresenter = new FileDownloadRequest(this, activity);
        permissionManager = PermissionManager.getInstance();
    }

    @NonNull
    @Override
    public ResourceCenterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ResourceCenterViewHolder(view);
    }


    public static class ResourceCenterViewHolder extends RecyclerView.ViewHolder{
        TextView titleText, descriptionText;
        ImageView downloadButton;

        public ResourceCenterViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.rt_res_cen_tv_name);
            descriptionText = itemView.findViewById(R.id.rt_res_cen_tv_desc);
            downloadButton = itemView.findViewById(R.id.rt_res_cen_iv_download);
        }
    }

    @Override
    public void showProgress() {
        if (activity.isDestroyed() || activity.isFinishing())
            return;

        if (progressDialog == null) {
            progressDialog = DialogHelper.createLoaderDialog(activity, false);
            progressDialog.show();
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        if (activity.isDestroyed() || activity.isFinishing())
            return;

        if (progressDialog == null) {
            return;
        } else if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResourceCentersResult(int code, String body) {}

    @Override
    public void onDownloadResult(boolean success, int position) {
        Log.e("isDownloaded", ">>" + success);
        if (success){
            // E.g. a resource ending in "/docs/guide.pdf" gives "guide.pdf". With no slash,
            // lastIndexOf returns -1 and the whole string becomes the name.
            String fileName = resources.get(position).getResource()
                    .substring(resources.get(position).getResource().lastIndexOf('/')+1,resources.get(position).getResource().length());
            Log.e("fileName", fileName);

            File file = new File(AppStorage.getStorageDirectory()+ File.separator + fileName);
            Log.e("File PAth", file.getPath());
            // A success flag alone is not enough: the file must exist under the derived name, or
            // the user sees the failure toast.
            if(file.exists()){
                try {
                    Toast.makeText(activity, "File downloaded in APC-EM folder in your device", Toast.LENGTH_SHORT).show();
                    // openFile may throw IOException, which is only logged; the success toast has
                    // already been shown by then.
                    AppStorage.openFile(activity, file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(activity, "File download failed", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, "File download failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called by DownloadClickListener and the permission callbacks once the needed permissions are
     * held.
     */
    final void openResource(int position) {
        String fileName = resources.get(position).getResource()
                .substring(resources.get(position).getResource().lastIndexOf('/')+1,resources.get(position).getResource().length());

        File file = new File(AppStorage.getStorageDirectory()+ File.separator + fileName);
        Log.e("File PAth", file.getPath());
        // An existing file is opened directly, so a resource is downloaded at most once while its
        // file remains on the device.
        if(file.exists()){
            try {
                Toast.makeText(activity, "Opening File", Toast.LENGTH_SHORT).show();
                AppStorage.openFile(activity, file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // This toast appears before the network check, so it shows even when the no-internet
            // dialog follows.
            Toast.makeText(activity, "Downloading File", Toast.LENGTH_SHORT).show();
            if (NetworkUtils.isNetworkAvailable(activity)) {
                // The full resource string is the download source, fileName is the saved name, and
                // position comes back in onDownloadResult to find the file again.
                downloadPresenter.downloadFile(resources.get(position).getResource(), fileName, position);
            } else {
                DialogHelper.showNoInternetDialog(activity);
            }
        }
    }


    @Override
    public void onBindViewHolder(@NonNull ResourceCenterViewHolder holder, int position) {
        holder.titleText.setText(resources.get(position).getTitle());
        holder.descriptionText.setText(resources.get(position).getDescription());

        // A new listener is made on each bind so it holds this row's current position.
        holder.downloadButton.setOnClickListener(new DownloadClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        return resources == null? 0 : resources.size();
    }

}
