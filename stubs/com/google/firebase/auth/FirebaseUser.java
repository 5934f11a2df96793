package com.google.firebase.auth;

/** Stand-in (see FirebaseAuth): a signed-in user. */
public class FirebaseUser {
}
