package com.elsavia.sdk.event;

/** Stand-in for the UC Gism SDK's pay event builder. */
public class PayGismEvent {

    public static class Builder extends GismEvent.Builder {
        public Builder() {
            super("pay");
        }

        public Builder isPaySuccess(boolean success) {
            putKeyValue("success", success);
            return this;
        }

        public Builder payAmount(float amount) {
            putKeyValue("amount", amount);
            return this;
        }

        public Builder payChannelName(String channel) {
            putKeyValue("channel", channel);
            return this;
        }

        public Builder moneyType(String type) {
            putKeyValue("money_type", type);
            return this;
        }
    }
}
