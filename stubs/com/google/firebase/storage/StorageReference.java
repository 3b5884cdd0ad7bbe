// Stand-in for Firebase Storage's StorageReference (a server, not reachable here): a path under
// the files kept by FirebaseStorage.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /**
     * Joins paths as given, without the SDK's normalizing of slashes.
     */
    public StorageReference child(String pathString) {
        return new StorageReference(storage, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(storage.context, uri, new File(storage.dir, path));
    }

    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        File file = new File(storage.dir, path);
        if (file.isFile()) {
            source.setResult(Uri.fromFile(file));
        } else {
            // A plain Exception; the SDK gives a StorageException instead.
            source.setException(new Exception("Object does not exist at location."));
        }
        return source.getTask();
    }
}
