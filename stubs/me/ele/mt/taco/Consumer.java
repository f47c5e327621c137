// Stand-in for the push service client (not served by any registry): keeps the subscriptions;
// with no push service set up, no message ever arrives.
package me.ele.mt.taco;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Consumer {

    private final Map<String, MessageListener> listeners = new HashMap<>();

    Consumer() {
    }

    public synchronized void subscribe(Set<String> topics, MessageListener listener) {
        for (String topic : topics) {
            listeners.put(topic, listener);
        }
    }

    public interface MessageListener {
        void onMessage(String topic, byte[] message);
    }
}
