package com.sabres;

import java.util.List;

// Stand-in for the Sabres store's list callback (see Sabres): objects is null when e is set.
public interface FindCallback<T extends SabresObject> {
    void done(List<T> objects, SabresException e);
}
