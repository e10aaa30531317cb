/*
 * Robolectric tests that drive the inbox, mail reader, in-app browser and sender-collect screens
 * against the stub MailServer that TestSupport provides. setUp prepares TestSupport's server and
 * app state before each test, initializes ServerApi and takes its first account. Each test
 * delivers mails to that account, then opens screens from the intents that earlier screens fire.
 * The helpers run the inbox's delayed refresh by idling the main looper, fake the reader's page
 * load by calling onPageFinished by hand, and read the shown mail back from the javascript URL the
 * reader loads. Server behaviour is changed for a block of steps with TestSupport.whileAnswering
 * and whileServerDown.
 */
package com.fenvavio.keyone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;

import com.fenvavio.keyone.accounts.MailDatabase;
import com.fenvavio.keyone.accounts.MailQueueHolder;
import com.fenvavio.keyone.accounts.RefreshNotifier;
import com.fenvavio.keyone.accounts.ServerApi;
import com.fenvavio.keyone.model.Account;
import com.fenvavio.keyone.model.Mail;
import com.fenvavio.keyone.view.XListView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

/** The inbox of an account, reading a mail, and collecting its sender. */
@RunWith(RobolectricTestRunner.class)
public class InboxReaderTest {

    /**
     * Robolectric's application, used as the context for ServerApi and MailDatabase, for building
     * intents and for looking up expected toast strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The stub server: deliver adds mail to a mailbox and returns the new mail's id, and handle
     * serves a request the normal way when a test swaps in its own handler.
     */
    private MailServer server;
    private Account account;

    @Before
    public void setUp() throws Exception {
        // Both resets run before init so the account list is built from this test's state; get(0)
        // fails setUp if the server has no account.
        TestSupport.freshServerApi();
        TestSupport.freshAppState();
        server = TestSupport.server();
        ServerApi.getInstance().init(app);
        account = (Account) ServerApi.getInstance().getAccounts().get(0);
    }

    /**
     * Mail always goes to the selected account; the returned id is compared later with Mail.getId
     * of adapter items.
     */
    private String deliver(String fromName, String fromAddress, String subject, String content) {
        return server.deliver(account.getEmailAddress(), fromName, fromAddress, subject, content);
    }

    /** The intent MainActivity's account row fires, and the inbox it opens, loaded from the server. */
    private ActivityController<InboxActivity> openInbox(int expected) throws Exception {
        // The database, the selected account and extra accountSignNum 0 match what MainActivity's
        // account row gives the inbox, as the first test asserts.
        MailDatabase.init(app);
        ServerApi.getInstance().selectAccount(account.getEmailAddress());
        Intent intent = new Intent(app, InboxActivity.class).putExtra("accountSignNum", 0);
        ActivityController<InboxActivity> controller = Robolectric.buildActivity(InboxActivity.class, intent).setup();
        // The inbox refreshes from the server 600 ms after opening, so the looper must move past
        // that delay before the count can change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // waitFor polls until the adapter holds the expected count; with 0 it returns at once,
        // before any answer arrives, which is why the error tests then wait for their toast.
        TestSupport.waitFor(() -> controller.get().adapter.getCount() == expected);
        return controller;
    }

    /** A request sent to the server from elsewhere (not by this phone). */
    private void send(String path, String tail) throws Exception {
        // The URL is the fixed local host and port, the path, the account id and password, then
        // the tail, for example a slash and a mail id for FavoriteMail/Delete; anything other than
        // HTTP 200 fails the test.
        assertEquals(200, ((HttpURLConnection) new URL("http://localhost:8765/" + path + "/" + account.getId()
                + "/" + account.getPassword() + tail).openConnection()).getResponseCode());
    }

    private static View row(InboxActivity inbox, int index) {
        // A null convertView makes the adapter build a fresh row, so the visibilities read from it
        // reflect the adapter's current data.
        return inbox.adapter.getView(index, null, inbox.mailList);
    }

    private static boolean favorite(InboxActivity inbox, int index) {
        return row(inbox, index).findViewById(R.id.inbox_mail_item_favorite).getVisibility() == View.VISIBLE;
    }

