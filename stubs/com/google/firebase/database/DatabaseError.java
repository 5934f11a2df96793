package com.google.firebase.database;

/** Stand-in (see FirebaseDatabase): why a query couldn't be read. */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public RuntimeException toException() {
        // Firebase gives a DatabaseException.
        return new RuntimeException(message);
    }
}
