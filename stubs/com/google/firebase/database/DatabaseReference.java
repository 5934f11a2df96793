package com.google.firebase.database;

/** Stand-in (see FirebaseDatabase): a node, named by its path. */
public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path, false, 0);
    }

    public DatabaseReference child(String name) {
        // No name check, unlike Firebase.
        return new DatabaseReference(path + "/" + name);
    }

    /** Nothing is cached here. */
    public void keepSynced(boolean keepSynced) {
    }
}
