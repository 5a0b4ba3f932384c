package com.zentabex.sylhettoday24.support;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zentabex.sylhettoday24.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category A {@link JSONParser} used to parse the JSON responses of the Web Server
 *           into categories and newses and to pass them on to the listeners.
 *
 * */
public class JSONParser {

    private Context context;
    private Activity activity;

    private final String SERVER_RESPONSE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private final String APP_VIEW_TIME_FORMAT = "EEE, MMM d, h:mm a";
    SimpleDateFormat fromServerFormat;
    SimpleDateFormat appViewFormat;

    private List<NewsCategory> categoryList;
    private CategoryDownloadListener categoryDownloadListener;
    public static NewsDownloadListener newsDownloadListener;
    public static LeadNewsDownloadListener leadNewsDownloadListener;
    private List<News> allNews;

    private String categoryId;
    private String categoryName;
    private String categoryNameBn;

    private String newsId;
    private String newsHeadlines;
    private String newsReporter;
    private String newsPublishTime;
    private String newsReaderCount;
    private String imgExtension;

    private SharedPreferences prefs;

    /**
     * @category A constructor to make the activity the {@link CategoryDownloadListener} when checkFlag is 0.
     *
     * @param context a reference instance of {@link Context} used to set specific context.
     * @param activity a reference instance of {@link Activity} used to set specific activity.
     * @param checkFlag an int used to check 0 or else 0.
     * */
    public JSONParser(Context context, Activity activity, int checkFlag) {
        this.context = context;
        this.activity = activity;

        if(checkFlag == 0) {
            // With any other flag the listener stays null, and getCategoriesFromJSON would then
            // throw a NullPointerException after storing the list.
            categoryDownloadListener = (CategoryDownloadListener) activity;
        }

        // Uses the activity, not the context argument, so a non-null activity is required for
        // every flag value.
        prefs = activity.getSharedPreferences(
                "sylhettoday24Preference", Context.MODE_PRIVATE);

        // Built with the default locale, so the parsed server time and the shown weekday and month
        // names follow the device settings.
        fromServerFormat = new SimpleDateFormat(SERVER_RESPONSE_TIME_FORMAT);
        appViewFormat =  new SimpleDateFormat(APP_VIEW_TIME_FORMAT);
    }

    /**
     * @category A method to retrieve the lists of Category Names from the Web Server
     *           for displaying the corresponding data in the application.
     *
     * @param response a reference instance of {@link String} to assign values of all categories.
     * */
    public void getCategoriesFromJSON(String response){

        // The list starts empty, so the four fixed categories end up at indexes 0 to 3 in front of
        // the server categories.
        categoryList = new ArrayList<NewsCategory>();

        FixedCategories fixedCategories = new FixedCategories(context);
        categoryList = fixedCategories.getFixedCategories(categoryList);


            try {
                JSONArray itemDetails =  new JSONObject(response).getJSONArray("item_details");

                for (int i = 0; i < itemDetails.length(); i++)
                {
                    categoryId = itemDetails.getJSONObject(i).getString("ID");
                    categoryName = itemDetails.getJSONObject(i).getString("En_Name");
                    categoryNameBn = itemDetails.getJSONObject(i).getString("Bn_Name");

                    NewsCategory newsCategory = new NewsCategory(categoryId, categoryName, categoryNameBn);
                    categoryList.add(newsCategory);
                }

                // The stored list includes the fixed categories, so anything reading "newsCatList"
                // back gets them at the front.
                storeCategoryList(categoryList);

                // Only reached when the whole response parsed. On a JSONException nothing is
                // stored and no callback is made.
                categoryDownloadListener.onDownloadComplete();

            } catch (JSONException e) {
                e.printStackTrace();
            }

    }

