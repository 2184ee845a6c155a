package io.nlopez.smartlocation.j;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * Connection lifecycle callbacks; a failure delivers the ConnectionResult that describes it.
 */
public interface a {
  void onConnected(Bundle bundle);

  void onConnectionSuspended(int reason);

  void onConnectionFailed(ConnectionResult connectionResult);
}
