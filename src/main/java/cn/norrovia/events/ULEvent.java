package cn.norrovia.events;

public class ULEvent {
    public String type;
    public Object data;
    boolean stopped = false;

    public ULEvent(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    /**
     * No listener after the current one is called for this event.
     */
    public void stopImmediatePropagation() {
        stopped = true;
    }

    public interface EventCallBack {
        void callEvent(ULEvent e);
    }
}
