/*
 * Registration list screen for one group. Each onResume starts a LoadRegistersRunnable thread,
 * which reads the registers from MailDatabase and turns them into MailRecord rows. The thread
 * stores those rows in registerItems and posts RegInfoListUpdateRunnable through handler, so the
 * adapter is filled on the main thread. The edit button toggles select mode on the adapter. Row
 * delete listeners start a DeleteRunnable, which calls the server, removes the local row only on
 * success and then reloads the list, and which always posts a result task back through handler.
 */
package com.fenvavio.keyone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvavio.keyone.accounts.MailDatabase;
import com.fenvavio.keyone.accounts.MailQueueHolder;
import com.fenvavio.keyone.accounts.RefreshNotifier;
import com.fenvavio.keyone.accounts.ServerApi;
import com.fenvavio.keyone.model.Account;
import com.fenvavio.keyone.model.MailRecord;
import com.fenvavio.keyone.model.MailSummary;
import com.fenvavio.keyone.model.RegisterAccount;
import com.fenvavio.keyone.model.RegisterRecord;
import com.fenvavio.keyone.ui.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The registrations of one group. registerType 0 shows the registers and register2 records of one
 * account; registerType 1 shows the register2 records of no account (the "other" group). Rows are
 * built as RegInfoFragment builds them: read=true for register rows, false for register2 rows.
 */
public class RegInfoListActivity extends Activity {

	/**
	 * Written by the loader thread and read by the posted RegInfoListUpdateRunnable. Each load
	 * replaces the whole list rather than changing it in place.
	 */
	List registerItems = new ArrayList();
	RegisterListAdapter listAdapter;
	/**
	 * Built in initViews with the deleting message. deleteDialog refers to this same object.
	 */
	LoadingDialog progressDialog;
	/**
	 * The delete results dismiss this one; it is the same dialog the delete buttons show.
	 */
	LoadingDialog deleteDialog;

	private int accountSignNum;
	private String accountId;
	private String accountEmail;
	private int registerType;

	private MailDatabase accountStore;
	private RegInfoListHandler handler;
	private TextView editButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		setContentView(R.layout.activity_reg_info_list);

		Intent intent = getIntent();
		// With registerType 0, this value modulo 3 picks the title background. For example, 4 % 3
		// = 1 selects the second drawable.
		accountSignNum = intent.getIntExtra("accountSignNum", -1);
		accountId = intent.getStringExtra("accountId");
		accountEmail = intent.getStringExtra("accountEmail");
		// 0 shows one account's registers and register2 records, 1 shows the register2 records of
		// no account. The value defaults to 0 when the extra is absent.
		registerType = intent.getIntExtra("registerType", 0);

		accountStore = MailDatabase.getInstance();
		// Created on the main thread in onCreate, so every runnable posted to it from the worker
		// threads runs on the main thread.
		handler = new RegInfoListHandler();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads on open and again on return, so changes made in the detail or viewer screen show.
		new LoadRegistersRunnable().start();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	private void initViews() {
		findViewById(R.id.reg_info_list_back_btn).setOnClickListener(new BackClickListener(this));
		editButton = (TextView) findViewById(R.id.reg_info_list_edit_btn);
		editButton.setOnClickListener(new SelectModeToggleListener(this));

		// The title takes the colour of the group's row: by account row, or the fourth for "other".
		TextView titleView = (TextView) findViewById(R.id.reg_info_list_title);
		int[] titleBgs = new int[] { R.drawable.mail_account_item_title_bg1,
				R.drawable.mail_account_item_title_bg2, R.drawable.mail_account_item_title_bg3 };
		if (registerType == 0) {
			titleView.setText(accountEmail);
			titleView.setBackgroundResource(titleBgs[accountSignNum % 3]);
		} else {
			titleView.setText(R.string.reg_info_list_other);
			titleView.setBackgroundResource(R.drawable.mail_account_item_title_bg4);
		}

		ListView listView = (ListView) findViewById(R.id.reg_info_list_listview);
		listAdapter = new RegisterListAdapter(this);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new ListItemClickListener(this));

