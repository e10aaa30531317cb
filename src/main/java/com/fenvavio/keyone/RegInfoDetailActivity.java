/*
 * Shows the favorite mails of one register entry and lets the user page through them and select
 * them. On creation, a worker thread copies the locally stored favorites into the shared mails
 * list, starts a second thread that fetches the server total, and posts the list to
 * MailListAdapter through uiHandler. MailListLoadTask, given a LoadAction, fetches 15-item pages
 * from ServerApi and either merges a refresh or appends the next page. After each successful load
 * it writes the whole list back to MailDatabase. The mails list, page and totalCount are shared
 * between worker threads and the UI thread, and page together with totalCount decides whether
 * load-more is offered.
 */
package com.fenvavio.keyone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvavio.keyone.accounts.MailDatabase;
import com.fenvavio.keyone.accounts.RefreshNotifier;
import com.fenvavio.keyone.accounts.ServerApi;
import com.fenvavio.keyone.model.MailSummary;
import com.fenvavio.keyone.ui.ConfirmDialog;
import com.fenvavio.keyone.ui.LoadingDialog;
import com.fenvavio.keyone.view.XListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the favorite mails of one register entry. It listens to RefreshNotifier so that sync state
 * changes update stateChanged.
 */
public class RegInfoDetailActivity extends Activity implements RefreshNotifier.SyncListener {

	// data
	String emailAddress;
	String registerId;
	List<MailSummary> mails = new ArrayList<MailSummary>();
	/**
	 * Set from the "Total" field of the server reply by TotalCountLoader and compared with page *
	 * 15 in showMails; it stays 0 until that reply arrives.
	 */
	int totalCount;

	private String domain;
	private String mailFromAddress;

	// utility object & ui objects
	enum LoadAction {
		REFRESH, LOAD_MORE
	}

	MailListAdapter adapter;
	private View checkAllButton;
	private View tipBar;
	private TextView titleText;
	private View editButton;
	private View emptyTips;
	LoadingDialog loadingDialog;
	private ConfirmDialog deleteDialog;
	XListView mailList;

	// runtime data
	private static boolean stateChanged = false;
	List<MailSummary> selectedMails = new ArrayList<MailSummary>();
	MailDatabase mailStore;
	Handler uiHandler;
	/**
	 * Number of 15-item pages already loaded. It starts at 1 because a refresh always fetches
	 * index 0, so the first LOAD_MORE asks for index 15 and then raises page to 2.
	 */
	private int page = 1;
	/**
	 * The first REFRESH replaces mails with the server page, and later refreshes only merge in ids
	 * not yet present.
	 */
	private boolean firstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		setContentView(R.layout.reg_info_detail_activity);

		// Paired with removeListener in onDestroy, so the listener is held only while this
		// activity exists.
		RefreshNotifier.addListener(this);

		// stateChanged is static, so every instance shares it. It is reset here so a new screen starts
		// with it unset.
		stateChanged = false;

		// Must run before initViews, which puts domain and mailFromAddress into the title and
		// header text.
		readIntentExtras();
		initViews();

		// ui thread handler
		this.mailStore = MailDatabase.getInstance();
		// Created on the main thread in onCreate, so runnables posted from worker threads run on
		// the UI thread; it must exist before InitialMailLoader starts, because that loader posts
		// to it.
		this.uiHandler = new Handler();

