/*
 * Lists the account's favorite entries and opens FavoriteMailActivity for a tapped one when not in
 * edit mode. onCreate wires the back and edit buttons and sets the adapter. It then takes the
 * current account and the shared DatabaseHelper instance, and starts LoadFavoritesTask with an
 * empty argument array. The favorites list and the adapter rows are kept index-aligned: a deletion
 * result reaching handleMessage removes the same index from both.
 */
package com.fenvavio.keyone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvavio.keyone.model.Account;
import com.fenvavio.keyone.model.FavoriteRecord;
import com.fenvavio.keyone.util.AppStateManager;
import com.fenvavio.keyone.util.DatabaseHelper;

import java.util.ArrayList;

public class FavoriteActivity extends Activity implements Handler.Callback, AdapterView.OnItemClickListener {

    private ListView listView;

    /**
     * Holds FavoriteRecord items in adapter row order. onItemClick and handleMessage index into it
     * by list position.
     */
    ArrayList favorites = new ArrayList();
    FavoriteAdapter favoriteAdapter;
    LoadingDialog progressDialog;
    TextView emptyView;
    ImageView editButton;
    View.OnClickListener editClickListener;
    View.OnClickListener doneClickListener;
    MessageDialog confirmDialog;
    Handler handler;
	DatabaseHelper database;
	Account account;
	boolean editMode = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

        setContentView(R.layout.favorite);

        findViewById(R.id.favorite_back).setOnClickListener(new FavoriteBackClickListener(this));

        editButton = (ImageView)findViewById(R.id.favorite_edit_btn);
        editClickListener = new FavoriteEditClickListener(this);
        doneClickListener = new FavoriteDoneClickListener(this);
        editButton.setOnClickListener(editClickListener);

        listView = (ListView)findViewById(R.id.favorite_list);
        emptyView = (TextView)findViewById(R.id.no_favorite);
        favoriteAdapter = new FavoriteAdapter(this, this);
        listView.setAdapter(favoriteAdapter);
        listView.setOnItemClickListener(this);

        progressDialog = new LoadingDialog(this);
        account = AppStateManager.getInstance().getAccount();
        // The shared instance is read as it is. RegmailActivity.onCreate is the place in this code
        // that sets it.
        database = DatabaseHelper.instance;
        
        handler = new Handler(this);

		// The progressDialog created above is the one that handleMessage dismisses.
		LoadFavoritesTask task = new LoadFavoritesTask(this);
        task.execute(new Boolean[] {});
	}

    public boolean handleMessage(Message msg) {
        // what 10 carries the deleted row's index in arg1, and what 11 only reports a failure.
        // Both dismiss the dialog first.
        if(msg.what == 10) {
            progressDialog.dismiss();
            favoriteAdapter.removeItem(msg.arg1);
            // remove(int) removes by index, because arg1 is an int; removing by value would need
            // an Integer object.
            favorites.remove(msg.arg1);
        } else if(msg.what == 11) {
            progressDialog.dismiss();
            Toast toast = Toast.makeText(this, getString(R.string.favorite_delete_fail), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        return false;
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Taps are ignored while editMode is set.
        if(!editMode) {
            Intent i = new Intent(this, FavoriteMailActivity.class);
            i.putExtra("emailAddress", ((FavoriteRecord)favorites.get(position)).emailAddress);
            i.putExtra("favoriteId", ((FavoriteRecord)favorites.get(position)).id);
            startActivity(i);
        }
    }
}
