/*
 * Hosts three swipeable pages (mail accounts, registrations and a list of other items) and keeps a
 * three-item navigation bar in step with the pager in both directions. At start, a background
 * thread initializes the server API, runs the push-start work, then loads account and registration
 * lists. Each account loads on its own thread, writes its results into the shared MailDatabase and
 * requests a refresh. Version data from an update check is stored in fields that fragments read
 * later, and checkCount counts finished checks. Back presses first leave page modes and close the
 * activity only on a second press within two seconds.
 */
package com.fenvavio.keyone;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.fenvavio.keyone.accounts.AppUtils;
import com.fenvavio.keyone.accounts.MailDatabase;
import com.fenvavio.keyone.accounts.RefreshNotifier;
import com.fenvavio.keyone.accounts.ServerApi;
import com.fenvavio.keyone.model.Account;
import com.fenvavio.keyone.ui.ConfirmDialog;
import com.fenvavio.keyone.ui.NavigationBarItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener {
	private ViewPager viewPager;
	private NavigationBarItem mailTab;
	private NavigationBarItem regTab;
	private NavigationBarItem moreTab;
	private List pages = new ArrayList();
	/**
	 * Static, so it keeps its value across activity instances until the process ends.
	 */
	private static boolean firstRun = true;
	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet.
	 */
	private long lastBackTime = 0;
	private MailDatabase dataManager;
	private Handler handler;
	private boolean updateAvailable;
	/**
	 * volatile so a count written by an update-check thread is seen by readers on other threads.
	 */
	private volatile int checkCount = 0;
	String currentVersion, serverVersion;
	ConfirmDialog updateDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// init must run before getInstance; it is given the application context rather than this
		// activity.
		MailDatabase.init(getApplicationContext());
		dataManager = MailDatabase.getInstance();
		handler = new Handler();
		
		// Network work starts before the views exist; results reach the UI only through
		// RefreshNotifier and the Handler.
		new InitTask().start();
		
		initViews();
	}
	
	private void initViews() {
		mailTab = (NavigationBarItem) findViewById(R.id.navigation_bar_item_mail);
		regTab = (NavigationBarItem) findViewById(R.id.navigation_bar_item_reg);
		moreTab = (NavigationBarItem) findViewById(R.id.navigation_bar_item_more);
		mailTab.setOnCheckedChangeListener(this);
		regTab.setOnCheckedChangeListener(this);
		moreTab.setOnCheckedChangeListener(this);
		
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		
		MailAccountFragment mailAccountFragment = new MailAccountFragment();
		mailAccountFragment.setCallback(new MainCallback(this));
		pages.add(mailAccountFragment);
		RegInfoFragment regInfoFragment = new RegInfoFragment();
		pages.add(regInfoFragment);
		OtherListViewFragment otherListViewFragment = new OtherListViewFragment();
		pages.add(otherListViewFragment);
		
		viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(this);
		// A limit of 2 with three pages keeps all three fragments attached whichever page is
		// shown, so the casts of pages entries elsewhere reach live fragments.
		viewPager.setOffscreenPageLimit(2);
		
		// 新版本更新提示框
		updateDialog = new ConfirmDialog(this);
	}
	
	public static boolean getFirstRun() {
		return firstRun;
	}
	public static void setFirstRun(boolean value) {
		firstRun = value;
	}
	
	class InitTask implements Runnable {
		private Thread thread = new Thread(this);
		
		public void start() {
			thread.start();
		}

		@Override
		public void run() {
			// ServerApi is initialized first so the push-start work and the list loads after it
			// can use it.
			ServerApi.getInstance().init(getApplicationContext());
			
			// push start, update check task and version report
			new PushStartRunnable(MainActivity.this).run();
			
			new ListLoadTask().start();
		}
	}
	
	public class ListLoadTask implements Runnable {
		private Thread thread = new Thread(this);
		
		public void start() {
			thread.start();
		}
		
		public void run() {
			List<Account> accounts = ServerApi.getInstance().getAccounts();
			if (accounts != null) {
				for (Account account : accounts) {
					// Accounts load in parallel, one thread each; each thread's result replaces
					// only that account's registrations.
					new AccountLoadTask(account.getId(), account.getPassword()).start();
				}
			}
			
			List register2s = ServerApi.getInstance().listRegister2();
			if (register2s != null) {
				// The list is replaced only on a non-null result, so a failed request leaves the
				// cached list in place.
				dataManager.replaceRegister2s(register2s);
				RefreshNotifier.requestRefresh();
			}
		}
	}
	
	public class AccountLoadTask implements Runnable {
		private String accountId;
		private String password;
		private Thread thread = new Thread(this);
		
		public AccountLoadTask(String id, String psw) {
			accountId = id;
			password = psw;
		}
		
		public void start() {
			thread.start();
		}

		@Override
		public void run() {
			List registers = ServerApi.getInstance().listRegisters(accountId, password);
			if (registers != null) {
				dataManager.replaceRegisters(accountId, registers);
				RefreshNotifier.requestRefresh();
			}
		}
	}
	
	private void startUpdateCheck() {
		// this thread will update checkCount
		new Thread(new Runnable() {
			@Override
			public void run() {
				new UpdateCheckThread().start();
			}
		}).start();
	}
	
	class UpdateCheckThread extends Thread {
		final MainActivity outer = MainActivity.this;
		
		@Override
		public void run() {
			HashMap<String, String> result = ServerApi.getInstance().getVersionInfo();
			serverVersion = result.get("serverVersion");
			setCurrentVersion(result.get("currentVersion"));
			final String description = result.get("updated");
			final String url = result.get("upgradeUrl");
			// A compareVersions result of 1 is taken to mean the server version is newer; that
			// sets updateAvailable and posts the update dialog to the main thread.
			if (serverVersion != null && AppUtils.compareVersions(serverVersion, currentVersion) == 1) {
				updateAvailable = true;
				handler.post(new UpdateDialogRunnable(this, description, url));
			}
			// Incremented whether or not an update was found, so a reader can tell that another
			// check has finished.
			checkCount++;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the whole process after the activity is destroyed, which also stops any loader
		// threads still running and resets static state such as firstRun.
		System.exit(0);
	}

	public class MainPagerAdapter extends FragmentPagerAdapter {

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			return (Fragment) pages.get(position);
		}
		
		@Override
		public int getCount() {
			return pages.size();
		}
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tabs act as a radio group: checking one moves the pager if needed and unchecks the
		// other two.
		if (isChecked) {
			if (buttonView.getId() == R.id.navigation_bar_item_mail) {
				// The index guard means that when onPageSelected checks a tab and that leads back
				// here, the pager is not moved again.
				if (viewPager.getCurrentItem() != 0) {
					viewPager.setCurrentItem(0);
				}
				regTab.setChecked(false);
				regTab.updateTextColor(false);
				moreTab.setChecked(false);
				moreTab.updateTextColor(false);
			} else if (buttonView.getId() == R.id.navigation_bar_item_reg) {
				if (viewPager.getCurrentItem() != 1) {
					viewPager.setCurrentItem(1);
				}
				mailTab.setChecked(false);
				mailTab.updateTextColor(false);
				moreTab.setChecked(false);
				moreTab.updateTextColor(false);
				((RegInfoFragment)pages.get(1)).refreshIfNeeded();
			} else if (buttonView.getId() == R.id.navigation_bar_item_more) {
				if (viewPager.getCurrentItem() != 2) {
					viewPager.setCurrentItem(2);
				}
				mailTab.setChecked(false);
				mailTab.updateTextColor(false);
				regTab.setChecked(false);
				regTab.updateTextColor(false);
			}
			((MailAccountFragment)pages.get(0)).exitEditMode();
		}
		
	}
	
	public boolean isUpdateAvailable() {
		return updateAvailable;
	}
	
	public String getCurrentVersion() {
		return currentVersion;
	}
	
	private void setCurrentVersion(String version) {
		currentVersion = version;
	}
	
	public int getCheckCount() {
		return checkCount;
	}

	/**
	 * Any change of scroll state, including the start of a swipe, takes the mail fragment out of
	 * edit mode.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		((MailAccountFragment)pages.get(0)).exitEditMode();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Swiping checks the matching tab; the isChecked test skips a tab that is already checked.
		if (position == 0) {
			if (!mailTab.isChecked()) {
				mailTab.setChecked(true);
				mailTab.updateTextColor(true);
			}
		} else if (position == 1) {
			if (!regTab.isChecked()) {
				regTab.setChecked(true);
				regTab.updateTextColor(true);
			}
		} else if (position == 2) {
			if (!moreTab.isChecked()) {
				moreTab.setChecked(true);
				moreTab.updateTextColor(true);
			}
		}
	}
	
	/**
	 * reload mail account & register lists
	 */
	public void reloadLists() {
		// Each call starts a new list-load thread, and every run replaces the database lists when
		// its requests succeed.
		new ListLoadTask().start();
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) { 
			int currentIndex = viewPager.getCurrentItem();
			// On the mail page, a back press first leaves edit mode; on the registration page, it
			// first leaves select mode by refreshing the fragment.
			if (currentIndex == 0) {
				MailAccountFragment fragment = (MailAccountFragment) pages.get(0);
				if (fragment.isInEditMode()) {
					fragment.exitEditMode();
				} else {
					// For example, a press at time t shows the toast and stores t; another press
					// at t+1500 ms finishes the activity, while one at t+2500 ms shows the toast
					// again and stores the new time.
					if (System.currentTimeMillis() - lastBackTime > 2000) {
				        Toast.makeText(this, getString(R.string.back_to_exit), Toast.LENGTH_SHORT).show();
				        lastBackTime = System.currentTimeMillis();
					} else {
						finish();
			   		}
				}
			} else if (currentIndex == 1) {
				RegInfoFragment fragment = (RegInfoFragment) pages.get(1);
				if (fragment.isSelectMode()) {
					fragment.refresh();
				} else {
					if (System.currentTimeMillis() - lastBackTime > 2000) {
				        Toast.makeText(this, getString(R.string.back_to_exit), Toast.LENGTH_SHORT).show();
				        lastBackTime = System.currentTimeMillis();
					} else {
						finish();
			   		}
				}
			} else if (currentIndex == 2) {
				if (System.currentTimeMillis() - lastBackTime > 2000) {
			        Toast.makeText(this, getString(R.string.back_to_exit), Toast.LENGTH_SHORT).show();
			        lastBackTime = System.currentTimeMillis();
				} else {
					finish();
		   		}
			}
			// Back is consumed in every case, so the default handling never closes the activity
			// directly.
			return true;
        }else{
        	return super.onKeyDown(keyCode, event); 
        }
	} 

}
