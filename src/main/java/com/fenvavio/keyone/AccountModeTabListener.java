/*
 * Makes the auto and custom tabs behave as a single choice. When either tab becomes checked, it
 * unchecks the other tab, shows its own area and hides the other's, and sets the activity's mode
 * and tip text. Events for a tab becoming unchecked are ignored.
 */
package com.fenvavio.keyone;

import android.view.View;

import com.fenvavio.keyone.ui.ActionBarTabItem;

class AccountModeTabListener implements ActionBarTabItem.OnCheckedChangeListener {

    final AccountCreateActivity activity;

    AccountModeTabListener(AccountCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(View view, boolean isChecked) {
        // Ignoring unchecked events means the setChecked(false) calls below cannot start a second
        // switch if they notify this listener.
        if (!isChecked) {
            return;
        }

        if (view.getId() == R.id.account_create_auto_btn) {
            activity.customTab.setChecked(false);
            activity.customArea.setVisibility(View.GONE);
            activity.autoArea.setVisibility(View.VISIBLE);
            activity.mode = AccountCreateActivity.AccountMode.AUTO;
            activity.tipsView.setText(R.string.account_create_tips1);
        } else if (view.getId() == R.id.account_create_custom_btn) {
            activity.autoTab.setChecked(false);
            activity.autoArea.setVisibility(View.GONE);
            activity.customArea.setVisibility(View.VISIBLE);
            activity.mode = AccountCreateActivity.AccountMode.CUSTOM;
            activity.tipsView.setText(R.string.account_create_tips2);
        }
    }
}
