/*
 * Plain holder for a share request: a url and a shareType string.
 */
package com.mivelia.goatsdklib;

public class ReqShareToFbEntity {
    public String url;
    public String shareType;
}
