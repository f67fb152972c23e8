package com.google.ads;

/**
 * Stand-in for the ad library's banner size (ads are not rebuilt here).
 */
public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
