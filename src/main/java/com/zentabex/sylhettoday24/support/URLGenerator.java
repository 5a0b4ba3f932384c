/*
 * Builds the app's request URLs. The server API URLs start with a fixed prefix and path segment,
 * then add slash-separated segments. Each segment is made by encrypting a string with one shared
 * Encryption instance and hex-encoding the bytes, and real parameters are mixed with fixed filler
 * entries from randomValues. Any exception while building is swallowed, and the method returns its
 * starting value instead. The remaining methods join plain strings for the domain, article pages,
 * thumbnails and store links.
 */
package com.zentabex.sylhettoday24.support;

import android.content.Context;

public class URLGenerator
{
    private final String URL_DOMAIN="http://www.dailynews.example/";
    private final String URL_PREFIX="http://www.dailynews.example/iapps/";
    private final String URL_USER_CATEGORY_CONFIG="Tfr7DES223wSE3DEwDuJhGyT564EyDsWE55cdeTFdRFcdrteFDfDsWe34SwasswDdd43edXxss78cD5DCCxd32Wswaqw5yUh6gcd5dcfEdsd7/";
    private final String URL_CATEGORY ="Wsd34dSEwe345Re4a2qa2qwsZxsw2aWq123Ssede7yyhGfrt564edewsE34556tggfc148uhy66fr54dxxz78CxZQjTcbnmn6v6c6x4x3z2z3z49xdd/";
    private final String URL_CATEGORY_NEWS ="WeddS744pOijNBgg5443sW23edSsw33eddzaqawVVbh78ikju9867tygtFrd43edXxssxzxccDDCCxd32Wswaq1234444SAZ47mnBvcXzAqaD3Sw2aqw5yUh6gcd5/";
    private final String URL_TOP_NEWS="SA7Pk9ygtFrd43edXxssxzxccDDCCxd32Wswaq1234444SAZ47mnBvcXzAqaD3Sw2aqw5yUh6gcd5dcfEdsd74Plokhbgvf78Hnbgy785555xgtfdxszaAsxd/";
    private final String URL_NEWS_DETAILS ="http://www.dailynews.example/news/details/";
    private final String URL_THUMB_IMAGE="http://www.dailynews.example/images/news/small/";
    private final String URL_APP_NEWS_DETAILS_PARAM="Wsd34dSEE34556tggfc148uhy66fr54dxxz78CxZQjTcbnwe345Re4a2qa2qwsZxsw2aWq123Ssede7yyhwe345Re4a2qa2qwsZxsw2aWq123Ssede7yyhGfrt564edewsGfrt564edewsmn6v6c6x4x3z2z3z49xdd";
    private final String URL_GOOGLE_PLAY_APP="https://play.google.com/store/apps/details?id=";
    private final String URL_GOOGLE_PLAY_MARKET_APP="market://details?id=";
    private String slash="/";
    private Encryption encryption;
    /**
     * Fixed filler values chosen by index in each builder; reordering or editing them changes
     * every API path that uses them.
     */
    private String randomValues[]={"p12","snG","DqQ","ae9","wTe","frH","zpR"};

    public URLGenerator()
    {
        encryption= new Encryption();
    }

    public String getCategoryURL(){
        // Starts as the text "null", not a null reference, and is returned as such if encryption
        // throws.
        String url="null";
        try {
            // Segments are filler 0, filler 4, the text MyCategories, then filler 6.
            url=URL_PREFIX + URL_CATEGORY+
                    Encryption.bytesToHex(encryption.encrypt(randomValues[0]))+slash+
                    Encryption.bytesToHex(encryption.encrypt(randomValues[4]))+slash+
                    Encryption.bytesToHex(encryption.encrypt("MyCategories"))+slash+
                    Encryption.bytesToHex(encryption.encrypt(randomValues[6]));
        }catch (Exception ignored){
        }
        return url;
    }

