package com.elsavia.sdk.event;

/** Stand-in for the UC Gism SDK's custom event builder. */
public class CustomGismEvent {

    public static class Builder extends GismEvent.Builder {
        public Builder() {
            super("custom");
        }

        public Builder action(String action) {
            this.action = action;
            return this;
        }
    }
}