		progressDialog = new LoadingDialog(this);
		progressDialog.setMessage(getString(R.string.reg_info_deleting));
		deleteDialog = progressDialog;
	}

	/**
	 * Called by SelectModeToggleListener after the adapter has already flipped. It sets the edit
	 * button's colour and text to match the new state.
	 */
	final void updateSelectMode(boolean selectMode) {
		if (selectMode) {
			editButton.setTextColor(getResources().getColor(R.color.edit_btn_text_press));
			editButton.setText(R.string.reg_info_list_activity_done);
		} else {
			editButton.setTextColor(getResources().getColor(R.color.edit_btn_text_normal));
			editButton.setText(R.string.reg_info_list_activity_edit);
		}
	}

	/**
	 * Runs on its own thread and posts the new rows through the handler.
	 */
	class LoadRegistersRunnable implements Runnable {
		// Outer activity, used by the posted update callback
		final RegInfoListActivity activity = RegInfoListActivity.this;
		/**
		 * Each instance owns one Thread, and a Thread can be started only once. That is why every
		 * reload (onResume and both delete branches) creates a new LoadRegistersRunnable.
		 */
		private Thread thread = new Thread(this);

		public void start() {
			thread.start();
		}

		@Override
		public void run() {
			List items = new ArrayList();
			List registers2;
			if (registerType == 0) {
				List registers = accountStore.getRegistersByAccount(accountId);
				for (RegisterAccount entry : (List<RegisterAccount>) registers) {
					MailRecord record = new MailRecord();
					record.read = true;
					// Counts the favorite mails under the register's account id and e-mail
					// address. These are subtracted from the register's total below.
					int favoritesCount = accountStore.countFavoriteMailsIn(entry.getAccountId(), new String[] { entry.getEmailAddress() } );
					record.id = entry.getId();
					record.from = entry.getRegisterName();
					record.fromAddress = entry.getAccountName();
					// The shown count is the total minus the favorites, clamped at 0. For example,
					// total 5 with 7 favorites shows 0, while total 9 with 2 favorites shows 7.
					// The full total is kept in record.unread.
					int count = entry.getTotal() - favoritesCount;
					if (count < 0) {
						count = 0;
					}
					record.total = count;
					record.unread = entry.getTotal();
					record.note = entry.getAccountEmail();
					items.add(record);
				}
				// The register2 records for this account are looked up by the account's e-mail
				// address, not by its id.
				registers2 = accountStore.getRegister2sByAccount(accountEmail);
			} else {
				// For the "other" group, the e-mail addresses of all accounts ServerApi holds are
				// collected. The register2 records belonging to none of them are then fetched.
				// With no accounts, an empty array is passed.
				List accounts = ServerApi.getInstance().getAccounts();
				String[] accountEmails = new String[accounts.size()];
				for (int i = 0; i < accountEmails.length; i++) {
					accountEmails[i] = ((Account) accounts.get(i)).getEmailAddress();
				}
				registers2 = accountStore.getRegister2sExcludingAccounts(accountEmails);
			}
			for (RegisterRecord entry2 : (List<RegisterRecord>) registers2) {
				MailRecord record = new MailRecord();
				record.read = false;
				record.id = entry2.getId();
				record.from = entry2.getRegisterName();
				record.fromAddress = entry2.getAccountName();
				items.add(record);
			}
			// Replaces the field only after the whole list is built, so the posted update never
			// sees a half-filled list.
			registerItems = items;
			handler.post(new RegInfoListUpdateRunnable(this));
		}
	}

	/**
	 * A plain Handler with no message handling. It exists to run posted runnables on the main
	 * thread and to expose the activity to them.
	 */
	class RegInfoListHandler extends Handler {
		// Outer activity, used by the posted result callbacks
		final RegInfoListActivity activity = RegInfoListActivity.this;
	}

	/**
	 * Rows like RegInfoFragment.AllAccountAdapter. selectedIds holds the ids whose delete
	 * confirmation is showing.
	 */
	class RegisterListAdapter extends BaseAdapter {

		// Outer activity, used by the row click listeners
		final RegInfoListActivity activity = RegInfoListActivity.this;
		private LayoutInflater inflater;
		private boolean selectMode;
		/**
		 * The adapter's own copy of the rows. setItems clears it and copies in the new list, so
		 * later changes to registerItems do not reach the adapter until the next setItems.
		 */
		private List shownItems = new ArrayList();
		List selectedIds = new ArrayList();

		public RegisterListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return shownItems.size();
		}

		@Override
		public Object getItem(int position) {
			return shownItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position itself is used as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled through ViewHolder. Every bind therefore resets each view's
			// visibility and listeners, because a recycled view still carries the previous row's
			// state.
			MailRecord record = (MailRecord) getItem(position);
			RegisterListAdapter.ViewHolder holder = null;
			if (convertView == null) {
				holder = new RegisterListAdapter.ViewHolder();
				convertView = inflater.inflate(R.layout.reg_info_list_item, parent, false);
				holder.nameView = (TextView) convertView.findViewById(R.id.reg_info_list_item_name);
				holder.mailCountView = (TextView) convertView.findViewById(R.id.reg_info_list_item_mail_num);
				holder.lastMailView = (TextView) convertView.findViewById(R.id.reg_info_list_item_last_mail);
				holder.deleteView = (ImageView) convertView.findViewById(R.id.reg_info_list_item_delete);
				holder.deleteConfirmView = (TextView) convertView.findViewById(R.id.reg_info_list_item_delete_confirm);
				convertView.setTag(holder);
			} else {
				holder = (RegisterListAdapter.ViewHolder) convertView.getTag();
			}
			holder.nameView.setText(record.from);
			// The count badge appears only for a positive total. Register2 rows never set total,
			// so their badge stays hidden.
			if (record.total > 0) {
				holder.mailCountView.setText(record.total + "");
				holder.mailCountView.setVisibility(View.VISIBLE);
			} else {
				holder.mailCountView.setVisibility(View.INVISIBLE);
			}
			// The last-mail line is looked up in MailDatabase by record id on every bind of the
			// row.
			holder.lastMailView.setText(accountStore.getFromEmailAddressById(record.id));
			holder.lastMailView.setVisibility(View.VISIBLE);
			// In select mode the delete icon selects the row, and the next bind shows the confirm
			// button, which deletes it.
			if (selectMode) {
				// In select mode the count badge is removed from the layout (GONE) to make room
				// for the delete controls.
				holder.mailCountView.setVisibility(View.GONE);
				if (selectedIds.contains(record.id)) {
					holder.deleteView.setVisibility(View.GONE);
					holder.deleteConfirmView.setVisibility(View.VISIBLE);
					// A fresh listener is bound on each bind, with this row's id and position, so
					// a recycled view never deletes the row it showed before.
					holder.deleteConfirmView.setOnClickListener(new ListDeleteClickListener(this, record.id, position));
				} else {
					holder.deleteConfirmView.setVisibility(View.GONE);
					holder.deleteView.setVisibility(View.VISIBLE);
					holder.deleteView.setOnClickListener(new ListSelectClickListener(this, record.id));
				}
			} else {
				// Outside select mode both delete controls are hidden. Any stale listeners on them
				// are left in place but cannot be reached.
				holder.deleteView.setVisibility(View.GONE);
				holder.deleteConfirmView.setVisibility(View.GONE);
			}
			return convertView;
		}

		public void setItems(List result) {
			shownItems.clear();
			shownItems.addAll(result);
			notifyDataSetChanged();
		}

		public boolean isSelectMode() {
			return selectMode;
		}

		/**
		 * Each switch starts with no row selected.
		 */
		public void toggleSelectMode() {
			// Clearing selectedIds on every switch means re-entering select mode never shows an
			// old delete confirmation.
			selectMode = !selectMode;
			selectedIds.clear();
			notifyDataSetChanged();
		}

		class ViewHolder {
			TextView nameView;
			TextView mailCountView;
			TextView lastMailView;
			ImageView deleteView;
			TextView deleteConfirmView;
		}
	}

	/**
	 * The same server calls as RegInfoFragment.DeleteRunnable. read marks a register row; other
	 * rows are register2 records. Local rows are removed only after the server delete succeeds.
	 */
	class DeleteRunnable implements Runnable {

		/**
		 * id is the record to delete, and from is the row's register name. That name is queued
		 * after a register delete succeeds.
		 */
		private String id;
		private String from;
		private boolean read;
		private Thread thread;

		public DeleteRunnable(String id, String from, boolean read) {
			this.id = id;
			this.from = from;
			this.read = read;
			thread = new Thread(this);
		}

		public void start() {
			thread.start();
		}

		@Override
		public void run() {
			if (read) {
				// The register's account id is read before the local row is deleted. The server
				// delete needs both that account id and the register id.
				String registerAccountId = accountStore.getAccountIdByRegister(id);
				boolean success = ServerApi.getInstance().deleteRegister(registerAccountId, id);
				if (success) {
					accountStore.deleteRegister(id);
					// Queues a two-element array of the register name and "0" on the secondary
					// queue.
					MailQueueHolder.getSecondaryQueue().offer(new String[]{from, Integer.toString(0)});
					// Joins the ids of the register's favorite mails with commas and drops the
					// trailing comma. For example, ids a and b give "a,b", and no favorites give
					// an empty string. The result is sent to the server for this account's e-mail.
					List favoriteMails = accountStore.getFavoriteMails(id);
					StringBuilder ids = new StringBuilder();
					for (int i = 0; i < favoriteMails.size(); i++) {
						ids.append(((MailSummary) favoriteMails.get(i)).getId());
						ids.append(",");
					}
					String result = ids.toString();
					if (result.endsWith(",")) {
						result = result.substring(0, result.length() - 1);
					}
					ServerApi.getInstance().deleteFavoriteMail(accountEmail, result);
					RefreshNotifier.requestRefresh();
					// A new loader thread is started so the list reflects the deletion. The result
					// task is posted whether the delete succeeded or failed.
					new LoadRegistersRunnable().start();
				}
				handler.post(new RegInfoListDeleteSuccessTask(handler, success));
			} else {
				// Register2 rows need only their own id for the server delete. No favorite mails
				// are cleaned up in this branch.
				boolean success = ServerApi.getInstance().deleteRegister2(id);
				if (success) {
					accountStore.deleteRegister2(id);
					RefreshNotifier.requestRefresh();
					new LoadRegistersRunnable().start();
				}
				handler.post(new RegInfoListDeleteResultTask(handler, success));
			}
		}
	}
}
