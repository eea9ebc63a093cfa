/*
 * Carries the webpage URL that AirMediaModel serializes with Gson as the body of the detail POST.
 */
package com.zenrivio.anydroid.model.airmedia;

public class SearchDetailRequestData {

    private String webpageUrl;

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }
}
