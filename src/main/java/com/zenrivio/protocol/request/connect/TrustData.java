package com.zenrivio.protocol.request.connect;

public class TrustData {
    private String serviceId;

    public String getServiceId() {
        return serviceId;
    }
}
