package com.facebook.ads;

// Stand-in for Facebook Audience Network's AdError: what a load reports when there is no ad.
public class AdError {
}
