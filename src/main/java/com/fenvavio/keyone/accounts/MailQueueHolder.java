package com.fenvavio.keyone.accounts;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Two process-wide queues of favorite changes that InboxActivity applies when it comes back.
 * Primary entries are [mail id, flag]; secondary entries are [sender, value].
 */
public class MailQueueHolder {

    private static final Queue<String[]> primaryQueue = new ConcurrentLinkedQueue<String[]>();
    private static final Queue<String[]> secondaryQueue = new ConcurrentLinkedQueue<String[]>();

    public static Queue<String[]> getPrimaryQueue() {
        return primaryQueue;
    }

    public static Queue<String[]> getSecondaryQueue() {
        return secondaryQueue;
    }
}
