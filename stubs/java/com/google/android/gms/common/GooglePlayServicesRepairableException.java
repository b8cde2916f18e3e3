// Stand-in for Google Play services com.google.android.gms.common.GooglePlayServicesRepairableException:
// not the real library (never thrown by the stand-ins, which have no services to repair).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

	public GooglePlayServicesRepairableException(String message) {
		super(message);
	}
}
