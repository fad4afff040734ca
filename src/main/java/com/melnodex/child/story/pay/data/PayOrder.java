package com.melnodex.child.story.pay.data;

/**
 * An order a channel made with the pay server, kept so its result can be polled later. The trade
 * id is the server's cid (contract id) from the order response; an order without one cannot be
 * polled.
 */
public class PayOrder {
    private final PayChannelType channel;
    private final String tradeId;
    private final boolean userBuy;

    /**
     * Values are copied at build time; later changes to the builder do not reach a built order.
     */
    private PayOrder(Builder builder) {
        this.channel = builder.channel;
        // The trade id is the builder's cid, and is null when setCid was never called.
        this.tradeId = builder.cid;
        this.userBuy = builder.userBuy;
    }

    public PayChannelType getChannel() {
        return channel;
    }

    public String getTradeId() {
        return tradeId;
    }

    /**
     * Whether the user bought it themselves (not a device purchase).
     */
    public boolean isUserBuy() {
        return userBuy;
    }

    public static class Builder {
        private PayChannelType channel;
        private String cid;
        private boolean userBuy;

        public Builder setChannel(PayChannelType channel) {
            this.channel = channel;
            return this;
        }

        public Builder setCid(String cid) {
            this.cid = cid;
            return this;
        }

        public Builder setUserBuy(boolean userBuy) {
            this.userBuy = userBuy;
            return this;
        }

        /**
         * Nothing is checked here, so channel and cid may be null.
         */
        public PayOrder build() {
            return new PayOrder(this);
        }
    }
}
