// A small stand-in written for this project from its callers, standing for the library Fast Android Networking.
package com.androidnetworking.interfaces;

public interface UploadProgressListener {

    void onProgress(long bytesUploaded, long totalBytes);
}
