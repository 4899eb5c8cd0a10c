package com.sabres;

// Stand-in for the Sabres store's single-result callback (see Sabres): a null object when nothing
// matched.
public interface GetCallback<T extends SabresObject> {
    void done(T object, SabresException e);
}
