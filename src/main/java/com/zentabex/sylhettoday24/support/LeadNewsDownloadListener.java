package com.zentabex.sylhettoday24.support;

import java.util.List;

/**
 * @category A {@link LeadNewsDownloadListener} interface used to create a callback
 *           especially for {@link JSONParser} used to pass the lists of lead newses
 *           from the Web Server.
 *
 * */
public interface LeadNewsDownloadListener {

    /**
     * @category A method to perform initiating a callback when lead news downloading is complete.
     *
     * @param allNews a {@link List} to assign all news from server.
     * */
    abstract void onLeadNewsDownloadComplete(List<News> allNews);
}
