/*
 * Shows a list of news for one category, chosen from a category list saved in shared preferences,
 * inside a swipe-to-refresh list. Loading waits until the page is both visible and has its view.
 * Whichever of onCreateView or setUserVisibleHint sees both conditions last re-runs onAttach,
 * which registers the fragment in JSONParser's static newsDownloadListener slot, and then starts
 * getExtraCategoryNewsList. That method sets the global Utils display flags, then either reads
 * Volley's cache when offline or sends a GET request, and passes the JSON to JSONParser.
 * onDownloadComplete, the listener callback, reads the same flags to decide whether to show a
 * fresh list or treat the result as a pull-to-refresh update.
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
import com.zentabex.sylhettoday24.support.News;
import com.zentabex.sylhettoday24.support.NewsCategory;
import com.zentabex.sylhettoday24.support.NewsDownloadListener;
import com.zentabex.sylhettoday24.support.NewsListAdapter;
import com.zentabex.sylhettoday24.support.URLGenerator;
import com.zentabex.sylhettoday24.support.Utils;
import com.zentabex.sylhettoday24.support.VollyController;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class ExtraCategoryNewsFragment extends Fragment implements NewsDownloadListener {

    /**
     * Argument keys. Both must be present, and the parent activity must implement
     * ObservableScrollViewCallbacks, before onCreateView reads either value.
     */
    public static final String ARG_INITIAL_POSITION = "ARG__POSITION";
    public static final String ARG_CATEGORY_SCROLL_POSITION = "ARG_CATEGORY_SCROLL";
    /**
     * The list row to select after the first layout. It counts the padding header as row 0.
     */
    private int position;
    private SharedPreferences prefs;
    private List<NewsCategory> categoryList = null;
    /**
     * The items last shown. It stays null until the first download completes, and clicks index
     * into it.
     */
    private List<News> allNews = null;
    private NewsListAdapter newsListAdapter;
    private Context context;
    private Activity activity;
    /**
     * The item count asked of the server. It is part of the request URL, so it is also part of the
     * Volley cache key read when offline.
     */
    private int limit = 10;
    /**
     * These two flags gate the first load. onAttachCalled is set in onAttach and isViewCreated
     * once onCreateView runs. Only when both hold and the page is visible does the fragment
     * register with JSONParser and fetch.
     */
    private boolean onAttachCalled = false;
    private boolean isViewCreated = false;
    /**
     * The index into categoryList that picks which category this page shows. It stays 0 unless
     * both arguments are supplied.
     */
    private int categoryScrollPosition;
    private URLGenerator urlGenerator = new URLGenerator();

    //-------------Views-------------
    private SwipeRefreshLayout swipeRefreshLayout;
    private ObservableListView listView;
    private ProgressWheel progressWheel;
    private ImageView errorImgView;



    /**
     * The framework calls this, and so do setUserVisibleHint and onCreateView directly. Each call
     * reloads the categories. When the page is visible and its view is built, the call also takes
     * over JSONParser's single static listener slot, so parsed results reach this page.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onAttachCalled = true;
        this.activity = activity;
        context = getActivity();
        this.categoryList = getNewsCategory();
        if (getUserVisibleHint() && isViewCreated)
            JSONParser.newsDownloadListener = this;
    }

    /**
     * Deserializes the JSON list saved under newsCatList. It also assigns the categoryList field
     * itself, and every request indexes the result with categoryScrollPosition.
     */
    private List<NewsCategory> getNewsCategory() {
        prefs = activity.getSharedPreferences("sylhettoday24Preference", Context.MODE_PRIVATE);
        String prefCategoryList = prefs.getString("newsCatList", "NULL");
        Gson gson = new Gson();

        categoryList = gson.fromJson(prefCategoryList, new TypeToken<List<NewsCategory>>() {
        }.getType());

        return categoryList;
    }

    /**
     * Before the view exists, this only records visibility, and onCreateView does the first load.
     * Afterwards, each time the page becomes visible it re-registers and reloads from scratch with
     * flag 0.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isViewCreated && isVisibleToUser) {
            onAttach(activity);
            getExtraCategoryNewsList(limit, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_most_read_news, container, false);
        //-------Views------
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        errorImgView = (ImageView) view.findViewById(R.id.errorImgView);
        Activity parentActivity = getActivity();
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.freshLayout);
        // The spinner starts at 100 px and ends at 150 px from the top, with no scaling.
        swipeRefreshLayout.setProgressViewOffset(false, 100, 150);
        listView = (ObservableListView) view.findViewById(R.id.scroll);
        // The list stays hidden until generateHeadlineListView sets an adapter, so a failed load
        // or an empty offline cache leaves it invisible.
        listView.setVisibility(View.INVISIBLE);
        View paddingView = inflater.inflate(R.layout.padding, null);
        // This header is list position 0, which shifts every news item down by one, both for
        // clicks and for the position argument.
        listView.addHeaderView(paddingView);

        swipeRefreshLayout.setColorSchemeResources(
                R.color.refresh_orange,
                R.color.refresh_green,
                R.color.refresh_blue
        );
        if (parentActivity instanceof ObservableScrollViewCallbacks) {
            // Scroll to the specified position after layout
            Bundle args = getArguments();
            if (args != null && args.containsKey(ARG_INITIAL_POSITION) && args.containsKey(ARG_CATEGORY_SCROLL_POSITION)) {
                position = args.getInt(ARG_INITIAL_POSITION, 0);
                categoryScrollPosition = args.getInt(ARG_CATEGORY_SCROLL_POSITION, 0);
                final ViewTreeObserver vto = listView.getViewTreeObserver();
                // Runs after the first layout, when the list can scroll, then removes itself so
                // the selection happens once. The SDK check picks the removal method name that
                // exists below and from Jelly Bean.
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        listView.setSelection(position);
                    }
                });
            }
            listView.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentActivity);
        }

        // isViewCreated is set before onAttach so that onAttach sees it true and registers this
        // fragment as the listener. Without that order the response would be dropped by the
        // listener check in onResponse.
        if (onAttachCalled && getUserVisibleHint() && !isViewCreated) {
            isViewCreated = true;
            onAttach(activity);
            getExtraCategoryNewsList(limit, 0);
        } else
            isViewCreated = true;

        //------------Functionality-------
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Flag 2 marks the fetch as an update, so onDownloadComplete compares it with the
                // current list instead of replacing it outright.
                getExtraCategoryNewsList(limit, 2);
            }
        });

        //---------Event---------
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the padding header, not a news item
                if (position < 1)
                    return;
                Intent detailViewIntent = new Intent(activity, NewsDetailWebViewActivity.class);
                // Example: tapping row 3 reads allNews.get(2).
                detailViewIntent.putExtra("categoryName", allNews.get(position - 1).getCategoryNameBengali());
                detailViewIntent.putExtra("newsURLs", allNews.get(position - 1).getFullNewsURL());
                startActivity(detailViewIntent);
            }
        });

        return view;
    }

    /**
     * A requestFlag of 0 means a first load, which shows the progress wheel and replaces the list;
     * any other value is a refresh. The flags are static fields in Utils, shared with every other
     * page, so the last request started decides how the next result is handled.
     */
    private void getExtraCategoryNewsList(int limit, int requestFlag) {
        if (requestFlag == 0) {
            Utils.SHOW_NEWS = true;
            Utils.SHOW_MORE_NEWS = false;
            Utils.SHOW_UPDATE_NEWS = false;
        } else//update newly published news
        {
            Utils.SHOW_NEWS = false;
            Utils.SHOW_MORE_NEWS = false;
            Utils.SHOW_UPDATE_NEWS = true;
        }
        //--------Cashing---------
        if (!ConnectionDetector.isConnectedToInternet(context)) {
            // Offline: no progress wheel is shown and the refresh spinner stops at once. Only a
            // response already in Volley's cache under the same URL, and so the same category and
            // limit, can be shown. With no entry, nothing on screen changes. This parse does not
            // check which page holds the listener.
            swipeRefreshLayout.setRefreshing(false);
            Cache cache = VollyController.getInstance().getRequestQueue().getCache();
            Cache.Entry entry = cache.get(urlGenerator.getCategoryNewsURL(categoryList.get(categoryScrollPosition).getId(), limit));
            if (entry != null) {
                try {
                    String data = new String(entry.data, "UTF-8");
                    JSONParser jsonParser = new JSONParser(context,activity,1);
                    jsonParser.getNewsFromCategory(data, false);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            //---------progressbar show--------
            if (requestFlag == 0)
                progressWheel.setVisibility(View.VISIBLE);
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    urlGenerator.getCategoryNewsURL(categoryList.get(categoryScrollPosition).getId(), limit),
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // An empty body is treated like an error. A non-empty one is parsed
                            // only while this page still owns the listener slot.
                            if (response.isEmpty()) {
                                progressWheel.setVisibility(View.INVISIBLE);
                                errorImgView.setVisibility(View.VISIBLE);
                            } else if (JSONParser.newsDownloadListener == ExtraCategoryNewsFragment.this) {
                                // a page that the user has left drops its answer
                                try {
                                    JSONParser jsonParser = new JSONParser(context,activity,1);
                                    jsonParser.getNewsFromCategory(response, false);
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
            // Timeout and retry count come from Utils, and the backoff uses Volley's default
            // multiplier.
            strReq.setRetryPolicy(new DefaultRetryPolicy(Utils.INITIAL_TIME_OUT_MS, Utils.RETRY_COUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            VollyController.getInstance().addToRequestQueue(strReq, "news_popular_url");

        }
    }

    @Override
    public void onDownloadComplete(List<News> allNews) {
        // The global flags are read, not the request that produced this list, so the list is
        // handled as the last load that set them asked. If neither SHOW_NEWS nor SHOW_UPDATE_NEWS
        // is set, the list is ignored.
        if (Utils.SHOW_NEWS) {
            progressWheel.setVisibility(View.INVISIBLE);
        }
        if (Utils.SHOW_NEWS) {
            this.allNews = allNews;
            generateHeadlineListView(allNews);
        } else if (Utils.SHOW_UPDATE_NEWS) {
            // Compares only the newest item's id. If it matches, or the answer is empty, the list
            // is treated as unchanged; a page whose first load failed takes the answer as its list.
            if (allNews.isEmpty() || this.allNews != null && !this.allNews.isEmpty()
                    && this.allNews.get(0).getId().equalsIgnoreCase(allNews.get(0).getId())) {
                // Because && binds tighter than ||, the test is: empty answer, OR (current list
                // present, non-empty and with the same first id). Example: the shown list and the
                // answer both start with id 57, so the toast appears; an answer starting with 58
                // replaces the list.
                Toast.makeText(activity, activity.getResources().getString(R.string.string_no_update_available), Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
            } else {
                this.allNews = allNews;
                swipeRefreshLayout.setRefreshing(false);
                generateHeadlineListView(allNews);
            }
        }
    }

    /**
     * Builds a new adapter over the given list on each call rather than updating the old one, and
     * reveals the list that onCreateView hid.
     */
    private void generateHeadlineListView(List<News> allNews) {
        newsListAdapter = new NewsListAdapter(activity, allNews);
        listView.setAdapter(newsListAdapter);
        listView.setVisibility(View.VISIBLE);
    }
}
