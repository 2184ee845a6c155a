/*
 * Reports only which connection state was reached.
 */
package io.nlopez.smartlocation.utils;

/**
 * Three callbacks with no arguments; implementers receive no data through them.
 */
public interface ServiceConnectionListener {

    void onConnected();

    void onConnectionSuspended();

    void onConnectionFailed();
}
