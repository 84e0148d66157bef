// Plain stand-in for the Google AdMob SDK's AdRequest: the ad service is not rebuilt here.
package com.google.ads;

public class AdRequest {
	/**
	 * Only NO_FILL; the SDK's ErrorCode has more.
	 */
	public enum ErrorCode {
		NO_FILL
	}
}
