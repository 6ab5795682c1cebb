package com.velsavik.sdk.bean;

/**
 * Placeholder data for calls whose answer carries nothing; the server's data may be null or {}.
 */
public class None {
}
