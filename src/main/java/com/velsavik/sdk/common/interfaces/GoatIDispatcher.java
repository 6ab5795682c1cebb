/*
 * Declares an empty generic interface with no methods.
 */
package com.velsavik.sdk.common.interfaces;

public interface GoatIDispatcher<T> {
}
