/*
 * Callback that receives the list of News items once a download completes.
 */
package com.zentabex.sylhettoday24.support;

import java.util.List;

public interface NewsDownloadListener
{
    public void onDownloadComplete(List<News> news);
}
