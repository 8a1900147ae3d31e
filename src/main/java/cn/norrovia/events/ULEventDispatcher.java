/*
 * Hands each dispatched event to the listeners of its type, higher priority first and equal
 * priorities in the order they were added, until one stops the event's propagation.
 */
package cn.norrovia.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ULEventDispatcher {
    private static final ULEventDispatcher instance = new ULEventDispatcher();

    private final Map<String, List<Listener>> listeners = new HashMap<>();

    private static class Listener {
        final int priority;
        final ULEvent.EventCallBack callBack;

        Listener(int priority, ULEvent.EventCallBack callBack) {
            this.priority = priority;
            this.callBack = callBack;
        }
    }

    public static ULEventDispatcher getInstance() {
        return instance;
    }

    public void addEventListener(String type, int priority, ULEvent.EventCallBack callBack) {
        List<Listener> list = listeners.computeIfAbsent(type, k -> new ArrayList<>());
        int i = 0;
        while (i < list.size() && list.get(i).priority >= priority) {
            i++;
        }
        list.add(i, new Listener(priority, callBack));
    }

    public void dispatchEvent(ULEvent e) {
        // A copy, so that a listener may add listeners while the event is handed on.
        for (Listener listener : new ArrayList<>(listeners.getOrDefault(e.type, new ArrayList<>()))) {
            if (e.stopped) {
                return;
            }
            listener.callBack.callEvent(e);
        }
    }
}
