// Stand-in for Firebase Performance's connection wrapper: returns the connection it gets.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
