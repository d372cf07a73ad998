/*
 * Stand-in for the Aliyun SLS log SDK (com.aliyun.sls.android.sdk, not served). LOGClient posts
 * each log group as JSON with OkHttp to the endpoint that the app gives; a failed post is kept in
 * a small SQLite cache (SLSDatabaseManager) to be posted again. Only the members the app calls.
 */
package com.aliyun.sls.android.sdk;

import android.content.Context;

import com.aliyun.sls.android.sdk.core.auth.CredentialProvider;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.request.PostCachedLogRequest;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostCachedLogResult;
import com.aliyun.sls.android.sdk.result.PostLogResult;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LOGClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final String endpoint;
    private final CredentialProvider credentialProvider;
    private final ClientConfiguration conf;
    private final OkHttpClient client;

    public LOGClient(Context context, String endpoint, CredentialProvider credentialProvider, ClientConfiguration conf) {
        this.endpoint = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
        this.credentialProvider = credentialProvider;
        this.conf = conf;
        client = new OkHttpClient.Builder()
                .connectTimeout(conf.getConnectionTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(conf.getSocketTimeout(), TimeUnit.MILLISECONDS)
                .build();
    }

    private interface Done {
        void result(int code, LogException error);
    }

    private void post(String project, String logStore, String json, Done done) {
        Request.Builder request = new Request.Builder()
                .url(endpoint + "/logstores/" + logStore + "?project=" + project)
                .post(RequestBody.create(JSON, json))
                .header("x-log-apiversion", "0.6.0");
        // Only the key id and, if there is one, an STS token go out as plain headers, and the post
        // is never signed; the Aliyun SLS SDK instead signs each post with the access key secret
        // and sends that signature in an Authorization header.
        if (credentialProvider.getAccessKeyId() != null) {
            request.header("x-acs-accesskeyid", credentialProvider.getAccessKeyId());
        }
        if (credentialProvider.getSecurityToken() != null) {
            request.header("x-acs-security-token", credentialProvider.getSecurityToken());
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done.result(-1, new LogException("LogClientError", e.getMessage(), -1));
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                response.close();
                if (code >= 200 && code < 300) {
                    done.result(code, null);
                } else {
                    done.result(code, new LogException(code == 401 ? "Unauthorized" : "PostLogFailed",
                            "HTTP " + code, code));
                }
            }
        });
    }

    public void asyncPostLog(PostLogRequest request, CompletedCallback<PostLogRequest, PostLogResult> callback) throws LogException {
        String json = request.mLogGroup.LogGroupToJsonString();
        post(request.mProject, request.mLogStoreName, json, (code, error) -> {
            if (error == null) {
                callback.onSuccess(request, new PostLogResult(code));
            } else {
                if (Boolean.TRUE.equals(conf.isCachable())) {
                    SLSDatabaseManager.getInstance().insertRecordIntoDB(json);
                }
                callback.onFailure(request, error);
            }
        });
    }

    public void asyncPostCachedLog(PostCachedLogRequest request, CompletedCallback<PostCachedLogRequest, PostCachedLogResult> callback) throws LogException {
        post(request.mProject, request.mLogStoreName, request.mJsonString, (code, error) -> {
            if (error == null) {
                SLSDatabaseManager.getInstance().deleteRecordFromDB(request.mJsonString);
                callback.onSuccess(request, new PostCachedLogResult(code));
            } else {
                callback.onFailure(request, error);
            }
        });
    }
}
