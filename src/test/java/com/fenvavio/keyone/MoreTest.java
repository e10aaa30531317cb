/*
 * Robolectric tests drive the main window's more tab and the screens it starts: the web page
 * viewer, the suggestion form and the update screen. They check what each screen shows and what
 * reaches the test mail server. setUp resets the server API and app state before each test. Each
 * test then opens the main window, switches to the more tab and waits for the version line before
 * tapping items. Each tapped item's started intent is turned into a built activity. Server timing
 * and failures come from TestSupport.whileAnswering, which answers one path with a given handler
 * while a block runs, and from whileServerDown.
 */
package com.fenvavio.keyone;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvavio.keyone.accounts.ServerApi;
import com.fenvavio.keyone.model.Account;
import com.fenvavio.keyone.ui.ConfirmDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.MailServer;

/** The main window's more tab — version line and update sign, the pages, the suggestion, the update. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    /**
     * Set by openMoreTab or directly in the first test; tap and newVersionDialog read it, so one
     * of those must run first.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServerApi();
        TestSupport.freshAppState();
        // The update test expects the package under Download in external storage, so the folder
        // must exist before any download.
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs(); // as on every phone
    }

    /** The main window on its more tab, once the tab has shown the version line. */
    private void openMoreTab() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the tab is tapped.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_bar_item_more).performClick();
        // The version line is filled asynchronously; reading it before this wait could see an
        // empty text.
        TestSupport.waitFor(() -> text(main.findViewById(R.id.other_listview_item_text_version)).length() > 0);
    }

    /** Taps an item of the more tab and answers the screen it starts. */
    private Intent tap(int item) {
        main.findViewById(item).performClick();
        // getNextStartedActivity removes the recorded intent, so each started screen can be read
        // once; it gives null when nothing was started.
        return shadowOf(main).getNextStartedActivity();
    }

    private UpdateActivity openUpdate() {
        // The update screen is built from the intent the update item started; tests then wait on
        // the version check it makes.
        return Robolectric.buildActivity(UpdateActivity.class, tap(R.id.other_listview_item_update)).setup().get();
    }

    /** The update screen's new-version dialog, once its check has found a newer version. */
    private ConfirmDialog newVersionDialog() throws Exception {
        // The main window can hold its own ConfirmDialog in updateDialog, so the wait needs a
        // showing ConfirmDialog other than that one.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog
                && ShadowDialog.getLatestDialog() != main.updateDialog && ShadowDialog.getLatestDialog().isShowing());
        return (ConfirmDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Reads a TextView inside a dialog by id, as the dialogs here keep their text in their own
     * views.
     */
    private static String text(Dialog dialog, int id) {
        return text(dialog.findViewById(id));
    }

    @Test
    public void moreTabShowsVersionAndUpdateSignAndOpensThePages() throws Exception {
        // The version check answers 1.5 s after the main window opens, later than the tab's first look (1 s).
        MailServer server = TestSupport.server();
        MailServer.version = "1.1";
        CountDownLatch opened = new CountDownLatch(1);
        // The handler blocks until the latch is counted down, so the 1.5 s delay is measured from
        // the moment the main window exists, not from when the request arrives.
        TestSupport.whileAnswering("/version.json", exchange -> {
            try {
                opened.await();
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                // InterruptedException is checked, so it is rethrown as IOException, the type the
                // handler may throw.
                throw new IOException(e);
            }
            server.handle(exchange);
        }, () -> {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            opened.countDown();
            main.findViewById(R.id.navigation_bar_item_more).performClick();
            TestSupport.waitFor(() -> text(main.findViewById(R.id.other_listview_item_text_version)).length() > 0);
            return null;
        });
        // The app's own version stays 1.0 while the server says 1.1; the sign being visible shows
        // the tab used the late answer.
        assertEquals("版本：1.0", text(main.findViewById(R.id.other_listview_item_text_version)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.other_update_sign).getVisibility());

        // The three arrays are index-aligned: item id, expected title string and asset page, so
        // entry i of each describes one page.
        int[] items = {R.id.other_listview_item_user_aggreement, R.id.other_listview_item_help,
                R.id.other_listview_item_follow};
        int[] titles = {R.string.other_listview_user_agreement, R.string.other_listview_help,
                R.string.other_listview_follow};
        String[] pages = {"UserAgreement.html", "UserHelp.html", "AboutUs.html"};
        for (int i = 0; i < items.length; i++) {
            // Each page screen is built from the intent its item started and checked in turn.
            OtherActivity page = Robolectric.buildActivity(OtherActivity.class, tap(items[i])).setup().get();
            assertEquals(main.getString(titles[i]), text(page.findViewById(R.id.other_title)));
            // The page's WebView is the first child of other_content; its last loaded URL must
            // point at the bundled asset.
            WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.other_content)).getChildAt(0);
            assertEquals("file:///android_asset/www/" + pages[i], shadowOf(web).getLastLoadedUrl());
            // Opening the asset throws if the file is not packaged, so this proves the page exists
            // as well as being requested.
            page.getAssets().open("www/" + pages[i]).close();
            page.findViewById(R.id.other_back_btn).performClick();
            // The back button must finish the page screen, returning to the more tab.
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void suggestionUnderTenCharactersIsRefusedAndALongerOneIsSent() throws Exception {
        openMoreTab();
        SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class,
                tap(R.id.other_listview_item_suggest)).setup().get();
        // Counting reports first lets the test check just the one this test adds, whatever earlier
        // reports exist.
        int sent = MailServer.reports().size();

        // Nine characters once trimmed: only the tip, nothing sent.
        suggest.contentEdit.setText("    九个字的一条小意见   ");
        suggest.findViewById(R.id.suggest_submit_btn).performClick();
        assertEquals(suggest.getString(R.string.suggest_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(suggest.loadingDialog.isShowing());

        // Ten and more: sent to the report path, the phone's address as the reply address when no contact is given.
        suggest.contentEdit.setText("希望收件箱能按发件人分组");
        suggest.findViewById(R.id.suggest_submit_btn).performClick();
        assertTrue(suggest.loadingDialog.isShowing());
        TestSupport.waitFor(() -> suggest.messageDialog.isShowing());
        String address = ((Account) ServerApi.getInstance().getAccounts().get(0)).getEmailAddress();
        assertEquals(sent + 1, MailServer.reports().size());
        // The report's first and third entries are the account's address; the middle one is the
        // text with " --fromAndroid_v1.0" appended, carrying the app version.
        assertArrayEquals(new String[] {address, "希望收件箱能按发件人分组 --fromAndroid_v1.0", address},
                MailServer.reports().get(sent));
        assertFalse(suggest.loadingDialog.isShowing());
        // On success the message dialog shows suggest_success, and its OK button finishes the
        // form.
        assertEquals(suggest.getString(R.string.suggest_success), text(suggest.messageDialog, R.id.alert_dialog_content));
        suggest.messageDialog.findViewById(R.id.alert_dialog_ok_btn).performClick();
        assertTrue(suggest.isFinishing());
    }

    @Test
    public void updateFindsTheNewVersionDownloadsItAndOpensTheInstallScreen() throws Exception {
        MailServer.version = "1.1";
        openMoreTab();
        UpdateActivity update = openUpdate();
        ConfirmDialog confirm = newVersionDialog();
        // Item 1 of the update list shows the server version label followed by the version the
        // server answered.
        assertEquals(update.getString(R.string.update_server_version) + "1.1",
                ((ListView) update.findViewById(R.id.update_list)).getAdapter().getItem(1));
        assertEquals(update.getString(R.string.update_new_version_message1) + "1.1"
                + update.getString(R.string.update_new_version_message2), text(confirm, R.id.confirm_dialog_content));

        // Confirming starts the download; the progress dialog shows at once.
        confirm.findViewById(R.id.confirm_dialog_ok_btn).performClick();
        assertTrue(update.progressDialog.isShowing());
        // peekNextStartedActivity leaves the intent in place, so it can still be taken at the next
        // step.
        TestSupport.waitFor(() -> shadowOf(update).peekNextStartedActivity() != null);
        assertFalse(update.progressDialog.isShowing());
        // The dialog is gone by now, yet its message keeps the last progress, 32k of 32k.
        assertEquals("32k/32k", text(update.progressDialog, R.id.update_progress_dialog_message));

        Intent install = shadowOf(update).getNextStartedActivity();
        File file = new File(Environment.getExternalStorageDirectory(), "Download/regmail.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install screen is asked to view the downloaded file by its file URI, typed as an
        // Android package.
        assertEquals(Uri.fromFile(file), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // 32 * 1024 = 32768 bytes, the same size the progress message reported as 32k.
        assertEquals(32 * 1024, file.length());
        assertTrue(new String(Files.readAllBytes(file.toPath()), UTF_8).startsWith("stand-in package, version 1.1\n"));
    }

    @Test
    public void updateSaysNewestForTheSameVersionAndCancelStopsTheDownload() throws Exception {
        openMoreTab();
        // No newer version is expected here, so the tab's update sign stays invisible.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.other_update_sign).getVisibility());
        openUpdate();
        // The update screen says it is the newest version by toast, and no new-version dialog
        // appears.
        TestSupport.waitFor(() -> main.getString(R.string.update_newest).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);

        // A longer dotted version is newer too; confirmed, then cancelled: no install screen.
        MailServer.version = "1.0.1";
        UpdateActivity update = openUpdate();
        newVersionDialog().findViewById(R.id.confirm_dialog_ok_btn).performClick();
        // Cancel in the progress dialog closes it and stops the download task.
        update.progressDialog.findViewById(R.id.update_progress_dialog_cancel).performClick();
        assertFalse(update.progressDialog.isShowing());
        // Waiting for FINISHED makes sure the cancelled task has ended before checking that no
        // install screen was started.
        TestSupport.waitFor(() -> update.downloadTask.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(shadowOf(update).getNextStartedActivity());

        // A package address that cannot be opened: the download fails, and no install screen opens.
        String answer = "{\"version\":\"1.0.1\",\"updated\":\"2026-12-01\",\"upgradeUrl\":\"\"}";
        // Inside the block the version path gets this fixed answer; 1.0.1 is still newer, so the
        // dialog appears again.
        TestSupport.whileAnswering("/version.json", exchange -> TestSupport.reply(exchange, answer), () -> {
            UpdateActivity broken = openUpdate();
            newVersionDialog().findViewById(R.id.confirm_dialog_ok_btn).performClick();
            TestSupport.waitFor(() -> broken.downloadTask.getStatus() == AsyncTask.Status.FINISHED);
            // A failed download shows update_fail, and no install screen is started.
            assertEquals(main.getString(R.string.update_fail), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(broken).getNextStartedActivity());
            return null;
        });
    }

    @Test
    public void whenTheServerDoesNotAnswerTheSuggestionShowsTheNetErrorAndTheCheckFails() throws Exception {
        // Opened before the app has read its configuration (the process brought back on this screen), the check fails.
        UpdateActivity early = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        // This screen was opened without going through the main window, and its check fails with
        // update_check_version_fail.
        TestSupport.waitFor(() -> early.getString(R.string.update_check_version_fail).equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toasts is needed because the later wait looks for the same text; without it
        // the earlier toast would satisfy it.
        ShadowToast.reset();

        openMoreTab();
        SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class,
                tap(R.id.other_listview_item_suggest)).setup().get();
        // Both requests in the block go to a server that does not answer.
        TestSupport.whileServerDown(() -> {
            suggest.contentEdit.setText("服务器不在时写下的一条意见");
            suggest.findViewById(R.id.suggest_submit_btn).performClick();
            TestSupport.waitFor(() -> suggest.messageDialog.isShowing());
            assertEquals(suggest.getString(R.string.net_error), text(suggest.messageDialog, R.id.alert_dialog_content));
            suggest.messageDialog.findViewById(R.id.alert_dialog_ok_btn).performClick();
            // Unlike the success case, OK on the net error leaves the form open so the suggestion
            // can be sent again.
            assertFalse(suggest.isFinishing());

            // With the server down, the version check fails too, giving the same toast that was
            // cleared above.
            openUpdate();
            TestSupport.waitFor(() -> main.getString(R.string.update_check_version_fail)
                    .equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
    }
}
