package com.cydevo;

public final class R {

    private R() {
    }
}
