package com.calmetix.market.entitiy;

/**
 * EventBus event. Types: 0 new chat message (data: Message), 1 logout, 2 login or account changed,
 * 4 products changed, 5 chat session cleared (data: session id).
 */
public class MessageEvent {
    private int eventType;
    private Object data;

    /**
     * data stays null.
     */
    public MessageEvent(int eventType) {
        this.eventType = eventType;
    }

    public MessageEvent(int eventType, Object data) {
        this.eventType = eventType;
        this.data = data;
    }

    public int getEventType() {
        return eventType;
    }

    /**
     * Untyped; cast it according to getEventType.
     */
    public Object getData() {
        return data;
    }
}
