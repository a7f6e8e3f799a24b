/*
 * Builds one request per instance. A caller picks an address with interfaceapi or url, optionally
 * sets a RequestParam, then calls one execute or load method. GET puts the token and the params in
 * the query. POST keeps only the token there and sends the params as a form, or as multipart with
 * upload progress once files are added. Async calls report through HttpListener, blocking calls
 * return an ExecuteResponse or null, and all of them share one static OkHttpClient.
 */
package com.brivania.app.util;

import com.brivania.app.base.App;
import com.brivania.app.config.NetConfig;
import com.brivania.app.entity.UserInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import library.mlibrary.util.log.LogDebug;
import library.mlibrary.util.okhttp.ProgressListener;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * HTTP requests on OkHttp: interfaceapi(path) for the REST API under NetConfig.HOST, url(...) for
 * absolute addresses. REST calls carry the logged-in user's token in the query. Callbacks arrive
 * on OkHttp's threads.
 */
public class HttpUtils {
    /**
     * Static, so every instance reuses the same dispatcher and connection pool instead of opening
     * new connections per client.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private String mUrl;
    private boolean mWithToken;
    private RequestParam mParams = new RequestParam();

    /**
     * Returns a new object each time, because mUrl, mWithToken and mParams hold the state of one
     * request, and reusing an instance would keep the previous values.
     */
    public static HttpUtils getInstance() {
        return new HttpUtils();
    }

    public HttpUtils interfaceapi(String path) {
        // Strips any leading slashes, so "/user/info" and "user/info" both give HOST +
        // "interfaceapi/user/info".
        mUrl = NetConfig.HOST + "interfaceapi/" + path.replaceFirst("^/+", "");
        mWithToken = true;
        return this;
    }

    public HttpUtils url(String url) {
        // Leaves mWithToken as it is, false on a fresh instance, so absolute addresses get no
        // token.
        mUrl = url;
        return this;
    }

    /**
     * Replaces the whole parameter set rather than merging. It must not be null, since buildUrl
     * and postRequest read its lists.
     */
    public HttpUtils params(RequestParam params) {
        mParams = params;
        return this;
    }

    private String buildUrl(boolean withParams) {
        List<String[]> query = new ArrayList<>();
        UserInfo userInfo = App.getApp().getUserInfo();
        // A null UserInfo means no token is added. A null token is still sent, as an empty value.
        if (mWithToken && userInfo != null) {
            query.add(new String[]{"token", userInfo.getToken()});
        }
        if (withParams) {
            query.addAll(mParams.mValues);
        }
        StringBuilder sb = new StringBuilder(mUrl);
        for (String[] pair : query) {
            // Adds '?' before the first pair and '&' before each later one, and skips both when
            // the URL already ends in one. For example, ".../a" with token t and page 2 gives
            // ".../a?token=t&page=2", and ".../a?x=1" gives ".../a?x=1&token=t&page=2".
            char last = sb.charAt(sb.length() - 1);
            if (last != '?' && last != '&') {
                sb.append(sb.indexOf("?") < 0 ? '?' : '&');
            }
            sb.append(encode(pair[0])).append('=').append(encode(pair[1]));
        }
        return sb.toString();
    }

    /**
     * Form-encodes as UTF-8 and maps null to an empty string, so "a b&c" becomes "a+b%26c". Every
     * Java runtime must support UTF-8.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Request postRequest(final ProgressListener progress, final HttpListener listener) {
        RequestBody body;
        // Without files, a url-encoded form is sent and no upload progress is reported. Adding
        // even one file switches the body to multipart wrapped in CountingBody.
        if (mParams.mFiles.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] pair : mParams.mValues) {
                form.add(pair[0], pair[1] == null ? "" : pair[1]);
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (String[] pair : mParams.mValues) {
                multipart.addFormDataPart(pair[0], pair[1] == null ? "" : pair[1]);
            }
            for (Object[] file : mParams.mFiles) {
                File f = (File) file[1];
                multipart.addFormDataPart((String) file[0], f.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), f));
            }
            body = new CountingBody(multipart.build(), progress, listener);
        }
        // The params are already in the body, so only the token, if any, goes in the query.
        return new Request.Builder().url(buildUrl(false)).post(body).build();
    }

    public void executeGet(HttpListener listener) {
        enqueue(new Request.Builder().url(buildUrl(true)).build(), listener, false);
    }

    public void executePost(HttpListener listener) {
        enqueue(postRequest(null, listener), listener, false);
    }

    /**
     * Blocks the calling thread until the whole answer is read. It returns null on a non-2xx
     * status or any IOException. The same ProgressListener gets the upload progress first, then
     * the download progress.
     */
    public ExecuteResponse executePost(ProgressListener listener) {
        return execute(postRequest(listener, null), listener);
    }

