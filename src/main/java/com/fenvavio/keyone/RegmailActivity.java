/*
 * The main mail screen, a sliding-menu host holding MailListFragment in content_frame and
 * MenuFragment in menu_frame. onCreate makes sure the shared DatabaseHelper exists, then sets up
 * the handler, fragments and menu. It then calls loadAccount, which sends itself a what-0 message
 * every 500 ms until AppStateManager returns an account. Sync and account callbacks post Runnables
 * to the handler, so their work runs on the main thread that created it. onDestroy closes the
 * shared database and ends the process.
 */
package com.fenvavio.keyone;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.fenvavio.keyone.model.Account;
import com.fenvavio.keyone.util.AppStateManager;
import com.fenvavio.keyone.util.DatabaseHelper;

import java.util.ArrayList;
import java.util.Date;

public class RegmailActivity extends com.jeremyfeinstein.slidingmenu.lib.a.c implements Handler.Callback, MailSyncListener, MenuActionListener {
	/**
	 * It is static, so the count of failed account lookups carries over to a new instance. It
	 * resets to 0 once an account is found.
	 */
	private static int launchRetries = 0;
	private Runnable helpHintTask = new HelpHintRunnable(this);
	/**
	 * It is static and public, and each onCreate replaces it with a handler bound to the new
	 * instance.
	 */
	public static Handler handler;
	MailListFragment mailFragment;
	SlidingMenu slidingMenu;
	Account account;
	TextView mailAddressView;
    int selectedIndex = 0;
    private long lastBackPressTime = 0;
	ArrayList helpHints = new ArrayList();
	TextView hintView;
	Toast toast;
	MessageDialog alertDialog;
	MenuFragment menuFragment;
    public static boolean isForeground = false;
    
    private void loadAccount() {
		this.account = AppStateManager.getInstance().getAccount();
		if(account == null) {
			// The retry runs in 500 ms through handleMessage with what 0. On the 11th miss, about
			// five seconds in, the title shows first_launch_fail, and the retries still go on.
			handler.sendEmptyMessageDelayed(0, 500);
			launchRetries++;
			if(launchRetries > 10) {
				mailAddressView.setText(R.string.first_launch_fail);
			}
		} else {
			launchRetries = 0;
			mailAddressView.setText(account.mailAddress);
			// Loading that depends on the account is posted rather than run inline, so it runs
			// after the current message or onCreate returns.
			handler.post(new LoadAccountRunnable(this));
		}
    }
	
	public final void onAccountSwitched() {
		handler.post(new AccountChangedRunnable(this));
	}
	
	public final void onMailsUpdated() {
		handler.post(new MailsUpdatedRunnable(this));
	}
	
	public final void onSyncFinished() {
		handler.post(new SyncFinishedRunnable(this));
	}
	
	public final void onSyncFailed() {
		handler.post(new SyncFailedRunnable(this));
	}
	
