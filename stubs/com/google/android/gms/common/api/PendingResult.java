// Stand-in for Play services' PendingResult: the answer to a request, handed to the callback that the caller sets.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
