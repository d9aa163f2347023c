/*
 * Keeps every started purchase flow in one static map shared by all threads, keyed by a random
 * UUID. start creates a flow and registers it; end removes it and records how it ended. Because
 * end removes the entry, each id can be ended only once: a second end, or an end with a null or
 * unknown id, returns null and changes nothing.
 */
package com.cynovio.android.iap.google.transaction;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** A purchase flow from its launch until it ends; open ones are found by id. */
public class PurchaseTransaction implements Transaction {
    public enum State { STARTED, PURCHASED, CANCELED, FAILED }

    /**
     * A ConcurrentHashMap, because transactions may be started and ended from different threads.
     */
    private static final Map<String, PurchaseTransaction> OPEN = new ConcurrentHashMap<>();

    private final String transactionId = UUID.randomUUID().toString();
    private final String productId, userId, gamebasePayload, developerPayload;
    /**
     * Volatile so that a state set by end on one thread is seen by getState on another.
     */
    private volatile State state = State.STARTED;

    private PurchaseTransaction(String productId, String userId, String gamebasePayload, String developerPayload) {
        this.productId = productId;
        this.userId = userId;
        this.gamebasePayload = gamebasePayload;
        this.developerPayload = developerPayload;
    }

    /**
     * The flow is in the open map as soon as this returns, so its id can be ended from then on.
     */
    public static PurchaseTransaction start(String productId, String userId, String gamebasePayload, String developerPayload) {
        PurchaseTransaction transaction = new PurchaseTransaction(productId, userId, gamebasePayload, developerPayload);
        OPEN.put(transaction.transactionId, transaction);
        return transaction;
    }

    /**
     * E.g. end(id, FAILED) after end(id, PURCHASED) returns null, and the state stays PURCHASED.
     */
    public static PurchaseTransaction end(String transactionId, State state) {
        PurchaseTransaction transaction = transactionId == null ? null : OPEN.remove(transactionId);
        if (transaction != null) {
            transaction.state = state;
        }
        return transaction;
    }
    public String getTransactionId() { return transactionId; }
    public String getProductId() { return productId; }
    public String getUserId() { return userId; }
    public String getGamebasePayload() { return gamebasePayload; }
    public String getDeveloperPayload() { return developerPayload; }
    public State getState() { return state; }
}
