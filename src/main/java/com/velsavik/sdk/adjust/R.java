package com.velsavik.sdk.adjust;

public final class R {
    private R() {

    }
}
