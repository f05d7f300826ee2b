package com.telverix.hydra.inbox.core;

public final class R {
    private R() {}
}
