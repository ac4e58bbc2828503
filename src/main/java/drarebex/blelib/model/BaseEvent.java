/*
 * Carries only which of the two connection events happened; the type is fixed at construction.
 */
package drarebex.blelib.model;

/**
 * Posted on EventBus when the band connects or disconnects.
 */
public class BaseEvent {
    public enum EventType {
        STATE_CONNECTED,
        STATE_DISCONNECTED
    }

    private EventType eventType;

    public BaseEvent(EventType eventType) {
        this.eventType = eventType;
    }

    public EventType getEventType() {
        return eventType;
    }
}
