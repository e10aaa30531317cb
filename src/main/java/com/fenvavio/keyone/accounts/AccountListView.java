/*
 * Keeps a vertical LinearLayout of account rows, followed by an add row, inside a ScrollView. Rows
 * are built from the caller's accounts list, which add, remove and clear change in place before
 * rebuilding. Nothing is built until showAccounts creates the container. The rows list runs
 * parallel to accounts by index. Click listeners check the enabled and editMode flags and report
 * to the two callbacks. refreshAccounts fetches each account's latest mail on a worker thread and
 * posts the text through handler, which stores it in latestMails and sets the matching row.
 */
package com.fenvavio.keyone.accounts;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvavio.keyone.InboxActivity;
import com.fenvavio.keyone.R;
import com.fenvavio.keyone.model.Account;
import com.fenvavio.keyone.model.Mail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The account list of the mail accounts tab, built into the ScrollView it is given: one row an
 * account, then the add row. All methods but refreshAccounts run on the UI thread.
 */
public class AccountListView {

    /**
     * Receives the e-mail address of a row whose copy button was tapped.
     */
    public interface AddressCopyCallback {
        public void onAddressCopied(String address);
    }

    /**
     * Receives delete taps (with row index, account and whether it is the only one), add-row taps
     * and edit mode changes.
     */
    public interface AccountListCallback {
        public void onAccountRemoved(int index, Account account, boolean lastOne);
        public void onAddClicked();
        public void onEditModeChanged(boolean edit);
    }

    /**
     * The colour sign of each row, in the order InboxActivity reads "accountSignNum".
     */
    private static final int[] SIGNS = {
            R.drawable.account_sign_point_blue,
            R.drawable.account_sign_point_green,
            R.drawable.account_sign_point_orange
    };

    private Context context;
    /**
     * The caller's list itself, not a copy. This class's add, remove and clear change it directly.
     */
    private List<Account> accounts;
    private ScrollView scrollView;
    private Handler handler;
    private LayoutInflater inflater;
    private LinearLayout container;
    private View addRow;
    /**
     * One view per account, in the same order as accounts. It is empty until showAccounts has run.
     */
    private List<View> rows = new ArrayList<View>();
    /** Latest mail text by account id, kept so rebuilt rows show it again. */
    private Map<String, String> latestMails = new HashMap<String, String>();
    /**
     * Stays WRAP_CONTENT until showAccounts sets it from the measure spec.
     */
    private int rowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean editMode = false;
    private boolean enabled = true;
    private boolean addButtonVisible = true;
    private AddressCopyCallback addressListener;
    private AccountListCallback listener;