	public final void onMailboxEmpty() {
		handler.post(new MailboxEmptyRunnable(this));
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what == 0) {
			loadAccount();
		} else if(msg.what == 3) {
			// what 3 passes the message's Bundle to the menu fragment.
			this.menuFragment.updateFromBundle(msg.getData());
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		
		Context context = getApplicationContext();
		// The helper is built once per process on the application context and shared through the
		// static field, which FavoriteActivity and FavoriteMailActivity read.
		if(DatabaseHelper.instance == null) {
			DatabaseHelper.instance = new DatabaseHelper(context);
		}
		
		handler = new Handler(this);
		
		setContentView(R.layout.main);
		
		// If the main layout has its own menu_frame, the menu stays inline and sliding is off.
		// Otherwise menu_frame is inflated as the behind view, and sliding works over the full
		// screen.
		if (findViewById(R.id.menu_frame) == null) {
			setBehindContentView(getLayoutInflater().inflate(
					R.layout.menu_frame, null));
			n.b.setSlidingEnabled(true);
			n.b.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		} else {
			// add a dummy view
			View v = new View(this);
			setBehindContentView(v);
			n.b.setSlidingEnabled(false);
			n.b.setTouchModeAbove(
					SlidingMenu.TOUCHMODE_NONE);
		}
		
		// A fragment restored from the saved state is reused; a new one is made and added only when
		// none comes back.
		if (savedInstanceState != null) {
	        this.mailFragment = (MailListFragment)b.a(savedInstanceState, "mMail");
		}
		if (this.mailFragment == null) {
			mailFragment = new MailListFragment();
			b.a().a(R.id.content_frame, this.mailFragment).b();
		}
		
		// Unlike the mail fragment, MenuFragment is created new on every onCreate. It must exist
		// before setItemSelectListener below.
		menuFragment = new MenuFragment();
		b.a().a(R.id.menu_frame, menuFragment).b();
		
		slidingMenu = n.b;
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		// A scale of 0 keeps the behind view still while the content slides over it.
		slidingMenu.setBehindScrollScale(0.0f);
		slidingMenu.setOnOpenListener(new MenuOpenListener(this));
		slidingMenu.setOnCloseListener(new MenuCloseListener(this));
		
		hintView = (TextView)findViewById(R.id.hint);
		hintView.getPaint().setFakeBoldText(true);
		
		findViewById(R.id.sliding_menu).setOnClickListener(new SlidingMenuClickListener(this));
		findViewById(R.id.main_favorite_btn).setOnClickListener(new FavoriteButtonClickListener(this));
		this.mailAddressView = (TextView)findViewById(R.id.mail_address_title);
        this.mailAddressView.setOnClickListener(new MailAddressClickListener(this));
        
        // mailAddressView must be assigned before this call, because loadAccount writes either the
        // address or the failure text to it.
        loadAccount();
        
        this.menuFragment.setItemSelectListener(new MenuItemSelectListener(this));
                
        this.helpHints.add(getString(R.string.help_hint_1));
        this.helpHints.add(getString(R.string.help_hint_2));
        this.handler.post(helpHintTask);
        
        // Drop non-favorite mails older than one day
        DatabaseHelper helper = DatabaseHelper.instance.getHelper();
        long date = new Date().getTime();
        // The cutoff is in seconds: now in milliseconds divided by 1000, minus 86400. For example,
        // 200,000 s gives a cutoff of 113,600.
        long expiry = date / 1000;
        expiry -= 86400;
        // Only rows with mail_favorite "0" are deleted, so favorites of any age are kept. Both
        // values go in as strings through the selection arguments.
        helper.db.delete("mail", "mail_favorite = ? AND mail_time < ?", new String[] {"0", expiry + ""});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(DatabaseHelper.instance != null) {
	        DatabaseHelper.instance.db.close();
		}
		// After the shared database is closed, the process exits, so static fields such as
		// DatabaseHelper.instance start fresh on the next launch.
		System.exit(0);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is handled here only while n.b.d() returns false. A press more than 2000 ms after
		// the last stamp shows back_to_exit and restamps. Presses at 0 and 1500 ms exit, while
		// presses at 0 and 2500 ms only show the toast twice.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && !n.b.d()) {
        	if((System.currentTimeMillis() - this.lastBackPressTime) > 2000) {
            	Toast.makeText(this, getString(R.string.back_to_exit), Toast.LENGTH_SHORT).show();
            	this.lastBackPressTime = System.currentTimeMillis();
            } else {
            	finish();
            }
        	ret = true;
        } else {
        	ret = super.onKeyDown(keyCode, event);
        }
        return ret;
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void  onResume() {
		if(isForeground) {
			this.menuFragment.refreshMenu();
		}
		isForeground = true;
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// It is saved under "mMail", the key onCreate reads to get the same fragment back after
		// recreation.
		b.a(outState, "mMail", this.mailFragment);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart follows onCreate, so on first launch this thread starts while loadAccount's 500
		// ms retries are pending.
		this.account = AppStateManager.getInstance().getAccount();
		if(account == null) {
			new Thread(new AccountLoadThread(this)).start();
		}
	}
}
