/*
 * Checks how the web-service controls turn SOAP replies into items by feeding their parse methods
 * strings built here, with no server involved. reply wraps the given text in an envelope whose
 * body holds R and its RResult, where the result elements go. The tests cover one item per result
 * element, a result's children read as pairs or versions, empty and broken replies, and the unlock
 * reply.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pribedor.placeapp.controls.ws.ConfigsWSControl;
import com.pribedor.placeapp.controls.ws.GetNewsWSControl;
import com.pribedor.placeapp.controls.ws.GetVersionWSControl;
import com.pribedor.placeapp.controls.ws.TranslationsWSControl;
import com.pribedor.placeapp.controls.ws.UnlockAppWSControl;
import com.pribedor.placeapp.objects.IPair;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.objects.Translation;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How the web-service controls read the service's replies. */
@RunWith(RobolectricTestRunner.class)
public class RepliesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Any text can go inside RResult; an empty string gives an envelope with an empty result.
     */
    private static String reply(String results) {
        return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<R xmlns=\"http://tempuri.org/\"><RResult>" + results + "</RResult></R></soap:Body></soap:Envelope>";
    }

    @Test
    public void eachResultIsOneItem() {
        List<Translation> translations = new TranslationsWSControl(context, null).parseTranslations(reply(
                "<result><TranslationId>1</TranslationId><TranslationKey>ok</TranslationKey><TranslationValue>OK</TranslationValue></result>"
                + "<result><TranslationId>2</TranslationId><TranslationKey>cancel</TranslationKey><TranslationValue>Cancel</TranslationValue></result>"));
        assertEquals(2, translations.size());
        assertEquals("cancel", translations.get(1).getName());
        assertEquals("Cancel", translations.get(1).getValue());

        List<News> news = new GetNewsWSControl(context, null).parseNews(reply(
                "<result><NewsId>4</NewsId><NewsTitle>Fair</NewsTitle><NewsPhoto>a.jpg</NewsPhoto><EventPhoto>b.jpg</EventPhoto></result>"));
        assertEquals(4, news.get(0).getID());
        // The news photo is read from EventPhoto, not from NewsPhoto.
        assertEquals("b.jpg", news.get(0).getPhoto());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theChildrenOfAResultAreTheConfigurationAndTheVersions() {
        List<IPair<String, String>> configs = new ConfigsWSControl(context, null).parseConfigs(reply(
                "<result>\n <articleid>12</articleid>\n <PlaceIsShowNews>true</PlaceIsShowNews>\n</result>"));
        // The newlines and spaces between the elements add no entries: only the two child elements
        // count.
        assertEquals(2, configs.size());
        assertEquals("PlaceIsShowNews", configs.get(1).getFirstItem());
        assertEquals("true", configs.get(1).getSecondItem());

        Map<String, Integer> versions = new GetVersionWSControl(context, null).parseStoreVersion(reply(
                "<result><PlaceNewsVersion>3</PlaceNewsVersion><PlaceEventVersion>none</PlaceEventVersion></result>"));
        assertEquals(Integer.valueOf(3), versions.get("PlaceNewsVersion"));
        // A version that is not a number is left out of the map rather than stored.
        assertFalse(versions.containsKey("PlaceEventVersion"));
    }

    @Test
    public void anEmptyReplyGivesNoItemsAndABrokenOneNoList() {
        assertTrue(new TranslationsWSControl(context, null).parseTranslations(reply("")).isEmpty());
        assertTrue(new GetNewsWSControl(context, null).parseNews(reply("")).isEmpty());
        // A reply that isn't XML gives no news list at all (null), while configs give an empty
        // list.
        assertNull(new GetNewsWSControl(context, null).parseNews("<html>Service unavailable"));
        assertTrue(new ConfigsWSControl(context, null).parseConfigs("Service unavailable").isEmpty());
    }

    @Test
    public void theLockOpensOnlyOnATrueReply() {
        // Upper-case TRUE opens the lock; false and a reply that is not SOAP do not.
        assertTrue(UnlockAppWSControl.isOk(reply("<result>TRUE</result>")));
        assertFalse(UnlockAppWSControl.isOk(reply("<result>false</result>")));
        assertFalse(UnlockAppWSControl.isOk("Service unavailable"));
    }
}
