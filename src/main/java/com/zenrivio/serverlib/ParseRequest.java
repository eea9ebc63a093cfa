/*
 * Turns a NanoHTTPD session into a RequestData holding headers, parameters, any posted JSON and
 * any uploaded file. parseRequest picks one parser per HTTP method; the GET, POST and DELETE
 * parsers look the URI up in the RequestMapping singleton and, on a match, write className and
 * method into the parameter map for the listener to read. GET adds fallback routing for download
 * and preview URLs, and POST reports upload progress through a callback. Methods other than GET,
 * POST, DELETE and OPTIONS yield null.
 */
package com.zenrivio.serverlib;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.ReflectClassMethod;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.filtermap.RequestMapping;

import fi.iki.elonen.NanoHTTPD;

import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;

/**
 * 解析http请求，请求body + header + uri
 */
public class ParseRequest {
    /**
     * Parses a DELETE: the body is read so a JSON body appears under the postData key, and route
     * lookup works as for POST. Any exception is printed and the partly filled RequestData is
     * still returned, so this method does not return null.
     */
    private RequestData parseDeleteRequest(fi.iki.elonen.NanoHTTPD.IHTTPSession session){
       RequestData requestData = new RequestData();
       try {
           requestData.setHeaders(session.getHeaders());
           Map<String,String> files = new HashMap<>();
           // parseBody runs first: besides filling files, it can add body form fields to the map
           // that getParms returns.
           session.parseBody(files);
           Map<String,String> params  = session.getParms();
           String uri = session.getUri();
           //从过滤器Map中取配置的路由
           ReflectClassMethod reflectClassMethod = RequestMapping.getInstance().getRouteFitter(uri);
           if( reflectClassMethod != null ) {
               // These two keys carry the route target to the listener; a client parameter with
               // the same name is overwritten.
               params.put("className",reflectClassMethod.getClassName());
               params.put("method",reflectClassMethod.getMethod());
           }
           if (files.containsKey("postData")) {
               String jsonStr = files.get("postData");
               requestData.setJson(jsonStr);
           }
           requestData.setParameters(params);
       }catch (Exception ex) {
           ex.printStackTrace();
       }
       return requestData;
    }
    /**
     * Routes a GET in this order: a RequestMapping hit for the URI, else a category parameter
     * (load or play through the /file route), else a filetype parameter (preview routes). When the
     * URI has no mapping, the raw URI is also stored under path.
     */
    private RequestData parseGetRequest(fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
        RequestData requestData = new RequestData();
        requestData.setHeaders(session.getHeaders());
        String uri = session.getUri();
        ReflectClassMethod reflectClassMethod = RequestMapping.getInstance().getRouteFitter(uri);

        Map<String, String> params = session.getParms();

        if( reflectClassMethod != null ) {
            params.put("className",reflectClassMethod.getClassName());
            params.put("method",reflectClassMethod.getMethod());
        }else {
            if( params != null && params.containsKey("category")){//下载相关的url
                reflectClassMethod = RequestMapping.getInstance().getRouteFitter("/file");
                params.put("className",reflectClassMethod.getClassName());
                // Any category other than play means load; for example category=play gives method
                // play and category=doc gives load.
                String method = "load";
                if( params.get("category").equals("play")) {
                    method = "play";
                }
                params.put("method",method);

            }else if( params != null && params.containsKey("filetype")) {

                String fileType = params.get("filetype");
                // method becomes preview for every filetype, but className is set only for the
                // five listed types; an unknown filetype, or neither parameter, leaves className
                // unset.
                reflectClassMethod = null;
                params.put("method","preview");
                switch (fileType){
                    case "apk":
                        reflectClassMethod = RequestMapping.getInstance().getRouteFitter("/previewapk");
                        params.put("className",reflectClassMethod.getClassName());
                        break;
                    // diskapk shares the APK preview route and differs only by the diskapk=1 flag
                    // it adds.
                    case "diskapk":
                        reflectClassMethod = RequestMapping.getInstance().getRouteFitter("/previewapk");
                        params.put("className",reflectClassMethod.getClassName());
                        //disk apk
                        params.put("diskapk","1");
                        break;
                   case "image":
                       reflectClassMethod = RequestMapping.getInstance().getRouteFitter("/photopreview");
                       params.put("className",reflectClassMethod.getClassName());
                       break;
                    case "audio":
                        reflectClassMethod = RequestMapping.getInstance().getRouteFitter("/previewaudio");
                        params.put("className",reflectClassMethod.getClassName());
                        break;
                    case "video":
                        reflectClassMethod = RequestMapping.getInstance().getRouteFitter("/previewvideo");
                        params.put("className",reflectClassMethod.getClassName());
                        break;
                }
            }
            // Only unmapped GETs get path, so their handlers read the request URI from this
            // parameter.
            params.put("path",uri);
        }
        requestData.setParameters(params);
        return requestData;
    }
    /**
     * OPTIONS needs no headers or parameters: the cross-domain flag alone makes serve send the
     * preflight reply.
     */
    private RequestData parseOptionsRequest(fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
        RequestData requestData = new RequestData();
        requestData.setCross_domin(true);
        return requestData;
    }
    /**
     * 解析post请求
     */
    private RequestData parsePostRequest(fi.iki.elonen.NanoHTTPD.IHTTPSession session, IConsumer<ProgressData> onProgress) {
        // A filename header marks a file upload: its URL-decoded value labels the progress events,
        // while other POSTs parse the body with no progress tracking.
        RequestData requestData = new RequestData();
        try {
            requestData.setHeaders(session.getHeaders());
            Map<String,String> files = new HashMap<>();
            if( requestData.getHeaders().containsKey("filename")) {
                    //获取文件名
                String fileName = urlDecode(requestData.getHeaders().get("filename"));
                session.parseBody(files, progressData -> {
                    // Uploads to /apkupload and /importvcf report no progress: the callback
                    // neither stores the data nor forwards it.
                    if( !session.getUri().contains("/apkupload") && !session.getUri().contains("/importvcf") ) {
                        //如果fileName是null
                        if (progressData != null && progressData.getFileName() == null) {
                            progressData.setFileName(fileName);
                            // The deviceid, groupid and taskid headers are copied only when the
                            // path was also unset; taskid is stored as the member id.
                            if (progressData.getPath() == null) {
                                progressData.setPath(fileName);
                                if (requestData.getHeaders().containsKey("deviceid")) {
                                    progressData.setDeviceId(requestData.getHeaders().get("deviceid"));
                                }
                                if (requestData.getHeaders().containsKey("groupid")) {
                                    progressData.setGroupId(requestData.getHeaders().get("groupid"));
                                }
                                if (requestData.getHeaders().containsKey("taskid")) {
                                    progressData.setMemberId(requestData.getHeaders().get("taskid"));
                                }
                            }
                        }
                        // Each event replaces the stored progress object, so the RequestData ends
                        // up holding the last one reported.
                        requestData.setProgressData(progressData);
                        if (onProgress != null) {
                            onProgress.accept(progressData);
                        }
                    }
                });

            }else {
                session.parseBody(files);
            }
            Map<String,String> params = session.getParms();
            String uri = session.getUri();
            ReflectClassMethod reflectClassMethod = RequestMapping.getInstance().getRouteFitter(uri);
            if( reflectClassMethod != null ) {
                params.put("className",reflectClassMethod.getClassName());
                params.put("method",reflectClassMethod.getMethod());
            }
            if( files.containsKey("file")) {
                // parseBody leaves the uploaded body in a temporary file whose path is stored
                // under file; that path is also kept as the cache source, and the stream opened
                // here is not closed in this class.
                requestData.setInputStream(new FileInputStream(files.get("file")));
                requestData.setCacheSrc(files.get("file"));
            }
            if (files.containsKey("postData")) {
                String jsonStr = files.get("postData");
                requestData.setJson(jsonStr);
            }
            requestData.setParameters(params);
        } catch ( CancellationException ex) {
            requestData.setHttpCode(CustomHttpCode.FORBIDDEN);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return requestData;
    }
    /**
     * Decodes percent escapes and plus signs as UTF-8; for example "my%20file+1.txt" becomes "my
     * file 1.txt". A malformed escape such as "%zz" throws IllegalArgumentException to the caller,
     * where parsePostRequest's general catch handles it.
     */
    private String urlDecode(String str) {
        try{
            return  URLDecoder.decode(str,"utf-8");
        }catch (UnsupportedEncodingException ex) {

        }
        return str;
    }
    /**
     * 解析http请求
      */
    public RequestData parseRequest(fi.iki.elonen.NanoHTTPD.IHTTPSession session, IConsumer<ProgressData> onProgress) {
         RequestData requestData = null;
        fi.iki.elonen.NanoHTTPD.Method requestMethod = session.getMethod();
        // Only these four methods produce data; HEAD, PUT and the rest leave null, which serve
        // answers with 400.
        switch (requestMethod){
            case GET:{
                requestData = parseGetRequest(session);
                break;
            }
            case POST: {
                requestData = parsePostRequest(session,onProgress);
                break;
            }
            case DELETE: {
                requestData = parseDeleteRequest(session);
                break;
            }
            case OPTIONS:{
                requestData = parseOptionsRequest(session);
                break;
            }
        }
        return requestData;
    }
}
