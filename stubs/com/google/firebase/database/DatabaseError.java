// Stand-in for Firebase Realtime Database's DatabaseError (a server, not reachable here): the
// in-memory tree never refuses a listener, so none is ever made.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
