package app.presenter;

import android.app.Activity;
import android.util.Log;

import app.election.DatabaseHelper;
import app.listener.MediaListener;
import com.google.gson.JsonObject;
import app.network.ActivityApiClient;
import app.network.ApiService;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

/**
 * The DatabaseHelper is opened once per instance, in the constructor, on the given activity.
 */
public class MediaRequest extends BasePresenter {

    private Activity activity;
    private DatabaseHelper storage;
    private MediaListener listener;

    public MediaRequest(MediaListener listener, Activity activity) {
        super(listener, activity);
        this.listener = listener;
        this.activity = activity;
        storage = new DatabaseHelper(this.activity);
    }


    /**
     * id and position are final so the callbacks can capture them. They are passed back
     * unchanged, so the listener can tell which item a result belongs to.
     */
    public void submitIncident(String user_token, JsonObject params, final long id, final int position){

        listener.showProgress();

        ApiService apiService = ActivityApiClient.getApi(this.activity).create(ApiService.class);

        Call<ResponseBody> call =  apiService.createIncident(user_token, params);

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int responseCode = response.code();
                String responseAsString = "";

                try {
                    // For non-2xx replies the error text is reported instead of the success body.
                    responseAsString = response.isSuccessful() ? response.body().string() :
                            response.errorBody().string();
                    listener.onIncidentResult(responseCode, responseAsString,  id, position);
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onIncidentResult(responseCode, responseAsString,  id, position);
                }

                listener.hideProgress();

            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("OnFailure", "Yes");
                if(t != null)
                    Log.e("Throwable", ">>>" + t.getMessage());

                // Even on failure the same id and position come back with code 0, so the item can
                // be matched and retried.
                listener.onIncidentResult(0, "", id, position);
                listener.hideProgress();
            }
        });


    }


}
