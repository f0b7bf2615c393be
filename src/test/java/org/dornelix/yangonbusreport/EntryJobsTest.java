package org.dornelix.yangonbusreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.LocalTestAccount;
import com.google.firebase.messaging.RemoteMessage;
import com.ygnbusreport.yangonbusreport.R;

import java.util.Date;
import java.util.Map;

import org.dornelix.yangonbusreport.font.FontConverter;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 3, 14, 16 (on News), 17 and 19. */
public class EntryJobsTest extends AppTest {

    @Test
    public void fontButtonsStoreTheFontAndOpenLogin() {
        FontAsk ask = Robolectric.buildActivity(FontAsk.class).setup().get();
        click(ask.findViewById(R.id.btn_unicode));
        assertEquals(1, prefs.getInt("userfont", 0));
        next(ask, Login.class);
        click(ask.findViewById(R.id.btn_zawgyi));
        assertEquals(2, prefs.getInt("userfont", 0));
        next(ask, Login.class);
    }

    @Test
    public void loginStoresTheSessionAndOpensMain() throws Exception {
        FontAsk ask = Robolectric.buildActivity(FontAsk.class).setup().get();
        click(ask.findViewById(R.id.btn_unicode));
        final Login login = next(ask, Login.class);
        click(login.findViewById(R.id.login_button));
        assertEquals("Logging in.Please wait!", ShadowToast.getTextOfLatestToast());
        assertEquals(LocalTestAccount.ID, prefs.getString("id", null));
        assertEquals(LocalTestAccount.NAME, prefs.getString("name", null));
        assertFalse(prefs.getString("token", "").isEmpty());
        assertTrue(new Date(prefs.getString("expireDate", null)).after(new Date()));
        // registerUser's reply opens MainActivity, which then shows the signed-in tabs.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(next(login, MainActivity.class).findViewById(R.id.tl_main_activity) != null);
    }

    @Test
    public void aboutShowsItsTextsAndOpensItsLinks() {
        signIn(1);
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals(about.getString(R.string.about_txt1_unicode), ((TextView) about.findViewById(R.id.tv_txt1)).getText().toString());
        assertEquals(about.getString(R.string.about_txt2_unicode), ((TextView) about.findViewById(R.id.tv_txt2)).getText().toString());
        click(about.findViewById(R.id.btn_like_on_fb));
        Intent like = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, like.getAction());
        assertTrue(like.getDataString().startsWith("fb://page/"));
        click(about.findViewById(R.id.btn_rate_on_ps));
        Intent rate = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.ygnbusreport.yangonbusreport", rate.getDataString());
    }

    @Test
    public void expiredSessionOnNewsLogsOut() {
        signIn(1, System.currentTimeMillis() - DAY);
        News news = Robolectric.buildActivity(News.class).setup().get();
        logOutThroughExpiredDialog(news);
    }

    @Test
    public void pushNoticeOpensNewsProfileOrMain() {
        signIn(1);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage("t", "b", Map.of("news", "1", "userId", ""), 1));
        service.onMessageReceived(new RemoteMessage("t", "b", Map.of("news", "", "userId", USER), 2));
        service.onMessageReceived(new RemoteMessage("t", "b", Map.of("news", "", "userId", "10003"), 3));
        ShadowNotificationManager manager = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        Class<?>[] opens = {News.class, Profile.class, MainActivity.class};
        for (int id = 1; id <= 3; id++) {
            Intent intent = shadowOf(manager.getNotification(id).contentIntent).getSavedIntent();
            assertEquals(opens[id - 1].getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void fontConverterDetectsAndConvertsBothWays() {
        Context c = RuntimeEnvironment.getApplication();
        String unicode = c.getString(R.string.about_txt1_unicode);
        String zawgyi = c.getString(R.string.about_txt1_zawgyi);
        assertTrue(FontConverter.isZawgyi(zawgyi));
        assertFalse(FontConverter.isZawgyi(unicode));
        assertEquals(unicode, FontConverter.zawgyiToUnicode(zawgyi));
        assertEquals(zawgyi, FontConverter.unicodeToZawgyi(unicode));
        assertEquals(unicode, FontConverter.zawgyiToUnicode(FontConverter.unicodeToZawgyi(unicode)));
    }
}
