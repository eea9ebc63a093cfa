/*
 * Holds the kind names that UrlSource returns and that PlayModel.play switches on. Each is a
 * static final String set to a literal, which makes it a constant that a switch statement can use
 * as a case label.
 */
package com.zenrivio.anydroid.play;

public class UrlType {
    public final static String local = "local";
    public final static String web = "web";
    public final static String contact = "contact";
    public final static String unkonwn = "unkonwn";
}
