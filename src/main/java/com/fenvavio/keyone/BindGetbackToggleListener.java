/*
 * Click handler that hides the bound-phone area and shows the unbound area, reversing what
 * BindGetbackPhoneShowRunnable does for a bound number.
 */
package com.fenvavio.keyone;

import android.view.View;

class BindGetbackToggleListener implements View.OnClickListener {

    final BindGetbackActivity activity;

    BindGetbackToggleListener(BindGetbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.boundArea.setVisibility(View.GONE);
        activity.unboundArea.setVisibility(View.VISIBLE);
    }
}
