package com.google.ads;

/**
 * Stand-in for the ad library's request (ads are not rebuilt here).
 */
public class AdRequest {
}
