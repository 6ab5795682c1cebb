package com.velsavik.sdk.event;

/**
 * One element of an uploaded log array: {"event": name, "time": epoch seconds, "value": body}.
 */
public class LogEntity<T> {
    private String event;
    private int time;
    private T value;

    public LogEntity(String event, int time, T value) {
        this.event = event;
        this.time = time;
        this.value = value;
    }
}
