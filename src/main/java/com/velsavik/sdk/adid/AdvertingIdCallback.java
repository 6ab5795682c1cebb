package com.velsavik.sdk.adid;

/**
 * Receives an advertising id (OAID) once it has been read.
 */
public interface AdvertingIdCallback {
    void getId(String id);
}
