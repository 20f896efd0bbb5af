package com.google.ads;

/** Stand-in for the ad SDK's banner sizes: only the size the app asks for. */
public class AdSize {

    public static final AdSize BANNER = new AdSize();
}
