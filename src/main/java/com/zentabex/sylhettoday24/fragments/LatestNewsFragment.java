/*
 * Shows the latest news for one category in a swipe-to-refresh list whose header is an
 * auto-scrolling pager of lead stories. Loading waits until the page is both visible and has its
 * view. Then onAttach is re-run to register the fragment in both of JSONParser's static listener
 * slots, and two independent fetches start: lead stories from a fixed category, and the list for
 * the chosen category. Each fetch reads Volley's cache when offline or sends a GET request, then
 * passes the JSON to JSONParser with a flag that marks it as lead or normal. The global Utils
 * flags set by getLatestNewsList tell onDownloadComplete whether to replace the list or treat the
 * result as a refresh.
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

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentabex.sylhettoday24.R;
import com.zentabex.sylhettoday24.activity.NewsDetailWebViewActivity;
import com.zentabex.sylhettoday24.support.ConnectionDetector;
import com.zentabex.sylhettoday24.support.FixedCategories;
import com.zentabex.sylhettoday24.support.JSONParser;
import com.zentabex.sylhettoday24.support.LatestNewsListAdapter;
import com.zentabex.sylhettoday24.support.LeadNewsDownloadListener;
import com.zentabex.sylhettoday24.support.LeadNewsViewpagerAdapter;
import com.zentabex.sylhettoday24.support.News;
import com.zentabex.sylhettoday24.support.NewsCategory;
import com.zentabex.sylhettoday24.support.NewsDownloadListener;
import com.zentabex.sylhettoday24.support.URLGenerator;
import com.zentabex.sylhettoday24.support.Utils;
import com.zentabex.sylhettoday24.support.VollyController;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class LatestNewsFragment extends Fragment implements NewsDownloadListener, LeadNewsDownloadListener {

    /**
     * Argument keys. Both must be present, and the parent activity must implement
     * ObservableScrollViewCallbacks, before onCreateView reads either value.
     */
    public static final String ARG_INITIAL_POSITION = "ARG__POSITION";
    public static final String ARG_CATEGORY_SCROLL_POSITION = "ARG_CATEGORY_SCROLL";
    /**
     * The list row to select after the first layout. Row 0 is the lead pager header.
     */
    private int position;
    private SharedPreferences prefs;
    private List<NewsCategory> categoryList = null;
    /**
     * The items last shown. It is null until the first download completes; a click on row n opens
     * allNews.get(n - 1).
     */
    private List<News> allNews = null;
    private LatestNewsListAdapter newsListAdapter;
    private Context context;
    private Activity activity;

    /**
     * The index into categoryList that picks the category whose latest news fills the list. It
     * stays 0 unless both arguments are supplied.
     */
    private int categoryScrollPosition;

    /**
     * Each limit is the item count asked of the server. It is part of its request URL, and so of
     * the cache key read when offline: 20 for the list, 5 for the pager.
     */
    private final int LATEST_NEWS_LIMIT = 20;
    private final int LEAD_NEWS_LIMIT = 5;
    /**
     * Both flags must be true, along with visibility, before the fragment registers with
     * JSONParser and fetches. onAttach sets the first flag and onCreateView the second.
     */
    private boolean onAttachCalled = false;
    private boolean isViewCreated = false;
    private URLGenerator urlGenerator = new URLGenerator();
    //-------------Views-------------
    private SwipeRefreshLayout swipeRefreshLayout;
    private ObservableListView listView;
    private ProgressWheel progressWheel;
    private ImageView errorImgView;
    private View leadNewsView;
    private AutoScrollViewPager leadNewsAutoScrollFeed;

    /**
     * The framework calls this, and so do setUserVisibleHint and onCreateView directly. When the
     * page is visible with its view built, the call takes both of JSONParser's static listener
     * slots, for the main list and for lead stories.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onAttachCalled = true;
        this.activity = activity;
        context = getActivity();
        this.categoryList = getNewsCategory();
        if (getUserVisibleHint() && isViewCreated) {
            JSONParser.newsDownloadListener = this;
            JSONParser.leadNewsDownloadListener = this;

        }
    }

    /**
     * Deserializes the JSON list saved under newsCatList. It also sets the categoryList field,
     * which getLatestNewsList indexes with categoryScrollPosition.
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
     * Each time the page becomes visible after its view exists, it re-registers and refetches both
     * the lead stories and the list from scratch. Before that, onCreateView does the first load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isViewCreated && isVisibleToUser) {
            onAttach(activity);
            getLeadNewsList(LEAD_NEWS_LIMIT);
            getLatestNewsList(LATEST_NEWS_LIMIT, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest_news, container, false);
        //-------Views------
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        errorImgView = (ImageView) view.findViewById(R.id.errorImgView);
        Activity parentActivity = getActivity();
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.freshLayout);
        // The spinner starts at 100 px and ends at 150 px from the top, with no scaling.
        swipeRefreshLayout.setProgressViewOffset(false, 100, 150);

        // Uses the activity field set in onAttach, which must run before this. The header is
        // inflated with no parent, and addHeaderView attaches it to the list.
        leadNewsView = activity.getLayoutInflater().inflate(R.layout.lead_news_pager, null);
        listView = (ObservableListView) view.findViewById(R.id.scroll);
        // Added as a non-selectable header at position 0, so it fires no item clicks and news
        // items start at position 1.
        listView.addHeaderView(leadNewsView, null, false);
        // The list stays hidden until generateHeadlineListView sets an adapter, so the lead pager
        // is not seen before the first list load succeeds.
        listView.setVisibility(View.INVISIBLE);

        // The pager is looked up inside the header view, not in the fragment layout.
        leadNewsAutoScrollFeed = (AutoScrollViewPager) leadNewsView.findViewById(R.id.auto_scroll_news_feed);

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

        // isViewCreated is set before onAttach so that onAttach registers both listeners. Without
        // that order the list response would be dropped by the listener check in onResponse.
        if (onAttachCalled && getUserVisibleHint() && !isViewCreated) {
            isViewCreated = true;
            onAttach(activity);
            getLeadNewsList(LEAD_NEWS_LIMIT);
            getLatestNewsList(LATEST_NEWS_LIMIT, 0);
        } else
            isViewCreated = true;

        //------------Functionality-------
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads only the main list, with flag 2. The lead pager is not fetched
                // again here.
                getLatestNewsList(LATEST_NEWS_LIMIT, 2);
            }
        });

        //---------Event---------
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent detailViewIntent = new Intent(activity, NewsDetailWebViewActivity.class);
                // Example: tapping row 1, the first item under the pager, reads allNews.get(0).
                detailViewIntent.putExtra("categoryName", allNews.get(position - 1).getCategoryNameBengali());
                detailViewIntent.putExtra("newsURLs", allNews.get(position - 1).getFullNewsURL());
                startActivity(detailViewIntent);
            }
        });

        return view;
    }

    /**
     * Fetches lead stories from the fixed category FixedCategories.LEAD_NEWS_ID. They are parsed
     * with the lead flag true, so results go to onLeadNewsDownloadComplete.
     */
    private void getLeadNewsList(int limit) {
        //--------Cashing---------
        if (!ConnectionDetector.isConnectedToInternet(context)) {
            // Offline lead load. It shows stories only if the cache holds a response for the same
            // lead URL and limit; otherwise the pager stays as it was. It does not set the Utils
            // flags.
            Cache cache = VollyController.getInstance().getRequestQueue().getCache();
            Cache.Entry entry = cache.get(urlGenerator.getCategoryNewsURL(FixedCategories.LEAD_NEWS_ID, limit));
            if (entry != null) {
                try {
                    String data = new String(entry.data, "UTF-8");
                    JSONParser jsonParser = new JSONParser(context,activity,1);
                    jsonParser.getNewsFromCategory(data, true);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Online lead load. Unlike the main list, it shows no progress wheel and parses any
            // non-empty answer without checking which page holds a listener slot.
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    urlGenerator.getCategoryNewsURL(FixedCategories.LEAD_NEWS_ID, limit),
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            if (!response.isEmpty()) {
                                try {
                                    JSONParser jsonParser = new JSONParser(context,activity,1);
                                    jsonParser.getNewsFromCategory(response, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error.getClass().equals(TimeoutError.class)) {

                    }

                }
            });
            // Timeout and retry count come from Utils, and the backoff uses Volley's default
            // multiplier.
            strReq.setRetryPolicy(new DefaultRetryPolicy(Utils.INITIAL_TIME_OUT_MS, Utils.RETRY_COUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            VollyController.getInstance().addToRequestQueue(strReq,"news_lead_url");
        }
    }


    /**
     * A requestFlag of 0 is a first load, which shows the progress wheel and replaces the list;
     * any other value is a refresh compared against the current list. The flags are static in
     * Utils and shared with other pages, so the last request started decides how the next result
     * is handled.
     */
    private void getLatestNewsList(int limit, int requestFlag) {
        if (requestFlag == 0) {
            Utils.SHOW_NEWS = true;
            Utils.SHOW_UPDATE_NEWS = false;
        } else//update newly published news
        {
            Utils.SHOW_NEWS = false;
            Utils.SHOW_UPDATE_NEWS = true;
        }
        //--------Cashing---------
        if (!ConnectionDetector.isConnectedToInternet(context)) {
            // Offline: the refresh spinner stops at once and no wheel is shown. Only a cached
            // response under the same category URL and limit can be shown, and with no entry the
            // list stays hidden.
            swipeRefreshLayout.setRefreshing(false);
            Cache cache = VollyController.getInstance().getRequestQueue().getCache();
            Cache.Entry entry = cache.get(urlGenerator.getCategoryNewsURL(categoryList.get(categoryScrollPosition).getId(),  limit));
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
            // The same URL serves as the cache key read by the offline branch above, so a
            // successful online load is what makes later offline loads possible.
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    urlGenerator.getCategoryNewsURL(categoryList.get(categoryScrollPosition).getId(), limit),
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // An empty body is treated like an error. A non-empty one is parsed
                            // only while this page still owns the list listener slot.
                            if (response.isEmpty()) {
                                progressWheel.setVisibility(View.INVISIBLE);
                                errorImgView.setVisibility(View.VISIBLE);
                            } else if (JSONParser.newsDownloadListener == LatestNewsFragment.this) {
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
            strReq.setRetryPolicy(new DefaultRetryPolicy(Utils.INITIAL_TIME_OUT_MS, Utils.RETRY_COUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            VollyController.getInstance().addToRequestQueue(strReq,"news_latest_url");

        }
    }

    @Override
    public void onDownloadComplete(List<News> allNews) {
        // The global flags are read, not the request that produced this list, so the list is
        // handled as the last load that set them asked. If neither flag is set, it is ignored.
        if (Utils.SHOW_NEWS) {
            progressWheel.setVisibility(View.INVISIBLE);
        }
        if (Utils.SHOW_NEWS) {
            this.allNews = allNews;
            generateHeadlineListView(allNews);
        } else if (Utils.SHOW_UPDATE_NEWS) {
            // Compares only the newest item's id to decide whether an update exists; an empty
            // answer is no update, and a page whose first load failed takes the answer as its list.
            if (allNews.isEmpty() || this.allNews != null && !this.allNews.isEmpty()
                    && this.allNews.get(0).getId().equalsIgnoreCase(allNews.get(0).getId())) {
                // Because && binds tighter than ||, the test is: empty answer, OR (current list
                // present, non-empty and with the same first id). Example: both lists start with
                // id 57, so the toast appears; an answer starting with 58 replaces the list.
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
     * Builds a new adapter over the given list on each call and reveals the list, which also
     * reveals the lead pager header.
     */
    private void generateHeadlineListView(List<News> allNews) {
        newsListAdapter = new LatestNewsListAdapter(activity, allNews);
        listView.setAdapter(newsListAdapter);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Each call replaces the pager adapter with one over the given lead stories and restarts
     * cycling. The pager moves a page every 2000 ms in the LEFT direction, wraps around at the
     * ends, and stops auto-scrolling when the user touches it.
     */
    @Override
    public void onLeadNewsDownloadComplete(List<News> allNews) {
        LeadNewsViewpagerAdapter leadNewsViewpagerAdapter = new LeadNewsViewpagerAdapter(context, allNews);
        leadNewsAutoScrollFeed.setAdapter(leadNewsViewpagerAdapter);
        leadNewsAutoScrollFeed.setInterval(2000);
        leadNewsAutoScrollFeed.setDirection(AutoScrollViewPager.LEFT);
        leadNewsAutoScrollFeed.setCycle(true);
        leadNewsAutoScrollFeed.setStopScrollWhenTouch(true);
        leadNewsAutoScrollFeed.startAutoScroll();
    }
}
