package com.zenrivio.anydroid.play;

import java.io.File;

import misavik.util.TextUtil;

public class UrlSource {
    public static String getType(String url) {
        if (TextUtil.isEmpty( url )){
            return UrlType.unkonwn;
        }
        try {
            File file = new File( url);
            if (file.exists()){
                return UrlType.local;
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        if (url.startsWith( "/storage/" )|| url.startsWith( "/system/" )){
            return UrlType.local;
        }
        if (url.startsWith("contact://")){
            return UrlType.contact;
        }

        return UrlType.unkonwn;

    }
}
