/*
 * Fills a list with rows built from the single_news_list_item layout, one per News item in the
 * list passed to the constructor. getView reuses a recycled row when one is given and sets the
 * Bengali typeface on the headline and reporter. It then writes the text fields and starts the
 * thumbnail load through the shared Volley ImageLoader from VollyController.
 */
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

public class NewsListAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    /**
     * This is the same list object the caller passed in, not a copy, so getCount follows its
     * current size.
     */
    private List<News> news=null;
    private ImageLoader imageLoader;
    /**
     * Row views are looked up again on every getView call and kept in these shared fields, which
     * only hold the most recently bound row.
     */
    private TextView newsHeadlineTV;
    private TextView reporterTV;
    private TextView newsPublishTimeTV;
    private NetworkImageView thumbImageView;
    private View thumbDemoImage;
    private FontSettings fontSettings;

    public NewsListAdapter(Context ctx,List<News> news)
    {
        this.news = news;
        inflater = LayoutInflater.from(ctx);
        fontSettings=new FontSettings(ctx);
        imageLoader = VollyController.getInstance().getImageLoader();
    }

    @Override
    public int getCount() {
        return news.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.single_news_list_item, parent, false);

        // Asks VollyController again if the loader was null when the adapter was built.
        if (imageLoader == null)
            imageLoader = VollyController.getInstance().getImageLoader();

        newsHeadlineTV = (TextView) convertView.findViewById(R.id.newsHeadlineTV);
        reporterTV = (TextView) convertView.findViewById(R.id.reporterTV);
        newsPublishTimeTV = (TextView)convertView.findViewById(R.id.newsPublishTimeTV);
        thumbImageView=(NetworkImageView)convertView.findViewById(R.id.thumbImageView);
        thumbDemoImage = convertView.findViewById(R.id.thumbDemoImage);

        newsHeadlineTV.setTypeface(fontSettings.getBengaliFontSettings());
        reporterTV.setTypeface(fontSettings.getBengaliFontSettings());
        newsHeadlineTV.setText(news.get(position).getHeadline());
        reporterTV.setText(news.get(position).getReporter());
        newsPublishTimeTV.setText(news.get(position).getPublishTime());
        // Raises the thumbnail above its sibling views in the row.
        thumbImageView.bringToFront();
        thumbImageView.setImageUrl(news.get(position).getImgThumbURL(), imageLoader);
        // Removes whatever the request queue cache holds under this thumbnail URL right after the
        // load is requested.
        VollyController.getInstance().getRequestQueue().getCache().remove(news.get(position).getImgThumbURL());

        return convertView;
    }
}
