/*
 * Updates the bind/getback screen with the number stored by the check runnable. Only a non-null,
 * non-empty number changes the view: it fills the number label, wires the bind-again button, shows
 * boundArea and hides unboundArea.
 */
package com.fenvavio.keyone;

import android.view.View;
import android.widget.TextView;

class BindGetbackPhoneShowRunnable implements Runnable {

    final BindGetbackCheckRunnable parent;

    BindGetbackPhoneShowRunnable(BindGetbackCheckRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // A null or empty number leaves the unbound layout as it was.
        if (parent.activity.boundPhone != null && parent.activity.boundPhone.length() > 0) {
            ((TextView) parent.activity.boundArea.findViewById(R.id.current_bind_phone_num_view))
                    .setText(parent.activity.boundPhone);
            parent.activity.boundArea.findViewById(R.id.bind_again_btn)
                    .setOnClickListener(parent.activity.createBindAgainListener());

            parent.activity.boundArea.setVisibility(View.VISIBLE);
            parent.activity.unboundArea.setVisibility(View.GONE);
        }
    }
}
