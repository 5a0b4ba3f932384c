package com.zentabex.sylhettoday24.support;

/**
 * @category A {@link CategoryDownloadListener} interface used to create a callback
 *           especially for {@link JSONParser} to report that the lists of Category Names
 *           from the Web Server have been stored.
 *
 * */
public interface CategoryDownloadListener {

    /**
     * @category A method to perform initiating a callback when Category downloading is complete.
     * */
    abstract void onDownloadComplete();

}
