/*
 * Checks JSONParser on answers shaped as {"item_details":[...]}. A category list gets four fixed
 * categories put in front, is stored as JSON in the preference file, and is reported through
 * CategoryDownloadListener. News items become News objects and go either to the list listener or
 * to the lead listener, depending on the lead flag or which method variant is called. setUp points
 * both static listeners at lists here, so every delivery is recorded, and malformed answers must
 * reach no listener and store nothing.
 */
package com.zentabex.sylhettoday24.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.zentabex.sylhettoday24.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

    public static class ListenerActivity extends Activity implements CategoryDownloadListener {
        /**
         * Counts the onDownloadComplete calls.
         */
        int downloads;
        @Override public void onDownloadComplete() { downloads++; }
    }

    private static final String DETAILS = "http://www.dailynews.example/news/details/";
    private static final String SMALL = "http://www.dailynews.example/images/news/small/";

    private ListenerActivity activity;
    /**
     * Each element is one whole list delivered to that listener.
     */
    private final List<List<News>> listed = new ArrayList<>();
    private final List<List<News>> lead = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ListenerActivity.class).get();
        // The listeners are static, so they are set afresh for each test to point at this test's
        // lists.
        JSONParser.newsDownloadListener = listed::add;
        JSONParser.leadNewsDownloadListener = lead::add;
    }

    private static String items(String... objects) {
        // Wraps the given objects in the item_details array the parser expects.
        return "{\"item_details\":[" + String.join(",", objects) + "]}";
    }

    @Test
    public void categoriesGetFixedOnesInFrontAndAreStored() {
        new JSONParser(activity, activity, 0).getCategoriesFromJSON(
                items("{\"ID\":\"5\",\"En_Name\":\"national\",\"Bn_Name\":\"জাতীয়\"}"));

        assertEquals(1, activity.downloads);
        String json = activity.getSharedPreferences("sylhettoday24Preference", Context.MODE_PRIVATE)
                .getString("newsCatList", null);
        List<NewsCategory> stored = new ArrayList<>(Arrays.asList(new Gson().fromJson(json, NewsCategory[].class)));
        // Four fixed ids come first, then the server's "5".
        assertEquals(Arrays.asList("71", "123", "1483", "84269", "5"), ids(stored));
        assertEquals("জাতীয়", stored.get(4).getCategoryBangla());

        // removeFixedCategories strips the fixed four, leaving only the server's category.
        assertEquals(Arrays.asList("5"), ids(new FixedCategories(activity).removeFixedCategories(stored)));
    }

    private static List<String> ids(List<NewsCategory> list) {
        List<String> ids = new ArrayList<>();
        for (NewsCategory c : list) ids.add(c.getId());
        return ids;
    }

    @Test
    public void newsListDefaultsReporterFormatsTimeAndGoesToTheRightListener() {
        String response = items(
                "{\"ID\":\"48219\",\"Headline\":\"H1\",\"Reporter\":\"\",\"img_ext\":\".jpg\",\"PublishedTime\":\"2015-03-04\","
                        + "\"CategoryEnName\":\"national\",\"CategoryName\":\"জাতীয়\",\"NewsReader\":\"1117\"}",
                "{\"ID\":\"48259\",\"Headline\":\"H2\",\"Reporter\":\"Karim\",\"img_ext\":\".png\",\"PublishedTime\":\"2015-03-04 18:05:00\","
                        + "\"CategoryEnName\":\"sports\",\"CategoryName\":\"খেলা\",\"NewsReader\":\"4423\"}");
        JSONParser parser = new JSONParser(activity, activity, 1);

        // With the lead flag false, the list goes to the list listener only.
        parser.getNewsFromCategory(response, false);
        assertEquals(1, listed.size());
        assertTrue(lead.isEmpty());
        News first = listed.get(0).get(0), second = listed.get(0).get(1);
        // An empty Reporter is replaced by the app's default reporter string.
        assertEquals(activity.getString(R.string.news_reporter_bengali), first.getReporter());
        // A PublishedTime with no time part gives null instead of an error.
        assertNull(first.getPublishTime());
        assertEquals("Karim", second.getReporter());
        // A full date-time becomes weekday, month, day and 12-hour time with a "BdST" suffix.
        assertEquals("Wed, Mar 4, 6:05 PM BdST", second.getPublishTime());
        // The thumbnail URL is built from the ID and img_ext.
        assertEquals(SMALL + "48259.png", second.getImgThumbURL());
        assertEquals(DETAILS + "sports/48259", second.getFullNewsURL());
        assertEquals("খেলা", second.getCategoryNameBengali());
        assertEquals("4423", second.getNewsReaderCount());

        // The same answer with the lead flag true goes only to the lead listener.
        parser.getNewsFromCategory(response, true);
        assertEquals(1, listed.size());
        assertEquals(1, lead.size());
        assertEquals("H2", lead.get(0).get(1).getHeadline());
    }

    @Test
    public void categoryVariantReadsImageExtentionAndUsesGivenCategory() {
        // This variant takes the category as an argument, since its items carry no category
        // fields, and reads the image type from ImageExtention.
        new JSONParser(activity, activity, 1).getNewsFromCategory("national", items(
                "{\"ID\":\"48313\",\"Headline\":\"H3\",\"Reporter\":\"\",\"ImageExtention\":\".gif\",\"PublishedTime\":\"2015-03-08 15:31:00\"}"));

        News news = listed.get(0).get(0);
        assertEquals(SMALL + "48313.gif", news.getImgThumbURL());
        assertEquals(DETAILS + "national/48313", news.getFullNewsURL());
        assertEquals(activity.getString(R.string.news_reporter_bengali), news.getReporter());
        assertEquals("Sun, Mar 8, 3:31 PM BdST", news.getPublishTime());
        assertTrue(lead.isEmpty());
    }

    @Test
    public void malformedResponsesCallNoListener() {
        JSONParser parser = new JSONParser(activity, activity, 0);
        // A category without names is neither stored nor reported.
        parser.getCategoriesFromJSON("{\"item_details\":[{\"ID\":\"5\"}]}");
        parser.getNewsFromCategory("", false);
        // An item_details object instead of an array is rejected.
        parser.getNewsFromCategory("{\"item_details\":{}}", true);
        parser.getNewsFromCategory("national", "not json");

        assertEquals(0, activity.downloads);
        assertNull(activity.getSharedPreferences("sylhettoday24Preference", Context.MODE_PRIVATE)
                .getString("newsCatList", null));
        assertTrue(listed.isEmpty());
        assertTrue(lead.isEmpty());
    }
}