    public AccountListView(Context context, List<Account> accounts, ScrollView scrollView,
            Handler handler) {
        this.context = context;
        this.accounts = accounts;
        this.scrollView = scrollView;
        this.handler = handler;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Builds the rows into the ScrollView. Each row, the add row too, takes a third of the height
     * in the measure spec.
     */
    public void showAccounts(int heightMeasureSpec) {
        // For example, a spec height of 900 gives rows of 300, so three rows fill the view.
        rowHeight = View.MeasureSpec.getSize(heightMeasureSpec) / 3;
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // The add row is inflated once per showAccounts and re-added at the end of every rebuild.
        addRow = inflater.inflate(R.layout.account_list_add_item, container, false);
        addRow.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (enabled && listener != null) {
                    listener.onAddClicked();
                }
            }
        });
        // Clears the ScrollView first, so a repeated showAccounts leaves only the new container.
        scrollView.removeAllViews();
        scrollView.addView(container);
        rebuildRows();
    }

    public void setAddressListener(AddressCopyCallback addressListener) {
        this.addressListener = addressListener;
    }

    public void setListener(AccountListCallback listener) {
        this.listener = listener;
    }

    public void setAddButtonVisible(boolean visible) {
        addButtonVisible = visible;
        updateAddRow();
    }

    public void addAccount(Account account) {
        accounts.add(account);
        rebuildRows();
    }

    public void removeAccount(int index) {
        // The latest-mail cache entry for the removed account is dropped too. Rebuilding is needed
        // because each row's listeners captured its old index.
        Account account = accounts.remove(index);
        latestMails.remove(account.getId());
        rebuildRows();
    }

    public void clearAccounts() {
        accounts.clear();
        latestMails.clear();
        rebuildRows();
    }

    /**
     * Copies the unread and total counts of the fetched accounts onto the shown ones, matched by
     * id. A null list, as fetchAccounts gives when there are none, changes nothing.
     */
    public void updateUnreadCounts(List<Account> fetched) {
        if (fetched == null) {
            return;
        }
        // Every fetched account is compared with every shown one by id. Shown accounts with a null
        // id are never matched.
        for (Account account : fetched) {
            for (int i = 0; i < accounts.size(); i++) {
                Account shown = accounts.get(i);
                if (shown.getId() != null && shown.getId().equals(account.getId())) {
                    shown.setUnread(account.getUnread());
                    shown.setTotal(account.getTotal());
                    // The index check skips redrawing when rows is shorter than accounts, as
                    // before showAccounts has built any rows.
                    if (i < rows.size()) {
                        showUnread(rows.get(i), shown);
                    }
                }
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // The flag is also checked inside every click listener, so taps are ignored while
        // disabled, not only greyed out.
        for (View row : rows) {
            row.setEnabled(enabled);
        }
        if (addRow != null) {
            addRow.setEnabled(enabled);
        }
    }

    public boolean getEditMode() {
        return editMode;
    }

    /**
     * Edit mode shows each row's delete button in place of its copy button and hides the add row.
     */
    public void toggleEditMode() {
        editMode = !editMode;
        for (View row : rows) {
            showEditMode(row);
        }
        updateAddRow();
        if (listener != null) {
            listener.onEditModeChanged(editMode);
        }
    }

    /**
     * Runs on a worker thread: fetches each account's latest mail and shows it through the
     * handler.
     */
    public void refreshAccounts() {
        // Loops over a copy, so accounts added or removed on the main thread during the slow
        // fetches do not disturb the loop.
        List<Account> current = new ArrayList<Account>(accounts);
        for (final Account account : current) {
            // One server call per account, made one after another on this thread.
            Mail mail = ServerApi.getInstance().getLatestMail(account.getId(), account.getPassword());
            final String text;
            if (mail != null) {
                // The row text is the sender, a full-width colon, then the subject.
                text = mail.getFrom() + "：" + mail.getSubject();
            } else {
                text = context.getString(R.string.account_list_no_mail);
            }
            handler.post(new Runnable() {

                public void run() {
                    // The text is cached even if the account has meanwhile left the list. Only the
                    // row update is skipped when indexOf returns -1.
                    latestMails.put(account.getId(), text);
                    int index = accounts.indexOf(account);
                    if (index != -1 && index < rows.size()) {
                        showLatestMail(rows.get(index), text);
                    }
                }
            });
        }
    }

    /**
     * Does nothing before showAccounts, since there is no container yet.
     */
    private void rebuildRows() {
        if (container == null) {
            return;
        }
        // Removing all views also detaches addRow, so re-adding it below does not fail for a view
        // that already has a parent.
        container.removeAllViews();
        rows.clear();
        for (int i = 0; i < accounts.size(); i++) {
            View row = createRow(i);
            rows.add(row);
            container.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
        container.addView(addRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        updateAddRow();
    }

    /**
     * The row index is captured by its listeners. It picks the colour sign and is passed as
     * accountSignNum, so rows must be rebuilt whenever indexes shift.
     */
    private View createRow(final int index) {
        final Account account = accounts.get(index);
        View row = inflater.inflate(R.layout.account_list_item, container, false);
        ((ImageView) row.findViewById(R.id.account_list_item_sign))
                .setImageResource(SIGNS[index % SIGNS.length]);
        ((TextView) row.findViewById(R.id.account_list_item_address))
                .setText(account.getEmailAddress());
        showUnread(row, account);
        String latest = latestMails.get(account.getId());
        // Shows the cached latest mail if one exists, otherwise the loading text until
        // refreshAccounts posts a result.
        showLatestMail(row, latest != null ? latest
                : context.getString(R.string.account_list_loading));
        showEditMode(row);
        row.setEnabled(enabled);
        row.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // In edit mode a tap on the row body does nothing. Otherwise the account is
                // selected in ServerApi before the inbox opens.
                if (enabled && !editMode) {
                    ServerApi.getInstance().selectAccount(account.getEmailAddress());
                    Intent intent = new Intent(context, InboxActivity.class);
                    intent.putExtra("accountSignNum", index);
                    context.startActivity(intent);
                }
            }
        });
        row.findViewById(R.id.account_list_item_copy).setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {
                        if (enabled && addressListener != null) {
                            addressListener.onAddressCopied(account.getEmailAddress());
                        }
                    }
                });
        row.findViewById(R.id.account_list_item_delete).setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {
                        if (enabled && listener != null) {
                            // lastOne is true when exactly one account remains.
                            listener.onAccountRemoved(index, account, accounts.size() == 1);
                        }
                    }
                });
        return row;
    }

    private void showUnread(View row, Account account) {
        TextView badge = (TextView) row.findViewById(R.id.account_list_item_unread);
        // The badge is shown only for a positive unread count and is removed from the layout
        // otherwise.
        if (account.getUnread() > 0) {
            badge.setText(String.valueOf(account.getUnread()));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    private void showLatestMail(View row, String text) {
        ((TextView) row.findViewById(R.id.account_list_item_latest)).setText(text);
    }

    private void showEditMode(View row) {
        row.findViewById(R.id.account_list_item_delete).setVisibility(
                editMode ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.account_list_item_copy).setVisibility(
                editMode ? View.GONE : View.VISIBLE);
    }

    private void updateAddRow() {
        if (addRow != null) {
            // The add row shows only when it is allowed to be visible and edit mode is off. Before
            // showAccounts there is no add row, and nothing happens.
            addRow.setVisibility(addButtonVisible && !editMode ? View.VISIBLE : View.GONE);
        }
    }
}
