// Stand-in for Firebase Storage's UploadTask (a server, not reachable here): later on the main
// thread, reads the Uri's bytes through the app's ContentResolver and stores them chunk by chunk,
// reporting progress after each; the last report comes once the object is stored.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Not a Task here, unlike the SDK's UploadTask, which is one; it has no pause or cancel either.
 */
public class UploadTask {
    private static final int CHUNK = 256 * 1024;

    private final TaskCompletionSource<TaskSnapshot> result = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();

    UploadTask(Context context, Uri uri, File target) {
        new Handler(Looper.getMainLooper()).post(() -> upload(context, uri, target));
    }

    private void upload(Context context, Uri uri, File target) {
        File part = new File(target.getPath() + ".part");
        int total;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                data.write(buffer, 0, n);
            }
            byte[] bytes = data.toByteArray();
            total = bytes.length;
            part.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(part)) {
                for (int sent = 0; sent < total; ) {
                    int n = Math.min(CHUNK, total - sent);
                    out.write(bytes, sent, n);
                    sent += n;
                    if (sent < total) {
                        progress(new TaskSnapshot(sent, total));
                    }
                }
            }
        } catch (Exception e) {
            // The thrown exception is passed on as is, where the SDK wraps failures in a
            // StorageException.
            result.setException(e);
            return;
        }
        part.renameTo(target);
        TaskSnapshot done = new TaskSnapshot(total, total);
        progress(done);
        result.setResult(done);
    }

    private void progress(TaskSnapshot snapshot) {
        for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) {
            listener.onProgress(snapshot);
        }
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        result.getTask().addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        result.getTask().addOnFailureListener(listener);
        return this;
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    /**
     * Only byte counts; the SDK's snapshot also carries the uploaded object's metadata.
     */
    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
