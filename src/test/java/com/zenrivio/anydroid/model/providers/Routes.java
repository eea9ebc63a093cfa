package com.zenrivio.anydroid.model.providers;

import com.zenrivio.anydroid.servicecenter.ServerCenterManager;
import com.zenrivio.serverlib.model.ReflectClassMethod;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.filtermap.RequestMapping;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a request to a route as the server hands it on: the route table names the model and
 * method, the body is the request's JSON, and ServerCenterManager answers.
 */
public final class Routes {

    public static final class Reply {
        public final int code;
        public final String mime;
        public final byte[] body;

        Reply(int code, String mime, byte[] body) {
            this.code = code;
            this.mime = mime;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** params: name, value, name, value... */
    public static Reply call(String path, String json, String... params) throws IOException {
        ReflectClassMethod route = RequestMapping.getInstance().getRouteFitter(path);
        Map<String, String> parameters = new HashMap<>();
        for (int i = 0; i + 1 < params.length; i += 2) {
            parameters.put(params[i], params[i + 1]);
        }
        parameters.put("className", route.getClassName());
        parameters.put("method", route.getMethod());
        RequestData request = new RequestData();
        request.setParameters(parameters);
        request.setHeaders(new HashMap<>());
        request.setJson(json);
        ResponseData response = new ServerCenterManager().handler(request);
        if (response == null) {
            return new Reply(500, null, new byte[0]);
        }
        byte[] body;
        if (response.getType() == typeEnum.INPUTSTREAM) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = response.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            body = out.toByteArray();
        } else {
            body = response.getJsonString() == null ? new byte[0] : response.getJsonString().getBytes(StandardCharsets.UTF_8);
        }
        return new Reply(response.getHttpCode().getRequestStatus(), response.getMimeType(), body);
    }
}
