package kr.co.callalin.npaccount.stats;

import com.callalin.platform.ui.base.NUINXLogDelegate;

import java.util.ArrayList;
import java.util.List;

/** The SDK's log queue: logs are queued by type and handed to the sender in order. */
public class NXLog implements NUINXLogDelegate {
    private static final NXLog instance = new NXLog();
    private final List<String[]> queue = new ArrayList<>();

    public static NXLog getInstance() {
        return instance;
    }

    public synchronized void enqueueLog(String type, String log) {
        queue.add(new String[] {type, log});
        NXLogSender.send(new ArrayList<>(queue));
        queue.clear();
    }

    @Override
    public void sendNXLog(String eventKey, String parameters) {
        enqueueLog(eventKey, parameters);
    }
}
