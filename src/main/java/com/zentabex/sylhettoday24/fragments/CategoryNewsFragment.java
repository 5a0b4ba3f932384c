/*
 * Shows one news category as a paged list inside a swipe-to-refresh layout. Pages of 15 items come
 * from Volley, or from Volley's cache for the same URL when offline. The category is picked from a
 * JSON list kept in shared preferences, at the index given by the scroll-position argument. A
 * first load starts from onCreateView or setUserVisibleHint, whichever finds both a created view
 * and a visible page. Each load sets static Utils flags and holds the shared JSONParser listener,
 * and onDownloadComplete reads those flags to replace, append to or compare with the shown list.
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
import android.widget.AbsListView;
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

public class CategoryNewsFragment extends Fragment implements NewsDownloadListener {
    private Activity activity;
    /**
     * categoryScrollPosition indexes this list for the request id, the parser's category name and
     * the name passed to the detail screen.
     */
    private List<NewsCategory> categoryList = null;
    /**
     * The shown list: a first-page result or a changed refresh replaces it, and more-news pages
     * are added to it in place.
     */
    private List<News> allNews = null;
    private NewsListAdapter newsListAdapter;

    public static final String ARG_INITIAL_POSITION = "ARG__POSITION";
    public static final String ARG_CATEGORY_SCROLL_POSITION = "ARG_CATEGORY_SCROLL";
    private int position;
    private int categoryScrollPosition;
    private ProgressWheel progressWheel;
    private ImageView errorImgView;
    private ObservableListView listView;
    private Context context;
    private View footerView;
    /**
     * index1 and index2 bound the current page window, 1 to 15 at first; each more-news request
     * moves both by growthRate, so the second page asks for 16 to 30.
     */
    private int index1 = 1;
    private int index2 = 15;
    private int growthRate = 15;
    /**
     * onAttachCalled and isViewCreated let onCreateView and setUserVisibleHint tell whether the
     * other has already run, so the first page loads only once the views exist.
     */
    private boolean onAttachCalled = false;
    private boolean isViewCreated = false;
    /**
     * Cleared when a page comes back empty or short, or the device is offline, which also removes
     * the footer; an online first-page request sets it again.
     */
    private boolean isMoreNewsAvailable = true;
    private SharedPreferences prefs;
    /**
     * Saved before a more-news request so the list can be put back at the same item and pixel
     * offset after the append.
     */
    private int scrollDistanceFromTop;
    private int scrollPosition;
    private URLGenerator urlGenerator = new URLGenerator();
    private SwipeRefreshLayout swipeRefreshLayout;

    public CategoryNewsFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onAttachCalled = true;
        this.activity = activity;
        this.context = getActivity();

        categoryList = getNewsCategory();
        if (getUserVisibleHint() && isViewCreated) {
            JSONParser.newsDownloadListener = this;
        }
    }

    private List<NewsCategory> getNewsCategory() {
        // The categories are stored as JSON text under newsCatList; the TypeToken carries the
        // generic element type so Gson can build NewsCategory objects.
        prefs = activity.getSharedPreferences("sylhettoday24Preference", Context.MODE_PRIVATE);
        String prefCategoryList = prefs.getString("newsCatList", "NULL");
        Gson gson = new Gson();
        return gson.fromJson(prefCategoryList, new TypeToken<List<NewsCategory>>() {
        }.getType());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isViewCreated && isVisibleToUser) {
            // Calling onAttach again re-reads the categories and, with the view created and the
            // page visible, makes this fragment JSONParser's listener before the reload.
            onAttach(activity);
            // Every time the page becomes visible it reloads the first page.
            getCategoryNewsList(index1 = 1, index2 = 15, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview, container, false);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        errorImgView = (ImageView) view.findViewById(R.id.errorImgView);

        final Activity parentActivity = getActivity();

        final ObservableListView scrollView = (ObservableListView) view.findViewById(R.id.scroll);

        //swipe refresh layout
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.freshLayout);
        swipeRefreshLayout.setProgressViewOffset(false, 100, 150);
        listView = (ObservableListView) view.findViewById(R.id.scroll);
        // Hidden until generateHeadlineListView sets an adapter on the first data.
        listView.setVisibility(View.INVISIBLE);
        // The padding header takes list position 0, which shifts every news item down by one for
        // clicks.
        listView.addHeaderView(inflater.inflate(R.layout.padding, null));

        // The footer stays while more pages may exist; it is removed once paging stops and added
        // back on an online first-page load.
        footerView = inflater.inflate(R.layout.list_footer, null);
        listView.addFooterView(footerView);

        //set colors in swipe refresh layout
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_orange, R.color.refresh_green, R.color.refresh_blue);

        if (parentActivity instanceof ObservableScrollViewCallbacks) {
            // Scroll to the specified position after layout
            Bundle args = getArguments();
            // Both keys must be present; otherwise position and categoryScrollPosition stay 0, so
            // the first category is used.
            if (args != null && args.containsKey(ARG_INITIAL_POSITION) && args.containsKey(ARG_CATEGORY_SCROLL_POSITION)) {
                position = args.getInt(ARG_INITIAL_POSITION, 0);
                categoryScrollPosition = args.getInt(ARG_CATEGORY_SCROLL_POSITION, 0);
                final ViewTreeObserver vto = scrollView.getViewTreeObserver();
                // The selection waits for the first global layout, and the listener removes itself
                // so later layouts don't move the list again; the newer removal method exists only
                // from Jelly Bean, hence the version check.
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        scrollView.setSelection(position);
                    }
                });
            }

            scrollView.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentActivity);
        }

        // If the page was already visible when its view was made, this is where it first loads;
        // otherwise the load waits for setUserVisibleHint.
        if (onAttachCalled && getUserVisibleHint() && !isViewCreated) {
            isViewCreated = true;
            onAttach(activity);
            getCategoryNewsList(index1, index2, 0);
        } else {
            isViewCreated = true;
        }
        //on swipe to refresh listener
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh asks for the first page (1-15) and uses flag 2, so the result is
                // compared with the current headline instead of appended; paging resets only when
                // the list is replaced.
                getCategoryNewsList(1, 15, 2);
            }
        });

        // load more news when the end of the list is reached
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // getCount includes the header and footer, so this fires when the last row,
                    // the footer while paging is on, is on screen.
                    if ((view.getLastVisiblePosition() >= view.getCount() - 1) && isMoreNewsAvailable) {
                        scrollPosition = view.getFirstVisiblePosition();
                        //This is the current offset first visible element
                        View v = view.getChildAt(0);
                        scrollDistanceFromTop = (v == null) ? 0 : v.getTop();
                        // Both fields advance before the request: from 1-15 the call asks for
                        // 16-30, and onErrorResponse moves them back if it fails.
                        getCategoryNewsList(index1 += growthRate, index2 += growthRate, 1); //set index
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int selectPosition, long id) {
                // position 0 is the padding header and the one after the last news is the footer
                if (selectPosition < 1 || selectPosition > allNews.size()) {
                    return;
                }
                Intent detailViewIntent = new Intent(activity, NewsDetailWebViewActivity.class);
                detailViewIntent.putExtra("categoryName", categoryList.get(categoryScrollPosition).getCategoryBangla());
                detailViewIntent.putExtra("newsURLs", allNews.get(selectPosition - 1).getFullNewsURL());
                startActivity(detailViewIntent);
            }
        });

        return view;
    }

    private void getCategoryNewsList(final int index1, final int index2, final int requestFlag) {
        // onDownloadComplete reads these static fields to choose its action: flag 0 replaces the
        // list, 1 appends, and any other value compares with the shown headline.
        if (requestFlag == 0) {
            Utils.SHOW_NEWS = true;
            Utils.SHOW_MORE_NEWS = false;
            Utils.SHOW_UPDATE_NEWS = false;
        } else if (requestFlag == 1) {
            Utils.SHOW_NEWS = false;
            Utils.SHOW_MORE_NEWS = true;
            Utils.SHOW_UPDATE_NEWS = false;
        } else {
            Utils.SHOW_NEWS = false;
            Utils.SHOW_MORE_NEWS = false;
            Utils.SHOW_UPDATE_NEWS = true;
        }

        // Offline, paging stops and the answer can come only from Volley's cache entry for the
        // same URL; with no entry nothing is shown, and a first load never turns the wheel on.
        if (!ConnectionDetector.isConnectedToInternet(context)) {
            isMoreNewsAvailable = false;
            listView.removeFooterView(footerView);
            swipeRefreshLayout.setRefreshing(false);
            Cache cache = VollyController.getInstance().getRequestQueue().getCache();
            // The category id is kept as text and parsed here, so a non-numeric id throws
            // NumberFormatException.
            Cache.Entry entry = cache.get(urlGenerator.getCategoryNewsURL(Integer.parseInt(categoryList.get(categoryScrollPosition).getId()), index1, index2));

            if (entry != null) {
                //get volley cache
                String response;
                try {
                    // Volley caches raw bytes; they are decoded as UTF-8, which every Java runtime
                    // supports, so the catch branch only meets the checked exception.
                    response = new String(entry.data, "UTF-8");
                    JSONParser jsonParser = new JSONParser(context, activity, 1);
                    jsonParser.getNewsFromCategory(categoryList.get(categoryScrollPosition).getCategory(), response);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {

            if (requestFlag == 0) {
                progressWheel.setVisibility(View.VISIBLE);
                // paging stopped by an offline load or an earlier end starts again online
                isMoreNewsAvailable = true;
                // Removing before adding leaves exactly one footer whether or not one was already
                // attached.
                listView.removeFooterView(footerView);
                listView.addFooterView(footerView);
            }

            StringRequest strReq = new StringRequest(Request.Method.GET, urlGenerator.getCategoryNewsURL(Integer.parseInt(categoryList.get(categoryScrollPosition).getId()),
                    index1, index2), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // An empty body on a more-news request marks the end of the category, so
                    // paging stops and the window stays advanced.
                    if (requestFlag == 1 && response.isEmpty()) {
                        isMoreNewsAvailable = false;
                        listView.removeFooterView(footerView);
                    } else if (response.isEmpty()) {
                        progressWheel.setVisibility(View.INVISIBLE);
                        errorImgView.setVisibility(View.VISIBLE);
                    } else if (JSONParser.newsDownloadListener == CategoryNewsFragment.this) {
                        // A page that the user has left no longer holds the shared listener, and
                        // its answer is dropped so that no other page shows it.
                        try {
                            JSONParser jsonParser = new JSONParser(context, activity, 1);
                            jsonParser.getNewsFromCategory(categoryList.get(categoryScrollPosition).getCategory(), response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any error shows the error image and stops the refresh spinner; a failed
                    // page of more news is asked for again on the next scroll.
                    progressWheel.setVisibility(View.INVISIBLE);
                    errorImgView.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    if (requestFlag == 1) {
                        // The callback parameters hold the window that was asked for, so
                        // subtracting growthRate restores the fields: a failed 16-30 puts them
                        // back to 1-15.
                        CategoryNewsFragment.this.index1 = index1 - growthRate;
                        CategoryNewsFragment.this.index2 = index2 - growthRate;
                    }

                }
            });

            // timeout and retry policy
            strReq.setRetryPolicy(new DefaultRetryPolicy(Utils.INITIAL_TIME_OUT_MS,
                    Utils.RETRY_COUNT,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to volley request queue
            VollyController.getInstance().addToRequestQueue(strReq, "all_news_of_a_category");
        }
    }

    @Override
    public void onDownloadComplete(List<News> allNews) {
        // Only an online first-page load turns the wheel on, so only that case hides it here.
        if (Utils.SHOW_NEWS) {
            progressWheel.setVisibility(View.INVISIBLE);
        }

        if (Utils.SHOW_NEWS) {
            this.allNews = allNews;
            // A page shorter than growthRate - 2, that is 13 items, is taken as the last: 12 items
            // stop paging, while 13 or 14 keep the footer.
            if (allNews.size() < growthRate - 2) {
                isMoreNewsAvailable = false;
                listView.removeFooterView(footerView);
            }
            generateHeadlineListView(allNews);
        } else if (Utils.SHOW_MORE_NEWS) {
            // Appending needs a first page already loaded, since only a replace sets this.allNews
            // and newsListAdapter; after each item the saved position and offset are applied
            // again.
            for (News news : allNews) {
                this.allNews.add(news);
                newsListAdapter.notifyDataSetChanged();
                listView.setSelectionFromTop(scrollPosition, scrollDistanceFromTop);
            }
        } else if (Utils.SHOW_UPDATE_NEWS) {
            //check if headline is not equal then update; an empty answer is no update, and a page
            // whose first load failed takes the answer as its list
            if (allNews.isEmpty() || this.allNews != null && !this.allNews.isEmpty()
                    && this.allNews.get(0).getId().equalsIgnoreCase(allNews.get(0).getId())) {
                // The same first id, compared ignoring case, means nothing new: the spinner stops
                // and the shown list and paging window are kept.
                Toast.makeText(activity, activity.getResources().getString(R.string.string_no_update_available), Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
            } else {
                // A new first headline makes the refresh answer the list, and paging restarts at
                // 1-15 to match the window that was fetched.
                this.allNews = allNews;
                index1 = 1;
                index2 = 15;
                swipeRefreshLayout.setRefreshing(false);
                generateHeadlineListView(allNews);
            }
        }

    }

    private void generateHeadlineListView(List<News> allNews) {
        // A new adapter is built for each replaced list, and the list is made visible here because
        // onCreateView hid it.
        newsListAdapter = new NewsListAdapter(activity, allNews);
        listView.setAdapter(newsListAdapter);
        listView.setVisibility(View.VISIBLE);

    }
}
