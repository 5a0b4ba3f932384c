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
 * @category A {@link MostReadNewsListAdapter} used to initialize {@link News} class object from a {@link List}
 *           generated from JSON String response returned from a {@link JSONParser} class object,
 *           and also to create view items from {@link List} item containing {@link News} class object.
 *
 * */
public class MostReadNewsListAdapter extends BaseAdapter {

    private List<News> news = null;
    private NetworkImageView thumbImageView;
    private TextView newsHeadlineTV;
    private TextView reporterTV;
    private TextView readCountTV;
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
     * */
    public MostReadNewsListAdapter(Context context, List<News> news) {
        this.news = news;

        this.inflater = LayoutInflater.from(context);

        //Set custom font for the Bengali Text
        fontSettings = new FontSettings(context);

        imageLoader = VollyController.getInstance().getImageLoader();
    }

    /**
     * @category A method to set the news data to the view holder and set the typeface of the view list items.
     *
     * @param position int reference of the checked item index in the list
     * @param convertView  a variable to get a View that displays the data at the specified location in the data set.
     * @param viewGroup a reference instance of {@link ViewGroup} used to get the parent ID of View to restore information about the view's hierarchy and location within the grid
     * @return convertview
     * */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.single_most_read_news_list_item, viewGroup, false);
        }

        if (imageLoader == null)
            imageLoader = VollyController.getInstance().getImageLoader();


        newsHeadlineTV = (TextView) convertView.findViewById(R.id.newsHeadlineTV);
        reporterTV = (TextView) convertView.findViewById(R.id.reporterTV);
        newsPublishTimeTV = (TextView) convertView.findViewById(R.id.newsPublishTimeTV);
        readCountTV = (TextView) convertView.findViewById(R.id.readCountTV);

        thumbImageView = (NetworkImageView) convertView.findViewById(R.id.thumbImageView); // it's a `NetworkImageView`

        newsHeadlineTV.setTypeface(fontSettings.getBengaliFontSettings());
        reporterTV.setTypeface(fontSettings.getBengaliFontSettings());

        newsHeadlineTV.setText(news.get(position).getHeadline());
        reporterTV.setText(news.get(position).getReporter());
        readCountTV.setText(news.get(position).getNewsReaderCount());
        newsPublishTimeTV.setText(news.get(position).getPublishTime());


        thumbImageView.bringToFront();

        //change url small to thumb to load the thumb sized image in the list
        String thumbURL = news.get(position).getImgThumbURL().replace("small", "thumb");
        thumbImageView.setImageUrl(thumbURL, imageLoader);

        //remove the thumbnail from the request cache
        VollyController.getInstance().getRequestQueue().getCache().remove(thumbURL);

        return convertView;
    }

    /**
     * @category A method to get the number of list items.
     *
     * @return news.size()
     * */
    @Override
    public int getCount() {
        return news.size();
    }

    /**
     * @category A method to identify an object.
     *
     * @param position an int to initialize item value as int.
     * @return null
     * */
    @Override
    public Object getItem(int position) {
        // Always returns null, so rows can only be reached by position in the news list.
        return null;
    }

    /**
     * @category A method to identify the composed object.
     *
     * @param position an int to initialize item value as int.
     * @return position
     * */
    @Override
    public long getItemId(int position) {
        return position;
    }


}
