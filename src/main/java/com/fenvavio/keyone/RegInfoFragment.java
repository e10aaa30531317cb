/*
 * Shows registered entries in two tabs: a per-account group list with an "other" footer row, and a
 * flat list of all entries. Worker threads in LoadGroupsRunnable, LoadRegistersRunnable and
 * DeleteRunnable read MailDatabase and ServerApi, then post small Runnables through handler so
 * that the adapters change only on the main thread. Reloads run on resume or through
 * refreshIfNeeded when RefreshNotifier has a request or the static flags set by its callbacks are
 * on. In the all-entries list, row views arm and confirm deletes; a successful delete starts both
 * loaders again.
 */
package com.fenvavio.keyone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvavio.keyone.accounts.DebugLog;
import com.fenvavio.keyone.accounts.MailDatabase;
import com.fenvavio.keyone.accounts.MailQueueHolder;
import com.fenvavio.keyone.accounts.RefreshNotifier;
import com.fenvavio.keyone.accounts.ServerApi;
import com.fenvavio.keyone.model.Account;
import com.fenvavio.keyone.model.MailRecord;
import com.fenvavio.keyone.model.MailSummary;
import com.fenvavio.keyone.model.RegisterAccount;
import com.fenvavio.keyone.model.RegisterRecord;
import com.fenvavio.keyone.ui.ActionBarTabItem;
import com.fenvavio.keyone.ui.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RegInfoFragment extends Fragment implements RefreshNotifier.SyncListener {

    /**
     * Set in onActivityCreated and read both by worker threads and by AllAccountAdapter.getView.
     */
    private MailDatabase accountStore;
	/**
	 * Created in onActivityCreated on the main thread, so every Runnable the loaders post runs
	 * there; it must exist before any loader starts.
	 */
	private Handler handler;
	/**
	 * A second copy of the group rows, filled only by GroupAdapter.setItems and indexed by
	 * GroupItemClickListener.
	 */
	List groupItems = new ArrayList();
	/**
	 * Replaced whole by ListUpdateRunnable; AllItemClickListener indexes it by row position.
	 */
	List allItems = new ArrayList();

	private ListView groupListView;
	private ListView allListView;
	ActionBarTabItem groupTab;
	ActionBarTabItem allTab;
	GroupAdapter groupAdapter;
	AllAccountAdapter allAdapter;
	private TextView footerCountView;
	private View footerView;
	private String accountLabel;
	ViewMode mode = ViewMode.GROUP;
	/**
	 * Static, so these flags are shared by every instance; onStateChanged and onSyncFinished set
	 * them and a reload clears them.
	 */
	private static boolean refreshPending = false;
	private static boolean reloadPending = false;
	/**
	 * Lets the first tab change in the process start a register load once.
	 */
	private static boolean firstLoad = true;
	LoadingDialog progressDialog;

	enum ViewMode {
		GROUP, ALL,
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		View view = inflater.inflate(R.layout.reg_info_fragment, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		DebugLog.log("RegInfoFragment", "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		handler = new Handler();
		accountStore = MailDatabase.getInstance();
		// Registered here and removed in onDestroy, so sync callbacks reach the fragment between
		// the two.
		RefreshNotifier.addListener(this);
		initData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from RegInfoAddClickListener; result code 1 is what the editor
		// returns to mark success.
		if (requestCode == 1 && resultCode == 1) {
			Toast.makeText(getActivity(), R.string.reg_info_new_success, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both loaders run on their own threads at once; the flags are cleared right after they
		// start, not when they finish.
		if (RefreshNotifier.consumeRefreshRequest() || refreshPending || reloadPending) {
			new LoadGroupsRunnable().start();
			new LoadRegistersRunnable().start();
			refreshPending = false;
			reloadPending = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		RefreshNotifier.removeListener(this);
	}

	@Override
	public void onStateChanged(boolean isBusy) {
		// A busy state marks a reload for the next resume; a later idle call clears that mark.
		refreshPending = isBusy;
	}

	@Override
	public void onSyncFinished(boolean success) {
		// Only a successful sync asks for a reload; a failed one clears an earlier request.
		reloadPending = success;
	}

	/**
	 * Does the same check and reload as onResume, for callers outside the lifecycle.
	 */
	public void refreshIfNeeded() {
		if (RefreshNotifier.consumeRefreshRequest() || refreshPending || reloadPending) {
			new LoadGroupsRunnable().start();
			new LoadRegistersRunnable().start();
			refreshPending = false;
			reloadPending = false;
		}
	}

	private void initData() {
	}

	public boolean isSelectMode() {
		// allAdapter is null until initViews runs, and then this reports false.
		return allAdapter != null ? allAdapter.isSelectMode() : false;
	}

	public void refresh() {
	}

	private void initViews(View view) {
		accountLabel = getString(R.string.reg_info_account);
		// Each listener holds this fragment and reaches its package-private fields.
		view.findViewById(R.id.reg_info_add_btn).setOnClickListener(createAddClickListener());
		groupTab = (ActionBarTabItem) view.findViewById(R.id.reg_info_tab_account_group);
		allTab = (ActionBarTabItem) view.findViewById(R.id.reg_info_tab_account_all_display);
		groupTab.setOnCheckedListener(createTabListener());
		allTab.setOnCheckedListener(createTabListener());
		// Both list views and groupAdapter must exist before initFooter, which adds the footer to
		// the group list and then sets its adapter.
		groupListView = (ListView) view.findViewById(R.id.reg_info_group_listview);
		allListView = (ListView) view.findViewById(R.id.reg_info_all_listview);
		groupAdapter = new GroupAdapter(getActivity());
		allAdapter = new AllAccountAdapter(getActivity());
		allListView.setAdapter(allAdapter);
		groupListView.setOnItemClickListener(createGroupItemListener());
		allListView.setOnItemClickListener(createAllItemListener());
		initFooter();
		// The delete click listeners show this dialog and the delete result Runnables dismiss it.
		progressDialog = new LoadingDialog(getActivity());
		progressDialog.setMessage(getActivity().getString(R.string.reg_info_deleting));
	}

	private void initFooter() {
		// The footer reuses the group row layout; the parent is passed only for layout parameters,
		// since attaching is left to addFooterView.
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.reg_info_group_list_item, groupListView, false);
		footerView.findViewById(R.id.reg_info_list_item_title).setBackgroundResource(R.drawable.mail_account_item_title_bg4);
		// INVISIBLE hides the mail badge but keeps its space, so the footer lines up with account
		// rows.
		footerView.findViewById(R.id.reg_info_list_item_mail).setVisibility(View.INVISIBLE);
		TextView nameView = (TextView) footerView.findViewById(R.id.reg_info_list_item_name);
		nameView.setText(R.string.reg_info_list_other);
		footerCountView = (TextView) footerView.findViewById(R.id.reg_info_list_item_account);
		// Older ListView versions accept footers only before setAdapter, so the adapter is set
		// after this.
		groupListView.addFooterView(footerView);
		footerView.setOnClickListener(createFooterListener());
		groupListView.setAdapter(groupAdapter);
	}

	private View.OnClickListener createAddClickListener() {
		return new RegInfoAddClickListener(this);
	}

	private ActionBarTabItem.OnCheckedChangeListener createTabListener() {
		return new RegInfoTabListener(this);
	}

	private AdapterView.OnItemClickListener createGroupItemListener() {
		return new GroupItemClickListener(this);
	}

	private AdapterView.OnItemClickListener createAllItemListener() {
		return new AllItemClickListener(this);
	}

	private View.OnClickListener createFooterListener() {
		return new OtherGroupClickListener(this);
	}

	/**
	 * With a label L and otherCount 3 the footer reads L3 and shows; with 0 or less it is GONE.
	 */
	void updateFooterCount(int otherCount) {
		footerCountView.setText(accountLabel + otherCount);
		if (otherCount > 0) {
			footerView.setVisibility(View.VISIBLE);
		} else {
			footerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Called by RegInfoTabListener after it sets mode; INVISIBLE keeps the hidden list laid out.
	 */
	final void updateListVisibility() {
		if (mode == ViewMode.GROUP) {
			groupListView.setVisibility(View.VISIBLE);
			allListView.setVisibility(View.INVISIBLE);
		} else {
			groupListView.setVisibility(View.INVISIBLE);
			allListView.setVisibility(View.VISIBLE);
		}
		if (firstLoad) {
			firstLoad = false;
			new LoadRegistersRunnable().start();
		}
	}

	/**
	 * Each instance owns one Thread, so start may be called once per instance; callers create a
	 * new instance for each load.
	 */
	class LoadGroupsRunnable implements Runnable {
		// Outer fragment, used by the posted update callback
		final RegInfoFragment fragment = RegInfoFragment.this;
		private Thread thread = new Thread(this);

		public void start() {
			thread.start();
		}

		@Override
		public void run() {
			// Polls every 500 ms; the counter is tested after each sleep and passes 16 down to 0,
			// so after 18 sleeps (about 9 s) the load gives up and posts nothing.
			int loop = 16;
			while (!ServerApi.getInstance().isLoaded()) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					// An interrupt does not end the wait; the loop goes on counting.
					e.printStackTrace();
				}
				if (loop-- < 0) {
					return;
				}
			}
			List accounts = ServerApi.getInstance().getAccounts();
			// The array keeps the order of accounts and is reused to exclude these addresses from
			// the other count.
			String[] accountEmails = new String[accounts.size()];
			for (int i = 0; i < accountEmails.length; i++) {
				Account account = (Account) accounts.get(i);
				accountEmails[i] = account.getEmailAddress();
			}
			// Each value is an int array keyed by email; index 0 becomes accountCount and index 2
			// becomes totalMailCount.
			Map accountMails = accountStore.getAccountCounts(accountEmails);
			List groups = new ArrayList();
			for (Account account : (List<Account>) accounts) {
				int[] numbers = (int[]) accountMails.get(account.getEmailAddress());
				int favoritesCount = accountStore.countFavoriteMailsIn(account.getId(), accountStore.getFromEmailAddresses(account.getId()));
				GroupItem groupItem = new GroupItem();
				groupItem.accountId = account.getId();
				groupItem.email = account.getEmailAddress();
				groupItem.accountCount = numbers[0];
				// Favorites are subtracted and the result clamped: 10 and 3 give 7, while 5 and 7
				// give 0.
				int unreadCount = numbers[2] - favoritesCount;
				if (unreadCount < 0) {
					unreadCount = 0;
				}
				groupItem.unreadCount = unreadCount;
				groupItem.totalMailCount = numbers[2];
				groups.add(groupItem);
			}
			// Entries under none of these addresses make up the footer count.
			int otherCount = accountStore.countRegister2Excluding(accountEmails);
			// Posting keeps the adapter and footer updates on the main thread.
			handler.post(new GroupUpdateRunnable(this, groups, otherCount));
		}
	}


	/**
	 * Builds the rows of the all-entries list from register entries first, then register2 entries,
	 * in that order.
	 */
	class LoadRegistersRunnable implements Runnable{
		// Outer fragment, used by the posted update callback
		final RegInfoFragment fragment = RegInfoFragment.this;
		private Thread thread = new Thread(this);

		public void start() {
			thread.start();
		}

		@Override
		public void run() {
			// Built apart and handed to the main thread whole, so the list that the rows and
			// AllItemClickListener read never changes under them.
			List items = new ArrayList();
			List registers = accountStore.getAllRegisters();
			for (RegisterAccount entry : (List<RegisterAccount>) registers) {
				MailRecord record = new MailRecord();
				// read marks a row built from a register entry; it steers AllItemClickListener and
				// the kind of delete.
				record.read = true;
				int favoritesCount = accountStore.countFavoriteMailsIn(entry.getAccountId(), new String[] { entry.getEmailAddress() } );
				record.id = entry.getId();
				record.from = entry.getRegisterName();
				record.fromAddress = entry.getAccountName();
				// Same clamp as the group load: a total of 4 with 6 favorites shows 0, while
				// unread keeps the raw total.
				int count = entry.getTotal() - favoritesCount;
				if (count < 0) {
					count = 0;
				}
				record.total = count;
				record.unread = entry.getTotal();
				// note carries the account email, later sent as emailAddress and as
				// DeleteRunnable's accountEmail.
				record.note = entry.getAccountEmail();
				items.add(record);
			}
			List registers2 = accountStore.getAllRegister2s();
			for (RegisterRecord entry2 : (List<RegisterRecord>) registers2) {
				MailRecord record = new MailRecord();
				// register2 rows fill only id and the two names, and route to the viewer on tap.
				record.read = false;
				record.id = entry2.getId();
				record.from = entry2.getRegisterName();
				record.fromAddress = entry2.getAccountName();
				items.add(record);
			}
			// The whole list is handed over at once, and ListUpdateRunnable installs it on the
			// main thread.
			handler.post(new ListUpdateRunnable(this, items));
		}
	}

	/**
	 * One group row, filled by LoadGroupsRunnable and read by GroupAdapter and
	 * GroupItemClickListener.
	 */
	class GroupItem {
		String accountId;
		String email;
		int totalMailCount;
		int accountCount;
		int unreadCount;
	}

	class GroupAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List items = new ArrayList();

		public GroupAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GroupItem item = (GroupItem) getItem(position);
			// A new row is inflated on every call, so convertView is never reused here.
			convertView = inflater.inflate(R.layout.reg_info_group_list_item, parent, false);
			View titleView = convertView.findViewById(R.id.reg_info_list_item_title);
			// Backgrounds cycle in threes: position 4 gives 1 and uses bg2; the footer uses bg4.
			int flag = position % 3;
			if (flag == 0) {
				titleView.setBackgroundResource(R.drawable.mail_account_item_title_bg1);
			} else if (flag == 1) {
				titleView.setBackgroundResource(R.drawable.mail_account_item_title_bg2);
			} else if (flag == 2) {
				titleView.setBackgroundResource(R.drawable.mail_account_item_title_bg3);
			}
			((TextView) convertView.findViewById(R.id.reg_info_list_item_name)).setText(item.email);
			((TextView) convertView.findViewById(R.id.reg_info_list_item_account)).setText(accountLabel + item.accountCount);
			TextView mailCountView = (TextView) convertView.findViewById(R.id.reg_info_list_item_mail);
			// The badge shows only a positive unread count.
			if (item.unreadCount > 0) {
				mailCountView.setText(item.unreadCount + "");
				mailCountView.setVisibility(View.VISIBLE);
			} else {
				mailCountView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		public void setItems(List result) {
			// Holding the adapter's lock keeps the two lists from being filled by overlapping
			// calls.
			synchronized (this) {
				items.clear();
				items.addAll(result);
				// groupItems mirrors items so click positions match the rows shown.
				groupItems.clear();
				groupItems.addAll(result);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Backs the all-entries list and owns the two-step delete: a first tap arms a row and a second
	 * tap on its confirm view deletes it.
	 */
	class AllAccountAdapter extends BaseAdapter {

		// Outer fragment, used by the item click listeners
		final RegInfoFragment fragment = RegInfoFragment.this;
		private LayoutInflater inflater;
		private boolean selectMode;
		private List shownItems = new ArrayList();
		/**
		 * Ids of armed rows: SelectItemClickListener adds them and DeleteItemClickListener removes
		 * them.
		 */
		List selectedIds = new ArrayList();

		public AllAccountAdapter(Context context) {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MailRecord record = (MailRecord) getItem(position);
			AllAccountAdapter.ViewHolder holder = null;
			// Recycled rows keep their holder in the tag, so lookups happen once per inflated
			// view.
			if (convertView == null) {
				holder = new AllAccountAdapter.ViewHolder();
				convertView = inflater.inflate(R.layout.reg_info_list_item, parent, false);
				holder.nameView = (TextView) convertView.findViewById(R.id.reg_info_list_item_name);
				holder.mailCountView = (TextView) convertView.findViewById(R.id.reg_info_list_item_mail_num);
				holder.mailEnterView = convertView.findViewById(R.id.reg_info_list_item_mail_enter);
				holder.lastMailView = (TextView) convertView.findViewById(R.id.reg_info_list_item_last_mail);
				holder.deleteView = (ImageView) convertView.findViewById(R.id.reg_info_list_item_delete);
				holder.deleteConfirmView = (TextView) convertView.findViewById(R.id.reg_info_list_item_delete_confirm);
				convertView.setTag(holder);
			} else {
				holder = (AllAccountAdapter.ViewHolder) convertView.getTag();
			}
			holder.nameView.setText(record.from);
			if (record.total > 0) {
				holder.mailCountView.setText(record.total + "");
				holder.mailCountView.setVisibility(View.VISIBLE);
			} else {
				holder.mailCountView.setVisibility(View.INVISIBLE);
			}
			// Looked up from the database by record id on each bind; AllItemClickListener reads
			// this text back.
			holder.lastMailView.setText(accountStore.getFromEmailAddressById(record.id));
			holder.lastMailView.setVisibility(View.VISIBLE);
			// In select mode the count badge is removed and each row shows either its delete icon
			// or, once armed, its confirm view.
			if (selectMode) {
				holder.mailCountView.setVisibility(View.GONE);
				if (selectedIds.contains(record.id)) {
					holder.deleteView.setVisibility(View.GONE);
					holder.deleteConfirmView.setVisibility(View.VISIBLE);
					// Listeners are made again on each bind because a recycled row may now hold
					// another position and id.
					holder.deleteConfirmView.setOnClickListener(createDeleteListener(position, record.id));
				} else {
					holder.deleteConfirmView.setVisibility(View.GONE);
					holder.deleteView.setVisibility(View.VISIBLE);
					holder.deleteView.setOnClickListener(createSelectListener(record.id));
				}
			} else {
				holder.deleteView.setVisibility(View.GONE);
				holder.deleteConfirmView.setVisibility(View.GONE);
			}
			return convertView;
		}

		private View.OnClickListener createSelectListener(String registerId) {
			return new SelectItemClickListener(this, registerId);
		}

		private View.OnClickListener createDeleteListener(int position, String registerId) {
			return new DeleteItemClickListener(this, registerId, position);
		}

		/**
		 * Copies the rows, so later changes to the passed list do not reach the adapter.
		 */
		public void setItems(List result) {
			shownItems.clear();
			shownItems.addAll(result);
			notifyDataSetChanged();
		}

		public boolean isSelectMode() {
			return selectMode;
		}

		class ViewHolder {
			TextView nameView;
			TextView mailCountView;
			View mailEnterView;
			TextView lastMailView;
			ImageView deleteView;
			TextView deleteConfirmView;
		}
	}

	/**
	 * Deletes one entry on its own thread; id names a register entry when isGroupDelete is true
	 * and a register2 entry otherwise.
	 */
	class DeleteRunnable implements Runnable {

		// Outer fragment, used by the posted result callbacks
		final RegInfoFragment fragment = RegInfoFragment.this;
		/**
		 * Id of the entry to delete: a register entry if isGroupDelete,
		 * otherwise a register2 entry
		 */
		private String id;
		private String from;
		private String accountEmail;
		private Thread thread;
		private boolean isGroupDelete;

		public DeleteRunnable(String id, String from, String accountEmail, boolean isGroupDelete) {
			this.id = id;
			this.from = from;
			this.isGroupDelete = isGroupDelete;
			this.accountEmail = accountEmail;
			thread = new Thread(this);
		}

		public void start() {
			thread.start();
		}

		@Override
		public void run() {
			if (isGroupDelete) {
				// The server delete comes first, and local data changes only when it succeeds.
				String accountId = accountStore.getAccountIdByRegister(id);
				boolean success = ServerApi.getInstance().deleteRegister(accountId, id);
				if (success) {
					accountStore.deleteRegister(id);
					// Queues the pair {from, "0"} on the secondary queue.
					MailQueueHolder.getSecondaryQueue().offer(new String[]{from, Integer.toString(0)});
					final List favoriteMails = accountStore.getFavoriteMails(id);
					// Favorite mail ids are joined with commas and the last comma trimmed: ids 4
					// and 9 give "4,9".
					StringBuilder ids = new StringBuilder();
					for (int i = 0; i < favoriteMails.size(); i++) {
						final MailSummary mail = (MailSummary) favoriteMails.get(i);
						ids.append(mail.getId());
						ids.append(",");
					}
					String result = ids.toString();
					if (result.endsWith(",")) {
						result = result.substring(0, result.length() - 1);
					}
					ServerApi.getInstance().deleteFavoriteMail(accountEmail, result);
					// The loaders start on new threads, so the result toast may appear before the
					// lists reload.
					new LoadGroupsRunnable().start();
					new LoadRegistersRunnable().start();
				}
				// Both branches post a result, so the dialog is dismissed whether or not the
				// delete succeeded.
				handler.post(new GroupDeleteResultRunnable(this, success));
			} else {
				// register2 entries are deleted by id alone, then locally on success.
				boolean success = ServerApi.getInstance().deleteRegister2(id);
				if (success) {
					accountStore.deleteRegister2(id);
					new LoadGroupsRunnable().start();
					new LoadRegistersRunnable().start();
				}
				handler.post(new AllDeleteResultRunnable(this, success));
			}
		}
	}

}
