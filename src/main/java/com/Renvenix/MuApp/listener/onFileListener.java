/*
 * Callbacks for a file download's dialog toggle, success, failure and completion.
 */
package com.Renvenix.MuApp.listener;

public interface onFileListener {

    void onToggleDialog(boolean show);

    void onDownloadFileSuccess();

    void onDownloadFileFailed();

    void onDownloadCompleted();
}
