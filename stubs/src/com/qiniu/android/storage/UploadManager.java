/*
 * Stand-in for the Qiniu upload SDK (com.qiniu:qiniu-android-sdk). The served SDK first asks
 * Qiniu's own hosts over https where the upload goes, so it cannot reach the stand-in server.
 * This one posts the file over http to the upload host (up.qiniup.com, which the stand-in
 * server answers through the app's proxy): the body is the file, the key goes in the query and
 * the upload token in the Authorization header. It stops when the cancellation signal asks, and
 * hands the progress and the server's JSON answer to their handlers on the main thread, as the
 * SDK does.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public final class UploadManager {
    public static final String UPLOAD_HOST = "up.qiniup.com";
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    public void put(String filePath, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        File file = new File(filePath);
        new Thread(() -> {
            ResponseInfo info;
            JSONObject json = null;
            try {
                HttpUrl url = new HttpUrl.Builder().scheme("http").host(UPLOAD_HOST).addQueryParameter("key", key).build();
                Request request = new Request.Builder().url(url).header("Authorization", "UpToken " + token)
                        .post(new FileBody(file, key, options)).build();
                try (Response response = CLIENT.newCall(request).execute()) {
                    String body = response.body() == null ? "" : response.body().string();
                    json = body.startsWith("{") ? new JSONObject(body) : null;
                    info = new ResponseInfo(response.code(), response.isSuccessful() ? null : body);
                }
            } catch (CancelledException e) {
                info = new ResponseInfo(ResponseInfo.CANCELLED, "cancelled by user");
            } catch (Exception e) {
                info = new ResponseInfo(-1, String.valueOf(e.getMessage()));
            }
            ResponseInfo result = info;
            JSONObject answer = json;
            main.post(() -> handler.complete(key, result, answer));
        }, "upload-" + key).start();
    }

    private static final class CancelledException extends IOException {
    }

    /** The file's bytes, sent in pieces with the progress and the cancellation checked between them. */
    private static final class FileBody extends RequestBody {
        private final File file;
        private final String key;
        private final UploadOptions options;

        FileBody(File file, String key, UploadOptions options) {
            this.file = file;
            this.key = key;
            this.options = options;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/octet-stream");
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long sent = 0;
            byte[] buffer = new byte[16 * 1024];
            try (InputStream in = new FileInputStream(file)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
                        throw new CancelledException();
                    }
                    sink.write(buffer, 0, read);
                    sent += read;
                    if (options != null && options.progressHandler != null) {
                        double percent = file.length() == 0 ? 1.0 : (double) sent / file.length();
                        new Handler(Looper.getMainLooper()).post(() -> options.progressHandler.progress(key, percent));
                    }
                }
            }
        }
    }
}
