// Stand-in for the app's handler of UPnP/DLNA (airtv) media requests (serverlib.model.airtv.HandlerUpnpHttp): with no
// UPnP renderer here, no media is shared to a TV, so every "?tv=airtv" request is answered 404.
package com.zenrivio.serverlib.model.airtv;

import com.zenrivio.serverlib.model.RequestData;

import fi.iki.elonen.NanoHTTPD;

public class HandlerUpnpHttp {

    public NanoHTTPD.Response handle(String uri, RequestData requestData) {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not Found");
    }
}
