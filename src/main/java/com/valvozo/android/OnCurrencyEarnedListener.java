/*
 * Callback receiving the currency name, the amount earned and the video id.
 */
package com.valvozo.android;

public interface OnCurrencyEarnedListener {
    void onCurrencyEarned(String currency, int amount, String videoId);
}
