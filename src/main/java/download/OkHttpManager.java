/*
 * Sends JSON, form and raw-byte HTTP requests synchronously and returns the status code and body
 * text as HttpResponseData, without treating non-2xx codes as errors. Every method but postForm
 * builds its request through addHeaders, which copies the caller's headers and then adds
 * X-Requested-With. Each method reads the full body into a string and closes the response in a
 * finally block, so an I/O failure reaches the caller as IOException after the connection is
 * released. upload, and request through it, register their call with CallRegistry under the
 * request id while it runs.
 */
package download;

import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Request.Builder;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpManager {
    private Map<Call, Boolean> calls = new HashMap<>();
    private static volatile OkHttpManager instance;
    /**
     * Used by every request method here: connecting fails after 10 s, and a read or write fails
     * after 100 s without progress.
     */
    private OkHttpClient client;
    /**
     * Same read and write timeouts as client, but with OkHttp's default connect timeout.
     */
    private final OkHttpClient downloadClient;

    private OkHttpManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(100, TimeUnit.SECONDS)
                .build();
        downloadClient = new OkHttpClient.Builder()
                .readTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(100, TimeUnit.SECONDS)
                .build();
        // The dispatcher's per-host cap limits only calls queued with enqueue; execute runs on the
        // caller's thread and is not held back by it.
        downloadClient.dispatcher().setMaxRequestsPerHost(2);
    }

    /**
     * Double-checked locking on the volatile field, so only one instance is built even when
     * several threads call this at once.
     */
    public static OkHttpManager getInstance() {
        if (instance == null) {
            synchronized (OkHttpManager.class) {
                if (instance == null)
                    instance = new OkHttpManager();
            }
        }
        return instance;
    }

    /**
     * addHeader appends rather than replaces, so a caller map that already holds X-Requested-With
     * sends that header twice. A null map adds only X-Requested-With.
     */
    private void addHeaders(Map<String, String> headers, Builder requestBuilder) {
        if (headers != null) {
            Set<String> keys = headers.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = headers.get(key);
                requestBuilder.addHeader(key, value);
            }
        }
        requestBuilder.addHeader("X-Requested-With", "XMLHttpRequest");
    }

    /**
     * Sends a DELETE request with the shared client.
     */
    public HttpResponseData delete(HttpRequestData httpRequestData) throws IOException {
        RequestBody body = null;
        // A null or empty body sends a DELETE with no body; any other text is sent as UTF-8 JSON.
        if (httpRequestData.getBody() != null && !"".equals(httpRequestData.getBody())) {
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), httpRequestData.getBody());
        }
        Map<String, String> headers = httpRequestData.getHeaders();
        Builder requestBuilder = new Builder();
        addHeaders(headers, requestBuilder);
        if (body != null) {
            requestBuilder.url(httpRequestData.getUrl()).delete(body);
        } else {
            requestBuilder.url(httpRequestData.getUrl()).delete();
        }
        Request request = requestBuilder.build();
        HttpResponseData apiResponse = new HttpResponseData() {
        };
        Response response = null;
        try {
            Call call = client.newCall(request);
            response = call.execute();
            // string() reads the whole body into memory, so it must run before the response is
            // closed in the finally block.
            apiResponse.setBody(response.body().string());
            apiResponse.setCode(response.code());
        } finally {
            if (response != null) response.close();
        }
        return apiResponse;
    }

    /**
     * No body is sent; the code and body text come back for any status, 4xx and 5xx included.
     */
    public HttpResponseData get(HttpRequestData httpRequestData) throws IOException {

        Builder requestBulder = new Builder();
        Map<String, String> headers = httpRequestData.getHeaders();
        addHeaders(headers, requestBulder);
        Request request = requestBulder.url(httpRequestData.getUrl()).build();
        HttpResponseData apiResponse = new HttpResponseData() {
        };
        Response response = null;
        try {
            response = client.newCall(request).execute();
            apiResponse.setCode(response.code());
            apiResponse.setBody(response.body().string());
        } finally {
            if (response != null) response.close();
        }
        return apiResponse;
    }

    public HttpResponseData patch(HttpRequestData httpRequestData) throws IOException {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), httpRequestData.getBody());
        Map<String, String> headers = httpRequestData.getHeaders();
        Builder requestBuilder = new Builder();
        addHeaders(headers, requestBuilder);
        Request request = requestBuilder.url(httpRequestData.getUrl()).patch(body).build();
        HttpResponseData apiResponse = new HttpResponseData() {
        };
        Response response = null;
        try {
            response = client.newCall(request).execute();
            apiResponse.setBody(response.body().string());
            apiResponse.setCode(response.code());
        } finally {
            if (response != null) response.close();
        }
        return apiResponse;
    }


    public HttpResponseData post(HttpRequestData httpRequestData) throws IOException {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), httpRequestData.getBody());
        Map<String, String> headers = httpRequestData.getHeaders();
        Builder requestBuilder = new Builder();
        addHeaders(headers, requestBuilder);
        Request request = requestBuilder.url(httpRequestData.getUrl()).post(body).build();
        HttpResponseData apiResponse = new HttpResponseData() {
        };
        Response response = null;
        try {
            response = client.newCall(request).execute();
            // Each header name is copied once with Headers.get, which returns the last value, so
            // repeated headers such as several Set-Cookie lines keep only the final one.
            Headers rheaders = response.headers();
            if (rheaders != null) {
                Set<String> headerset = rheaders.names();
                if (headerset != null) {
                    Map<String, String> respHeaders = new HashMap<String, String>();
                    for (String s : headerset) {
                        respHeaders.put(s, rheaders.get(s));
                    }
                    apiResponse.setRespHeaders(respHeaders);
                }

            }
            apiResponse.setBody(response.body().string());
            apiResponse.setCode(response.code());
        } finally {
            if (response != null) response.close();
        }
        return apiResponse;
    }

    /**
     * Delegates to upload with the raw bytes and no progress object, so any method other than put,
     * in any case, goes out as POST: a getMethod of "GET" still sends a POST with an octet-stream
     * body.
     */
    public HttpResponseData request(HttpRequestData httpRequestData) throws IOException {
        return upload(httpRequestData.getMethod(), httpRequestData, httpRequestData.getBytesBody(), null);
    }

    public HttpResponseData postForm(HttpRequestData httpRequestData) throws IOException {
        // The body must already be form-encoded text; caller headers are not applied here, and
        // only accept: application/json is added.
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), httpRequestData.getBody());
        Request request = new Builder().url(httpRequestData.getUrl()).addHeader("accept", "application/json")
                .post(body).build();
        HttpResponseData apiResponse = new HttpResponseData() {
        };
        Response response = null;
        try {
            response = client.newCall(request).execute();
            Headers rheaders = response.headers();
            if (rheaders != null) {
                Set<String> headerset = rheaders.names();
                if (headerset != null) {
                    Map<String, String> respHeaders = new HashMap<String, String>();
                    for (String s : headerset) {
                        respHeaders.put(s, rheaders.get(s));
                    }
                    apiResponse.setRespHeaders(respHeaders);
                }
            }
            apiResponse.setBody(response.body().string());
            apiResponse.setCode(response.code());
        } finally {
            if (response != null) response.close();
        }
        return apiResponse;
    }

    /**
     * Sends the bytes as an octet-stream body with PUT or POST; the call is registered under the request id while it runs.
     */
    public HttpResponseData upload(String method, HttpRequestData httpRequestData, byte[] bytes, ProgressData vm) throws IOException {
        // The bytes are sent as-is with the octet-stream type, whatever the request method.
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"),
                bytes);

        Map<String, String> headers = httpRequestData.getHeaders();
        Builder requestBuilder = new Builder();
        addHeaders(headers, requestBuilder);
        Request request = null;
        // Only "put", in any case, selects PUT; a null or any other method falls back to POST.
        if ("put".equalsIgnoreCase(method)) {
            request = requestBuilder.url(httpRequestData.getUrl()).put(body).build();
        } else {
            request = requestBuilder.url(httpRequestData.getUrl()).post(body).build();
        }
        Call call = client.newCall(request);
        // The id maps to this call only while it runs: it is registered before execute and
        // unregistered in finally, even when execute throws.
        CallRegistry.getInstance().register(httpRequestData.getId(), call);
        HttpResponseData apiResponse = new HttpResponseData();
        Response response = null;
        try {
            // vm only gets the call and the running and send states before the request; no byte
            // progress is reported through it here.
            if (vm != null) {
                vm.setCall(call);
                vm.setTaskEnum(TaskEnum.running);
                vm.setType(ProgressDataType.send);
            }
            response = call.execute();
            apiResponse.setBody(response.body().string());
            apiResponse.setCode(response.code());
        } finally {
            CallRegistry.getInstance().unregister(httpRequestData.getId());
            if (response != null) response.close();
        }
        return apiResponse;
    }

    public HttpResponseData put(HttpRequestData httpRequestData) throws IOException {

        // The same JSON body handling as patch and post, sent with PUT.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), httpRequestData.getBody());
        Builder requestBuilder = new Builder();
        addHeaders(httpRequestData.getHeaders(), requestBuilder);
        Request request = requestBuilder.url(httpRequestData.getUrl()).put(body).build();
        HttpResponseData apiResponse = new HttpResponseData() {
        };
        Response response = null;
        try {
            response = client.newCall(request).execute();
            apiResponse.setCode(response.code());
            apiResponse.setBody(response.body().string());
        } finally {
            if (response != null) response.close();
        }
        return apiResponse;
    }


}
