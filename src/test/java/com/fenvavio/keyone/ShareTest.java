/*
 * Drives the share flows end to end under Robolectric: setUp gives each test a newly registered
 * phone and empties the recorded shares, then each test opens a screen, presses its share button
 * and answers the picker dialog and, for platforms that need one, the text editor dialog. The
 * helpers chain in that order: picker opens the dialog, tap answers it and waits for it to close,
 * and editor does both and then waits for the editor. What each platform received is read back
 * from ShareSDK.lastShared, and started activities and toasts from Robolectric's shadows.
 */
package com.fenvavio.keyone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.authorize.AuthorizeActivity;
import cn.sharesdk.netease.microblog.NetEaseMicroBlog;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.fenvavio.keyone.accounts.MailDatabase;
import com.fenvavio.keyone.accounts.ServerApi;
import com.fenvavio.keyone.model.Account;
import com.fenvavio.keyone.model.Mail;
import com.fenvavio.keyone.ui.SharePageDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sharing a mail from the reader and the app from the "more" tab, and the stand-in authorisation page restyled by RAuthorizeAdapter. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // A new device id and a new ServerApi make each test a new phone; freshAppState then drops
        // the database instance, refresh listeners and queues left by earlier tests in this JVM.
        TestSupport.freshServerApi();
        TestSupport.freshAppState();
        // Registers the phone and loads its account list before the test body runs, so
        // getAccounts().get(0) is ready in the tests.
        ServerApi.getInstance().init(app);
        // lastShared is static and outlives a test, so it is emptied here for the assertions to
        // see only this test's shares.
        ShareSDK.lastShared.clear();
    }

    /** Opens the share picker with the given button and answers it. */
    private static SharePageDialog picker(FragmentActivity activity, View shareButton) throws Exception {
        shareButton.performClick();
        // The dialog fragment may only be added once the main looper runs, so waitFor idles it
        // until a fragment tagged "shareDialog" is found.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("shareDialog") != null);
        return (SharePageDialog) activity.getSupportFragmentManager().findFragmentByTag("shareDialog");
    }

    private static void tap(SharePageDialog picker, int button) throws Exception {
        picker.getView().findViewById(button).performClick();
        // Returns once the picker's dialog is gone or hidden, so the next picker call or check
        // starts from a dismissed picker.
        TestSupport.waitFor(() -> picker.getDialog() == null || !picker.getDialog().isShowing());
    }

    /** Opens the text editor of a platform that needs it (Sina, Tencent, NetEase) and answers its view. */
    private static View editor(FragmentActivity activity, View shareButton, int platformButton) throws Exception {
        // The editor is looked up only after the picker has closed; its view gives the title,
        // message and share button that the tests read and press.
        tap(picker(activity, shareButton), platformButton);
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("shareContentEditDialog") != null);
        return activity.getSupportFragmentManager().findFragmentByTag("shareContentEditDialog").getView();
    }

    @Test
    public void aMailIsSharedThroughEachKindOfPlatform() throws Exception {
        Account account = (Account) ServerApi.getInstance().getAccounts().get(0);
        // The body is HTML; the editor later shows it without the tags.
        TestSupport.server().deliver(account.getEmailAddress(), "Shop", "shop@example.com", "Sale", "<p>Half price today</p>");
        MailDatabase.init(app);
        // listMails reads the selected account, so this selection must come before the mail id is
        // taken.
        ServerApi.getInstance().selectAccount(account.getEmailAddress());
        // The reader gets an array of one mail id and opens index 0 of it.
        Intent intent = new Intent(app, MailReaderActivity.class)
                .putExtra("mailIds", new String[] {((Mail) ServerApi.getInstance().listMails(0, 15).get(0)).getId()})
                .putExtra("currentMailIndex", 0);
        MailReaderActivity reader = Robolectric.buildActivity(MailReaderActivity.class, intent).setup().get();
        WebView web = reader.webView;
        // Robolectric's WebView loads nothing by itself, so the client's onPageFinished is called
        // by hand with the last loaded URL; waiting for reader.content then covers the reader's
        // work after the page has finished.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        TestSupport.waitFor(() -> reader.content != null);
        View shareButton = reader.findViewById(R.id.mail_reader_share_btn);

        // Sina (as Tencent and NetEase): the text to edit first, then send; the stand-in's answer is shown.
        View editor = editor(reader, shareButton, R.id.share_sina_weibo);
        // The editor title is the "share to" text followed directly by the platform name, with no
        // separator.
        assertEquals(app.getString(R.string.share_page_share_to) + app.getString(R.string.sina_weibo),
                ((TextView) editor.findViewById(R.id.share_content_title)).getText().toString());
        TextView message = (TextView) editor.findViewById(R.id.share_content_message);
        // The body "<p>Half price today</p>" arrives as "Half price today": the tags are removed.
        assertEquals("Half price today", message.getText().toString());
        message.setText("Half price today, go!");
        editor.findViewById(R.id.share_content_share).performClick();
        // The edited text, not the mail's, is what the platform receives.
        assertEquals("Half price today, go!", ShareSDK.lastShared.get(SinaWeibo.NAME).text);
        TestSupport.waitFor(() -> app.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));

        // The first Sina share opened the authorisation page, restyled by RAuthorizeAdapter.
        Intent authorize = shadowOf(reader).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(AuthorizeActivity.class, authorize).setup().get();
        View title = page.findViewById(R.id.authorize_page_title);
        assertEquals("新浪微博", ((TextView) title).getText().toString());
        // The content view's first child is the page layout, whose own first child is the page's
        // title bar; it is expected hidden.
        ViewGroup layout = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(View.GONE, layout.getChildAt(0).getVisibility()); // the page's own title bar
        page.findViewById(R.id.authorize_page_back_btn).performClick();
        // The page's back button finishes it.
        assertTrue(page.isFinishing());

        // WeChat and Moments share the text at once, titled with the app's name.
        tap(picker(reader, shareButton), R.id.share_wechat);
        tap(picker(reader, shareButton), R.id.share_wechat_friend);
        // Both buttons share straight away, without an editor: each platform's last share params
        // carry the mail text, the app name as title and the text share type.
        for (String name : new String[] {Wechat.NAME, WechatMoments.NAME}) {
            Platform.ShareParams params = ShareSDK.lastShared.get(name);
            assertEquals("Half price today", params.text);
            assertEquals(app.getString(R.string.app_name), params.title);
            assertEquals(Platform.SHARE_TEXT, params.shareType);
        }

        // "Other" offers the text to other apps; cancel shares nothing.
        tap(picker(reader, shareButton), R.id.share_other);
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the plain ACTION_SEND intent that carries the text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Half price today", send.getStringExtra(Intent.EXTRA_TEXT));
        // Cleared again so the cancel check sees nothing from the earlier shares; the chooser
        // intent was already taken off the started list above.
        ShareSDK.lastShared.clear();
        tap(picker(reader, shareButton), R.id.share_cancel);
        assertTrue(ShareSDK.lastShared.isEmpty());
        assertNull(shadowOf(reader).getNextStartedActivity());
    }

    @Test
    public void theAppIsSharedFromTheMoreTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears the recorded toasts, so the success toast awaited below must come from this
        // share.
        ShadowToast.reset();
        editor(main, main.findViewById(R.id.other_listview_item_share), R.id.share_netease_weibo)
                .findViewById(R.id.share_content_share).performClick();
        // From the "more" tab the shared text is the app's share_message string, not any mail
        // content.
        assertEquals(app.getString(R.string.share_message), ShareSDK.lastShared.get(NetEaseMicroBlog.NAME).text);
        TestSupport.waitFor(() -> app.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
    }
}
