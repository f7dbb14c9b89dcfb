package com.zentero.framework;

import org.json.JSONObject;

/**
 * Called on the main thread with the outcome of an HttpLoader request: 1 with the parsed body,
 * 2 for an I/O failure, 3 for a timeout, 4 for a null pointer, 5 for any other failure and 6 for
 * an SSL handshake failure; json is null for every flag but 1.
 */
public interface HttpLoaderCallback {
    void callback(int flag, JSONObject json);
}
