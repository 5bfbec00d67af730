/*
 * Gson fills this holder from the backend's JSON, matching each field to the key in its
 * @SerializedName. There are no setters, so values come only from deserialization. Every value,
 * the amount included, stays a string, so callers parse or format it themselves.
 */
package com.lanmeza.ai.chatgpt.webservices.transaction;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One payment of the user. transaction_time is a Unix time in seconds, sent as a string.
 */
public class TransactionModel {
    @Expose @SerializedName("id")
    private String id;
    @Expose @SerializedName("title")
    private String title;
    @Expose @SerializedName("amount")
    private String amount;
    @Expose @SerializedName("currency")
    private String currency;
    @Expose @SerializedName("gateway")
    private String gateway;
    @Expose @SerializedName("transaction_time")
    private String transaction_time;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getGateway() {
        return gateway;
    }

    public String getTransaction_time() {
        return transaction_time;
    }
}
