/*
 * Checks that UrlResolver reads a network's address from stored preferences, falls back to the
 * network's own URL when nothing is stored, and reads a separate key when AppConfig.isCis is set.
 */
package app.data;

import static org.junit.Assert.assertEquals;

import com.example.savefromNew.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.model.SocialNetwork;
import app.data.model.UrlResolver;
import app.data.settings.AppConfig;
import app.data.settings.PrefKeys;

@RunWith(RobolectricTestRunner.class)
public class UrlResolverTest {
    @After
    public void resetLocale() {
        // isCis is static, so it is reset after each test to keep other tests on the non-CIS key.
        AppConfig.isCis = false;
    }

    @Test
    public void storedPreferenceWinsOverDefaultAndCisUsesItsOwnKey() {
        App.appSettings.preferences.edit().putString(PrefKeys.INSTAGRAM.key, "https://insta.example")
                .putString(PrefKeys.INSTAGRAM_CIS.key, "").commit();
        UrlResolver resolver = new UrlResolver(App.appSettings);
        AppConfig.isCis = false;
        assertEquals("https://insta.example", resolver.resolveUrl(SocialNetwork.INSTAGRAM));
        assertEquals(SocialNetwork.VIMEO.getUrl(), resolver.resolveUrl(SocialNetwork.VIMEO));
        AppConfig.isCis = true;
        // The empty string stored under the CIS key comes back as it is, not replaced by the
        // default.
        assertEquals("", resolver.resolveUrl(SocialNetwork.INSTAGRAM));
    }
}