    public void loadFile(String url, HttpListener listener) {
        // Uses the given url as is and ignores mUrl, the params and the token. The body reaches
        // onHttpSuccess(byte[]).
        enqueue(new Request.Builder().url(url).build(), listener, true);
    }

    public ExecuteResponse loadFile(String url, ProgressListener listener) {
        return execute(new Request.Builder().url(url).build(), listener);
    }

    private void enqueue(Request request, final HttpListener listener, final boolean bytes) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onException(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status is turned into an IOException, so a 404, for example,
                        // reaches onException as "HTTP 404" rather than onHttpSuccess.
                        throw new IOException("HTTP " + response.code());
                    }
                    byte[] data = read(response, null, listener);
                    if (bytes) {
                        listener.onHttpSuccess(data);
                    } else {
                        listener.onHttpSuccess(new String(data, "UTF-8"));
                    }
                } catch (IOException e) {
                    listener.onException(e);
                } finally {
                    // Closed on every path, including a RuntimeException thrown by the listener,
                    // so the connection is released.
                    response.close();
                }
            }
        });
    }

    private ExecuteResponse execute(Request request, ProgressListener listener) {
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            return new ExecuteResponse(read(response, listener, null));
        } catch (IOException e) {
            LogDebug.e(e);
            return null;
        }
    }

    private static byte[] read(Response response, ProgressListener progress, HttpListener listener) throws IOException {
        // OkHttp reports -1 when the length is unknown, so total can be -1 in the progress
        // callbacks.
        long total = response.body().contentLength();
        InputStream in = response.body().byteStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Holds the whole body in memory and reports after each chunk. With a total of 20000 and
        // full 8192-byte reads, progress goes 8192, 16384, 20000, then a final 20000 with done
        // true after the loop.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            if (listener != null) {
                listener.onResponseProgress(out.size(), total, false);
            } else if (progress != null) {
                progress.onProgress(out.size(), total, false);
            }
        }
        if (listener != null) {
            listener.onResponseProgress(out.size(), total, true);
        } else if (progress != null) {
            progress.onProgress(out.size(), total, true);
        }
        return out.toByteArray();
    }

    /**
     * True when the JSON answer carries code 200 as api_code, or as code in the older answers.
     */
    public static boolean isSuccess(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // optString gives "" for a missing key and turns a number into text, so both 200 and
            // "200" match.
            return "200".equals(object.optString("api_code")) || "200".equals(object.optString("code"));
        } catch (Exception e) {
            // Any parse failure, such as a non-JSON body, gives false after logging.
            LogDebug.e(e);
            return false;
        }
    }

    /**
     * A request body that reports the bytes written, for uploads.
     */
    private static class CountingBody extends RequestBody {
        private final RequestBody mBody;
        private final ProgressListener mProgress;
        private final HttpListener mListener;

        CountingBody(RequestBody body, ProgressListener progress, HttpListener listener) {
            mBody = body;
            mProgress = progress;
            mListener = listener;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // With an unknown length, total is -1 and written never equals it, so done is never
            // reported true.
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                // A new sink is built on each writeTo call, so an upload that is written again
                // counts from 0.
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    if (mListener != null) {
                        mListener.onRequestProgress(written, total, written == total);
                    } else if (mProgress != null) {
                        mProgress.onProgress(written, total, written == total);
                    }
                }
            });
            mBody.writeTo(counting);
            // Pushes the last buffered bytes through the counting sink. Without the flush, the
            // tail would stay in the buffer and the final done report would not fire here.
            counting.flush();
        }
    }

    public static class RequestParam {
        /**
         * Kept in insertion order and never deduplicated, so adding a key twice sends it twice.
         */
        private final List<String[]> mValues = new ArrayList<>();
        /**
         * Each entry is {key, File}, and postRequest casts the two slots back to String and File.
         */
        private final List<Object[]> mFiles = new ArrayList<>();

        public void add(String key, String value) {
            mValues.add(new String[]{key, value});
        }

        public void add(String key, File file) {
            mFiles.add(new Object[]{key, file});
        }

        public void action(String action) {
            add("action", action);
        }
    }

    public static class ExecuteResponse {
        private final byte[] mBytes;

        ExecuteResponse(byte[] bytes) {
            mBytes = bytes;
        }

        public byte[] getBytes() {
            return mBytes;
        }

        public String getString() {
            try {
                return new String(mBytes, "UTF-8");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Callbacks of a request; each one may be overridden, the defaults do nothing but log.
     */
    public static class HttpListener {
        public void onHttpSuccess(String result) {
        }

        public void onHttpSuccess(byte[] bytes) {
        }

        public void onException(Throwable e) {
            LogDebug.e(e);
        }

        public void onRequestProgress(long progress, long total, boolean done) {
        }

        public void onResponseProgress(long progress, long total, boolean done) {
        }
    }
}
