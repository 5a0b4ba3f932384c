/*
 * Shows the most-read headlines for one category and loads them only when the page is visible and
 * its view exists. onAttach, setUserVisibleHint and onCreateView each make this fragment
 * JSONParser's shared newsDownloadListener again. getMostReadNewsList sets the static Utils flags,
 * then passes JSON text to JSONParser; the text comes from the network, or from Volley's cache
 * when offline. Results return through onDownloadComplete, which reads the same flags to tell a
 * first load from a pull-to-refresh update. Online answers are parsed only while this fragment is
 * still the registered listener.
 */
package com.zentabex.sylhettoday24.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentabex.sylhettoday24.R;
import com.zentabex.sylhettoday24.activity.NewsDetailWebViewActivity;
import com.zentabex.sylhettoday24.support.ConnectionDetector;
import com.zentabex.sylhettoday24.support.JSONParser;
import com.zentabex.sylhettoday24.support.MostReadNewsListAdapter;
import com.zentabex.sylhettoday24.support.News;
import com.zentabex.sylhettoday24.support.NewsCategory;
import com.zentabex.sylhettoday24.support.NewsDownloadListener;
import com.zentabex.sylhettoday24.support.URLGenerator;
import com.zentabex.sylhettoday24.support.Utils;
import com.zentabex.sylhettoday24.support.VollyController;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class MostReadNewsFragment extends Fragment implements NewsDownloadListener {

    /**
     * Argument keys: the list row to select once the list is laid out, and the index into the
     * saved category list that picks whose URL is requested.
     */
    public static final String ARG_INITIAL_POSITION = "ARG__POSITION";
    public static final String ARG_CATEGORY_SCROLL_POSITION = "ARG_CATEGORY_SCROLL";

    /**
     * Categories decoded from preferences in getNewsCategory. categoryScrollPosition indexes into
     * this list, so it must be below the list's size.
     */
    private List<NewsCategory> categoryList = null;
    private Activity activity;
    /**
     * The list now shown. Item clicks index it with the list position minus one for the header
     * row. It stays null until a first load or an update delivers items.
     */
    private List<News> allNews = null;
    private MostReadNewsListAdapter newsListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ObservableListView listView;
    private URLGenerator urlGenerator;
    /**
     * Number of items asked for per load. It goes into the request URL, and that URL is also the
     * cache key read when offline.
     */
    private int limit = 20;
    private int position;
    private int categoryScrollPosition;
    /**
     * onAttachCalled and isViewCreated together gate the first load, so it runs only once both the
     * activity and the views exist with the page visible.
     */
    private boolean onAttachCalled = false;
    private boolean isViewCreated = false;
    private ImageView errorImgView;
    private Context context;
    private ProgressWheel progressWheel;
    private SharedPreferences prefs;

    public MostReadNewsFragment() {
        this.urlGenerator = new URLGenerator();
    }

    /**
     * setUserVisibleHint and onCreateView also call this again, to reload the categories and to
     * reclaim the shared download listener. The listener is set only when the page is visible and
     * its view already exists.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.onAttachCalled = true;
        this.activity = activity;
        context = getActivity();
        getNewsCategory();
        if (getUserVisibleHint() && isViewCreated) {
            JSONParser.newsDownloadListener = this;
        }
    }

    /**
     * Reads the category list saved as JSON under "newsCatList" and decodes it with Gson into
     * NewsCategory objects. The result is stored in categoryList and also returned.
     */
    private List<NewsCategory> getNewsCategory() {
        prefs = this.activity.getSharedPreferences("sylhettoday24Preference",
                Context.MODE_PRIVATE);
        String prefCategoryList = prefs.getString(
                "newsCatList",
                "NULL");
        Gson gson = new Gson();
        this.categoryList = gson.fromJson(prefCategoryList,
                new TypeToken<List<NewsCategory>>() {
                }.getType());

        return categoryList;
    }

    /**
     * Becoming visible after the view exists re-registers this fragment and loads with flag 0,
     * which shows the progress wheel. Before the view exists, onCreateView starts the load
     * instead.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);


        if (isViewCreated && isVisibleToUser) {
            onAttach(activity);
            getMostReadNewsList(limit, 0);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_most_read_news, container, false);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        errorImgView = (ImageView) view.findViewById(R.id.errorImgView);
        Activity parentActivity = getActivity();
        this.swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.freshLayout);
        swipeRefreshLayout.setProgressViewOffset(false, 100, 150);
        listView = (ObservableListView) view.findViewById(R.id.scroll);
        // The list stays hidden until generateHeadlineListView fills it, so the progress wheel or
        // error image shows alone.
        listView.setVisibility(View.INVISIBLE);
        // A padding row becomes list position 0, which is why list positions and news indices
        // differ by one.
        View headerPadding = inflater.inflate(R.layout.padding, null);
        listView.addHeaderView(headerPadding);
        this.swipeRefreshLayout.setColorSchemeResources(R.color.refresh_orange,
                R.color.refresh_green, R.color.refresh_blue);

        // Restoring the saved row and forwarding scroll events happen only when the host activity
        // takes scroll callbacks.
        if (parentActivity instanceof ObservableScrollViewCallbacks) {
            Bundle args = getArguments();
            if (args != null
                    && args.containsKey(ARG_INITIAL_POSITION)
                    && args.containsKey(ARG_CATEGORY_SCROLL_POSITION)) {
                this.position = args.getInt(ARG_INITIAL_POSITION, 0);
                this.categoryScrollPosition = args.getInt(ARG_CATEGORY_SCROLL_POSITION, 0);
                ViewTreeObserver vto = listView.getViewTreeObserver();

                // The selection waits for the first layout pass. The listener removes itself so
                // later layouts don't jump back to the saved row, and the API check picks the
                // older or newer name of the removal method.
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            listView
                                    .getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }
                        listView.setSelection(position);
                    }
                });

            }
            listView.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentActivity);
        }

        // If onAttach ran first and the page is already visible, this is the first moment a load
        // can run. The flag is set before onAttach so that onAttach sees the view as created and
        // registers this fragment as the listener.
        if (onAttachCalled && getUserVisibleHint() && !isViewCreated) {
            this.isViewCreated = true;
            onAttach(activity);
            getMostReadNewsList(limit, 0);
        } else {
            // Otherwise the view is only marked as created, and setUserVisibleHint starts the load
            // later.
            this.isViewCreated = true;
        }

        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Flag 2 selects update mode: no progress wheel is shown, and onDownloadComplete
                // compares the result with the list on screen.
                getMostReadNewsList(limit, 2);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int selectPosition, long id) {
                // position 0 is the padding header, not a news item
                if (selectPosition < 1) {
                    return;
                }
                Intent detailViewIntent = new Intent(activity, NewsDetailWebViewActivity.class);
                detailViewIntent.putExtra("categoryName", allNews.get(selectPosition - 1).getCategoryNameBengali());
                detailViewIntent.putExtra("newsURLs", allNews.get(selectPosition - 1).getFullNewsURL());
                startActivity(detailViewIntent);
            }
        });


        return view;
    }

    /**
     * requestFlag 0 means a first load and any other value an update. The choice is kept in static
     * Utils flags that onDownloadComplete reads later. A second request started before the first
     * answer arrives therefore changes how that first answer is handled.
     */
    private void getMostReadNewsList(int limit, int requestFlag) {
        if (requestFlag == 0) {
            Utils.SHOW_NEWS = true;
            Utils.SHOW_MORE_NEWS = false;
            Utils.SHOW_UPDATE_NEWS = false;
        } else {
            Utils.SHOW_NEWS = false;
            Utils.SHOW_MORE_NEWS = false;
            Utils.SHOW_UPDATE_NEWS = true;
        }
        // Offline, the cached response for the same URL is parsed instead. With no cache entry
        // nothing is shown, and the progress wheel is never turned on.
        if (!ConnectionDetector.isConnectedToInternet(context)) {
            swipeRefreshLayout.setRefreshing(false);
            Cache cache = VollyController.getInstance().
                    getRequestQueue().getCache();
            Cache.Entry entry = cache.get(urlGenerator
                    .getCategoryNewsURL(categoryList.get(categoryScrollPosition).getId(), limit));
            if (entry != null) {
                try {
                    // Volley caches raw bytes, so the body is decoded as UTF-8 before parsing.
                    String response = new String(entry.data, "UTF-8");
                    new JSONParser(context, activity, 1).getNewsFromCategory(response, false);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        } else {
            // Only first loads show the progress wheel; refreshes use the swipe spinner instead.
            if (requestFlag == 0) {
                progressWheel.setVisibility(View.VISIBLE);
            }

            StringRequest strReq = new StringRequest(Request.Method.GET,
                    urlGenerator.getCategoryNewsURL(categoryList.get(categoryScrollPosition).getId(), limit),
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            // An empty body counts as a failure and shows the error image in place
                            // of the list.
                            if (response.isEmpty()) {
                                progressWheel.setVisibility(View.INVISIBLE);
                                errorImgView.setVisibility(View.VISIBLE);
                            } else if (JSONParser.newsDownloadListener == MostReadNewsFragment.this) {
                                // a page that the user has left drops its answer
                                try {
                                    new JSONParser(context, activity, 1).
                                            getNewsFromCategory(response, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any error shows the error image and stops the refresh spinner.
                    progressWheel.setVisibility(View.INVISIBLE);
                    errorImgView.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                }
            });

            // Adding request to request queue
            strReq.setRetryPolicy(new DefaultRetryPolicy(Utils.INITIAL_TIME_OUT_MS,
                    Utils.RETRY_COUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The tag lets all queued requests of this kind be cancelled together by that name.
            VollyController.getInstance().
                    addToRequestQueue(strReq, "news_popular_url");
        }
    }

    /**
     * Reads the Utils flags set by the last getMostReadNewsList call. In first-load mode the list
     * is replaced unconditionally, and if neither flag is set the result is dropped. Example of
     * update mode: if the shown list starts with id "A12" and the new one with "a12", the ids
     * match ignoring case, so only the no-update toast appears.
     */
    @Override
    public void onDownloadComplete(List<News> allNews) {
        if (Utils.SHOW_NEWS) {
            progressWheel.setVisibility(View.INVISIBLE);
        }

        if (Utils.SHOW_NEWS) {
            this.allNews = allNews;
            generateHeadlineListView(allNews);
        } else if (Utils.SHOW_UPDATE_NEWS) {
            // The update check compares only the first item's id; an empty answer is no update,
            // and a page whose first load failed takes the answer as its list.
            if (allNews.isEmpty() || this.allNews != null && !this.allNews.isEmpty()
                    && this.allNews.get(0).getId().equalsIgnoreCase(allNews.get(0).getId())) {
                Toast.makeText(this.activity,
                        this.activity.getResources().getString(R.string.string_no_update_available),
                        Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
            } else {
                this.allNews = allNews;
                swipeRefreshLayout.setRefreshing(false);
                generateHeadlineListView(allNews);
            }
        }


    }

    /**
     * Builds a new adapter each time instead of updating the old one, then shows the list that
     * onCreateView hid.
     */
    private void generateHeadlineListView(List<News> allNews) {
        newsListAdapter = new MostReadNewsListAdapter(activity, allNews);
        listView.setAdapter(newsListAdapter);
        listView.setVisibility(View.VISIBLE);
    }

}
