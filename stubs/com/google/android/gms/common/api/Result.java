// Stand-in for Play services' Result: what a PendingResult hands to its callback, read through its Status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
