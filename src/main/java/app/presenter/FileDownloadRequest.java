/*
 * Downloads a file from a URL into the app's storage directory and, separately, fetches
 * resource-center data as text. downloadFile enqueues the request, and on a successful response
 * hands the body to an AsyncTask. Its background step streams the body to disk through
 * writeBodyToFile, and its completion reports success or failure with the caller's request code
 * through onDownloadResult. Unsuccessful responses and network failures report false with the same
 * request code. fetchResourceCenters reports code and text through onResourceCentersResult.
 */
package app.presenter;

import static android.content.ContentValues.TAG;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import app.election.AppStorage;
import app.view.DownloadView;
import app.network.ActivityApiClient;
import app.network.ApiService;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDownloadRequest extends BasePresenter {
    private Activity activity;
    private DownloadView listener;

    public FileDownloadRequest(DownloadView listener, Activity activity) {
        super(listener, activity);
        this.listener = listener;
        this.activity = activity;
    }


    /**
     * Returns the target file inside AppStorage's directory, creating the directory first if it is
     * missing; null means mkdirs failed. The file itself is not created here, and the
     * FileOutputStream that later opens it replaces any existing file of that name.
     */
    private File resolveFile(String fileName) {
        File storageDirectory = AppStorage.getStorageDirectory();
        if (!storageDirectory.exists()) {
            if (!storageDirectory.mkdirs()) {
                return null;
            }
        }

        return new File(storageDirectory + File.separator + fileName);
    }


    /**
     * Streams the body to disk in chunks instead of loading it whole. Returns false when the
     * storage directory cannot be made and on any IOException, including one from closing the
     * streams.
     */
    private boolean writeBodyToFile(ResponseBody body, String fileName) {
        try {
            File outputFile = resolveFile(fileName);
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] buffer = new byte[4096];

                // contentLength() is -1 when the server sends no length, so the log then reads
                // e.g. "8192 of -1"; the value only feeds the log.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                // The body stream is opened before the null check, so the finally block still
                // closes it when the method returns false.
                inputStream = body.byteStream();
                // No file when the storage directory cannot be made: reported as a failed write.
                if (outputFile == null) {
                    return false;
                }
                outputStream = new FileOutputStream(outputFile);

                while (true) {
                    // read returns the number of bytes actually filled, which may be fewer than
                    // 4096, so only that many are written; -1 marks the end of the stream.
                    int read = inputStream.read(buffer);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);

                    fileSizeDownloaded += read;

                    Log.d(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                Log.e("IOException 2", e.getMessage());
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            Log.e("IOException", e.getMessage());
            return false;
        }
    }

    /**
     * request is a caller code echoed back with the result, so one listener can tell several
     * downloads apart; fileName is resolved under the storage directory.
     */
    public void downloadFile(final String url, final String fileName, final int request){
        listener.showProgress();
        ApiService apiService = ActivityApiClient.getApi(this.activity).create(ApiService.class);
        Call<ResponseBody> call =  apiService.downloadFile(url);

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {


                // Only a successful response is written to disk; a 404, for example, goes straight
                // to onDownloadResult(false, request).
                if(response.isSuccessful()){
                    // Writing happens in doInBackground, so the byte copy stays off the thread
                    // that ran the callback. onPostExecute reports on the UI thread and then hides
                    // progress.
                    new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            return writeBodyToFile(response.body(), fileName);
                        }

                        @Override
                        protected void onPostExecute(Boolean success) {
                            super.onPostExecute(success);
                            listener.onDownloadResult(success, request);
                            listener.hideProgress();

                        }
                    }.execute();
                }
                else {
                    listener.onDownloadResult(false, request);
                    listener.hideProgress();
                }




            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if(t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());

                listener.onDownloadResult(false, request);
                listener.hideProgress();
            }
        });

    }

    /**
     * Text-style request unrelated to downloading; reports code and text through
     * onResourceCentersResult.
     */
    public void fetchResourceCenters(String user_token) {

        listener.showProgress();

        ApiService apiService = ActivityApiClient.getApi(this.activity).create(ApiService.class);

        Call<ResponseBody> call =  apiService.getResourceCenters(user_token);

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int responseCode = response.code();
                String responseAsString = "";

                try {
                    // An IOException while reading leaves the text "" and still reports the real
                    // code.
                    responseAsString = response.isSuccessful() ? response.body().string() :
                            response.errorBody().string();
                    listener.onResourceCentersResult(responseCode, responseAsString);
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onResourceCentersResult(responseCode, responseAsString);
                }

                listener.hideProgress();

            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if(t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());

                listener.onResourceCentersResult(0, "");
                listener.hideProgress();
            }
        });

    }
}
