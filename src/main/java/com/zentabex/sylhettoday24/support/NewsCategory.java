/*
 * Immutable category record: the constructor sets the ID, name and Bengali name, and no setters
 * exist. NavigationAdapter gets instances from Gson and uses getCategoryBangla for tab titles.
 */
package com.zentabex.sylhettoday24.support;

public class NewsCategory
{
    private String category;
    private String categoryBangla;
    private String id;

    public NewsCategory(String id,String category,String categoryBangla)
    {
        this.id=id;
        this.category=category;
        this.categoryBangla=categoryBangla;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryBangla() {
        return categoryBangla;
    }

    public String getId() {
        return id;
    }
}
