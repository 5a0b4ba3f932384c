package com.zentabex.sylhettoday24.support;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zentabex.sylhettoday24.R;
import com.zentabex.sylhettoday24.activity.NewsDetailWebViewActivity;

import java.util.List;

/**
 * @category A {@link LeadNewsViewpagerAdapter} used to initialize {@link News} class object from a {@link List}
 *           generated from JSON String response returned from a {@link JSONParser} class object,
 *           and also to create view items from {@link List} item containing {@link News} class object.
 *
 * */
public class LeadNewsViewpagerAdapter extends PagerAdapter{

    private Context context;
    private FontSettings fontSettings;

    private List<News> news = null;
    private NetworkImageView thumbImageView;
    private TextView newsHeadlineTV;
    private TextView reporterTV;
    private TextView newsPublishTimeTV;

    private LinearLayout viewpager_single_view;

    private LayoutInflater inflater;
    private ImageLoader imageLoader;


    /**
     * @category A constructor to set the news data to the view holder and set the typeface of the view list items.
     *
     * @param context a reference instance of {@link Context} used to set specific features{@style R.styles}
     *                                                          for various sorts of common situations.
     * @param news
     */
    public LeadNewsViewpagerAdapter(Context context, List<News> news) {
        this.context = context;
        this.news = news;

        inflater = LayoutInflater.from(context);

        //Set custom font for the Bengali Text
        fontSettings = new FontSettings(context);

        imageLoader = VollyController.getInstance().getImageLoader();

    }

    /**
     * @category A method to set the news data to the view holder and set the typeface of the view list items.
     *
     * @param container {@link ViewGroup} used to get parent of container id.
     * @param position an int to initialize item value as int.
     * return view
     * */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // A fresh page view is inflated for every instantiateItem; pages are never recycled.
        View convertView = inflater.inflate(R.layout.single_news_viewpager_item, container, false);

        if (imageLoader == null)
            imageLoader = VollyController.getInstance().getImageLoader();

        viewpager_single_view = (LinearLayout) convertView.findViewById(R.id.viewpager_single_view);

        newsHeadlineTV = (TextView) convertView.findViewById(R.id.newsHeadlineTV);
        reporterTV = (TextView) convertView.findViewById(R.id.reporterTV);
        newsPublishTimeTV = (TextView) convertView.findViewById(R.id.newsPublishTimeTV);

        thumbImageView = (NetworkImageView) convertView.findViewById(R.id.thumbImageView); // it's a `NetworkImageView`

        newsHeadlineTV.setTypeface(fontSettings.getBengaliFontSettings());
        reporterTV.setTypeface(fontSettings.getBengaliFontSettings());

        newsHeadlineTV.setText(news.get(position).getHeadline());
        reporterTV.setText(news.get(position).getReporter());

        newsPublishTimeTV.setText(news.get(position).getPublishTime());


        thumbImageView.bringToFront();
        thumbImageView.setImageUrl(news.get(position).getImgThumbURL(), imageLoader);

        //remove the thumbnail from the request cache
        VollyController.getInstance().getRequestQueue().getCache().remove(news.get(position).getImgThumbURL());


        // Add viewpager into container
        container.addView(convertView);

        //open the full news of this page on click
        viewpager_single_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent detailViewIntent = new Intent(context, NewsDetailWebViewActivity.class);
                // The flag is needed because the context may not be an Activity, and starting an
                // activity from a non-Activity context requires a new task.
                detailViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // position is final so the listener opens the story of this page, not of the page
                // bound last.
                detailViewIntent.putExtra("categoryName", news.get(position).getCategoryNameBengali());
                detailViewIntent.putExtra("newsURLs", news.get(position).getFullNewsURL());
                context.startActivity(detailViewIntent);

            }
        });



        return convertView;
    }

    /**
     * @category A method to check whether the page view belongs to the given object.
     *
     * @param view
     * @param object
     * @return view == object
     * */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * @category A method to get the number of pages.
     *
     * @return news.size()
     * */
    @Override
    public int getCount() {
        return news.size();
    }

    /**
     * @category A method to remove the page view from the ViewPager
     *
     * @param container
     * @param position
     * @param object
     * */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Remove the page view from ViewPager
        container.removeView((View) object);
    }

}
