/*
 * Keeps the two mode tabs mutually exclusive and switches the screen between binding and getting
 * back. Only a tab becoming checked acts: it unchecks the other tab, relabels the check button,
 * swaps the tip text and sets the mode that the send and submit handlers read.
 */
package com.fenvavio.keyone;

import android.view.View;

import com.fenvavio.keyone.ui.ActionBarTabItem;

class BindGetbackTabListener implements ActionBarTabItem.OnCheckedChangeListener {

    final BindGetbackActivity activity;

    BindGetbackTabListener(BindGetbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(View view, boolean isChecked) {
        // Unchecked events do nothing, so the setChecked(false) calls below cannot trigger a
        // second switch.
        if (isChecked) {
            if (view.getId() == R.id.bind_btn) {
                activity.getbackTab.setChecked(false);
                activity.checkButton.setText(R.string.bind_getback_bind);
                activity.tipsView.setText(R.string.bind_getback_tips_1);
                activity.mode = BindGetbackActivity.BindMode.BIND;
            } else if (view.getId() == R.id.getback_btn) {
                activity.bindTab.setChecked(false);
                activity.checkButton.setText(R.string.bind_getback_getback);
                activity.tipsView.setText(R.string.bind_getback_tips_2);
                activity.mode = BindGetbackActivity.BindMode.GETBACK;
            }
        }
    }
}
