/*
 * Immutable holder for one wallet balance: its name, a boxed Long value that can be null, and the
 * key of its wallet.
 */
package com.sdk.vwallet;

/**
 * One wallet balance of a user.
 */
public class CurrencyBalance {

    private final String name;
    private final Long value;
    private final String walletkey;

    public CurrencyBalance(String name, Long value, String walletkey) {
        this.name = name;
        this.value = value;
        this.walletkey = walletkey;
    }

    public String getName() {
        return name;
    }

    public Long getValue() {
        return value;
    }

    public String getWalletkey() {
        return walletkey;
    }
}
