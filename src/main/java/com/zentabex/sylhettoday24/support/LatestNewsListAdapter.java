package com.zentabex.sylhettoday24.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zentabex.sylhettoday24.R;

import java.util.List;

/**
 * @category A {@link LatestNewsListAdapter} used to initialize {@link News} class object from a {@link List}
 *           generated from JSON String response returned from a {@link JSONParser} class object,
 *           and also to create view items from {@link List} item containing {@link News} class object.
 *
 * */
public class LatestNewsListAdapter extends BaseAdapter {

    private List<News> news = null;
    private NetworkImageView thumbImageView;
    private TextView newsHeadlineTV;
    private TextView reporterTV;
    private TextView newsPublishTimeTV;

    private LayoutInflater inflater;

    private FontSettings fontSettings;
    private ImageLoader imageLoader;


    /**
     * @category A constructor to set the news data to the view holder and set the typeface of the view list items.
     *
     * @param context a reference instance of {@link Context} used to set specific features{@style R.styles}
     *                                                          for various sorts of common situations.
     * @param news
     */
    public LatestNewsListAdapter(Context context, List<News> news) {
        this.news = news;

        this.inflater = LayoutInflater.from(context);

        //Set custom font for the Bengali Text
        fontSettings = new FontSettings(context);

        // Fetched again in getView if it was null here.
        imageLoader = VollyController.getInstance().getImageLoader();

    }

    /**
     * @category A method to set the news data to the view holder and set the typeface of the view list items.
     *
     * @param position
     * @param convertView
     * @param viewGroup
     * @return convertView
     * */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.single_latest_news_list_item, viewGroup, false);
        }

        if (imageLoader == null)
            imageLoader = VollyController.getInstance().getImageLoader();

        newsHeadlineTV = (TextView) convertView.findViewById(R.id.newsHeadlineTV);
        reporterTV = (TextView) convertView.findViewById(R.id.reporterTV);
        newsPublishTimeTV = (TextView) convertView.findViewById(R.id.newsPublishTimeTV);

        thumbImageView = (NetworkImageView) convertView.findViewById(R.id.thumbImageView); // it's a `NetworkImageView`

        // Loads the typeface from assets for each field of each bound row, because
        // getBengaliFontSettings creates a new one every call.
        newsHeadlineTV.setTypeface(fontSettings.getBengaliFontSettings());
        reporterTV.setTypeface(fontSettings.getBengaliFontSettings());

        newsHeadlineTV.setText(news.get(position).getHeadline());
        reporterTV.setText(news.get(position).getReporter());

        newsPublishTimeTV.setText(news.get(position).getPublishTime());


        thumbImageView.bringToFront();
        // Setting the URL on a recycled view replaces the image request made for the row it showed
        // before.
        thumbImageView.setImageUrl(news.get(position).getImgThumbURL(), imageLoader);

        //remove the thumbnail from the request cache
        VollyController.getInstance().getRequestQueue().getCache().remove(news.get(position).getImgThumbURL());


        return convertView;
    }

    @Override
    public int getCount() {
        return news.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so callers cannot fetch a row's News through the adapter and must
        // use the list directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


}
