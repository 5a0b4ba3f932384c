/*
 * Checks URLGenerator. Each encrypted API URL is the prefix, one fixed path segment, then each
 * value encrypted by Encryption and hex-encoded, in a set order. The plain URLs for stories,
 * thumbnails, the in-app story page and the market listing are compared as literal strings. Every
 * encrypted URL is built by two generators and compared, which shows the output is the same each
 * time.
 */
package com.zentabex.sylhettoday24.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class URLGeneratorTest {

    /**
     * All encrypted API URLs start with this prefix.
     */
    private static final String PREFIX = "http://www.dailynews.example/iapps/";
    private final URLGenerator gen = new URLGenerator();

    /** Same URL from two generators; after the prefix and the fixed path segment come the encrypted values in order. */
    private static void assertSegments(String url, String again, String... plain) throws Exception {
        assertEquals(url, again);
        assertTrue(url, url.startsWith(PREFIX));
        // seg[0] is the fixed segment, which copyOfRange below skips by starting at 1.
        String[] seg = url.substring(PREFIX.length()).split("/");
        String[] expected = new String[plain.length];
        for (int i = 0; i < plain.length; i++) {
            // Expected values come from the same Encryption routine, so the test checks which
            // values appear and in what order, not the cipher.
            expected[i] = Encryption.bytesToHex(new Encryption().encrypt(plain[i]));
        }
        assertArrayEquals(expected, Arrays.copyOfRange(seg, 1, seg.length));
    }

    @Test
    public void categoryNewsURLHasCategoryIdCounterAndLastIdBetweenFillers() throws Exception {
        // The three numbers appear as text, each followed by a fixed filler value.
        assertSegments(gen.getCategoryNewsURL(5, 16, 30), new URLGenerator().getCategoryNewsURL(5, 16, 30),
                "5", "snG", "16", "p12", "30", "DqQ");
    }

    @Test
    public void topListURLHasPurposeAndCountAfterTwoFillers() throws Exception {
        // Two fixed values come first, then the id and the count, then a closing fixed value.
        assertSegments(gen.getCategoryNewsURL("1929", 7), new URLGenerator().getCategoryNewsURL("1929", 7),
                "wTe", "DqQ", "1929", "7", "p12");
    }

    @Test
    public void categoryConfigURLCarriesAppOsRegAndCategoryIds() throws Exception {
        // The app, OS and registration values come first, then fixed values around the
        // dot-separated category ids.
        assertSegments(gen.sendCategoryConfigToServerURL("app1", "os2", "reg3", "12.5."),
                new URLGenerator().sendCategoryConfigToServerURL("app1", "os2", "reg3", "12.5."),
                "wTe", "app1", "os2", "reg3", "ae9", "frH", "12.5.", "zpR");
    }

    @Test
    public void categoryListURLAsksForMyCategories() throws Exception {
        // No arguments: fixed values around the literal "MyCategories".
        assertSegments(gen.getCategoryURL(), new URLGenerator().getCategoryURL(), "p12", "wTe", "MyCategories", "zpR");
    }

    @Test
    public void plainURLs() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("http://www.dailynews.example/news/details/national/42", gen.getFullNewsURL("national", "42"));
        assertEquals("http://www.dailynews.example/images/news/small/42.jpg", gen.getThumbImageURL("42", ".jpg"));
        // A fixed path segment, compared only as a literal.
        String param = "Wsd34dSEE34556tggfc148uhy66fr54dxxz78CxZQjTcbnwe345Re4a2qa2qwsZxsw2aWq123Ssede7yyh"
                + "we345Re4a2qa2qwsZxsw2aWq123Ssede7yyhGfrt564edewsGfrt564edewsmn6v6c6x4x3z2z3z49xdd";
        // Takes a full story URL and puts the fixed segment in place of "details":
        // .../news/details/national/42 becomes .../news/<segment>/national/42.
        assertEquals("http://www.dailynews.example/news/" + param + "/national/42",
                gen.getAppNewsDetails(gen.getFullNewsURL("national", "42")));
        // The market link is built from the app's package name.
        assertEquals("market://details?id=com.zentabex.sylhettoday24", gen.getGooglePlayMarketLink(ctx));
    }
}
