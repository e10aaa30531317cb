/*
 * Shows the user's mail accounts and keeps them current. onCreateView binds the views and dialogs.
 * onActivityCreated starts two pollers once the server API is loaded: BindPoller checks the
 * device, and OnlineWaiter builds the list through setupAccountList. setupAccountList starts a
 * RefreshTimer thread that fetches unread counts each minute until onDestroy stops it; onPause and
 * onResume only toggle its pause flag. Worker threads post their view updates through the handler.
 * RefreshNotifier callbacks set static sync flags that onStart consumes.
 */
package com.fenvavio.keyone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvavio.keyone.accounts.AccountListView;
import com.fenvavio.keyone.accounts.MailDatabase;
import com.fenvavio.keyone.accounts.RefreshNotifier;
import com.fenvavio.keyone.accounts.ServerApi;
import com.fenvavio.keyone.model.Account;
import com.fenvavio.keyone.ui.ConfirmDialog;
import com.fenvavio.keyone.ui.LoadingDialog;
import com.fenvavio.keyone.ui.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class MailAccountFragment extends Fragment implements RefreshNotifier.SyncListener {

	/**
	 * Kept so OnlineWaiter can later hand it to setupAccountList from the UI thread.
	 */
	View rootView;

	/**
	 * Both values are filled by readScreenMetrics. setupAccountList uses screenWidth minus 10 dp
	 * as the list height.
	 */
	float density;
	int screenWidth;
	/**
	 * Created in onActivityCreated on the main thread, so posted runnables touch views there; it
	 * must exist before any worker thread starts.
	 */
	Handler handler;
	MessageDialog messageDialog;
	ConfirmDialog confirmDialog;
	LoadingDialog loadingDialog;

	private ScrollView scrollWrapper;
	/**
	 * Stays null until setupAccountList runs after the server is loaded, so code that can run
	 * earlier checks it for null.
	 */
	AccountListView accountAdapter;
	View editButton;
	View deleteButton;
	TextView editDoneView;
	/**
	 * These flags are static, so every instance of this fragment shares them. They are set from
	 * RefreshNotifier callbacks, then read and cleared in onStart().
	 */
	private static boolean needsSync = false;
	private static boolean forceSync = false;
	/**
	 * Toggled by EditToggleListener and cleared by exitEditMode. isInEditMode reads the list's
	 * mode instead of this flag.
	 */
	Boolean editMode = false;
	ImageView lockIcon;
	/**
	 * Set on a worker thread by BoundPhoneLoader or from a bind result; BindClickListener passes
	 * it to the bind screen.
	 */
	String boundPhone;

	/**
	 * Only setupAccountList creates it, so it is null until the list exists and the lifecycle
	 * methods check it.
	 */
	private RefreshTimer refreshTask;
	MailDatabase dataStore;

	/**
	 * Optional; it is notified only when the bind screen returns result 2.
	 */
	private Callback callback;
	
	/**
	 * MainCallback implements this to start a new list load on MainActivity.
	 */
	interface Callback {
		void onAccountChanged();
	}

	/**
	 * Inflates the layout, reads screen metrics, and binds the views and dialogs.
	 * onActivityCreated() calls loadingDialog.setMessage, so bindViews must have run before that.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.mail_account_fragment, container, false);
		readScreenMetrics();
		bindViews(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The handler is created before either poller starts because both post to it.
		handler = new Handler();
		dataStore = MailDatabase.getInstance();
		// Registered here and removed in onDestroy.
		RefreshNotifier.addListener(this);
		new BindPoller().start();
		// The message is set before OnlineWaiter's first post shows the loading dialog.
		loadingDialog.setMessage(getActivity().getString(R.string.mail_account_loading_account));
		new OnlineWaiter().start();
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from DeleteListener.onAddClicked, and result 1 is the case handled.
		if (requestCode == 1) {
			if (resultCode == 1) {
				updateLimitState();
				// The new account is taken as the server's last one. Its total and unread are
				// preset to 1 until ListRefresher posts the real counts.
				Account account = ServerApi.getInstance().getLastAccount();
				account.setTotal(1);
				account.setUnread(1);
				accountAdapter.addAccount(account);
				new ListRefresher().start();
				RefreshNotifier.requestRefresh();
			}
		} else if (requestCode == 2) {
			// Request code 2 comes from BindClickListener. Any positive result locks the icon and
			// reads the phone from data, so data must be non-null then.
			if (resultCode > 0) {
				lockIcon.setImageResource(R.drawable.action_bar_lock_bg);
				boundPhone = data.getStringExtra("boundPhoneNunber");
			}
			// Result 2 also clears the list and rebuilds it through OnlineWaiter, then notifies
			// the callback.
			if (resultCode == 2) {
				accountAdapter.clearAccounts();
				new OnlineWaiter().start();
				// This re-enables editing that BindPoller may have turned off for a rejected
				// device.
				editButton.setEnabled(true);
				RefreshNotifier.requestRefresh();
				if (callback != null) {
					callback.onAccountChanged();
				}
			}
		}
	}

	/**
	 * Only pauses the refresh loop; onResume() resumes it without starting a new thread.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (refreshTask != null)
			refreshTask.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (refreshTask != null)
			refreshTask.resume();
		// Any edit mode still open when the fragment was paused is ended on return.
		exitEditMode();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Either flag triggers one count reload, then both flags are cleared, so flags set while
		// the fragment was stopped are used at the next start.
		if (forceSync || needsSync) {
			new ListReloader().start();
			forceSync = false;
			needsSync = false;
		}
	}

	/**
	 * Ends the refresh thread for good and stops listening. Only setupAccountList creates a new
	 * RefreshTimer.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		RefreshNotifier.removeListener(this);
		if (refreshTask != null)
			refreshTask.stop();
	}

	@Override
	public void onStateChanged(boolean needsSync) {
		// The parameter shadows the static field, hence the class qualifier.
		MailAccountFragment.needsSync = needsSync;
	}

	@Override
	public void onSyncFinished(boolean success) {
		// A successful sync forces a reload at the next onStart. The host activity must be a
		// MainActivity, or the cast throws.
		forceSync = success;
		((MainActivity)getActivity()).reloadLists();
	}

	final void updateLimitState() {
		// Three or more accounts hide the add button, the same limit that onAddClicked checks.
		// This needs accountAdapter to be built already.
		if (ServerApi.getInstance().getAccounts().size() >= 3) {
			accountAdapter.setAddButtonVisible(false);
		} else {
			accountAdapter.setAddButtonVisible(true);
		}
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	private void bindViews(View rootView) {
		// find, bind views
		editButton = rootView.findViewById(R.id.mail_account_fragment_edit);
		deleteButton = rootView.findViewById(R.id.mail_account_fragment_del_btn);
		// The delete button and the done label each get their own EditToggleListener, so either
		// view flips edit mode.
		deleteButton.setOnClickListener(newEditClickListener());
		editDoneView = (TextView)rootView.findViewById(R.id.mail_account_fragment_edit_completed);
		editDoneView.setOnClickListener(newEditClickListener());
		lockIcon = (ImageView)rootView.findViewById(R.id.mail_account_fragment_bind_btn);
		lockIcon.setOnClickListener(newBindClickListener());
		scrollWrapper = (ScrollView)rootView.findViewById(R.id.mail_account_wrapper);
		// init dialogs
		messageDialog = new MessageDialog(getActivity());
		confirmDialog = new ConfirmDialog(getActivity());
		loadingDialog = new LoadingDialog(getActivity());
	}

	/**
	 * Polls ServerApi.isLoaded every 500 ms, up to 30 times, about 15 s, while the loading dialog
	 * is shown. On success it builds the list on the UI thread and dismisses the dialog. If the
	 * last attempt fails, it replaces the dialog with a must-be-online message.
	 */
	class OnlineWaiter implements Runnable {

		private int maxAttempts = 30;

		/**
		 * Each waiter owns a single thread, so start() may be called only once, or Thread.start
		 * throws.
		 */
		private Thread thread = new Thread(this);

		public void start() {
			thread.start();
		}

		public void run() {
			handler.post(new Runnable() {

				public void run() {
					loadingDialog.show();
				}
			});
			for (int i = 0; i < maxAttempts; i++) {
				if (ServerApi.getInstance().isLoaded()) {
					handler.post(new Runnable() {

						public void run() {
							setupAccountList(rootView);
							loadingDialog.dismiss();
						}
					});
					break;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// This runs after the sleep, so the message appears after the 30th failed check,
				// about 15 s in.
				if (i == maxAttempts - 1) {
					handler.post(new Runnable() {

						public void run() {
							loadingDialog.dismiss();
							messageDialog.setContentText(getActivity().getString(R.string.mail_account_must_online));
							messageDialog.show();
						}
					});
				}
			}
		}
	}

	private void setupAccountList(View rootView) {
		// The view gets its own ArrayList, filled from the server's current accounts.
		List<Account> accountList = new ArrayList<Account>();
		accountList.addAll(ServerApi.getInstance().getAccounts());
		accountAdapter = new AccountListView(getActivity(), accountList, scrollWrapper, handler);
		// For example, a 1080 px wide screen at density 3.0 gives 1080 - 30 = 1050 px, passed as
		// an EXACTLY height spec.
		int maxHeight = (int)(screenWidth - 10 * density);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.EXACTLY);
		accountAdapter.showAccounts(heightMeasureSpec);
		// The list copies the edit button's enabled state, so a device rejection that BindPoller
		// handled before the list existed still applies.
		accountAdapter.setEnabled(editButton.isEnabled());
		updateLimitState();
		accountAdapter.setAddressListener(newCopyListener());
		accountAdapter.setListener(newDeleteListener());
		// An earlier timer is stopped first, so a rebuild after bind result 2 does not leave two
		// refresh loops running.
		if (refreshTask != null)
			refreshTask.stop();
		refreshTask = new RefreshTimer();
		refreshTask.start();
	}

	/**
	 * Refresh loop on its own thread. When not paused, it starts a ListRefresher and then sleeps a
	 * minute; when paused, it checks again every second. stop() clears running and interrupts the
	 * thread. That ends a minute sleep through the break, or ends a paused sleep through the while
	 * check.
	 */
	class RefreshTimer implements Runnable {

		private boolean running = true;
		private boolean paused = false;
		private Thread thread;

		public RefreshTimer() {
			thread = new Thread(this);
		}

		public void start() {
			thread.start();
		}

		public void stop() {
			running = false;
			thread.interrupt();
		}

		public void pause() {
			paused = true;
		}

		public void resume() {
			paused = false;
		}

		@Override
		public void run() {
			while (running) {
				if (paused) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				new ListRefresher().start();
				// The first pass after app start only clears MainActivity's first-run flag. Each
				// later pass announces a finished sync and clears forceSync.
				if (MainActivity.getFirstRun()) {
					MainActivity.setFirstRun(false);
				} else {
					RefreshNotifier.notifySyncFinished();
					forceSync = false;
				}
				// refresh once a minute until stopped
				try {
					Thread.sleep(60000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}

	}

	/**
	 * Fetches the register2 list on its own thread. A null result leaves the stored list
	 * untouched; otherwise the stored list is replaced and a refresh is requested.
	 */
	class Register2ListLoader implements Runnable {

		private Thread thread;

		public Register2ListLoader() {
			thread = new Thread(this);
		}

		public void start() {
			thread.start();
		}

		@Override
		public void run() {
			List register2List = ServerApi.getInstance().listRegister2();
			if (register2List != null) {
				dataStore.replaceRegister2s(register2List);
				RefreshNotifier.requestRefresh();
			}
		}

	}

	/**
	 * Fetches the accounts off the UI thread and posts their unread counts to the list; onStart
	 * starts it when a sync flag is set.
	 */
	class ListReloader implements Runnable {

		private Thread thread;

		public ListReloader() {
			thread = new Thread(this);
		}

		public void start() {
			thread.start();
		}

		@Override
		public void run() {
			final ArrayList<Account> accounts = ServerApi.getInstance().fetchAccounts();
			handler.post(new Runnable() {

				@Override
				public void run() {
					// a list not yet built by setupAccountList gets its counts there
					if (accountAdapter != null) {
						accountAdapter.updateUnreadCounts(accounts);
					}
				}
			});
		}

	}

	/**
	 * Like ListReloader, but it also calls refreshAccounts on this worker thread and posts without
	 * a null check, so accountAdapter must already exist.
	 */
	class ListRefresher implements Runnable {

		private Thread thread;

		public ListRefresher() {
			thread = new Thread(this);
		}

		public void start() {
			thread.start();
		}

		public void run() {
			final ArrayList<Account> accounts = ServerApi.getInstance().fetchAccounts();
			handler.post(new Runnable() {

				@Override
				public void run() {
					accountAdapter.updateUnreadCounts(accounts);
				}
			});
			accountAdapter.refreshAccounts();
		}

	}

	/**
	 * Reads the bound phone number into boundPhone on its own thread. A non-empty number switches
	 * the lock icon on the UI thread.
	 */
	class BoundPhoneLoader implements Runnable {

		private Thread thread;

		public BoundPhoneLoader() {
			thread = new Thread(this);
		}

		public void start() {
			thread.start();
		}

		public void run() {
			boundPhone = ServerApi.getInstance().getPhoneNumber();
			if (boundPhone != null && boundPhone.length() > 0) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						lockIcon.setImageResource(R.drawable.action_bar_lock_bg);
					}
				});
			}
		}

	}

	private View.OnClickListener newEditClickListener() {
		return new EditToggleListener(this);
	}

	private View.OnClickListener newBindClickListener() {
		return new BindClickListener(this);
	}

	/**
	 * Waits up to 10 × 500 ms, about 5 s, for ServerApi to load, then checks the device id once on
	 * this thread and posts the outcome. Success loads the bound phone. Failure disables editing
	 * and shows the illegal-device message. A network error shows the network message. Any other
	 * result shows nothing. If the API never loads, it gives up silently.
	 */
	class BindPoller implements Runnable {

		private int maxAttempts = 10;

		private Thread thread;

		public BindPoller() {
			thread = new Thread(this);
		}

		public void start() {
			thread.start();
		}

		@Override
		public void run() {
			for (int i = 0; i < maxAttempts; i++) {
				if (ServerApi.getInstance().isLoaded()) {
					final ServerApi.ResultCode deviceCheckResult = ServerApi.getInstance().checkDeviceId();
					handler.post(new Runnable() {

						public void run() {
							String alertMessage = null;
							if (deviceCheckResult == ServerApi.ResultCode.SERVER_BACK_SUCCESS) {
								new BoundPhoneLoader().start();
							} else if (deviceCheckResult == ServerApi.ResultCode.SERVER_BACK_FAIL) {
								// A rejected device disables editing and the list. A list that
								// setupAccountList has not yet created takes the edit button's state.
								alertMessage = getString(R.string.mail_account_illegal);
								editButton.setEnabled(false);
								if (accountAdapter != null) {
									accountAdapter.setEnabled(false);
								}
							} else if (deviceCheckResult == ServerApi.ResultCode.NET_ERROR) {
								alertMessage = getString(R.string.net_error);
							}
							if (alertMessage != null) {
								messageDialog.setContentText(alertMessage);
								messageDialog.show();
							}
						}
					});
					break;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private AccountListView.AddressCopyCallback newCopyListener() {
		return new CopyListener(this);
	}

	private AccountListView.AccountListCallback newDeleteListener() {
		return new DeleteListener(this);
	}

	public boolean isInEditMode() {
		// Reads the list's own mode rather than editMode, and returns false before the list
		// exists.
		return accountAdapter != null && accountAdapter.getEditMode();
	}
	
	public void exitEditMode() {
		// Performs the same view swap as EditToggleListener does when leaving edit mode, but only
		// when edit mode is on.
		if (editMode) {
			editMode = false;
			editDoneView.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
			accountAdapter.toggleEditMode();
			updateLimitState();
		}
	}
	

	private void readScreenMetrics() {
		// Width is in pixels and density is the dp scale factor; onCreateView reads both before
		// bindViews.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		density = dm.density;
	}

}
