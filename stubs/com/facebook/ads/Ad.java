package com.facebook.ads;

// Stand-in for Facebook Audience Network's Ad type; no ad is ever loaded ("no ad").
public interface Ad {
}