    /**
     * The footer is the last item of the list's own adapter, which counts the refresh header and
     * the footer as well as the mails; while it is visible, the server has more mails to load.
     */
    private static View footer(XListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content);
    }

    /** Taps the mail row (the list's first row is the refresh header) and opens the reader the inbox starts. */
    private static MailReaderActivity read(InboxActivity inbox, int index) throws Exception {
        // Position is index + 1 because position 0 is the refresh header; the id passed is the
        // mail index itself.
        inbox.mailList.performItemClick(row(inbox, index), index + 1, index);
        Intent intent = shadowOf(inbox).getNextStartedActivity();
        assertEquals(MailReaderActivity.class.getName(), intent.getComponent().getClassName());
        MailReaderActivity reader = Robolectric.buildActivity(MailReaderActivity.class, intent).setup().get();
        return showPage(reader);
    }

    /** The page finished loading (no script runs here): the reader fetches the mail and hands it to loadMail. */
    private static MailReaderActivity showPage(MailReaderActivity reader) throws Exception {
        WebView web = reader.webView;
        assertEquals("file:///android_asset/www/mailReader.html", shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView loads nothing, so the page finish the reader waits for is sent
        // here by hand.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // The mail is fetched off the main thread, so the test polls until the reader loads a
        // javascript:loadMail URL.
        TestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:loadMail("));
        return reader;
    }

    private static JSONObject shownMail(MailReaderActivity reader) throws Exception {
        String url = shadowOf(reader.webView).getLastLoadedUrl();
        // The prefix and the closing parenthesis are cut off, so a URL of the form
        // javascript:loadMail({...}) yields the object literal {...} for JSONObject.
        return new JSONObject(url.substring("javascript:loadMail(".length(), url.length() - 1));
    }

    @Test
    public void inboxShowsTheServerListPageByPageThenTheCachedListFirst() throws Exception {
        // Seventeen mails are more than the first page of 15, so the footer offers a second page;
        // the list is newest first, with Mail 17 at the top.
        for (int i = 1; i <= 17; i++) {
            deliver("Shop", "shop@example.com", "Mail " + i, "Text " + i);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> main.findViewById(R.id.account_list_item_address) != null);
        View row = main.findViewById(R.id.account_list_item_address);
        // The address text view is not clickable itself, so the loop climbs parents until it
        // reaches the view that holds the row's click listener.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(0, opened.getIntExtra("accountSignNum", -1));

        ActivityController<InboxActivity> controller = Robolectric.buildActivity(InboxActivity.class, opened).setup();
        InboxActivity inbox = controller.get();
        View mask = inbox.findViewById(R.id.mail_layout_mask);
        // On first opening, a hint mask covers the inbox until its tips3 view is tapped; before
        // any load, the no-mail hint shows.
        assertEquals(View.VISIBLE, mask.getVisibility());
        inbox.findViewById(R.id.mail_mask_tips3).performClick();
        assertEquals(View.GONE, mask.getVisibility());
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.inbox_no_mail_within_24_hours).getVisibility());

        // 600 ms after opening, the list refreshes from the server: the newest 15; the count (17) offers more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestSupport.waitFor(() -> inbox.adapter.getCount() == 15 && footer(inbox.mailList).getVisibility() == View.VISIBLE);
        assertEquals("Mail 17", ((Mail) inbox.adapter.getItem(0)).getSubject());
        assertEquals(View.GONE, inbox.findViewById(R.id.inbox_no_mail_within_24_hours).getVisibility());
        // Tapping the footer loads the next page: 15 + 2 = 17 mails, with the oldest, Mail 1, at
        // index 16, and the footer then hides.
        footer(inbox.mailList).performClick();
        TestSupport.waitFor(() -> inbox.adapter.getCount() == 17);
        assertEquals("Mail 1", ((Mail) inbox.adapter.getItem(16)).getSubject());
        assertEquals(View.GONE, footer(inbox.mailList).getVisibility());

        // A pull at the top of the list brings a new mail in above the others.
        String newest = deliver("Bank", "bank@example.com", "Mail 18", "Text 18");
        long t = SystemClock.uptimeMillis();
        // A drag from y 10 down to y 400 at the top of the list is the pull that starts a refresh
        // through the header.
        inbox.mailList.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        inbox.mailList.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        inbox.mailList.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
        TestSupport.waitFor(() -> inbox.adapter.getCount() == 18);
        assertEquals(newest, ((Mail) inbox.adapter.getItem(0)).getId());

        // Another screen marked that mail a favorite while a reload had a new mail but not yet shown it: the
        // inbox marks that row when it comes back.
        String latest = deliver("Shop", "shop@example.com", "Mail 19", "Text 19");
        // Only the worker part runs, on the test thread, so Mail 19 is fetched but the adapter
        // still shows Mail 18 first.
        inbox.new MailLoadTask().loadMails(InboxActivity.LoadType.REFRESH); // the reload's worker part
        assertFalse(favorite(inbox, 0));
        // The pair is a mail id and flag "1" offered on the primary queue, the way another screen
        // marks a favorite.
        MailQueueHolder.getPrimaryQueue().offer(new String[] {newest, "1"});
        // Going through restart and resume makes the inbox read the queue; row 0 is still Mail 18,
        // so the mark lands on it and not on row 1.
        controller.pause().stop().restart().start().resume();
        assertTrue(favorite(inbox, 0));
        assertFalse(favorite(inbox, 1));

        // Asked to reload by another screen, it shows the newest 15 again, and loads more from there on.
        RefreshNotifier.notifyStateChanged();
        // After notifyStateChanged, resume reloads from the first page: 15 of the 19 mails, then
        // the footer adds the other 4, with Mail 1 at index 18.
        controller.pause().stop().restart().start().resume();
        TestSupport.waitFor(() -> inbox.adapter.getCount() == 15 && footer(inbox.mailList).getVisibility() == View.VISIBLE);
        footer(inbox.mailList).performClick();
        TestSupport.waitFor(() -> inbox.adapter.getCount() == 19);
        assertEquals("Mail 1", ((Mail) inbox.adapter.getItem(18)).getSubject());

        // Opened again, the inbox shows the list it kept before asking the server; the hint is not shown twice.
        controller.pause().stop().destroy();
        // The same intent opens a new inbox that shows the 19 kept mails at once, without idling
        // the looper, and the mask stays hidden because the hint was already dismissed.
        InboxActivity again = Robolectric.buildActivity(InboxActivity.class, opened).setup().get();
        assertEquals(19, again.adapter.getCount());
        assertEquals(latest, ((Mail) again.adapter.getItem(0)).getId());
        assertEquals(View.GONE, again.findViewById(R.id.mail_layout_mask).getVisibility());
    }

    @Test
    public void inboxTellsNoMailANetErrorAndAWrongPassword() throws Exception {
        // No mail was delivered, so the no-mail hint shows.
        assertEquals(View.VISIBLE, openInbox(0).get().findViewById(R.id.inbox_no_mail_within_24_hours).getVisibility());

        // The account is gone from the server (deleted elsewhere): its password is refused.
        send("Account/Delete", "");
        // With the account deleted on the server, the stored password is refused and the inbox
        // shows the auth_error toast.
        openInbox(0);
        TestSupport.waitFor(() -> app.getString(R.string.auth_error).equals(ShadowToast.getTextOfLatestToast()));

        // A count that comes back as no JSON is a net error too.
        TestSupport.whileAnswering("/Mail/Count/", exchange -> TestSupport.reply(exchange, "busy"), () -> {
            openInbox(0);
            TestSupport.waitFor(() -> app.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
        // Clearing the toasts keeps the next wait from matching the net_error toast left by the
        // block above.
        ShadowToast.reset();

        // No server can be reached.
        TestSupport.whileServerDown(() -> {
            openInbox(0);
            TestSupport.waitFor(() -> app.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
    }

    @Test
    public void readerRendersTheMailMarksItReadStepsAndOpensLinks() throws Exception {
        // Mails are listed newest first, so the second mail delivered, from Bob, is row 0 and
        // First is row 1.
        String first = deliver("Alice", "alice@example.com", "First", "<p>Hi <a href=\"http://example.com/a\">a</a></p>");
        deliver("Bob", "bob@example.com", "Second", "Plain text");
        InboxActivity inbox = openInbox(2).get();
        MailReaderActivity reader = read(inbox, 0);
        assertFalse(reader.loadingDialog.isShowing());
        // Reading row 0 hides its unread marker in the inbox.
        assertEquals(View.INVISIBLE, row(inbox, 0).findViewById(R.id.inbox_mail_item_unread).getVisibility());
        assertEquals("Plain text", shownMail(reader).getString("Content"));
        assertEquals("Second", reader.subjectView.getText().toString());
        assertEquals("Bob < bob@example.com >", reader.fromView.getText().toString());

        // Previous on the first mail does nothing; next loads the page again for the second mail.
        reader.previousButton.performClick();
        // Previous on index 0 keeps index 0 and starts no new load, so no showPage call is needed
        // here.
        assertEquals(0, reader.currentMailIndex);
        reader.nextButton.performClick();
        // Each step reloads the reader page, so the page finish is faked again before the mail is
        // read back.
        showPage(reader);
        assertEquals("First", shownMail(reader).getString("Subject"));
        assertTrue(shownMail(reader).getString("Content").contains("http://example.com/a"));

        // The server now says it is read, and it is kept: gone from the server, it still shows.
        assertTrue(((Mail) ServerApi.getInstance().listMails(0, 15).get(1)).isRead());
        // The mail is removed on the server; stepping back and forth still shows First, so the
        // reader serves it from what it kept locally.
        send("FavoriteMail/Delete", "/" + first);
        reader.previousButton.performClick();
        showPage(reader);
        reader.nextButton.performClick();
        showPage(reader);
        assertEquals("First", shownMail(reader).getString("Subject"));

        // A link opens the browser screen: back, forward, close.
        shadowOf(reader.webView).getWebViewClient().shouldOverrideUrlLoading(reader.webView, "http://example.com/a");
        Intent link = shadowOf(reader).getNextStartedActivity();
        assertEquals(WebClientActivity.class.getName(), link.getComponent().getClassName());
        WebClientActivity browser = Robolectric.buildActivity(WebClientActivity.class, link).setup().get();
        WebView web = browser.webView;
        assertEquals("http://example.com/a", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("http://example.com/a");
        shadowOf(web).pushEntryToHistory("http://example.com/b");
        // The history holds a then b, and onPageStarted refreshes the buttons: back shows, forward
        // is invisible because b is the last entry.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://example.com/b", null);
        View back = browser.findViewById(R.id.web_client_prev_btn);
        View forward = browser.findViewById(R.id.web_client_next_btn);
        assertTrue(back.getVisibility() == View.VISIBLE && forward.getVisibility() == View.INVISIBLE);
        back.performClick();
        assertEquals("http://example.com/a", web.getUrl());
        forward.performClick();
        assertEquals("http://example.com/b", web.getUrl());
        // The close button finishes the browser activity.
        browser.findViewById(R.id.web_client_back_btn).performClick();
        assertTrue(browser.isFinishing());
    }

    /** The reader's loads: next before the page has loaded, a slow mail passed by, a mail without a subject. */
    @Test
    public void readerKeepsTheMailItMovedToAndClosesItsDialog() throws Exception {
        // Delivery order puts Fast at row 0, Slow at row 1 and Untitled at row 2.
        String untitled = deliver("Dan", "dan@example.com", "Untitled", "four");
        String slow = deliver("Alice", "alice@example.com", "Slow", "one");
        String fast = deliver("Bob", "bob@example.com", "Fast", "two");
        InboxActivity inbox = openInbox(3).get();
        CountDownLatch slowAsked = new CountDownLatch(1);
        CountDownLatch slowAnswer = new CountDownLatch(1);
        // A mail reply with no Subject key at all, served for the untitled mail in place of the
        // server's own answer.
        JSONObject noSubject = new JSONObject().put("Id", untitled).put("From", "Dan").put("FromMailAddress", "dan@example.com")
                .put("Date", System.currentTimeMillis() / 1000).put("Favorite", false).put("Content", "four");
        TestSupport.whileAnswering("/Mail/Get/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Untitled gets the canned reply, Slow's request blocks until the test releases
            // slowAnswer, and every other request goes to the stub server.
            if (path.endsWith(untitled)) {
                TestSupport.reply(exchange, noSubject.toString());
                return;
            }
            try {
                if (path.endsWith(slow)) {
                    slowAsked.countDown();
                    slowAnswer.await();
                }
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            server.handle(exchange);
        }, () -> {
            inbox.mailList.performItemClick(row(inbox, 0), 1, 0);
            MailReaderActivity reader = Robolectric.buildActivity(MailReaderActivity.class,
                    shadowOf(inbox).getNextStartedActivity()).setup().get();
            // Next is pressed before the page has loaded, so the reader moves to Slow, and the
            // page finish below asks the server for Slow, which then blocks.
            reader.nextButton.performClick(); // before the page has loaded
            WebView web = reader.webView;
            shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            assertTrue(slowAsked.await(10, TimeUnit.SECONDS));
            // While Slow is still pending, previous moves back to Fast, which is shown.
            reader.previousButton.performClick();
            assertEquals("Fast", shownMail(showPage(reader)).getString("Subject"));
            slowAnswer.countDown();
            // Once released, Slow's late answer is stored in the database, but the reader's
            // current mail stays Fast, and Fast's content is kept too.
            TestSupport.waitFor(() -> MailDatabase.getInstance().getMailContent(slow) != null);
            assertEquals("Fast", reader.mailJson.getString("Subject"));
            assertEquals("Fast", new JSONObject(MailDatabase.getInstance().getMailContent(fast)[0]).getString("Subject"));

            reader.nextButton.performClick();
            showPage(reader);
            // Slow is passed by, then Untitled shows its sender despite the missing subject, and
            // the loading dialog is closed.
            reader.nextButton.performClick();
            assertEquals("Dan", shownMail(showPage(reader)).getString("From"));
            assertFalse(reader.loadingDialog.isShowing());
            return null;
        });
    }

    @Test
    public void collectSavesTheSenderAndItsMailsBecomeFavorites() throws Exception {
        // Listed newest first: Daily at row 0, Order 2 at row 1 and Order 1 at row 2, so row 1 is
        // a mail from the shop sender.
        deliver("Shop", "shop@example.com", "Order 1", "One");
        deliver("Shop", "shop@example.com", "Order 2", "Two");
        deliver("News", "news@example.com", "Daily", "Three");
        ActivityController<InboxActivity> controller = openInbox(3);
        InboxActivity inbox = controller.get();
        MailReaderActivity reader = read(inbox, 1);
        assertEquals(View.VISIBLE, reader.collectButton.getVisibility());

        reader.collectButton.performClick();
        // Collect starts the edit screen for a result, with prePage 0; it is prefilled with the
        // sender name as site and the account address as user.
        Intent collect = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(0, collect.getIntExtra("prePage", -1));
        RegInfoEditActivity edit = Robolectric.buildActivity(RegInfoEditActivity.class, collect).setup().get();
        assertEquals("Shop", edit.domainEdit.getText().toString());
        assertEquals(account.getEmailAddress(), edit.usernameEdit.getText().toString());

        // A blank site name is refused before anything is sent.
        edit.domainEdit.setText("  ");
        edit.findViewById(R.id.reg_info_edit_save).performClick();
        assertEquals(app.getString(R.string.reg_info_edit_blank_value_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        edit.domainEdit.setText("Shop");
        edit.passwordEdit.setText("secret");
        edit.findViewById(R.id.reg_info_edit_save).performClick();
        TestSupport.waitFor(() -> edit.isFinishing());
        // Saving creates one registration on the server and a local record that links the sender
        // address to a registration id.
        assertEquals(1, ServerApi.getInstance().listRegisters(account.getId(), account.getPassword()).size());
        assertNotNull(MailDatabase.getInstance().findRegisterId(account.getId(), "shop@example.com"));

        // The edit screen's result is handed to the reader by hand; the reader shows the success
        // toast and hides collect.
        shadowOf(reader).receiveResult(collect, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(app.getString(R.string.mail_reader_collect_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, reader.collectButton.getVisibility());

        // Back in the inbox, the sender's mails are favorites, and a tap opens its registration's mails.
        Object shown = inbox.adapter.getItem(0);
        controller.pause().stop().restart().start().resume();
        // On resume, both shop mails at rows 1 and 2 are marked favorite and the news mail at row
        // 0 is not.
        assertTrue(favorite(inbox, 1) && favorite(inbox, 2) && !favorite(inbox, 0));
        // Reading changed the account, so the inbox also reloads; the server says the same.
        TestSupport.waitFor(() -> inbox.adapter.getItem(0) != shown);
        assertTrue(favorite(inbox, 1) && favorite(inbox, 2) && !favorite(inbox, 0));
        // Tapping a favorite row, at position 2 past the header, opens RegInfoDetailActivity
        // instead of the reader.
        inbox.mailList.performItemClick(row(inbox, 1), 2, 1);
        assertEquals(RegInfoDetailActivity.class.getName(),
                shadowOf(inbox).getNextStartedActivity().getComponent().getClassName());
    }
}
