package com.google.ads;

/** Stand-in for the ad SDK's ad request: it carries nothing, as no ad is served here. */
public class AdRequest {
}
