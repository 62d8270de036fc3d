/* Stand-in for the renamed media engine that MediaPlayerManager is written against: sends the internal player's messages through an android.os.Handler. */
package util;

import android.os.Handler;
import android.os.Message;

public final class SystemMessageHandler implements MessageHandler {
    /** A message ready to send. */
    public static final class Pending {
        public Message message;

        public void send() {
            message.sendToTarget();
        }
    }

    public final Handler handler;

    public SystemMessageHandler(Handler handler) {
        this.handler = handler;
    }

    public static Pending obtainPending() {
        return new Pending();
    }

    public Pending obtain(int what, Object obj) {
        Pending pending = obtainPending();
        pending.message = handler.obtainMessage(what, obj);
        return pending;
    }
}
