// Stand-in for Firebase Realtime Database's DatabaseReference (a server, not reachable here): a
// path in the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, null);
    }

    public DatabaseReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new DatabaseReference(database, path.isEmpty() ? child : path + "/" + child);
    }

    /** Writes the value (null removes it); listeners hear of it later on the main thread. */
    public void setValue(Object value) {
        database.setValue(path, value);
    }

    public String getKey() {
        return key();
    }
}
