// Stands in for the Flutter engine's BinaryMessenger: keeps each channel's handler under the
// channel's name, where the host finds it to deliver calls.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();

    /** A null handler removes the channel's entry. */
    public void setMessageHandler(String channel, Object handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    public Object getMessageHandler(String channel) {
        return handlers.get(channel);
    }
}
