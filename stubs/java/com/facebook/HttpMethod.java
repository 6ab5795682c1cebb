// Stand-in for the Facebook SDK's HttpMethod: only the value this project uses.
package com.facebook;

public enum HttpMethod {
    GET
}
