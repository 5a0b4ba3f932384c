/*
 * Holds one news item as plain strings, including the publish time and reader count, which are
 * stored as given with no parsing. The six-argument constructor leaves categoryNameBengali and
 * newsReaderCount null. The eight-argument one fills every field, and any field can be changed
 * later through its setter.
 */
package com.zentabex.sylhettoday24.support;

public class News
{
    private String headline;
    private String id;
    private String reporter;
    private String imgThumbURL;
    private String fullNewsURL;
    private String categoryNameBengali;
    private String publishTime;
    private String newsReaderCount;

    /**
     * Arguments go ID, headline, reporter, thumbnail URL, full news URL, then publish date.
     */
    public News(String newsID, String headline, String reporterName, String thumbURL, String newsURL, String publishDate)
    {
        this.id=newsID;
        this.headline=headline;
        this.reporter=reporterName;
        this.imgThumbURL=thumbURL;
        this.publishTime=publishDate;
        this.fullNewsURL=newsURL;
    }

    /**
     * The Bengali category name sits between the full news URL and the publish date, and the
     * reader count comes last.
     */
    public News(String newsID, String headline, String reporterName, String thumbURL, String newsURL, String categoryNameBengali, String publishDate,String newsReaderCount)
    {
        this.id=newsID;
        this.headline=headline;
        this.reporter=reporterName;
        this.imgThumbURL=thumbURL;
        this.publishTime=publishDate;
        this.fullNewsURL=newsURL;
        this.categoryNameBengali=categoryNameBengali;
        this.newsReaderCount=newsReaderCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getImgThumbURL() {
        return imgThumbURL;
    }

    public void setImgThumbURL(String imgThumbURL) {
        this.imgThumbURL = imgThumbURL;
    }

    public String getFullNewsURL() {
        return fullNewsURL;
    }

    public void setFullNewsURL(String fullNewsURL) {
        this.fullNewsURL = fullNewsURL;
    }

    public String getReporter() {
        return reporter;
    }

    public void setReporter(String reporter) {
        this.reporter = reporter;
    }

    public String getNewsReaderCount() {
        // Null when the object came from the six-argument constructor and no setter has run.
        return newsReaderCount;
    }

    public void setNewsReaderCount(String newsReaderCount) {
        this.newsReaderCount = newsReaderCount;
    }

    public String getCategoryNameBengali() {
        return categoryNameBengali;
    }

    public void setCategoryNameBengali(String categoryNameBengali) {
        this.categoryNameBengali = categoryNameBengali;
    }
}
