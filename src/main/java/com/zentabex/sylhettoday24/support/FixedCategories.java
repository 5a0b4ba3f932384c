package com.zentabex.sylhettoday24.support;

import android.content.Context;

import com.zentabex.sylhettoday24.R;

import java.util.List;

/**
 * @category A {@link FixedCategories} class holding the fixed categories
 *           that are put in front of the lists of Category Names
 *           from the Web Server.
 *
 * */
public class FixedCategories {

    private final String latestNewsID;
    private String latestNewsName;
    private String latestNewsNameBn;

    private final String mostReadNewsID;
    private String mostReadNewsName;
    private String mostReadNewsNameBn;

    private final String mostTalkingNewsID;
    private String mostTalkingNewsName;
    private String mostTalkingNewsNameBn;

    private final String highLightingNewsID;
    private String highlightNewsName;
    private String highlightNewsNameBn;

    /**
     * Public and static so other classes can use it without building FixedCategories; it is not
     * added by getFixedCategories.
     */
    public static final String LEAD_NEWS_ID = "1929";


    /**
     * @category A constructor to assigns values to the defined variables.
     *
     * @param context a reference instance of {@link Context} used to set specific context.
     * */
    public FixedCategories(Context context) {

        this.latestNewsID = "71";
        this.mostReadNewsID = "123";
        this.mostTalkingNewsID = "1483";
        this.highLightingNewsID = "84269";

        this.latestNewsName = context.getResources().getString(R.string.latestNewsName);
        this.latestNewsNameBn = context.getResources().getString(R.string.latestNewsNameBn);

        this.mostReadNewsName = context.getResources().getString(R.string.mostReadNewsName);
        this.mostReadNewsNameBn = context.getResources().getString(R.string.mostReadNewsNameBn);

        this.mostTalkingNewsName = context.getResources().getString(R.string.mostTalkingNewsName);
        this.mostTalkingNewsNameBn = context.getResources().getString(R.string.mostTalkingNewsNameBn);

        this.highlightNewsName = context.getResources().getString(R.string.highlightNewsName);
        this.highlightNewsNameBn = context.getResources().getString(R.string.highlightNewsNameBn);
    }

    /**
     * @category A method to add the four fixed categories to the category list.
     *
     * @param categoryList a refference instance of {@link NewsCategory} class to assign all category information using {@link List}
     *
     * @return categoryList
     * */
    public List<NewsCategory> getFixedCategories(List<NewsCategory> categoryList){

        // The four fixed entries are added in this exact order, and removeFixedCategories depends
        // on that.
        NewsCategory latestNews = new NewsCategory(this.latestNewsID, this.latestNewsName, this.latestNewsNameBn);
        NewsCategory mostReadNews = new NewsCategory(this.mostReadNewsID, this.mostReadNewsName, this.mostReadNewsNameBn);
        NewsCategory mostTalkingNews = new NewsCategory(this.mostTalkingNewsID, this.mostTalkingNewsName, this.mostTalkingNewsNameBn);
        NewsCategory highlightNews = new NewsCategory(this.highLightingNewsID, this.highlightNewsName, this.highlightNewsNameBn);

        // Appends to the end of the list, so the fixed categories come first only when the list
        // passed in is empty.
        categoryList.add(latestNews);
        categoryList.add(mostReadNews);
        categoryList.add(mostTalkingNews);
        categoryList.add(highlightNews);

        return categoryList;
    }

    /**
     * @category A method used to remove first four category from the category list.
     *
     * @param categoryList a refference instance of {@link NewsCategory} class to assign all category information using {@link List}
     *
     * @return categoryList
     * */
    public List<NewsCategory> removeFixedCategories(List<NewsCategory> categoryList){

        // Removes indexes 0 to 3 whatever they hold, so it is only correct when the four fixed
        // categories sit at the front. It throws IndexOutOfBoundsException if the list has fewer
        // than four entries.
        categoryList.remove(0);
        categoryList.remove(0);
        categoryList.remove(0);
        categoryList.remove(0);

        return categoryList;

    }


}