		/* begin background load when activity created */
		new InitialMailLoader().start();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RefreshNotifier.removeListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled. Result 10 reloads the local favorites, and only while
		// stateChanged is set. Result 1 and every other result are ignored.
		if (requestCode == 1) {
			if (resultCode != 1) {
				if (resultCode == 10) {
					if (stateChanged) {
						this.reloadMails();
					}
				}

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In select mode the back key clears the selection and leaves select mode instead of
		// closing the screen; returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& adapter.isSelectMode()) {
			selectedMails.clear();
			adapter.toggleSelectMode();
			updateEditMode(adapter.isSelectMode());
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	// inner operations
	/**
	 * initialize data from intent
	 */
	private void readIntentExtras() {

		Intent intent = getIntent();
		if (intent != null) {
			domain = intent.getStringExtra("domain");
			mailFromAddress = intent.getStringExtra("mailFromAddress");
			emailAddress = intent.getStringExtra("emailAddress");
			registerId = intent.getStringExtra("RegisterId");
		}
	}

	/**
	 * initialize ui objects
	 */
	private void initViews() {
		editButton = findViewById(R.id.reg_info_detail_sub);
		editButton.setOnClickListener(createEditClickListener());

		checkAllButton = findViewById(R.id.check_all_btn);
		checkAllButton.setOnClickListener(createCheckAllListener());

		titleText = (TextView) findViewById(R.id.reg_info_detail_title);
		titleText.setText(domain);

		tipBar = findViewById(R.id.reg_info_detail_tip_bar);
		tipBar.setOnClickListener(createTipClickListener());

		((TextView) findViewById(R.id.reg_info_detail_mail_from_address))
				.setText("来自<" + mailFromAddress + ">的邮件");

		View backButton = findViewById(R.id.reg_info_detail_back_btn);
		backButton.setOnClickListener(createBackClickListener());

		emptyTips = findViewById(R.id.reg_info_detail_no_favorite_mail_tips);

		initListView();

		deleteDialog = new ConfirmDialog(this);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(getString(R.string.reg_info_detail_mail_deleting));
	}

	/**
	 * initialize list view
	 */
	private void initListView() {
		mailList = (XListView) findViewById(R.id.reg_info_detail_mail_list);
		mailList.setOnLoadMoreListener(createLoadListener());
		mailList.setOnItemClickListener(createItemClickListener());
		mailList.setLoadMoreEnabled(false);

		adapter = new MailListAdapter(this);
		mailList.setAdapter(adapter);
	}

	/**
	 * Select mode turns the edit button into the delete-confirm button and swaps the title for the
	 * check-all button while hiding the tip bar; leaving select mode reverses each change.
	 */
	final void updateEditMode(boolean selectMode) {
		if (selectMode) {
			((TextView) editButton).setTextColor(getResources().getColor(
					R.color.edit_btn_text_press));
			((TextView) editButton)
					.setText(R.string.reg_info_list_item_delete_confirm);

			titleText.setVisibility(View.INVISIBLE);
			checkAllButton.setVisibility(View.VISIBLE);

			tipBar.setVisibility(View.GONE);
		} else {
			((TextView) editButton).setTextColor(getResources().getColor(
					R.color.edit_btn_text_normal));
			((TextView) editButton).setText(R.string.reg_info_detail_edit);

			checkAllButton.setVisibility(View.INVISIBLE);

			titleText.setVisibility(View.VISIBLE);
			tipBar.setVisibility(View.VISIBLE);
		}
	}

	private View.OnClickListener createEditClickListener() {
		return new EditModeToggleListener(this);
	}

	final void showDeleteConfirm() {
		deleteDialog.setTitleText(getString(R.string.reg_info_detail_mail_delete));

		String content;
		// Exactly one selection quotes its subject. Any other size, zero included, uses the count,
		// so three selected mails give "将有3封邮件被彻底删除，确认吗？".
		if (selectedMails.size() == 1) {
			content = selectedMails.get(0).getSubject()
					+ " 邮件将被彻底删除，确认吗？";
		} else {
			content = "将有" + selectedMails.size() + "封邮件被彻底删除，确认吗？";
		}
		deleteDialog.setContentText(content);
		deleteDialog.setListener(new DeleteMailsConfirmListener(this));
		deleteDialog.show();
	}

	/* (non-Java-doc)
	 * @see com.fenvavio.keyone.accounts.RefreshNotifier.SyncListener#onSyncFinished(boolean)
	 */
	@Override
	public void onSyncFinished(boolean changed) {}

	/* (non-Java-doc)
	 * @see com.fenvavio.keyone.accounts.RefreshNotifier.SyncListener#onStateChanged(boolean)
	 */
	@Override
	public void onStateChanged(boolean state) {
		// Writes the static flag that every instance shares, and onActivityResult reads it before
		// reloading.
		stateChanged = state;
	}

	private View.OnClickListener createTipClickListener() {
		return new ViewRegInfoClickListener(this);
	}

	private View.OnClickListener createBackClickListener() {
		return new CloseDetailClickListener(this);
	}

	private AdapterView.OnItemClickListener createItemClickListener() {
		return new RegInfoMailItemClickListener(this);
	}

	private View.OnClickListener createCheckAllListener() {
		return new SelectAllClickListener(this);
	}

	private XListView.OnLoadMoreListener createLoadListener() {
		return new RefreshLoadListener(this);
	}

	private void updateTimeText() {
		Calendar cal = Calendar.getInstance();
		mailList.stopRefresh();
		mailList.stopLoadMore();
		// Also stops both list indicators. Minutes under 10 get a leading zero but hours do not,
		// so 9:05 rather than 09:05.
		mailList.setRefreshTime(cal.get(Calendar.HOUR_OF_DAY) + ":"
				+ (cal.get(Calendar.MINUTE) > 9 ? cal.get(Calendar.MINUTE) : "0" + cal.get(Calendar.MINUTE)));
	}

	/**
	 * Reads the store on the calling thread and replaces mails with the returned list object,
	 * dropping anything that was only loaded from the server.
	 */
	private void reloadMails() {
		ArrayList<MailSummary> favoriteMails = mailStore.getFavoriteMails(registerId);
		adapter.setMails(favoriteMails);
		mails = favoriteMails;
	}

	/**
	 * Runs the count request on its own thread. A null reply, or a reply without an integer
	 * "Total", leaves totalCount as it was and posts nothing.
	 */
	class TotalCountLoader implements Runnable {
		final RegInfoDetailActivity activity = RegInfoDetailActivity.this;
		private Thread thread;

		public TotalCountLoader() {
			thread = new Thread(this);
		}

		public void start() {
			thread.start();
		}

		@Override
		public void run() {
			JSONObject jo = ServerApi.getInstance().getRegisterMailCount(
					emailAddress, registerId);
			if (jo != null) {
				try {
					totalCount = jo.getInt("Total");

					// Posted to the UI thread because the new total changes the load-more state.
					uiHandler.post(new LoadMoreStateRunnable(this));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// thread classes
	class InitialMailLoader implements Runnable {
		final RegInfoDetailActivity activity = RegInfoDetailActivity.this;
		private Thread thread;

		public InitialMailLoader() {
			thread = new Thread(this);
		}

		public void start() {
			thread.start();
		}

		@Override
		public void run() {
			// first load local favorite mail
			ArrayList<MailSummary> favoriteMails = mailStore
					.getFavoriteMails(registerId);
			// Appends rather than replaces, relying on mails being empty when the activity starts.
			mails.addAll(favoriteMails);

			// Started after the local read, so the count request runs alongside the posted UI
			// updates.
			new TotalCountLoader().start();

			uiHandler.post(new AdapterRefreshRunnable(this));
			// Runs 800 ms after the adapter update posted just before it.
			uiHandler.postDelayed(new ListRefreshRunnable(this), 800);
		}
	}

	// save favorite mails
	class SaveMailsThread extends Thread {
		// taken on the loading thread, so a later load cannot change it while it is stored
		private final List<MailSummary> loaded = new ArrayList<MailSummary>(mails);

		@Override
		public void run() {
			// Stores the whole mails list as this load left it, not only the newly loaded page. It
			// is started after every successful load.
			mailStore.insertFavoriteMails(registerId, loaded);
		}
	}

	/**
	 * Asynchronous Mail List Loads
	 */
	class MailListLoadTask extends AsyncTask {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The params must be LoadAction values; only the first one selects the branch.
			return loadMails((LoadAction[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			// A null result leaves the adapter's items unchanged, but setMails still stops the
			// refresh indicators.
			showMails((List) result);
		}

		protected List loadMails(LoadAction... params) {
			LoadAction action = params[0];
			// A refresh always asks for index 0 with 15 items and never resets page.
			if (action == LoadAction.REFRESH) {
				ServerApi api = ServerApi.getInstance();
				int itemCount = 15;
				int index = 0;
				ArrayList<MailSummary> tmpMails = api.listFavoriteMails(
						emailAddress, registerId, index, itemCount);
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// A failed request returns null before SaveMailsThread starts, so nothing is
				// written.
				if (tmpMails == null) {
					return null;
				} else {
					// At most 15 returned items are kept, firstLoad is cleared, and sync-finished
					// is announced once.
					if (firstLoad) {
						mails.clear();
						if (itemCount > tmpMails.size()) {
							itemCount = tmpMails.size();
						}
						for (int i = 0; i < itemCount; i++) {
							MailSummary mail = tmpMails.get(i);
							mails.add(mail);
						}

						firstLoad = false;
						RefreshNotifier.notifySyncFinished();
					} else {
						// Starts at the last returned item, at most index 14, and inserts each
						// unseen id at position 0, so the server order ends up on top. If the
						// server returns [A,B,C] and mails starts with C, then C is skipped, B is
						// inserted, then A, giving [A,B,C,...]. An empty reply gives i = -1, so
						// the loop does not run.
						int i = 0;
						if (itemCount > tmpMails.size()) {
							i = tmpMails.size() - 1;
						} else {
							i = itemCount - 1;
						}

						boolean notified = false;
						for (; i >= 0; i--) {
							MailSummary findMail = tmpMails.get(i);
							boolean found = false;
							for (MailSummary mail : mails) {
								if (findMail.getId().equals(mail.getId())) {
									found = true;
									break;
								}
							}

							if (!found) {
								mails.add(0, findMail);

								// Sync-finished is announced at most once per refresh, and only
								// when at least one new mail was added.
								if (!notified) {
									RefreshNotifier.notifySyncFinished();
									notified = true;
								}
							}
						}
					}
				}
			} else if (action == LoadAction.LOAD_MORE) {
				ServerApi api = ServerApi.getInstance();
				int itemCount = 15;
				// page 1 gives index 15 and page 2 gives index 30.
				int index = page * itemCount;
				ArrayList<MailSummary> tmpMails = api.listFavoriteMails(
						emailAddress, registerId, index, itemCount);

				if (tmpMails == null) {
					return null;
				}
				if (itemCount > tmpMails.size()) {
					itemCount = tmpMails.size();
				}
				for (int i = 0; i < itemCount; i++) {
					MailSummary mail = tmpMails.get(i);
					mails.add(mail);
				}
				// Incremented even when the server returned fewer than 15 items, or none.
				page++;
			}
			// Reached after either branch once the server answered, and saves the whole list, not
			// just the new page.
			new SaveMailsThread().start();
			// Returns the shared list itself; setMails copies its references into the adapter's
			// items.
			return mails;
		}

		protected void showMails(List mails) {
			adapter.setMails(mails);

			// check if should display load more
			if (page * 15 < totalCount) {
				mailList.setLoadMoreEnabled(true);
			} else {
				mailList.setLoadMoreEnabled(false);
			}
		}
	}

	class MailListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * The adapter's own list; later changes to mails do not appear until setMails refills it.
		 */
		private ArrayList items = new ArrayList();
		private boolean selectMode;

		public MailListAdapter(Context context) {
			super();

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
			ViewHolder holder;
			// Inflates and caches child views only for new rows; recycled rows take them from the
			// tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.list_item_mail_detail, parent, false);

				holder = new ViewHolder();
				holder.unread = convertView.findViewById(R.id.reg_info_detail_list_item_unread);
				holder.select = (ImageView) convertView.findViewById(R.id.reg_info_detail_list_item_select);
				holder.from = (TextView) convertView.findViewById(R.id.reg_info_detail_list_item_from);
				holder.time = (TextView) convertView.findViewById(R.id.reg_info_detail_list_item_time);
				holder.subject = (TextView) convertView.findViewById(R.id.reg_info_detail_list_item_subject);
				holder.abstractText = (TextView) convertView.findViewById(R.id.reg_info_detail_list_item_abstract);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// set data
			MailSummary mail = (MailSummary) getItem(position);
			holder.from.setText(mail.getFrom());
			holder.time.setText(mail.getDateText());
			holder.subject.setText(mail.getSubject());
			holder.abstractText.setText(mail.getAbstract());

			// Read mails hide the unread marker and use a normal-weight sender; unread ones show
			// it with a bold sender.
			if (mail.isRead()) {
				holder.unread.setVisibility(View.INVISIBLE);
				holder.from.getPaint().setFakeBoldText(false);
			} else {
				((ImageView) holder.unread).setImageDrawable(getResources()
						.getDrawable(R.drawable.mail_status_unread));
				holder.unread.setVisibility(View.VISIBLE);
				holder.from.getPaint().setFakeBoldText(true);
			}

			if (selectMode) {
				// Whether a row is checked depends on MailSummary equality with the entries in
				// selectedMails.
				if (selectedMails
						.contains((MailSummary) getItem(position))) {
					holder.select.setImageDrawable(getResources().getDrawable(
							R.drawable.reg_info_list_from_mail_edit_chose));
				} else {
					holder.select.setImageDrawable(getResources().getDrawable(
							R.drawable.reg_info_list_from_mail_edit_unchose));
				}

				holder.select.setVisibility(View.VISIBLE);
			} else {
				holder.select.setVisibility(View.GONE);
			}

			return convertView;
		}

		public void setMails(List mails) {
			// A null list leaves items and the empty tip unchanged.
			if (mails != null) {
				// check show favorite_mails tips
				if (mails.size() == 0) {
					emptyTips.setVisibility(View.VISIBLE);
				} else {
					emptyTips.setVisibility(View.GONE);
				}

				items.clear();
				items.addAll(mails);
				notifyDataSetChanged();
			}
			updateTimeText();
		}

		public boolean isSelectMode() {
			return selectMode;
		}

		public void toggleSelectMode() {
			selectMode = !selectMode;
			notifyDataSetChanged();
		}

		/**
		 * Changes the MailSummary object itself, which is the same object held in mails.
		 */
		public void markRead(int i) {
			MailSummary mail = (MailSummary) items.get(i);
			mail.setRead(true);
			notifyDataSetChanged();
		}

		/**
		 * Removal uses MailSummary equality, and the empty tip is only shown here, never hidden.
		 */
		public void removeMail(MailSummary mail) {
			items.remove(mail);
			notifyDataSetChanged();

			if (items.size() == 0) {
				emptyTips.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Kept as the row's tag so getView can skip repeated findViewById calls.
		 */
		final class ViewHolder {
			View unread;
			ImageView select;
			TextView from;
			TextView time;
			TextView subject;
			TextView abstractText;

			ViewHolder() {
			}
		}
	}
}