    /**
     * @category A method to retrieve the lists of newses from the Web Server
     *           for displaying the corresponding data in the application.
     *
     * @param response a reference instance of {@link String} to assign values of all newses.
     * @param isForLeadNews a reference instance of {@link Boolean} to check newses as lead news.
     * */
    public void getNewsFromCategory(String response, boolean isForLeadNews) {

        URLGenerator urlGenerator = new URLGenerator();
        allNews = new ArrayList<News>();

        try {

                JSONArray itemDetails =  new JSONObject(response).getJSONArray("item_details");

                for (int i = 0; i < itemDetails.length(); i++)
                {
                    newsId = itemDetails.getJSONObject(i).getString("ID");
                    newsHeadlines = itemDetails.getJSONObject(i).getString("Headline");
                    newsReporter = itemDetails.getJSONObject(i).getString("Reporter");

                    // An empty reporter is replaced by the default Bengali reporter name from
                    // resources.
                    if(newsReporter.equals("")){
                        newsReporter = context.getResources().getString(R.string.news_reporter_bengali);//set default reporter name
                    }

                    imgExtension = itemDetails.getJSONObject(i).getString("img_ext");
                    // May be null when the time does not match the server format; see
                    // dateTimeFormatter.
                    newsPublishTime = dateTimeFormatter(itemDetails.getJSONObject(i).getString("PublishedTime"));

                    categoryName = itemDetails.getJSONObject(i).getString("CategoryEnName");
                    categoryNameBn = itemDetails.getJSONObject(i).getString("CategoryName");

                    newsReaderCount = itemDetails.getJSONObject(i).getString("NewsReader");

                    News news = new News(newsId, newsHeadlines, newsReporter, urlGenerator.getThumbImageURL(newsId, imgExtension), urlGenerator.getFullNewsURL(categoryName, newsId), categoryNameBn, newsPublishTime, newsReaderCount);
                    allNews.add(news);
                }

                // Uses the static listeners, which must be assigned before this is called or a
                // NullPointerException follows.
                if(isForLeadNews) {
                    leadNewsDownloadListener.onLeadNewsDownloadComplete(allNews);
                }else {
                    newsDownloadListener.onDownloadComplete(allNews);
                }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Variant for a given category name: the image key is "ImageExtention" and no Bengali category
     * name or reader count is read.
     */
    public void getNewsFromCategory(String categoryName, String response) {

        URLGenerator urlGenerator = new URLGenerator();
        allNews = new ArrayList<News>();

        try {

            JSONArray itemDetails =  new JSONObject(response).getJSONArray("item_details");

            for (int i = 0; i < itemDetails.length(); i++)
            {
                newsId = itemDetails.getJSONObject(i).getString("ID");
                newsHeadlines = itemDetails.getJSONObject(i).getString("Headline");
                newsReporter = itemDetails.getJSONObject(i).getString("Reporter");

                if(newsReporter.equals("")){
                    newsReporter = context.getResources().getString(R.string.news_reporter_bengali);
                }

                imgExtension = itemDetails.getJSONObject(i).getString("ImageExtention");
                newsPublishTime = dateTimeFormatter(itemDetails.getJSONObject(i).getString("PublishedTime"));

                News news = new News(newsId, newsHeadlines, newsReporter, urlGenerator.getThumbImageURL(newsId, imgExtension), urlGenerator.getFullNewsURL(categoryName, newsId), newsPublishTime);
                allNews.add(news);
            }

            newsDownloadListener.onDownloadComplete(allNews);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * @category A method to store lists of categories.
     *
     * @param categoryList a reference instance of {@link List} to assign all category.
     * */
    private void storeCategoryList(List<NewsCategory> categoryList) {

        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String prefCategoryList = gson.toJson(categoryList);
        editor.putString("newsCatList", prefCategoryList);
        // commit writes synchronously, so the list is saved before the download callback runs.
        editor.commit();

    }

    /**
     * @category A method to convert the server time of a news to the time shown in the app.
     *
     * @param dateTime a reference instance of {@link String} holding the server time of a news.
     * @return s, or null when the time can not be parsed
     * */
    private String dateTimeFormatter(String dateTime){

        String s = null;

        try {
           // For example "2015-03-04 18:05:00" becomes "Wed, Mar 4, 6:05 PM BdST". The suffix is
           // appended only after a successful parse.
           s = appViewFormat.format(fromServerFormat.parse(dateTime)) + " BdST";
        } catch (ParseException e) {
            // unparsable time is returned as null
        }

        return s;
    }



}
