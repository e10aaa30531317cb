/*
 * Holds process-wide static sync state: a one-shot refresh flag and a list of listeners told about
 * state changes and finished syncs. requestRefresh sets the flag, and consumeRefreshRequest reads
 * and clears it under the class lock, so each request is seen by one caller.
 */
package com.fenvavio.keyone.accounts;

import java.util.ArrayList;

public class RefreshNotifier {
    public interface SyncListener {
        public void onStateChanged(boolean fromRefresh);
        public void onSyncFinished(boolean fromThisThread);
    }
    private static boolean refreshPending = false;
    private static ArrayList listeners = new ArrayList();

    public static synchronized void requestRefresh() {
        refreshPending = true;
    }

    public static synchronized boolean consumeRefreshRequest() {
        boolean refresh = refreshPending;
        refreshPending = false;
        return refresh;
    }

    /**
     * Adding the same listener twice keeps one entry, so it is called once per event.
     */
    public static synchronized void addListener(SyncListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Called when the listener's screen is destroyed, so the list does not keep it.
     */
    public static synchronized void removeListener(SyncListener listener) {
        listeners.remove(listener);
    }

    /**
     * Runs under the class lock, so add and remove calls from other threads wait until every
     * listener has returned; each callback receives true.
     */
    private static synchronized void fireStateChanged() {
        for (int i = 0; i < listeners.size(); i++) {
            SyncListener listener = (SyncListener) listeners.get(i);
            listener.onStateChanged(true);
        }
    }

    public static void notifyStateChanged() {
        fireStateChanged();
    }

    private static synchronized void fireSyncFinished() {
        for (int i = 0; i < listeners.size(); i++) {
            SyncListener listener = (SyncListener) listeners.get(i);
            listener.onSyncFinished(true);
        }
    }

    public static void notifySyncFinished() {
        fireSyncFinished();
    }
}
