package com.fenvavio.keyone;

class MainCallback implements MailAccountFragment.Callback {

    final MainActivity activity;

    MainCallback(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Every account change starts a fresh ListLoadTask on MainActivity.
     */
    public void onAccountChanged() {
        activity.new ListLoadTask().start();
    }

}
