// Stand-in for com.google.android.gms.common.ConnectionResult (Play services): the stand-in client never fails,
// so this only names the type of the failure callback.
package com.google.android.gms.common;

public class ConnectionResult {
}
