package com.google.firebase.database;

/**
 * Stand-in for the realtime database client, whose server can't be had here: the database is the
 * JSON file named by the system property "firebase.database", read for each listener.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
