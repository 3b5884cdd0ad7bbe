// Stand-in for Firebase Storage's OnProgressListener (a server, not reachable here).
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