    /**
     * Segment order is category, filler, firstIndex, filler, lastIndex, filler; changing it
     * changes the request path.
     */
    public String getCategoryNewsURL(int category,int firstIndex,int lastIndex){
        // Stays null if any encryption step throws.
        String url=null;
        try {
            // Indexes are turned into decimal text first, so firstIndex 0 and lastIndex 20 become
            // "0" and "20" before encryption.
            url=URL_PREFIX+URL_CATEGORY_NEWS+
                    Encryption.bytesToHex(encryption.encrypt(String.valueOf(category)))+slash+
                    Encryption.bytesToHex(encryption.encrypt(randomValues[1]))+slash+
                    Encryption.bytesToHex(encryption.encrypt(String.valueOf(firstIndex)))+slash+
                    Encryption.bytesToHex(encryption.encrypt(randomValues[0]))+slash+
                    Encryption.bytesToHex(encryption.encrypt(String.valueOf(lastIndex)))+slash+
                    Encryption.bytesToHex(encryption.encrypt(randomValues[2]));
        }catch (Exception ignored){
        }
        return url;
    }

    /**
     * categoryID is passed through String.valueOf, so a null categoryID is encrypted as the text
     * "null".
     */
    public String getCategoryNewsURL(String categoryID,int limit){
        String url=null;
        try {
            // Segments are filler 4, filler 2, the category ID, the limit as decimal text, then
            // filler 0.
            url=URL_PREFIX + URL_TOP_NEWS+
                    Encryption.bytesToHex(encryption.encrypt(randomValues[4]))+slash+
                    Encryption.bytesToHex(encryption.encrypt(randomValues[2]))+slash+
                    Encryption.bytesToHex(encryption.encrypt(String.valueOf(categoryID)))+slash+
                    Encryption.bytesToHex(encryption.encrypt(String.valueOf(limit)))+slash+
                    Encryption.bytesToHex(encryption.encrypt(randomValues[0]));
        }catch (Exception ignored){
        }
        return url;
    }

    /**
     * Plain URL with no encryption, for example categoryName "national" and newsID "42" give the
     * details base followed by "national/42".
     */
    public String getFullNewsURL(String categoryName,String newsID){
        return URL_NEWS_DETAILS+categoryName+"/"+newsID;
    }

    /**
     * No separator is added between newsID and imageExtension, so the extension has to start with
     * its own dot.
     */
    public String getThumbImageURL(String newsID,String imageExtension){
        return URL_THUMB_IMAGE+newsID+imageExtension;
    }

    /**
     * userEmail and regID go through String.valueOf, so nulls become the text "null"; a null
     * serverUserID or categoryIDs is passed to encrypt unchanged.
     */
    public String sendCategoryConfigToServerURL(String serverUserID,String userEmail, String regID,String categoryIDs){
        String url=null;
        try {
            // Eight segments: filler 4, server user ID, email, registration ID, fillers 3 and 5,
            // the category IDs, then filler 6.
            url=URL_PREFIX + URL_USER_CATEGORY_CONFIG +
                    Encryption.bytesToHex(encryption.encrypt(randomValues[4]))+slash+
                    Encryption.bytesToHex(encryption.encrypt(serverUserID))+slash + Encryption.bytesToHex(encryption.encrypt(String.valueOf(userEmail)))+slash +
                    Encryption.bytesToHex(encryption.encrypt(String.valueOf(regID)))+slash+
                    Encryption.bytesToHex(encryption.encrypt(randomValues[3]))+slash+
                    Encryption.bytesToHex(encryption.encrypt(randomValues[5]))+slash+
                    Encryption.bytesToHex(encryption.encrypt(categoryIDs))+slash+
                    Encryption.bytesToHex(encryption.encrypt(randomValues[6]));
        }catch (Exception ignored){
        }
        return url;
    }

    public String getDomain()
    {
        return URL_DOMAIN;
    }

    public String getGooglePlayLink(Context ctx)
    {
        // Appends the running app's package name to the store web address, so the link points at
        // this app's store page.
        return URL_GOOGLE_PLAY_APP + ctx.getPackageName();
    }

    public String getGooglePlayMarketLink(Context ctx)
    {
        // Same as getGooglePlayLink, but with the market scheme that the store app handles.
        return URL_GOOGLE_PLAY_MARKET_APP + ctx.getPackageName();
    }

    public String getAppNewsDetails(String fullNewsURL)
    {
        // String.replace swaps every occurrence of "details" with the fixed parameter, not just
        // the path segment, so a category name or ID containing that word is changed too. A null
        // URL throws NullPointerException.
        return fullNewsURL.replace("details",URL_APP_NEWS_DETAILS_PARAM);
    }
}
