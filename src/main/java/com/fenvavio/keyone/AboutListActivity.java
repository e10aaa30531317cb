/*
 * Presents the About list and routes each tapped row to a screen. Row 0 opens the version check,
 * and rows 1 to 3 open AboutActivity with a bundled page name and a title. The activity is both
 * the gesture listener and the item listener. Touches reaching the activity go through its
 * GestureDetector, and an upward fling closes the screen. The screen enters by sliding up from the
 * bottom and leaves through push_top_out.
 */
package com.fenvavio.keyone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class AboutListActivity extends Activity implements GestureDetector.OnGestureListener, 
AdapterView.OnItemClickListener {
	
	private ListView listView;
	private GestureDetector gestureDetector;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.keey_static);
        
        setContentView(R.layout.about_list);
        
        listView = (ListView)findViewById(R.id.about_list);
        
        findViewById(R.id.about_list_back).setOnClickListener(new AboutListBackClickListener(this));
        
        AboutListAdapter adapter = new AboutListAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        gestureDetector = new GestureDetector(this, this);
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.push_top_out);
	}

	@Override
	public boolean onDown(MotionEvent e) { return false; }
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// e1 is the down event and e2 the up event. A start at y=600 and an end at y=450 gives 150
		// > 120, which closes the screen. Because of the sign, only an upward fling counts.
		if(e1.getRawY() - e2.getRawY() > 120) {
			finish();
		}
		return false; 
	}
	@Override
	public void onLongPress(MotionEvent e) {}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) { return false; }
	@Override
	public void onShowPress(MotionEvent e) {}
	@Override
	public boolean onSingleTapUp(MotionEvent e) { return false; }
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent sees only touches that no view consumed, so the fling is caught on
		// areas the list does not handle.
		return gestureDetector.onTouchEvent(event);
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Intent intent = null;
		switch(position) {
		case 0:
			intent = new Intent(this, CheckVersionActivity.class);
			break;
		case 1:
			intent = new Intent(this, AboutActivity.class);
			intent.putExtra("url", "UserAgreement.html");
			intent.putExtra("title", getString(R.string.user_agreement));
			break;
		case 2:
			intent = new Intent(this, AboutActivity.class);
			intent.putExtra("url", "UserHelp.html");
			intent.putExtra("title", getString(R.string.user_help));
			break;
		case 3:
			intent = new Intent(this, AboutActivity.class);
			intent.putExtra("url", "AboutUs.html");
			intent.putExtra("title", getString(R.string.about_us));
			break;
		}
		startActivity(intent);
	}
}
