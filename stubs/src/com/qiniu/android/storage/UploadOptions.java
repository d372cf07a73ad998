/*
 * Stand-in for the Qiniu upload SDK (see UploadManager): the options of one upload, of which the
 * stand-in uses the progress handler and the cancellation signal.
 */
package com.qiniu.android.storage;

import java.util.Map;

public final class UploadOptions {
    final UpProgressHandler progressHandler;
    final UpCancellationSignal cancellationSignal;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}
