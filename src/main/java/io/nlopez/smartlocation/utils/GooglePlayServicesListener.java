/*
 * Three connection outcomes, each with its own payload: a Bundle on connect and an int reason on
 * suspension.
 */
package io.nlopez.smartlocation.utils;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * Connection lifecycle callbacks; a failure delivers the ConnectionResult that describes it.
 */
public interface GooglePlayServicesListener {
  void onConnected(Bundle bundle);

  void onConnectionSuspended(int reason);

  void onConnectionFailed(ConnectionResult connectionResult);
}
