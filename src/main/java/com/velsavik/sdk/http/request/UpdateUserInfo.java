package com.velsavik.sdk.http.request;

/**
 * Nothing in the SDK builds this request yet, so it carries no fields of its own.
 */
public class UpdateUserInfo extends GoatReqBody {
}
