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
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.fenvavio.keyone.accounts.MailDatabase;
import com.fenvavio.keyone.accounts.ServerApi;
import com.fenvavio.keyone.model.Account;
import com.fenvavio.keyone.model.Mail;
import com.fenvavio.keyone.ui.RAuthorizeAdapter;
import com.fenvavio.keyone.ui.SharePageDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 10: sharing a mail from the reader and the app from the "more" tab, and the restyled authorisation page. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServerApi();
        TestSupport.freshAppState();
        ServerApi.getInstance().init(app);
        ShareSDK.lastShared.clear();
    }

    /** Opens the share picker with the given button and answers it. */
    private static SharePageDialog picker(FragmentActivity activity, View shareButton) throws Exception {
        shareButton.performClick();
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("shareDialog") != null);
        return (SharePageDialog) activity.getSupportFragmentManager().findFragmentByTag("shareDialog");
    }

    private static void tap(SharePageDialog picker, int button) throws Exception {
        picker.getView().findViewById(button).performClick();
        TestSupport.waitFor(() -> picker.getDialog() == null || !picker.getDialog().isShowing());
    }

    @Test
    public void aMailIsSharedThroughEachKindOfPlatform() throws Exception {
        Account account = (Account) ServerApi.getInstance().getAccounts().get(0);
        TestSupport.server().deliver(account.getEmailAddress(), "Shop", "shop@example.com", "Sale", "<p>Half price today</p>");
        MailDatabase.init(app);
        ServerApi.getInstance().selectAccount(account.getEmailAddress());
        Intent intent = new Intent(app, MailReaderActivity.class)
                .putExtra("mailIds", new String[] {((Mail) ServerApi.getInstance().listMails(0, 15).get(0)).getId()})
                .putExtra("currentMailIndex", 0);
        MailReaderActivity reader = Robolectric.buildActivity(MailReaderActivity.class, intent).setup().get();
        WebView web = reader.webView;
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        TestSupport.waitFor(() -> reader.content != null);
        View shareButton = reader.findViewById(R.id.mail_reader_share_btn);

        // Sina (as Tencent and NetEase): the text to edit first, then send; the stand-in's answer is shown.
        tap(picker(reader, shareButton), R.id.share_sina_weibo);
        TestSupport.waitFor(() -> reader.getSupportFragmentManager().findFragmentByTag("shareContentEditDialog") != null);
        View editor = reader.getSupportFragmentManager().findFragmentByTag("shareContentEditDialog").getView();
        assertEquals(app.getString(R.string.share_page_share_to) + app.getString(R.string.sina_weibo),
                ((TextView) editor.findViewById(R.id.share_content_title)).getText().toString());
        TextView message = (TextView) editor.findViewById(R.id.share_content_message);
        assertEquals("Half price today", message.getText().toString());
        message.setText("Half price today, go!");
        editor.findViewById(R.id.share_content_share).performClick();
        assertEquals("Half price today, go!", ShareSDK.lastShared.get(SinaWeibo.NAME).text);
        TestSupport.waitFor(() -> app.getString(R.string.toast_share_to_wechat_success).equals(ShadowToast.getTextOfLatestToast()));

        // WeChat and Moments share the text at once, titled with the app's name.
        tap(picker(reader, shareButton), R.id.share_wechat);
        tap(picker(reader, shareButton), R.id.share_wechat_friend);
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
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Half price today", send.getStringExtra(Intent.EXTRA_TEXT));
        ShareSDK.lastShared.clear();
        tap(picker(reader, shareButton), R.id.share_cancel);
        assertTrue(ShareSDK.lastShared.isEmpty());
        assertNull(shadowOf(reader).getNextStartedActivity());
    }

    @Test
    public void theAppIsSharedFromTheMoreTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowToast.reset();
        tap(picker(main, main.findViewById(R.id.other_listview_item_share)), R.id.share_wechat);
        assertEquals(app.getString(R.string.share_message), ShareSDK.lastShared.get(Wechat.NAME).text);
        TestSupport.waitFor(() -> app.getString(R.string.toast_share_to_wechat_success)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theAuthorisationPageIsRestyled() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        View titleBar = new View(page);
        FrameLayout body = new FrameLayout(page);
        LinearLayout content = new LinearLayout(page);
        body.addView(content);
        RAuthorizeAdapter adapter = new RAuthorizeAdapter();
        adapter.setPage(page, TencentWeibo.NAME, titleBar, body);
        adapter.onCreate();
        assertTrue(adapter.isPopUpAnimationDisabled());
        assertEquals(View.GONE, titleBar.getVisibility());
        assertEquals("腾讯微博", ((TextView) content.getChildAt(0).findViewById(R.id.authorize_page_title)).getText().toString());
        content.getChildAt(0).findViewById(R.id.authorize_page_back_btn).performClick();
        assertTrue(page.isFinishing());
    }
}
