/*
 * NanoHTTPD server that turns each request into a RequestData through ParseRequest, passes it to a
 * caller-supplied listener and converts the returned ResponseData into a NanoHTTPD response.
 * Requests carrying tv=airtv go to HandlerUpnpHttp instead of the listener, and OPTIONS requests
 * get a fixed cross-origin reply. Upload progress seen while parsing a body is forwarded to the
 * onProgress consumer. Responses built at the end of serve get Access-Control-Allow-Origin set to
 * *, while the early 400 and 403 returns do not.
 */
package com.zenrivio.serverlib;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.airtv.HandlerUpnpHttp;
import com.zenrivio.serverlib.model.typeEnum;

import fi.iki.elonen.NanoHTTPD;

import java.util.Map;

/**
 * 处理httpServer请求
 */
public class HttpSeriveCenter extends NanoHTTPD  {
    /**
     * Application handler that maps a parsed request to a reply; serve calls it once per request
     * that is not OPTIONS, blocked or routed to airtv.
     */
    private IFunction<RequestData, ResponseData> receiveListener ;
    /**
     * Holds no fields, so one instance serves every request.
     */
    private ParseRequest parseRequest;
    private IConsumer<ProgressData> onProgress;
    private HandlerUpnpHttp handlerUpnpHttp;
    /**
     * Only stores the collaborators and binds the port number; listening begins when start is
     * called, as StartHttpService does.
     */
    public HttpSeriveCenter(int port,IFunction<RequestData, ResponseData> receiveListener,IConsumer<ProgressData> onProgress) {
        super(port);
        this.receiveListener = receiveListener;
        this.parseRequest = new ParseRequest();
        this.onProgress = onProgress;
        handlerUpnpHttp=new HandlerUpnpHttp();
    }

    /**
     * 处理跨域
     * @return
     */
    private Response HandleCrossDomin() {
        // Preflight reply: status 200, allow-origin * and the POST, GET, OPTIONS and DELETE
        // methods; the body text is fixed and carries no data.
        Response response =  NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/json", "cross_domain");
        response.addHeader("Access-Control-Allow-Origin", "*");
        response.addHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS, DELETE");
        return response;
    }

    @Override
    public Response serve(IHTTPSession session) {
      Response response = null;
        if( this.receiveListener != null ) {
            RequestData requestData = parseRequest.parseRequest(session,this.onProgress);
            // parseRequest builds data only for GET, POST, DELETE and OPTIONS, so null here means
            // any other method, answered with 400.
            if( requestData == null ) {
                return NanoHTTPD.newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/html", "Internal error,please contact us: https://www.company.example/support");
            }
            // ParseRequest sets FORBIDDEN when parsing the body ended with a
            // CancellationException, so a stopped upload is answered with 403.
            if( requestData.getHttpCode() == CustomHttpCode.FORBIDDEN) {
                return NanoHTTPD.newFixedLengthResponse(Response.Status.FORBIDDEN, "text/html", "Server user cancel");
            }
            // Only parseOptionsRequest sets this flag, so OPTIONS requests end here.
            if( requestData.getCross_domin()) {
                return HandleCrossDomin();
            }
            ResponseData responseData = null;
            try {
                // Routing by the tv parameter happens before the listener and returns directly, so
                // these replies skip the specific headers and the allow-origin header added below.
                if (requestData.getParameters() != null && requestData.getParameters().containsKey("tv") && "airtv".equals(requestData.getParameters().get("tv"))) {
                    return handlerUpnpHttp.handle(session.getUri(),requestData);
                }
                responseData = this.receiveListener.apply(requestData);
            }catch (Exception ex ) {
                System.out.println("hanlde http request ex:" + ex.getMessage());
            }
            if (responseData != null ) {
                // INPUTSTREAM replies are sent chunked, along with the progress callback and
                // progress data from the ResponseData; JSON and text go out as a fixed-length
                // body; any other type becomes a 500 carrying whatever JSON string the data holds.
                if (responseData.getType() == typeEnum.INPUTSTREAM) {
                    response = NanoHTTPD.newChunkedResponse(responseData.getHttpCode(), responseData.getMimeType(), responseData.getInputStream(),responseData.getRspProgress(),responseData.getProgressData());
                } else if (responseData.getType() == typeEnum.JSONSTRING || responseData.getType() == typeEnum.TEXT) {
                    response = NanoHTTPD.newFixedLengthResponse(responseData.getHttpCode(), responseData.getMimeType(), responseData.getJsonString());
                } else {
                    response = NanoHTTPD.newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/html", responseData.getJsonString());
                }
            }else {
                response = NanoHTTPD.newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/html", "Internal error");
            }
            // Extra headers named by the listener are copied onto the response; when responseData
            // is null there are none.
            Map<String,String> specHeaders = responseData != null ? responseData.getSpecificHeader() : null;
            if( specHeaders != null ) {
                for( String key: specHeaders.keySet()) {
                   response.addHeader(key,specHeaders.get(key));
                }
            }
        }
        // Added after the listener's headers.
        response.addHeader("Access-Control-Allow-Origin", "*");
        return response;
    }
}
