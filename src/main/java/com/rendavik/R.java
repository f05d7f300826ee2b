package com.rendavik;

public final class R {

    private R() {
    }

}
