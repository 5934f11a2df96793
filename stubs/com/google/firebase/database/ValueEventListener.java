package com.google.firebase.database;

import androidx.annotation.NonNull;

/** Stand-in (see FirebaseDatabase): gets a query's value, or why it couldn't be read. */
public interface ValueEventListener {

    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
