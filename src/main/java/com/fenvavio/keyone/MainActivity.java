package com.fenvavio.keyone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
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
	private static boolean firstRun = true;
	private long lastBackTime = 0;
	private MailDatabase dataManager;
	private Handler handler;
	private boolean updateAvailable;
	private int checkCount = 0;
	String currentVersion, serverVersion;
	ConfirmDialog updateDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		MailDatabase.init(getApplicationContext());
		dataManager = MailDatabase.getInstance();
		handler = new Handler();
		
		new InitTask().start3();
		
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
		mailAccountFragment.setCallback(createNavListener());
		pages.add(mailAccountFragment);
		RegInfoFragment regInfoFragment = new RegInfoFragment();
		pages.add(regInfoFragment);
		OtherListViewFragment otherListViewFragment = new OtherListViewFragment();
		pages.add(otherListViewFragment);
		
		viewPager.a(new MainPagerAdapter(e()));
		viewPager.a(this);
		viewPager.b(2);
		
		// 新版本更新提示框
		updateDialog = new ConfirmDialog(this);
	}
	
	public static boolean getFirstRun() {
		return firstRun;
	}
	public static void setFirstRun(boolean value) {
		firstRun = value;
	}
	
	private MailAccountFragment.Callback createNavListener() {
		return new MailAccountFragment.Callback() {
			@Override
			public void navigate(int index) {
				int oldIndex = viewPager.c();
				viewPager.a(index);
				if (index == 0) {
					mailTab.setChecked(true);
					viewPager.setBackgroundResource(R.drawable.nav_bar_item_bg_left);
				} else if (index == 1) {
					regTab.setChecked(true);
					viewPager.setBackgroundResource(R.drawable.nav_bar_item_bg_middle);
				} else if (index == 2) {
					moreTab.setChecked(true);
					viewPager.setBackgroundResource(R.drawable.nav_bar_item_bg_right);
				}
				if (oldIndex == 1) {
					((RegInfoFragment)pages.get(1)).refresh();
				}
			}
		};
	}
	
	class InitTask implements Runnable {
		private Thread thread = new Thread(this);
		
		public void start3() {
			thread.start();
		}

		@Override
		public void run() {
			ServerApi.getInstance().init(getApplicationContext());
			
			// check update task
			startUpdateCheck();
			
			new ListLoadTask().start4();
		}
	}
	
	public class ListLoadTask implements Runnable {
		private Thread thread = new Thread(this);
		
		public void start4() {
			thread.start();
		}
		
		public void run() {
			List<Account> accounts = ServerApi.getInstance().getAccounts();
			if (accounts != null) {
				for (Account account : accounts) {
					new AccountLoadTask(account.getId(), account.getPassword()).start2();
				}
			}
			
			List register2s = ServerApi.getInstance().listRegister2();
			if (register2s != null) {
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
		
		public void start2() {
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
		@Override
		public void run() {
			HashMap<String, String> result = ServerApi.getInstance().getVersionInfo();
			serverVersion = result.get("serverVersion");
			setCurrentVersion(result.get("currentVersion"));
			final String description = result.get("updated");
			final String url = result.get("upgradeUrl");
			if (serverVersion != null && AppUtils.compareVersions(serverVersion, currentVersion) == 1) {
				updateAvailable = true;
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateDialog.setTitle("新版本");
						updateDialog.setListener(new ConfirmDialog.Listener() {
							@Override
							public void onOK() {
								Uri uri = Uri.parse(url);
						        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						        startActivity(intent);
							}
						});
						updateDialog.show(description);
					}
				});
			}
			checkCount++;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.exit(0);
	}

	public class MainPagerAdapter extends android.support.v4.app.p {

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment a(int position) {
			return (Fragment) pages.get(position);
		}
		
		@Override
		public int b() {
			return pages.size();
		}
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			if (buttonView.getId() == R.id.navigation_bar_item_mail) {
				if (viewPager.c() != 0) {
					viewPager.a(0);
				}
				regTab.setChecked(false);
				regTab.setHighlighted(false);
				moreTab.setChecked(false);
				moreTab.setHighlighted(false);
			} else if (buttonView.getId() == R.id.navigation_bar_item_reg) {
				if (viewPager.c() != 1) {
					viewPager.a(1);
				}
				mailTab.setChecked(false);
				mailTab.setHighlighted(false);
				moreTab.setChecked(false);
				moreTab.setHighlighted(false);
				((RegInfoFragment)pages.get(1)).refreshIfNeeded();
			} else if (buttonView.getId() == R.id.navigation_bar_item_more) {
				if (viewPager.c() != 2) {
					viewPager.a(2);
				}
				mailTab.setChecked(false);
				mailTab.setHighlighted(false);
				regTab.setChecked(false);
				regTab.setHighlighted(false);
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

	@Override
	public void b(int state) {
		((MailAccountFragment)pages.get(0)).exitEditMode();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void a(int position) {
		if (position == 0) {
			if (!mailTab.isChecked()) {
				mailTab.setChecked(true);
				mailTab.setHighlighted(true);
			}
		} else if (position == 1) {
			if (!regTab.isChecked()) {
				regTab.setChecked(true);
				regTab.setHighlighted(true);
			}
		} else if (position == 2) {
			if (!moreTab.isChecked()) {
				moreTab.setChecked(true);
				moreTab.setHighlighted(true);
			}
		}
	}
	
	/**
	 * reload mail account & register lists
	 */
	public void reloadLists() {
		new ListLoadTask().start4();
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) { 
			int currentIndex = viewPager.c();
			if (currentIndex == 0) {
				MailAccountFragment fragment = (MailAccountFragment) pages.get(0);
				if (fragment.isInEditMode()) {
					fragment.exitEditMode();
				} else {
					if (System.currentTimeMillis() - lastBackTime > 2000) {
				        Toast.makeText(this, getString(R.string.back_to_exit), Toast.LENGTH_SHORT).show();
				        lastBackTime = System.currentTimeMillis();
					} else {
						MainActivity.this.finish();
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
						MainActivity.this.finish();
			   		}
				}
			} else if (currentIndex == 2) {
				if (System.currentTimeMillis() - lastBackTime > 2000) {
			        Toast.makeText(this, getString(R.string.back_to_exit), Toast.LENGTH_SHORT).show();
			        lastBackTime = System.currentTimeMillis();
				} else {
					MainActivity.this.finish();
		   		}
			}
			return true;
        }else{
        	return super.onKeyDown(keyCode, event); 
        }
	} 

}
