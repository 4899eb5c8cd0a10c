// Stand-in for Play services' Api token given to GoogleApiClient.Builder.addApi. The service behind a token (here
// only Cast.API, the Cast device stand-in) answers GoogleApiClient.connect through connect below.
package com.google.android.gms.common.api;

public abstract class Api<O> {
    /** Reaches the service that the options name; false when it does not answer. */
    protected abstract boolean connect(GoogleApiClient client, O options);

    /** The options with which the client was built for this API, or null. */
    @SuppressWarnings("unchecked")
    protected final O getOptions(GoogleApiClient client) {
        return client.api == this ? (O) client.options : null;
    }
}
