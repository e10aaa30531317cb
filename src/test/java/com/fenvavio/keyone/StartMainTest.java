/*
 * Tests the app from its start on a new phone each time: setUp replaces ServerApi and clears
 * process-wide state, and most tests then build MainActivity through startMain, which waits for
 * the accounts that the app loads by itself. The guide test goes through SplashActivity to get the
 * intent for SlidingPageActivity and pages through it with real touch events; the others check the
 * tabs, Back, the bind screen's result, the update dialog, push binding and the version report.
 * State on the in-process server is read back through MailServer's static queries, keyed by the
 * phone id the app stores in the "phoneInfo" preferences.
 */
package com.fenvavio.keyone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.fenvavio.keyone.accounts.MailDatabase;
import com.fenvavio.keyone.accounts.ServerApi;
import com.fenvavio.keyone.model.Account;
import com.fenvavio.keyone.model.RegisterRecord;
import com.fenvavio.keyone.ui.NavigationBarItem;

import java.time.Duration;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.MailServer;

/** The guide, the main window, the update prompt, push and the version report, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class StartMainTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // ServerApi is not initialised here; the app's own start does that and the tests wait for
        // it, except where a test calls init first.
        TestSupport.freshServerApi();
        TestSupport.freshAppState();
        app = RuntimeEnvironment.getApplication();
    }

    private MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The accounts load while waitFor idles the main looper and polls until ServerApi reports
        // them loaded.
        TestSupport.waitFor(() -> ServerApi.getInstance().isLoaded());
        return main;
    }

    private String phoneId() throws Exception {
        // The app keeps its registration as a JSON string under "PhoneInfo"; before registration
        // there is none and null is answered.
        String info = app.getSharedPreferences("phoneInfo", Context.MODE_PRIVATE).getString("PhoneInfo", null);
        return info == null ? null : new JSONObject(info).getString("PhoneId");
    }

    private static void swipe(ViewPager pager, float fromX, float toX) {
        // Both events share the down time t; the up comes 100 ms later at toX, y stays at 300, and
        // no move events come between. For example 400 to 250 is a 150-pixel drag to the left, 400
        // to 350 only 50.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    private static SlidingPageActivity lastGuidePage(Intent guideIntent) {
        SlidingPageActivity guide = Robolectric.buildActivity(SlidingPageActivity.class, guideIntent).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.sliding_pager);
        // The guide is expected to have exactly four pages, so index 3 is the last.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        // Idling lets the pager create and attach the last page's fragment before its views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return guide;
    }

    /** The guide's last page names the new account; its button and a long left swipe open the main window. */
    @Test
    public void guideLastPageNamesTheAccountAndLeadsOn() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(() -> ServerApi.getInstance().isLoaded());
        // SplashActivity moves on after a delay; idling the looper for three simulated seconds
        // lets it start the next screen, which on a first run is the guide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent guideIntent = shadowOf(splash).getNextStartedActivity();
        // The account created at registration, whose address the last page shows.
        String address = ((Account) ServerApi.getInstance().getAccounts().get(0)).getEmailAddress();

        SlidingPageActivity guide = Robolectric.buildActivity(SlidingPageActivity.class, guideIntent).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.sliding_pager);
        swipe(pager, 400, 250); // a swipe before the last page only turns pages
        assertNull(shadowOf(guide).getNextStartedActivity());

        // A new guide instance already on its last page, so nothing from the earlier swipe carries
        // over.
        guide = lastGuidePage(guideIntent);
        pager = (ViewPager) guide.findViewById(R.id.sliding_pager);
        Fragment last = ((FragmentPagerAdapter) pager.getAdapter()).getItem(3);
        // The page text holds the full address between two fixed phrases.
        assertEquals("账号" + address + "已经创建成功",
                ((TextView) last.getView().findViewById(R.id.sliding_guide_account_text)).getText().toString());
        swipe(pager, 400, 350); // too short: stays
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertFalse(guide.isFinishing());
        // A 150-pixel left drag on the last page starts MainActivity and finishes the guide.
        swipe(pager, 400, 250);
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // Made again (as after a rotation), the last page keeps its image and its button.
        ActivityController<SlidingPageActivity> remade = Robolectric.buildActivity(SlidingPageActivity.class, guideIntent).setup();
        ((ViewPager) remade.get().findViewById(R.id.sliding_pager)).setCurrentItem(3);
        // Idling attaches the fourth page before the recreate, so it is among the fragments that
        // are saved.
        shadowOf(Looper.getMainLooper()).idle();
        // Recreate stands for a configuration change: the page's fragment is rebuilt from saved
        // state and found again under FragmentPagerAdapter's tag for position 3.
        remade.recreate();
        View page = remade.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.sliding_pager + ":3").getView();
        assertNotNull(((ImageView) page.findViewById(R.id.sliding_guide_image)).getDrawable());
        assertNotNull(page.findViewById(R.id.sliding_guide_experience_btn));

        // Again a fresh guide, this time left through the button instead of a swipe.
        guide = lastGuidePage(guideIntent);
        pager = (ViewPager) guide.findViewById(R.id.sliding_pager);
        ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView()
                .findViewById(R.id.sliding_guide_experience_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    /** Three tabs by button and by swipe, each showing its fragment; Back once warns, twice leaves. */
    @Test
    public void mainWindowTabsAndBackTwice() throws Exception {
        MainActivity main = startMain();
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        NavigationBarItem mailTab = (NavigationBarItem) main.findViewById(R.id.navigation_bar_item_mail);
        NavigationBarItem regTab = (NavigationBarItem) main.findViewById(R.id.navigation_bar_item_reg);
        NavigationBarItem moreTab = (NavigationBarItem) main.findViewById(R.id.navigation_bar_item_more);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        // The three pages are, in order, the mail accounts, the registration info and the "more"
        // list.
        assertEquals(3, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof MailAccountFragment);
        assertTrue(adapter.getItem(1) instanceof RegInfoFragment);
        assertTrue(adapter.getItem(2) instanceof OtherListViewFragment);

        regTab.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(mailTab.isChecked());
        // The shown fragment must be resumed and its view placed directly in the pager, not just
        // created.
        assertTrue(adapter.getItem(1).isResumed() && adapter.getItem(1).getView().getParent() == pager);

        pager.setCurrentItem(2); // where a swipe ends
        // Changing the page checks the matching tab and unchecks the others, so the pager and the
        // tab bar stay in step both ways.
        assertTrue(moreTab.isChecked());
        assertFalse(regTab.isChecked());
        assertTrue(adapter.getItem(2).isResumed() && adapter.getItem(2).getView().getParent() == pager);

        mailTab.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(moreTab.isChecked());

        // The first Back shows the back_to_exit toast and keeps the activity; a second Back right
        // after finishes it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.back_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /** The accounts tab's callback (MainCallback) reloads the lists when the accounts come back from the bind screen. */
    @Test
    public void accountChangeReloadsTheLists() throws Exception {
        MainActivity.setFirstRun(true); // a fresh process: the first refresh pass reloads nothing
        MailDatabase.init(app);
        // A stored record with id "stale" makes a reload visible: the start's load replaces it
        // with the server's list, which for a new phone is empty.
        RegisterRecord stale = new RegisterRecord();
        stale.setId("stale");
        MailDatabase.getInstance().replaceRegister2s(Collections.singletonList(stale));
        MainActivity main = startMain();
        TestSupport.waitFor(() -> MailDatabase.getInstance().getAllRegister2s().isEmpty()); // the start's own load
        // Creates one record on the server only; the database keeps its empty list until something
        // reloads it.
        assertTrue(ServerApi.getInstance().register2Create("site", "me", "", "pw", "", "") != null);

        main.findViewById(R.id.mail_account_fragment_bind_btn).performClick();
        // The bind button starts BindGetbackActivity for a result; its intent is then answered
        // with result code 2 and a phone number extra, the key spelled as the app reads it.
        Intent bind = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BindGetbackActivity.class.getName(), bind.getComponent().getClassName());
        shadowOf(main).receiveResult(bind, 2, new Intent().putExtra("boundPhoneNunber", "13800000000"));
        // The main looper is not run: the list rebuild it would do starts a refresh pass that reloads too.
        long end = System.currentTimeMillis() + 10000;
        // Polls with plain sleeps for up to 10 s until the database holds the one server record;
        // only the result handling can bring it there.
        while (MailDatabase.getInstance().getAllRegister2s().size() != 1) {
            assertTrue("the lists were not reloaded", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** A newer version on the server is offered at start; confirming opens UpdateActivity with the version extras. */
    @Test
    public void newerVersionPromptOpensUpdate() throws Exception {
        // TestSupport.server() resets the version to "1.0" on each call, so it is set here after
        // setUp to make the server offer 1.2 to this test only.
        MailServer.version = "1.2";
        MainActivity main = startMain();
        TestSupport.waitFor(() -> main.updateDialog.isShowing());
        // The dialog text names the offered version.
        assertTrue(((TextView) main.updateDialog.findViewById(R.id.confirm_dialog_content)).getText().toString().contains("1.2"));
        main.updateDialog.findViewById(R.id.confirm_dialog_ok_btn).performClick();
        Intent update = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        // The extras carry both versions, the download address of that version's apk and a
        // non-null "updated" value; confirming also dismisses the dialog.
        assertEquals("1.2", update.getStringExtra("serverVersion"));
        assertEquals("1.0", update.getStringExtra("currentVersion"));
        assertTrue(update.getStringExtra("upgradeUrl").endsWith("keyone-1.2.apk"));
        assertTrue(update.getStringExtra("updated") != null);
        assertFalse(main.updateDialog.isShowing());
    }

    /** Push starts at start and its channel is uploaded; a tapped notification opens that account's inbox. */
    @Test
    public void pushBindUploadsChannelAndNotificationOpensInbox() throws Exception {
        // PushManager.started is static and may be left true by an earlier test, so it is reset to
        // prove that this start sets it.
        PushManager.started = false;
        startMain();
        String phoneId = phoneId();
        // The server stores the push id under the phone id once the app uploads it, as userId and
        // channelId joined by a comma.
        TestSupport.waitFor(() -> MailServer.pushId(phoneId) != null);
        assertTrue(PushManager.started);
        assertEquals(PushManager.userId + "," + PushManager.channelId, MailServer.pushId(phoneId));
        // Then waits until ServerApi reports the upload complete, so the clicks below come after
        // push is fully set up.
        TestSupport.waitFor(() -> ServerApi.getInstance().isServerPushIdComplete(app));

        // A second account, at index 1 after the one created at registration.
        String second = ServerApi.getInstance().createAccount(ServerApi.getInstance().generateEmail()).getEmailAddress();
        Intent click = new Intent(FrontiaPushMessageReceiver.ACTION_NOTIFICATION_CLICK).setPackage(app.getPackageName());
        app.sendBroadcast(new Intent(click).putExtra("description", "新邮件 " + second)); // no <account>: ignored
        // The broadcast is delivered when the main looper runs, so it is idled before checking
        // that nothing started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the address in angle brackets the receiver starts InboxActivity with that account's
        // index as accountSignNum.
        app.sendBroadcast(new Intent(click).putExtra("description", "你的邮箱<" + second + ">收到新邮件"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent inbox = shadowOf(app).getNextStartedActivity();
        assertEquals(InboxActivity.class.getName(), inbox.getComponent().getClassName());
        assertEquals(1, inbox.getIntExtra("accountSignNum", -1));
        // Built from that intent, the inbox shows the second account's address.
        InboxActivity shown = Robolectric.buildActivity(InboxActivity.class, inbox).setup().get();
        assertEquals(second, ((TextView) shown.findViewById(R.id.inbox_receive_mail_address)).getText().toString());
    }

    /** A version change since the last run is reported to the server at start, once. */
    @Test
    public void changedVersionIsReportedAtStart() throws Exception {
        // Registers first, so the phone has its info and id before the old version is planted.
        ServerApi.getInstance().init(app);
        SharedPreferences prefs = app.getSharedPreferences("phoneInfo", Context.MODE_PRIVATE);
        // commit writes at once, so the app's start reads 0.9 as the last run's version.
        prefs.edit().putString("lastVersion", "0.9").commit();
        startMain();
        String phoneId = phoneId();
        // The app writes the current version back after reporting; waiting for that means the
        // report has reached the server.
        TestSupport.waitFor(() -> "1.0".equals(prefs.getString("lastVersion", null)));
        // Exactly one report, naming both versions with the android_ prefix.
        assertEquals(Collections.singletonList("android_0.9 -> android_1.0"), MailServer.upgrades(phoneId));
    }
}
