package com.gallelio.model.event;

import com.gallelio.Config;

/**
 * Posted on EventBus when the config changes.
 */
public class ReloadDataEvent {

    private final Config newConfig;

    public ReloadDataEvent(Config newConfig) {
        this.newConfig = newConfig;
    }

    public Config getNewConfig() {
        return newConfig;
    }
}
