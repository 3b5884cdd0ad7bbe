// Stand-in for Firebase Storage (a server, not reachable here): each stored object is a file under
// the app's files dir, and its download URL is that file's Uri.
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    final Context context;
    final File dir;

    private FirebaseStorage(Context context) {
        this.context = context;
        this.dir = new File(context.getFilesDir(), "storage");
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            try {
                // The real SDK takes the app's context from its own start-up provider.
                Context application = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                instance = new FirebaseStorage(application);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
