package com.LansaLix.plugins.MLNet.iNet.async;

/**
 * Answers a request locally instead of the server: the response text for the url (and the posted body,
 * null for a GET).
 */
public interface LocalResponseListner {
    String getResponse(String url, String post);
}
