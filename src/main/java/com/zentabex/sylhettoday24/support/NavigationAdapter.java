/*
 * Supplies the pages and tab titles of a swipeable news pager. The constructor reads the stored
 * category list from private preferences, has Gson turn the JSON into NewsCategory objects, and
 * makes each Bengali name a title styled with the tab indicator typeface. The static TITLES array
 * then fixes both the page count and every title. getItem chooses a fragment class by position and
 * records it in mPages, and destroyItem drops it again, so getItemAt only sees pages the adapter
 * currently holds.
 */
package com.zentabex.sylhettoday24.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentabex.sylhettoday24.fragments.CategoryNewsFragment;
import com.zentabex.sylhettoday24.fragments.ExtraCategoryNewsFragment;
import com.zentabex.sylhettoday24.fragments.LatestNewsFragment;
import com.zentabex.sylhettoday24.fragments.MostReadNewsFragment;

import java.lang.reflect.Type;
import java.util.List;

public class NavigationAdapter extends FragmentStatePagerAdapter
{
    /**
     * Static, so every adapter shares one array and the most recent constructor call replaces it;
     * getCount and getPageTitle both read it.
     */
    public static CharSequence[] TITLES;
    private List<NewsCategory> categoryList = null;
    private SharedPreferences prefs;
    /**
     * Fragments keyed by pager position, added in getItem and removed in destroyItem.
     */
    private SparseArray<Fragment> mPages;
    private Context context;
    /**
     * Starts at 0, so getItem attaches arguments to each new fragment unless setScrollY has stored
     * a negative value.
     */
    private int mScrollY;
    private FontSettings fontSettings;

    public NavigationAdapter(Context ctx, FragmentManager fm)
    {
        super(fm);
        context = ctx;
        // The file name is the same text as Utils.PREF_APP_NAME.
        prefs = context.getSharedPreferences("sylhettoday24Preference", Context.MODE_PRIVATE);
        fontSettings=new FontSettings(context);
        TITLES=getNewsCategoryString();
        mPages = new SparseArray<Fragment>();
    }

    private CharSequence[] getNewsCategoryString()
    {
        // Expects a JSON array of NewsCategory objects stored earlier under this key.
        String prefCategoryList = prefs.getString(Utils.PREF_NEWS_CATEGORY_LIST, "NULL");
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // NewsCategory objects instead of plain maps.
        Type type = new TypeToken<List<NewsCategory>>()
        {
        }.getType();
        categoryList = gson.fromJson(prefCategoryList, type);
        CharSequence newsCategoryList[]=new CharSequence[categoryList.size()];

        for(int i=0;i<categoryList.size();i++)
        {
            SpannableStringBuilder spanText = new SpannableStringBuilder(categoryList.get(i).getCategoryBangla());
            // The span runs over the whole title, and with SPAN_EXCLUSIVE_INCLUSIVE any text added
            // at its end takes the same typeface.
            spanText.setSpan(new CustomTypefaceSpan("",fontSettings.getTabIndicatorFontSettings()), 0, spanText.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            newsCategoryList[i]=spanText;
        }
        return newsCategoryList;
    }

    public void setScrollY(int scrollY)
    {
        mScrollY=scrollY;
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment fragment;
        // Position picks the fragment class: 0 is latest news, 1 is most read, 2 and 3 are the
        // extra category fragment, and 4 and above are the plain category fragment. With six
        // titles, positions 4 and 5 both get CategoryNewsFragment.
        switch (position)
        {
            case 0:
                fragment= new LatestNewsFragment();
                if(mScrollY>=0)
                {
                    Bundle args=new Bundle();
                    args.putInt("ARG__POSITION", 0);
                    // ARG_CATEGORY_SCROLL carries the pager position, for example 5 for the sixth
                    // page.
                    args.putInt("ARG_CATEGORY_SCROLL", position);
                    fragment.setArguments(args);
                }
                break;
            case 1:
                fragment= new MostReadNewsFragment();
                if(mScrollY>=0)
                {
                    Bundle args=new Bundle();
                    args.putInt("ARG__POSITION", 0);
                    args.putInt("ARG_CATEGORY_SCROLL", position);
                    fragment.setArguments(args);
                }
                break;
            case 2:
            case 3:
                fragment= new ExtraCategoryNewsFragment();
                if(mScrollY>=0)
                {
                    Bundle args=new Bundle();
                    args.putInt("ARG__POSITION", 0);
                    args.putInt("ARG_CATEGORY_SCROLL", position);
                    fragment.setArguments(args);
                }
                break;
            default:
                fragment= new CategoryNewsFragment();
                if(mScrollY>=0)
                {
                    Bundle args=new Bundle();
                    args.putInt("ARG__POSITION", 0);
                    args.putInt("ARG_CATEGORY_SCROLL", position);
                    fragment.setArguments(args);
                }
                break;
        }
        // Recording the fragment here lets getItemAt find it later.
        mPages.put(position, fragment);
        return fragment;
    }

    public Fragment getItemAt(int position)
    {
        // Returns null for a position whose fragment was never created or has already been
        // destroyed.
        return mPages.get(position);
    }

    @Override
    public int getCount()
    {
        return TITLES.length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Dropping the entry first keeps getItemAt from handing out a fragment the pager is
        // tearing down.
        if(mPages.indexOfKey(position)>=0)
        {
            mPages.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // Position must lie between 0 and TITLES.length minus 1, the range that getCount reports.
        return TITLES[position];
    }
}
