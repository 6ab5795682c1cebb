package com.velsavik.sdk.http.request;

/**
 * The config is chosen by the common parameters alone, so this query adds no fields of its own.
 */
public class GetSdkConfig extends GoatReqBody {
}
