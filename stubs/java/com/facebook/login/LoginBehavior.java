// Stand-in for the Facebook SDK's LoginBehavior: only the value this project uses.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
