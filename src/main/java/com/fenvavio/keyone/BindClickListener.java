/*
 * Opens BindGetbackActivity from the account fragment, passing the fragment's bound phone when one
 * is known, and waits for its result under request code 2, which
 * MailAccountFragment.onActivityResult handles.
 */
package com.fenvavio.keyone;

import android.content.Intent;
import android.view.View;

class BindClickListener implements View.OnClickListener {

    final MailAccountFragment owner;

    BindClickListener(MailAccountFragment fragment) {
        owner = fragment;
    }

    public void onClick(View v) {
        Intent intent = new Intent(owner.getActivity(), BindGetbackActivity.class);
        if (owner.boundPhone != null) {
            intent.putExtra("boundPhoneNunber", owner.boundPhone);
        }
        owner.startActivityForResult(intent, 2);
    }

}
