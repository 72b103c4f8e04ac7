/*
 * Stand-in for the push service's instance id (Firebase): hands out one token per sender and scope
 * for the life of the process, made from a random id of this install. No network is asked.
 */
package com.google.firebase.iid;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String id = UUID.randomUUID().toString().replace("-", "");
    private final Map<String, String> tokens = new HashMap<>();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Declares no IOException and blocks on nothing, unlike the real call.
     */
    public synchronized String getToken(String senderId, String scope) {
        String key = senderId + ":" + scope;
        if (!tokens.containsKey(key)) {
            tokens.put(key, id + ":" + scope + "-" + UUID.randomUUID().toString().replace("-", ""));
        }
        return tokens.get(key);
    }
}
