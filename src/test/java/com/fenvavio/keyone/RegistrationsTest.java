/*
 * Robolectric tests cover the registrations tab, a group's list, a registration's mails, the
 * record viewer and the edit form. They check what each screen shows and what reaches the server
 * API and the local MailDatabase. start(n) builds the fixture each test uses and waits until both
 * tab lists are filled. The helpers lay a list out before reading rows, because rows exist only
 * after layout. They read started screens from the recorded intents and pass a form's result code
 * back to the screen that opened it by hand. The prePage extra tells the edit form which case it
 * serves; the tests check the values 1, 2 and 3.
 */
package com.fenvavio.keyone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvavio.keyone.accounts.MailDatabase;
import com.fenvavio.keyone.accounts.MailQueueHolder;
import com.fenvavio.keyone.accounts.RefreshNotifier;
import com.fenvavio.keyone.accounts.ServerApi;
import com.fenvavio.keyone.model.Account;
import com.fenvavio.keyone.model.RegisterAccount;
import com.fenvavio.keyone.model.RegisterRecord;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The registrations tab, one group's list, a registration's mails, the viewer and the edit form. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationsTest {

    /**
     * Sender address of the "Shop" registration and of every mail deliver makes; the detail screen
     * gets it as mailFromAddress.
     */
    private static final String SHOP = "shop@example.com";
    /**
     * Kept so tests can pause and resume the main window, which makes the tab reload its lists.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private Account account;

    /** An account with registration "Shop" (n mails from it, one other), record "Forum" in its group, "Game" in none. */
    private void start(int shopMails) throws Exception {
        TestSupport.freshServerApi();
        TestSupport.freshAppState();
        ServerApi api = ServerApi.getInstance();
        api.init(RuntimeEnvironment.getApplication());
        account = (Account) api.getAccounts().get(0);
        String address = account.getEmailAddress();
        api.selectAccount(address);
        // Registration "Shop" for sender SHOP on the account's own address, so it belongs to the
        // account's group.
        assertNotNull(api.registerCreate(SHOP, "Shop", "alice", address, "pw1", "138", "note"));
        assertNotNull(api.register2Create(address, "Forum", "bob", "pw2", "139", "memo"));
        // "Game" is on another address, so it falls in the "other" group rather than the
        // account's.
        assertNotNull(api.register2Create("carol@elsewhere.com", "Game", "carol", "pw3", "137", "memo"));
        // Mails m1 to mn are delivered in order, so mn is the newest and shows first in the detail
        // list.
        for (int i = 1; i <= shopMails; i++) {
            deliver("m" + i);
        }
        // A mail from a different sender, which must not count toward Shop's mails.
        TestSupport.server().deliver(address, "Friend", "friend@example.com", "hello", "hi");
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        // The local database must hold one registration and two records. Either a refresh is
        // pending or the all list already has all three rows, so tapping the tab sees fresh data.
        TestSupport.waitFor(() -> MailDatabase.getInstance().getAllRegisters().size() == 1
                && MailDatabase.getInstance().getAllRegister2s().size() == 2
                && (refreshRequested() || allList().getCount() == 3));
        main.findViewById(R.id.navigation_bar_item_reg).performClick();
        // Three rows in the all list (Shop, Forum, Game) and two groups: the account's and the
        // other.
        TestSupport.waitFor(() -> allList().getCount() == 3 && groupList().getCount() == 2);
    }

    /**
     * Returns the id the test server gives the mail, later compared with the head of the delete
     * queue.
     */
    private String deliver(String subject) throws Exception {
        return TestSupport.server().deliver(account.getEmailAddress(), "Shop", SHOP, subject, "text of " + subject);
    }

    private static boolean refreshRequested() throws Exception {
        // The field is private and static, so it is read by reflection, with a null receiver in
        // getBoolean.
        Field pending = RefreshNotifier.class.getDeclaredField("refreshPending");
        pending.setAccessible(true);
        return pending.getBoolean(null);
    }

    private ListView groupList() {
        return (ListView) main.findViewById(R.id.reg_info_group_listview);
    }

    private ListView allList() {
        return (ListView) main.findViewById(R.id.reg_info_all_listview);
    }

    /** The row view at a list position, after a layout pass as the screen would make. */
    private static View row(ListView list, int position) {
        // A fixed 480 by 4000 layout makes the list create child views for its rows; without it
        // getChildAt returns nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Children are indexed from the first visible position, so that offset is subtracted from
        // the list position.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /** Taps a row; answers the screen it starts, or null. */
    private static Intent tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        // Read from the application's shadow, so the same helper serves lists on the main window
        // and on other screens; null when the tap started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        // Strips the package prefix, e.g. "com.fenvavio.keyone.RegInfoDetailActivity" becomes
        // "RegInfoDetailActivity".
        return intent.getComponent().getClassName().replace("com.fenvavio.keyone.", "");
    }

    private static String name(ListView list, int position) {
        return text(row(list, position), R.id.reg_info_list_item_name);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails early if the intent targets another screen than the one about to be built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Saves the form; the screen that opened it gets its answer. */
    private static void save(Activity opener, Intent request, RegInfoEditActivity edit) throws Exception {
        // Saving is asynchronous; the form finishes only after the write succeeds, so the test
        // waits for it.
        edit.findViewById(R.id.reg_info_edit_save).performClick();
        TestSupport.waitFor(edit::isFinishing);
        // The two screens were built separately, so the form's result code is handed to the opener
        // by hand, with no data.
        shadowOf(opener).receiveResult(request, shadowOf(edit).getResultCode(), null);
    }

    @Test
    public void registrationsTabShowsAccountsOtherAndAllAndAddsARecord() throws Exception {
        start(2);
        String label = main.getString(R.string.reg_info_account);
        View group = row(groupList(), 0);
        assertEquals(account.getEmailAddress(), text(group, R.id.reg_info_list_item_name));
        // Two entries in the account's group, Shop and Forum; the mail column's 2 counts Shop's
        // two mails, not the friend's.
        assertEquals(label + 2, text(group, R.id.reg_info_list_item_account));
        assertEquals("2", text(group, R.id.reg_info_list_item_mail));
        View other = row(groupList(), 1);
        assertEquals(main.getString(R.string.reg_info_list_other), text(other, R.id.reg_info_list_item_name));
        // One entry in the other group, Game.
        assertEquals(label + 1, text(other, R.id.reg_info_list_item_account));

        main.findViewById(R.id.reg_info_tab_account_all_display).performClick();
        assertEquals(View.VISIBLE, allList().getVisibility());
        assertEquals("Shop Forum Game", name(allList(), 0) + " " + name(allList(), 1) + " " + name(allList(), 2));
        assertEquals("2", text(row(allList(), 0), R.id.reg_info_list_item_mail_num));
        // The registration row opens the mail detail for the account and Shop's sender.
        Intent detail = tap(allList(), 0);
        assertEquals("RegInfoDetailActivity", screen(detail));
        assertEquals(account.getEmailAddress(), detail.getStringExtra("emailAddress"));
        assertEquals(SHOP, detail.getStringExtra("mailFromAddress"));
        // A record row opens the viewer instead, with prePage 1.
        Intent viewer = tap(allList(), 1);
        assertEquals("RegInfoViewerActivity", screen(viewer));
        assertEquals(1, viewer.getIntExtra("prePage", 0));

        // A reload that has read the records but not yet shown them leaves the shown rows' taps as they were.
        RegisterRecord forum = MailDatabase.getInstance().getRegister2ById(viewer.getStringExtra("registerId"));
        MailDatabase.getInstance().deleteRegister2(forum.getId());
        // FragmentPagerAdapter tags the page at index 1 with the "android:switcher:<pager id>:1"
        // form, so this finds the registrations tab.
        RegInfoFragment tab = (RegInfoFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":1");
        // Run on the test thread, this only reads the records; the list it would show is not
        // applied yet.
        tab.new LoadRegistersRunnable().run(); // its worker's part
        assertEquals(forum.getId(), tap(allList(), 1).getStringExtra("registerId"));
        // Forum is put back so the rest of the test sees the original three entries.
        MailDatabase.getInstance().insertRegister2(forum);

        main.findViewById(R.id.reg_info_add_btn).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        // The add button opens the form with prePage 2.
        assertEquals(2, add.getIntExtra("prePage", -1));
        RegInfoEditActivity edit = open(RegInfoEditActivity.class, add);
        type(edit, R.id.reg_info_edit_domain, "Blog");
        type(edit, R.id.reg_info_edit_username, "dave");
        save(main, add, edit);
        assertEquals(main.getString(R.string.reg_info_new_success), ShadowToast.getTextOfLatestToast());
        // Pausing and resuming makes the tab reload, so the new "Blog" record shows as a fourth
        // row.
        mainController.pause().resume();
        TestSupport.waitFor(() -> allList().getCount() == 4);
        // The server now holds three records: Forum, Game and Blog.
        assertEquals(3, ServerApi.getInstance().listRegister2().size());
    }

    @Test
    public void aGroupListsItsRegistrationsAndDeletesThemInSelectMode() throws Exception {
        start(1);
        // The account's group lists Shop and Forum, each opening its own screen as in the all
        // list.
        RegInfoListActivity list = open(RegInfoListActivity.class, tap(groupList(), 0));
        ListView rows = (ListView) list.findViewById(R.id.reg_info_list_listview);
        TestSupport.waitFor(() -> rows.getCount() == 2);
        assertEquals(account.getEmailAddress(), text(list, R.id.reg_info_list_title));
        assertEquals("Shop", name(rows, 0));
        assertEquals("RegInfoDetailActivity", screen(tap(rows, 0)));
        assertEquals("Forum", name(rows, 1));
        assertEquals("RegInfoViewerActivity", screen(tap(rows, 1)));

        TextView editButton = (TextView) list.findViewById(R.id.reg_info_list_edit_btn);
        editButton.performClick();
        // In edit mode the button reads "done" and tapping a row opens nothing.
        assertEquals(list.getString(R.string.reg_info_list_activity_done), editButton.getText());
        assertNull(tap(rows, 0));
        // Shop's id is taken before deleting, to check afterwards that it left the local database.
        String shopId = ((RegisterAccount) MailDatabase.getInstance().getAllRegisters().get(0)).getId();
        // Row 0 is deleted twice; left is the count that must remain after each delete: 1, then 0.
        for (int left = 1; left >= 0; left--) {
            row(rows, 0).findViewById(R.id.reg_info_list_item_delete).performClick();
            View confirm = row(rows, 0).findViewById(R.id.reg_info_list_item_delete_confirm);
            assertEquals(View.VISIBLE, confirm.getVisibility());
            // Toasts are cleared so the wait sees exactly the toast of this delete.
            ShadowToast.reset();
            confirm.performClick();
            // A copy that is effectively final, as the lambda cannot capture the changing loop
            // variable.
            int remaining = left;
            TestSupport.waitFor(() -> rows.getCount() == remaining && ShadowToast.shownToastCount() == 1);
            assertEquals(list.getString(R.string.reg_info_delete_success), ShadowToast.getTextOfLatestToast());
        }
        // The server keeps no registration for the account and one record, Game.
        assertEquals(0, ServerApi.getInstance().listRegisters(account.getId(), account.getPassword()).size());
        assertEquals(1, ServerApi.getInstance().listRegister2().size());
        assertNull(MailDatabase.getInstance().getRegisterById(shopId));
        // The deleted registration's name heads the secondary queue.
        assertEquals("Shop", MailQueueHolder.getSecondaryQueue().peek()[0]);

        // The other group opens a list holding only Game, titled with the other label.
        row(groupList(), 1).performClick();
        RegInfoListActivity others = open(RegInfoListActivity.class, shadowOf(main).getNextStartedActivity());
        ListView otherRows = (ListView) others.findViewById(R.id.reg_info_list_listview);
        TestSupport.waitFor(() -> otherRows.getCount() == 1);
        assertEquals("Game", name(otherRows, 0));
        assertEquals(others.getString(R.string.reg_info_list_other), text(others, R.id.reg_info_list_title));
    }

    private static void refreshAfter800ms() {
        // Advances the main looper's clock by 800 ms, running what is due by then, such as the
        // delayed server fetch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    private static String subject(ListView mails, int position) {
        return text(row(mails, position), R.id.reg_info_detail_list_item_subject);
    }

    private static void pull(ListView list) {
        // A 400 px drag down from the top of the list, which the detail list takes as pull to
        // refresh.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 410, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 410, 0));
    }

    /** Deletes the selected mails: the delete button, then the confirm dialog's OK. */
    private static String confirmDelete(RegInfoDetailActivity detail) {
        detail.findViewById(R.id.reg_info_detail_sub).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The question is returned so callers can check which mails or how many it names.
        String question = text(dialog, R.id.confirm_dialog_content);
        dialog.findViewById(R.id.confirm_dialog_ok_btn).performClick();
        return question;
    }

    @Test
    public void aRegistrationsMailsComeLocalThenFromServerAndAreSelectedAndDeleted() throws Exception {
        start(16);
        main.findViewById(R.id.reg_info_tab_account_all_display).performClick();
        Intent intent = tap(allList(), 0);
        RegInfoDetailActivity detail = open(RegInfoDetailActivity.class, intent);
        ListView mails = (ListView) detail.findViewById(R.id.reg_info_detail_mail_list);
        View more = detail.findViewById(R.id.xlistview_footer_content);
        // The wait repeats the 800 ms step until the server page arrives: 15 of 16 mails, with the
        // load-more footer shown.
        TestSupport.waitFor(() -> {
            refreshAfter800ms();
            return detail.adapter.getCount() == 15 && more.getVisibility() == View.VISIBLE;
        });
        // Position 0 is taken by the list's header, so the newest mail, m16, sits at position 1.
        assertEquals("m16", subject(mails, 1));
        more.performClick();
        // The footer loads the remaining mail, 16 in all, and hides itself as nothing more is
        // left.
        TestSupport.waitFor(() -> detail.adapter.getCount() == 16 && more.getVisibility() == View.GONE);
        assertEquals("m1", subject(mails, 16));

        Intent reader = tap(mails, 1);
        // The reader gets index 0, all 16 ids and the account address.
        assertEquals("MailReaderActivity 0 16 " + account.getEmailAddress(), screen(reader) + " "
                + reader.getIntExtra("currentMailIndex", -1) + " " + reader.getStringArrayExtra("mailIds").length
                + " " + reader.getStringExtra("currentAccountEmail"));
        // After opening, the mail's unread mark is hidden.
        assertEquals(View.INVISIBLE, row(mails, 1).findViewById(R.id.reg_info_detail_list_item_unread).getVisibility());

        String m17 = deliver("m17");
        // The pull fetches the new mail, which appears first.
        pull(mails);
        TestSupport.waitFor(() -> detail.adapter.getCount() == 17);
        assertEquals("m17", subject(mails, 1));

        detail.findViewById(R.id.reg_info_detail_sub).performClick();
        // In select mode a tap selects instead of opening the reader.
        assertNull(tap(mails, 1));
        assertTrue(confirmDelete(detail).startsWith("m17"));
        // The deleted mail's id goes to the primary queue; Shop's server count falls from 17 to
        // 16.
        TestSupport.waitFor(() -> detail.adapter.getCount() == 16 && !MailQueueHolder.getPrimaryQueue().isEmpty());
        assertEquals(m17, MailQueueHolder.getPrimaryQueue().peek()[0]);
        assertEquals(16, ServerApi.getInstance().getRegisterMailCount(account.getEmailAddress(),
                detail.registerId).getInt("Total"));

        // Opened again: the favorites kept here first (the read one shown read), the server's page 800 ms later.
        RegInfoDetailActivity again = open(RegInfoDetailActivity.class, intent);
        ListView mails2 = (ListView) again.findViewById(R.id.reg_info_detail_mail_list);
        TestSupport.waitFor(() -> again.adapter.getCount() == 16);
        assertEquals(View.INVISIBLE, row(mails2, 1).findViewById(R.id.reg_info_detail_list_item_unread).getVisibility());
        TestSupport.waitFor(() -> {
            refreshAfter800ms();
            return again.adapter.getCount() == 15;
        });

        again.findViewById(R.id.reg_info_detail_sub).performClick();
        again.findViewById(R.id.check_all_btn).performClick();
        // Check all selects only the 15 shown mails, so the question names 15.
        assertEquals("将有15封邮件被彻底删除，确认吗？", confirmDelete(again));
        TestSupport.waitFor(() -> again.adapter.getCount() == 0);
        assertEquals(View.VISIBLE, again.findViewById(R.id.reg_info_detail_no_favorite_mail_tips).getVisibility());
        // m1 was outside the shown page, so one mail remains on the server.
        assertEquals(1, ServerApi.getInstance().getRegisterMailCount(account.getEmailAddress(),
                again.registerId).getInt("Total"));

        // The tip bar opens the viewer of the registration these mails belong to.
        again.findViewById(R.id.reg_info_detail_tip_bar).performClick();
        RegInfoViewerActivity viewer = open(RegInfoViewerActivity.class, shadowOf(again).getNextStartedActivity());
        assertEquals("Shop", text(viewer, R.id.reg_info_viewer_domain));
    }

    /** Opens the form from the viewer's edit button, checking the case it is given. */
    private static Intent editFrom(RegInfoViewerActivity viewer, int editCase) {
        viewer.findViewById(R.id.reg_info_viewer_edit_btn).performClick();
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        // The viewer's edit button gives prePage 3 for a record and 1 for a registration, as the
        // tests pass.
        assertEquals(editCase, intent.getIntExtra("prePage", -1));
        return intent;
    }

    @Test
    public void theViewerShowsAndEditsARecordAndARegistration() throws Exception {
        start(0);
        main.findViewById(R.id.reg_info_tab_account_all_display).performClick();
        RegInfoViewerActivity viewer = open(RegInfoViewerActivity.class, tap(allList(), 1));
        assertEquals("Forum", text(viewer, R.id.reg_info_viewer_domain));
        assertEquals("bob", text(viewer, R.id.reg_info_viewer_username));
        assertEquals(account.getEmailAddress(), text(viewer, R.id.reg_info_viewer_user_group));
        Intent request = editFrom(viewer, 3);
        RegInfoEditActivity edit = open(RegInfoEditActivity.class, request);
        type(edit, R.id.reg_info_edit_domain, "Forum2");
        type(edit, R.id.reg_info_edit_username, "bob2");
        // "Same as" copies the user name into the phone number field.
        edit.findViewById(R.id.reg_info_edit_phone_same_as).performClick();
        assertEquals("bob2", text(edit, R.id.reg_info_edit_phone_num));
        type(edit, R.id.reg_info_edit_password, "abcdef123");
        // Shuffling reorders the password; sorting both sides checks it kept the same characters:
        // "abcdef123" sorted is "123abcdef".
        edit.findViewById(R.id.reg_info_edit_password_out_of_order).performClick();
        char[] shuffled = text(edit, R.id.reg_info_edit_password).toCharArray();
        Arrays.sort(shuffled);
        assertEquals("123abcdef", new String(shuffled));
        // Saving updates the viewer, the server record and the local copy with the new values.
        save(viewer, request, edit);
        assertEquals("Forum2", text(viewer, R.id.reg_info_viewer_domain));
        assertEquals("bob2", text(viewer, R.id.reg_info_viewer_phone_num));
        RegisterRecord onServer = (RegisterRecord) ServerApi.getInstance().listRegister2().get(0);
        assertEquals("Forum2", onServer.getRegisterName());
        assertEquals("Forum2", MailDatabase.getInstance().getRegister2ById(onServer.getId()).getRegisterName());
        // The tab reloads on resume and shows the new name.
        mainController.pause().resume(); // the viewer closed: back in the tab
        TestSupport.waitFor(() -> name(allList(), 1).equals("Forum2"));

        RegInfoDetailActivity detail = open(RegInfoDetailActivity.class, tap(allList(), 0));
        detail.findViewById(R.id.reg_info_detail_tip_bar).performClick();
        RegInfoViewerActivity viewer2 = open(RegInfoViewerActivity.class, shadowOf(detail).getNextStartedActivity());
        assertEquals("Shop", text(viewer2, R.id.reg_info_viewer_domain));
        Intent request2 = editFrom(viewer2, 1);
        RegInfoEditActivity edit2 = open(RegInfoEditActivity.class, request2);
        type(edit2, R.id.reg_info_edit_domain, "Shop2");
        type(edit2, R.id.reg_info_edit_remarks, "vip");
        save(viewer2, request2, edit2);
        assertEquals("Shop2", text(viewer2, R.id.reg_info_viewer_domain));
        assertEquals("vip", text(viewer2, R.id.reg_info_viewer_remarks));
        // The registration's remarks reach the server as the account memo and the local
        // registration too.
        assertEquals("vip", ((RegisterAccount) ServerApi.getInstance().listRegisters(account.getId(),
                account.getPassword()).get(0)).getAccountMemo());
        assertEquals("vip", MailDatabase.getInstance().getRegisterById(detail.registerId).getAccountMemo());
        mainController.pause().resume();
        TestSupport.waitFor(() -> name(allList(), 0).equals("Shop2"));

        // A new form offers the earlier input.
        main.findViewById(R.id.reg_info_add_btn).performClick();
        RegInfoEditActivity form = open(RegInfoEditActivity.class, shadowOf(main).getNextStartedActivity());
        AutoCompleteTextView username = (AutoCompleteTextView) form.findViewById(R.id.reg_info_edit_username);
        // The new form offers the user name saved earlier as its first suggestion; focus opens the
        // popup.
        assertEquals("bob2", username.getAdapter().getItem(0));
        username.requestFocus();
        assertTrue(username.isPopupShowing());
        AutoCompleteTextView group = (AutoCompleteTextView) form.findViewById(R.id.reg_info_edit_user_group);
        // The group field offers the account's address.
        assertEquals(account.getEmailAddress(), group.getAdapter().getItem(0));
    }

    /** Rules: no load-more at 15 mails, Back leaves select mode, a blank user name and a record gone from the server are refused. */
    @Test
    public void fifteenMailsNeedNoLoadMoreBackLeavesSelectModeAndBadEditsAreRefused() throws Exception {
        // Exactly 15 mails fit one page, so the load-more footer stays hidden.
        start(15);
        main.findViewById(R.id.reg_info_tab_account_all_display).performClick();
        RegInfoDetailActivity detail = open(RegInfoDetailActivity.class, tap(allList(), 0));
        TestSupport.waitFor(() -> {
            refreshAfter800ms();
            return detail.adapter.getCount() == 15;
        });
        assertEquals(View.GONE, detail.findViewById(R.id.xlistview_footer_content).getVisibility());
        detail.findViewById(R.id.reg_info_detail_sub).performClick();
        assertTrue(detail.adapter.isSelectMode());
        // Back in select mode leaves select mode and keeps the screen open.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(detail.adapter.isSelectMode());
        assertFalse(detail.isFinishing());

        // Row 2 is the Game record, from the other group.
        RegInfoViewerActivity viewer = open(RegInfoViewerActivity.class, tap(allList(), 2));
        RegInfoEditActivity form = open(RegInfoEditActivity.class, editFrom(viewer, 3));
        // A name of one space counts as blank, so saving shows the blank-value tip.
        type(form, R.id.reg_info_edit_username, " ");
        form.findViewById(R.id.reg_info_edit_save).performClick();
        assertEquals(form.getString(R.string.reg_info_edit_blank_value_tips), ShadowToast.getTextOfLatestToast());
        type(form, R.id.reg_info_edit_username, "carol2");
        // The record is removed on the server directly, so the form's save fails with net_error,
        // the form stays open and the local copy keeps "carol".
        assertTrue(ServerApi.getInstance().deleteRegister2(viewer.regInfo.registerId));
        form.findViewById(R.id.reg_info_edit_save).performClick();
        TestSupport.waitFor(() -> form.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertEquals("carol", MailDatabase.getInstance().getRegister2ById(viewer.regInfo.registerId).getAccountName());
    }
}
