// Stand-in for NXLog's transport to the log collection server (a server that can't be had): keeps each batch it
// is handed, as {type, log} pairs, so that a run can read what would have been sent.
package kr.co.callalin.npaccount.stats;

import java.util.ArrayList;
import java.util.List;

public class NXLogSender {
    public static final List<String[]> sent = new ArrayList<>();

    public static synchronized void send(List<String[]> batch) {
        sent.addAll(batch);
    }
}
