// Stand-in for Google Play services' GooglePlayServicesNotAvailableException: a checked exception declared by
// AdvertisingIdClient.getAdvertisingIdInfo (the stand-in never throws it, as Play services is always present).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
