/*
 * Builds a news screen from three separate server requests: a horizontal strip of latest news, a
 * horizontal strip of categories and a two-column grid of news matching the current filters. Each
 * load method checks connectivity, then asks the QueryRequest, which is given this fragment as its
 * QueryListener, to fetch with the bearer token from SessionPrefs. The matching onFeedResult,
 * onCategoriesResult or onSearchResult callback parses the body with Gson and installs a fresh
 * adapter. The filters map is the only request state kept across calls, so category searches build
 * on earlier ones until resetAndLoadNews starts over, and showProgress and hideProgress share one
 * lazily created loader dialog.
 */
package app.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CategoryAdapter;
import app.adapter.NewsAdapter;
import app.adapter.NewsCardAdapter;
import app.election.DialogHelper;
import app.election.NetworkUtils;
import app.election.SessionPrefs;
import app.presenter.QueryRequest;

import com.galviza.android.R;
import com.galviza.android.activity.SearchNewsActivity;
import com.galviza.android.model.Category;
import com.galviza.android.model.News;

import com.google.gson.Gson;
import app.listener.QueryListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment implements QueryListener, View.OnClickListener {

    /**
     * Host activity cached in onCreate; every dialog, adapter, intent and connectivity check uses
     * it, so it must be set before onCreateView starts any load.
     */
    private Activity activity;

    private QueryRequest presenter;
    private SessionPrefs dataSource;
    /**
     * Created on the first showProgress and reused after that; it stays null until then, which
     * hideProgress allows for.
     */
    private Dialog progressDialog;

    /**
     * Query parameters sent with every searchWithParams call. Entries persist between calls, and only
     * resetAndLoadNews replaces the map.
     */
    private HashMap<String, String> filters = new HashMap<>();

    private TextView titleText;

    private RelativeLayout backLayout, searchLayout;
    /**
     * Filled by onFeedResult, onCategoriesResult and onSearchResult in that order; each result
     * replaces the whole adapter rather than updating the old one.
     */
    private RecyclerView latestNewsRv, categoryRv, categoryNewsRv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        dataSource = SessionPrefs.getInstance(activity);
        // Passing this lets the fragment receive the result and progress callbacks it implements.
        presenter = new QueryRequest(this, activity);
    }

    /**
     * Must run before any load starts, because the result callbacks write straight into these
     * RecyclerViews.
     */
    private void initViews(View rootView) {
        backLayout = rootView.findViewById(R.id.toolbar_news_rl_back);
        backLayout.setOnClickListener(this);
        searchLayout = rootView.findViewById(R.id.toolbar_news_rl_search);
        searchLayout.setOnClickListener(this);
        titleText = rootView.findViewById(R.id.toolbar_news_tv_title);
        titleText.setText("Latest News");

        RecyclerView.LayoutManager latestNewsLM = new LinearLayoutManager(requireContext(),
                LinearLayoutManager.HORIZONTAL, false);
        latestNewsRv = rootView.findViewById(R.id.frag_news_rv_latest_news);
        latestNewsRv.setLayoutManager(latestNewsLM);

        RecyclerView.LayoutManager categoryLM = new LinearLayoutManager(requireContext(),
                LinearLayoutManager.HORIZONTAL, false);
        categoryRv = rootView.findViewById(R.id.frag_news_rv_cat);
        categoryRv.setLayoutManager(categoryLM);

        RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), 2);
        categoryNewsRv = rootView.findViewById(R.id.frag_news_rv_cat_news);
        categoryNewsRv.setLayoutManager(gridLayoutManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_news, container, false);
        initViews(rootView);

        // An empty category adds no filter, so the first search sends whatever the filters map
        // already holds, which is nothing on a new fragment.
        loadNewsByCategory("");
        loadCategories();
        loadLatestNews();

        return rootView;
    }

    private void loadLatestNews() {
        if (NetworkUtils.isNetworkAvailable(activity))
            presenter.fetchFeed(dataSource.getBearerToken());
        else DialogHelper.showNoInternetDialog(activity);
    }

    public void loadCategories() {
        if (NetworkUtils.isNetworkAvailable(activity))
            presenter.fetchCategories(dataSource.getBearerToken());
        else DialogHelper.showNoInternetDialog(activity);
    }

    public void loadNewsByCategory(String category) {
        // Only a non-empty category is stored, and an empty one leaves any earlier "category"
        // entry in place. For example, loadNewsByCategory("sports") followed by
        // loadNewsByCategory("") sends category=sports both times.
        if (!category.equalsIgnoreCase("")) {
            filters.put("category", category);
        }

        // Offline, nothing is sent and a dialog is shown instead; a filter added above stays in
        // the map for the next call.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            Log.e("stringHashMap: ", "" + filters.size());
            presenter.searchWithParams(dataSource.getBearerToken(), filters);
        } else DialogHelper.showNoInternetDialog(activity);
    }

    public void resetAndLoadNews(String category) {
        // Replacing the map drops every earlier filter, so resetAndLoadNews("") searches with no
        // parameters and resetAndLoadNews("sports") with the category alone.
        filters = new HashMap<>();
        loadNewsByCategory(category);
    }

    @Override
    public void showProgress() {
        // Dialogs cannot be shown on a destroyed or finishing activity, so progress changes are
        // skipped then.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (progressDialog == null)
                progressDialog = DialogHelper.createLoaderDialog(activity, false);

            else if (progressDialog.isShowing()) return;

            // Reached when the dialog was just created or exists but is hidden; a dialog that is
            // already showing returned above, so repeated calls show it only once.
            progressDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            // The null check covers hideProgress arriving before any showProgress.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_news_rl_back:
                activity.onBackPressed();
                break;

            case R.id.toolbar_news_rl_search:
                activity.startActivity(new Intent(activity, SearchNewsActivity.class));
                break;
        }
    }

    @Override
    public void onCategoriesResult(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);

        try {
            // Only 200 is parsed. 401 and 406 install an adapter with a null list and no dialog,
            // while 500 and every other code also show the server error dialog.
            if (responseCode == 200) {
                JSONArray jsonArray = new JSONObject(responseBody).getJSONArray("data");
                Gson jsonMapper = new Gson();
                ArrayList<Category> categoryList = new ArrayList<>();

                // A made-up "All" entry goes at index 0, ahead of the server list. Its empty _id
                // is the same value loadNewsByCategory declines to store as a filter. With three
                // categories returned, the adapter gets four items.
                Category superCategory = new Category();
                superCategory.set_id("");
                superCategory.setName("All");
                superCategory.setImage("");
                categoryList.add(superCategory);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Category category = jsonMapper.fromJson(jsonObject.toString(), Category.class);
                    categoryList.add(category);
                }

                // The adapter receives this fragment, so it can call back into it.
                categoryRv.setAdapter(new CategoryAdapter(this, categoryList, R.layout.rt_cat, activity));
            }

            else if (responseCode == 401)
                categoryRv.setAdapter(new CategoryAdapter(this, null, R.layout.rt_cat, activity));

            else if (responseCode == 406)
                categoryRv.setAdapter(new CategoryAdapter(this, null, R.layout.rt_cat, activity));

            else if (responseCode == 500) {
                DialogHelper.showServerErrorDialog(activity);
                categoryRv.setAdapter(new CategoryAdapter(this, null, R.layout.rt_cat, activity));
            }

            else {
                DialogHelper.showServerErrorDialog(activity);
                categoryRv.setAdapter(new CategoryAdapter(this, null, R.layout.rt_cat, activity));
            }
        }
        catch (JSONException e) {
            // A malformed 200 body ends up here after logging; the list keeps its previous
            // adapter, or none on the first load.
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Code handling matches onCategoriesResult, with the body as {"data":[...]} of News objects.
     */
    @Override
    public void onFeedResult(int responseCode, String responseBody) {
        Log.e("lResponse Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);

        try {
            if (responseCode == 200) {
                JSONArray jsonArray = new JSONObject(responseBody).getJSONArray("data");
                Gson jsonMapper = new Gson();
                ArrayList<News> newsList = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    News news = jsonMapper.fromJson(jsonObject.toString(), News.class);
                    newsList.add(news);
                }

                // Unlike the category list, no extra entry is added, so the adapter holds exactly
                // the server items in order.
                latestNewsRv.setAdapter(new NewsAdapter(newsList, R.layout.rowitem_latest_news, activity));
            }

            else if (responseCode == 401)
                latestNewsRv.setAdapter(new NewsAdapter(null, R.layout.rowitem_latest_news, activity));

            else if (responseCode == 406)
                latestNewsRv.setAdapter(new NewsAdapter(null, R.layout.rowitem_latest_news, activity));

            else if (responseCode == 500) {
                DialogHelper.showServerErrorDialog(activity);
                latestNewsRv.setAdapter(new NewsAdapter(null, R.layout.rowitem_latest_news, activity));
            }

            else {
                DialogHelper.showServerErrorDialog(activity);
                latestNewsRv.setAdapter(new NewsAdapter(null, R.layout.rowitem_latest_news, activity));
            }
        }
        catch (JSONException e) {
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onSearchResult(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);

        try {
            if (responseCode == 200) {
                // Search results sit one level deeper than the other responses, as
                // {"data":{"docs":[...]}}; a body missing either key throws JSONException and
                // leaves the grid unchanged.
                JSONArray jsonArray = new JSONObject(responseBody).getJSONObject("data").getJSONArray("docs");
                Gson jsonMapper = new Gson();
                ArrayList<News> newsList = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    News news = jsonMapper.fromJson(jsonObject.toString(), News.class);
                    newsList.add(news);
                }

                categoryNewsRv.setAdapter(new NewsCardAdapter(newsList, R.layout.rowitem_news, activity));
            }

            else if (responseCode == 401)
                categoryNewsRv.setAdapter(new NewsCardAdapter(null, R.layout.rowitem_news, activity));

            else if (responseCode == 406)
                categoryNewsRv.setAdapter(new NewsCardAdapter(null, R.layout.rowitem_news, activity));

            else if (responseCode == 500) {
                DialogHelper.showServerErrorDialog(activity);
                categoryNewsRv.setAdapter(new NewsCardAdapter(null, R.layout.rowitem_news, activity));
            }

            else {
                DialogHelper.showServerErrorDialog(activity);
                categoryNewsRv.setAdapter(new NewsCardAdapter(null, R.layout.rowitem_news, activity));
            }
        }
        catch (JSONException e) {
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }
    }
}
