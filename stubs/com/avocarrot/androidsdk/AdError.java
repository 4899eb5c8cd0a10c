package com.avocarrot.androidsdk;

// Stand-in for Avocarrot's AdError: what a load reports when there is no ad.
public class AdError {
}
