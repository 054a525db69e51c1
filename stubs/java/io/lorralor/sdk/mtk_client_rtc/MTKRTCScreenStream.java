// Stand-in for the RTC client's screen stream: the WebRTC stack and the media server (a Janus-style room server)
// that the screen is published to. Neither can be had here; this one keeps each stream it publishes (server, room
// and pin) in `streams` while it is live, so a run can read what is streamed.
package io.lorralor.sdk.mtk_client_rtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MTKRTCScreenStream {
    public static final List<MTKRTCScreenStream> streams = new CopyOnWriteArrayList<>();

    public final String serverUrl;
    public final long roomId;
    public final String pin;

    public MTKRTCScreenStream(String serverUrl, long roomId, String pin) {
        this.serverUrl = serverUrl;
        this.roomId = roomId;
        this.pin = pin;
    }

    /** Publishes the projected screen into the room. */
    public void publish(Object screenProjection) {
        streams.add(this);
    }

    public void close() {
        streams.remove(this);
    }
}
