/*
 * Robolectric tests that drive MainActivity's accounts tab, the account-creation screen and the
 * bind/get-back screen against the stub mail server reached through ServerApi. Each test starts
 * from the state reset in setUp. Where setup is needed, it registers, binds or creates accounts
 * through ServerApi directly. It then clicks real views and uses TestSupport.waitFor until the
 * background work shows on screen. Helpers find account rows inside the ScrollView's single
 * LinearLayout and read dialog texts. Because the child screens are built on their own, the
 * helpers also hand each child's result back to MainActivity by hand.
 */
package com.fenvavio.keyone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvavio.keyone.accounts.MailDatabase;
import com.fenvavio.keyone.accounts.MailListCache;
import com.fenvavio.keyone.accounts.ServerApi;
import com.fenvavio.keyone.model.Account;
import com.fenvavio.keyone.model.RegisterAccount;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.MailServer;

/** The mail accounts tab of MainActivity, account creation, deletion, copy, bind and get back. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * The Robolectric application context, used for string resources, SharedPreferences and the
     * clipboard service.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Both resets run before every test. Tests then expect exactly one account when
        // MainActivity first starts, as the startMain(1) calls check.
        TestSupport.freshAppState();
        TestSupport.freshServerApi();
    }

    // ---- the accounts tab ----

    @Test
    public void accountsShowUnreadCountAndLatestMailAndTheMinuteRefreshUpdatesThem() throws Exception {
        ServerApi.getInstance().init(app); // the phone registers, as at the splash
        // The address of the account the first start created; the stub server delivers test mail
        // to it.
        String address = account(0).getEmailAddress();
        TestSupport.server().deliver(address, "Alice", "alice@example.com", "Hello", "Hi");
        MainActivity main = startMain(1);
        // The latest-mail text is filled in the background, so the test waits for it. The address
        // and the unread count are read only after it appears.
        TestSupport.waitFor(() -> text(row(main, 0), R.id.account_list_item_latest).contains("Hello"));
        assertEquals(address, text(row(main, 0), R.id.account_list_item_address));
        // One delivered, unread mail shows as a count of "1".
        assertEquals("1", text(row(main, 0), R.id.account_list_item_unread));

        TestSupport.server().deliver(address, "Bob", "bob@example.com", "Again", "Hi");
        fragment(main).new ListRefresher().start(); // what the RefreshTimer starts once a minute
        // Waits for the new subject and an unread count of 2 together in one condition, after the
        // second delivery and the manual refresh.
        TestSupport.waitFor(() -> text(row(main, 0), R.id.account_list_item_latest).contains("Again")
                && text(row(main, 0), R.id.account_list_item_unread).equals("2"));
    }

    @Test
    public void boundPhoneShowsTheLockAndARejectedDeviceGetsTheMessageAndADisabledList() throws Exception {
        ServerApi.getInstance().init(app);
        String number = newNumber();
        // Asks for a code, then binds with the code the stub derives for that number, so the phone
        // is bound without opening the bind screen.
        ServerApi.getInstance().requestBindCode(number);
        ServerApi.getInstance().bindPhone(MailServer.codeFor(number));
        MainActivity main = startMain(1);
        // locked reads the bind button's drawable, so a bound phone must show the lock image.
        TestSupport.waitFor(() -> locked(main));

        // The stored phone data on another device (another ANDROID_ID): the server refuses it.
        TestSupport.freshServerApi();
        ServerApi.getInstance().init(app);
        // Same stored phone data with a fresh ServerApi: this second MainActivity plays the copied
        // device.
        MainActivity copied = startMain(1);
        // INVALIDATION is the state the rejected device must reach; after that, the first account
        // row must turn disabled.
        TestSupport.waitFor(() -> ServerApi.getInstance().getState() == ServerApi.ValidationState.INVALIDATION);
        TestSupport.waitFor(() -> !row(copied, 0).isEnabled());
        MailAccountFragment fragment = fragment(copied);
        assertEquals(app.getString(R.string.mail_account_illegal), dialogText(fragment.messageDialog, R.id.alert_dialog_content));
        // The edit button is disabled as well, so the account list cannot be changed.
        assertFalse(copied.findViewById(R.id.mail_account_fragment_edit).isEnabled());
        // Clicking a disabled row must start nothing; no activity intent is queued.
        row(copied, 0).performClick();
        assertNull(shadowOf(copied).getNextStartedActivity());

        // The device check answering before the list is set up: no crash, and the list comes disabled.
        // The list's first refresh has posted its last update (the latest mail) before the list is cleared.
        TestSupport.waitFor(() -> text(row(copied, 0), R.id.account_list_item_latest)
                .equals(app.getString(R.string.account_list_no_mail)));
        // Dismissing the old dialog first means the later wait can only pass on the dialog that
        // BindPoller shows again.
        fragment.messageDialog.dismiss();
        // With the adapter gone, BindPoller must run without a list. OnlineWaiter below then has
        // to build a new one that starts out disabled.
        fragment.accountAdapter = null;
        fragment.new BindPoller().start();
        TestSupport.waitFor(() -> fragment.messageDialog.isShowing());
        assertEquals(app.getString(R.string.mail_account_illegal), dialogText(fragment.messageDialog, R.id.alert_dialog_content));
        fragment.new OnlineWaiter().start();
        // A non-null adapter shows that OnlineWaiter has rebuilt the list.
        TestSupport.waitFor(() -> fragment.accountAdapter != null);
        assertFalse(row(copied, 0).isEnabled());
        assertFalse(row(copied, 1).isEnabled()); // the add row
    }

    // ---- creating an account ----

    @Test
    public void generatedAddressRefreshedAndCreatedJoinsTheList() throws Exception {
        MainActivity main = startMain(1);
        Intent request = openCreate(main);
        AccountCreateActivity create = Robolectric.buildActivity(AccountCreateActivity.class, request).setup().get();
        // The generated address arrives in the background. Any address in the stub domain means it
        // has loaded.
        TestSupport.waitFor(() -> create.autoText.getText().toString().endsWith("@mail.example"));
        String first = create.autoText.getText().toString();
        create.findViewById(R.id.account_create_refresh_btn).performClick();
        // The refresh button must give a different address in the same domain.
        TestSupport.waitFor(() -> create.autoText.getText().toString().endsWith("@mail.example")
                && !create.autoText.getText().toString().equals(first));
        String generated = create.autoText.getText().toString();

        create.findViewById(R.id.account_create_confirm_btn).performClick();
        TestSupport.waitFor(create::isFinishing);
        // Creating an account finishes the screen with result code 1, which returnResult then
        // passes to MainActivity.
        assertEquals(1, shadowOf(create).getResultCode());
        returnResult(main, request, create);
        TestSupport.waitFor(() -> rows(main) == 2);
        assertEquals(generated, text(row(main, 1), R.id.account_list_item_address));
    }

    @Test
    public void ownNameMustBe5To10FreeCharactersAndThreeAccountsAreTheLimit() throws Exception {
        ServerApi.getInstance().init(app);
        String taken = account(0).getEmailAddress();
        // A second account created directly, so the screen starts with two and one more reaches
        // the limit of three.
        ServerApi.getInstance().createAccount("s" + System.nanoTime() % 100000000 + "@mail.example");
        MainActivity main = startMain(2);
        Intent request = openCreate(main);
        AccountCreateActivity create = Robolectric.buildActivity(AccountCreateActivity.class, request).setup().get();
        // Waiting for the domain field makes sure the server's domain has loaded before any custom
        // names are tried.
        TestSupport.waitFor(() -> "@mail.example".equals(create.domain));
        create.findViewById(R.id.account_create_custom_btn).performClick();
        assertEquals(View.VISIBLE, create.customArea.getVisibility());

        // Names of 4 and 11 characters fall just outside the 5-to-10 range. Each must be refused
        // at once with the same tip, before any waiting.
        for (String name : new String[] {"abcd", "abcdefghijk"}) {
            create.customEdit.setText(name);
            create.findViewById(R.id.account_create_confirm_btn).performClick();
            assertTrue(create.tipsDialog.isShowing());
            assertEquals(app.getString(R.string.account_create_tips2), dialogText());
            create.tipsDialog.dismiss();
        }
        // The local part of an existing address is within range but already taken. The server
        // refuses it with a toast, and the screen stays open.
        create.customEdit.setText(taken.substring(0, taken.indexOf('@')));
        create.findViewById(R.id.account_create_confirm_btn).performClick();
        TestSupport.waitFor(() -> app.getString(R.string.account_create_exist).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(create.isFinishing());

        String own = "o" + System.nanoTime() % 100000000;
        create.customEdit.setText(own);
        create.findViewById(R.id.account_create_confirm_btn).performClick();
        TestSupport.waitFor(create::isFinishing);
        returnResult(main, request, create);
        TestSupport.waitFor(() -> rows(main) == 3);
        // The own name joins as the third row, with the stub domain added.
        assertEquals(own + "@mail.example", text(row(main, 2), R.id.account_list_item_address));
        View addRow = main.findViewById(R.id.account_list_add);
        // At three accounts the add row is hidden, yet clicking it directly must still show the
        // limit tip and start no screen.
        assertEquals(View.GONE, addRow.getVisibility());
        addRow.performClick(); // the add listener checks the limit too
        assertEquals(app.getString(R.string.mail_account_limit_tips), dialogText());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // ---- deleting an account ----

    @Test
    public void deleteInEditModeAfterConfirmCleansUpAndTheLastOneStays() throws Exception {
        ServerApi.getInstance().init(app);
        Account second = ServerApi.getInstance().createAccount("d" + System.nanoTime() % 100000000 + "@mail.example");
        MainActivity main = startMain(2);
        // The second account gets a saved list, one stored mail and one register, so the delete's
        // clean-up can be checked on each of them.
        MailListCache.saveList(app, second.getId(), new ArrayList());
        MailDatabase.getInstance().insertMail(second.getId(), "m" + second.getId(), 1L, false, "a@example.com", "text");
        RegisterAccount register = new RegisterAccount();
        register.setId("r" + second.getId());
        MailDatabase.getInstance().replaceRegisters(second.getId(), Arrays.asList(register));

        row(main, 1).performClick(); // the last account was the one opened
        main.findViewById(R.id.mail_account_fragment_del_btn).performClick(); // edit mode
        assertEquals(View.GONE, main.findViewById(R.id.account_list_add).getVisibility());
        // The row's delete button asks for confirmation, and the confirm dialog names the address.
        row(main, 1).findViewById(R.id.account_list_item_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(confirm, R.id.confirm_dialog_content).contains(second.getEmailAddress()));
        confirm.findViewById(R.id.confirm_dialog_ok_btn).performClick();
        // Deletion runs in the background. The wait ends only when the row, the cached list and
        // the registers are all gone.
        TestSupport.waitFor(() -> rows(main) == 1 && MailListCache.loadList(app, second.getId()) == null
                && MailDatabase.getInstance().getRegistersByAccount(second.getId()).isEmpty());
        // The stored mail's content is removed too.
        assertNull(MailDatabase.getInstance().getMailContent("m" + second.getId()));
        // After deletion, the stub must no longer accept mail for the removed address.
        assertNull(TestSupport.server().deliver(second.getEmailAddress(), "A", "a@example.com", "S", "C"));
        assertEquals(1, ServerApi.getInstance().getAccounts().size());
        // The opened account was removed, so the selection falls back to the first account.
        assertEquals(account(0), ServerApi.getInstance().getSelectedAccount());

        // Deleting the only remaining account is refused with a tip, and the row count stays at
        // one.
        row(main, 0).findViewById(R.id.account_list_item_delete).performClick();
        assertEquals(app.getString(R.string.mail_account_delete_last_one), dialogText());
        assertEquals(1, rows(main));
    }

    // ---- copying an address ----

    @Test
    public void copyPutsTheAddressOnTheClipboard() throws Exception {
        MainActivity main = startMain(1);
        String address = text(row(main, 0), R.id.account_list_item_address);
        // Copy puts the address on the system clipboard and confirms with a dialog showing the
        // address followed by the success text.
        row(main, 0).findViewById(R.id.account_list_item_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(address, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(address + app.getString(R.string.mail_account_copy_success), dialogText());
    }

    // ---- bind and get back ----

    @Test
    public void bindSendsACodeWithCountdownChecksItAndShowsTheBoundNumber() throws Exception {
        MainActivity main = startMain(1);
        // The tab's own look-up of the bound number has answered, so it cannot overwrite the bind's result.
        TestSupport.waitFor(() -> ServerApi.getInstance().getState() == ServerApi.ValidationState.VALIDATION
                && fragment(main).boundPhone != null);
        Intent request = openBind(main);
        // The bind screen is built from the intent that the tab's button queued.
        BindGetbackActivity bind = Robolectric.buildActivity(BindGetbackActivity.class, request).setup().get();
        TextView send = (TextView) bind.findViewById(R.id.bind_getback_get_captcha_btn);

        bind.mailEdit.setText("2380013800"); // neither a phone number nor an email address
        send.performClick();
        // The format check runs at once on click, so the error dialog can be read without waiting.
        assertEquals(app.getString(R.string.bind_getback_phone_num_error), dialogText());
        bind.tipsDialog.dismiss();

        String number = newNumber();
        bind.mailEdit.setText(number);
        send.performClick();
        TestSupport.waitFor(() -> app.getString(R.string.bind_getback_captcha_is_send).equals(ShadowToast.getTextOfLatestToast()));
        // The countdown label is the wait prefix followed by the seconds left. Removing the prefix
        // leaves the number, such as 59.
        int seconds = Integer.parseInt(send.getText().toString().replace(app.getString(R.string.bind_getback_get_captcha_wait), ""));
        // Just after sending, between 50 and 60 seconds must remain, and the button must stay
        // disabled meanwhile.
        assertTrue(seconds > 50 && seconds <= 60 && !send.isEnabled());
        // Moving the main looper forward by exactly the remaining seconds must end the countdown,
        // restore the label and re-enable the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        assertEquals(app.getString(R.string.bind_getback_get_captcha), send.getText().toString());
        assertTrue(send.isEnabled());

        bind.captchaEdit.setText("123");
        bind.checkButton.performClick();
        // A wrong code is reported at once by a toast.
        assertEquals(app.getString(R.string.bind_getback_captcha_error), ShadowToast.getTextOfLatestToast());
        bind.captchaEdit.setText(MailServer.codeFor(number));
        bind.checkButton.performClick();
        TestSupport.waitFor(() -> bind.tipsDialog.isShowing());
        assertEquals(app.getString(R.string.bind_getback_bind_success), dialogText());
        bind.tipsDialog.findViewById(R.id.alert_dialog_ok_btn).performClick();
        assertTrue(bind.isFinishing());
        // A finished bind returns result code 1; a get-back below returns 2 instead.
        assertEquals(1, shadowOf(bind).getResultCode());
        returnResult(main, request, bind);
        assertTrue(locked(main));

        // A second visit must show the bound area with the number. The rebind button then switches
        // to the unbound form.
        BindGetbackActivity again = Robolectric.buildActivity(BindGetbackActivity.class, openBind(main)).setup().get();
        assertEquals(View.VISIBLE, again.boundArea.getVisibility());
        assertEquals(number, ((TextView) again.findViewById(R.id.current_bind_phone_num_view)).getText().toString());
        again.findViewById(R.id.bind_again_btn).performClick();
        assertEquals(View.VISIBLE, again.unboundArea.getVisibility());
    }

    @Test
    public void getBackOnANewPhoneReplacesTheAccountsAndClearsLocalData() throws Exception {
        // The old phone binds an email address and gets a second account.
        ServerApi.getInstance().init(app);
        // The get-back is done with an email address, so an address is bound here rather than a
        // phone number.
        String email = "u" + System.nanoTime() + "@example.com";
        ServerApi.getInstance().requestBindCode(email);
        ServerApi.getInstance().bindPhone(MailServer.codeFor(email));
        ServerApi.getInstance().createAccount("g" + System.nanoTime() % 100000000 + "@mail.example");
        // The two addresses joined in order are the expected account list after the get-back.
        String oldAddresses = account(0).getEmailAddress() + account(1).getEmailAddress();

        // A new phone.
        app.getSharedPreferences("phoneInfo", Context.MODE_PRIVATE).edit().clear().commit();
        // Clearing the phoneInfo preferences along with the ServerApi makes the app behave as a
        // new phone, which gets its own single account, as startMain(1) checks.
        TestSupport.freshServerApi();
        MainActivity main = startMain(1);
        String local = "local" + System.nanoTime();
        // A mail under an unrelated account id; it must disappear once the get-back clears local
        // data.
        MailDatabase.getInstance().insertMail("x", local, 1L, false, "a@example.com", "old");
        Intent request = openBind(main);
        BindGetbackActivity getback = Robolectric.buildActivity(BindGetbackActivity.class, request).setup().get();
        // Switches the screen to get-back mode before the address is entered.
        getback.findViewById(R.id.getback_btn).performClick();
        TextView send = (TextView) getback.findViewById(R.id.bind_getback_get_captcha_btn);

        // A malformed address is refused with the same error as a bad phone number.
        getback.mailEdit.setText("u@example");
        send.performClick();
        assertEquals(app.getString(R.string.bind_getback_phone_num_error), dialogText());
        getback.tipsDialog.dismiss();

        getback.mailEdit.setText(email);
        send.performClick();
        // The check button's label changing to the get-back text shows that the code was sent in
        // get-back mode.
        TestSupport.waitFor(() -> getback.checkButton.getText().toString()
                .equals(app.getString(R.string.bind_getback_check_getback)));
        getback.captchaEdit.setText(MailServer.codeFor(email));
        getback.checkButton.performClick();
        TestSupport.waitFor(() -> getback.tipsDialog.isShowing());
        assertEquals(app.getString(R.string.bind_getback_getback_success), dialogText());
        getback.tipsDialog.findViewById(R.id.alert_dialog_ok_btn).performClick();
        // Result code 2 marks a get-back, as opposed to 1 for a bind.
        assertEquals(2, shadowOf(getback).getResultCode());
        returnResult(main, request, getback);

        // The list must show exactly the old phone's two addresses, in the same order, in place of
        // the new phone's own account.
        TestSupport.waitFor(() -> rows(main) == 2 && (text(row(main, 0), R.id.account_list_item_address)
                + text(row(main, 1), R.id.account_list_item_address)).equals(oldAddresses));
        assertTrue(locked(main));
        // Local mail is cleared in the background after the accounts change, so this waits as
        // well.
        TestSupport.waitFor(() -> MailDatabase.getInstance().getMailContent(local) == null);
    }

    // ---- helpers ----

    private MainActivity startMain(int accounts) throws Exception {
        // setup runs create, start and resume. The wait then covers the accounts arriving from the
        // background.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> rows(main) == accounts);
        return main;
    }

    private static Account account(int index) {
        return (Account) ServerApi.getInstance().getAccounts().get(index);
    }

    private static MailAccountFragment fragment(MainActivity main) {
        // Finds the accounts fragment through the tag the ViewPager's fragment adapter gives page
        // 0.
        return (MailAccountFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
    }

    /** Account rows shown; the add row is the container's last child. */
    private static int rows(MainActivity main) {
        ScrollView wrapper = (ScrollView) main.findViewById(R.id.mail_account_wrapper);
        // Returns -1 while the ScrollView has no content yet, so a wait for a count cannot pass
        // early. Otherwise it returns the children minus the add row: 3 children mean 2 accounts.
        return wrapper.getChildCount() == 0 ? -1 : ((LinearLayout) wrapper.getChildAt(0)).getChildCount() - 1;
    }

    private static View row(MainActivity main, int index) {
        return ((LinearLayout) ((ScrollView) main.findViewById(R.id.mail_account_wrapper)).getChildAt(0)).getChildAt(index);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static boolean locked(MainActivity main) {
        ImageView lock = (ImageView) main.findViewById(R.id.mail_account_fragment_bind_btn);
        // Reads which resource the shown drawable came from; the lock image means the phone is
        // bound.
        return shadowOf(lock.getDrawable()).getCreatedFromResId() == R.drawable.action_bar_lock_bg;
    }

    private static String dialogText() {
        return dialogText(ShadowDialog.getLatestDialog(), R.id.alert_dialog_content);
    }

    private static String dialogText(Dialog dialog, int id) {
        // Fails the test when the dialog is not showing, so every caller gets a visibility check
        // along with the text.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Intent openCreate(MainActivity main) {
        main.findViewById(R.id.account_list_add).performClick();
        // Takes the intent the click queued and checks its target, so the test can build that
        // screen itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountCreateActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Intent openBind(MainActivity main) {
        main.findViewById(R.id.mail_account_fragment_bind_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BindGetbackActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The child screen finished: its result goes back to the fragment that asked for it. */
    private static void returnResult(MainActivity main, Intent request, Activity child) throws Exception {
        // Delivers the child's result code and data to MainActivity as if the child had returned.
        // It then runs the queued main-thread work so the tab updates.
        shadowOf(main).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String newNumber() {
        // 139 followed by eight zero-padded digits taken from the nano time, giving 11 digits. For
        // example, a time ending in 00012345 gives 13900012345.
        return "139" + String.format("%08d", System.nanoTime() % 100000000);
    }
}
