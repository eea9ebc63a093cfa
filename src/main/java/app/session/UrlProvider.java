/*
 * Returns a fixed website address string; nothing is computed.
 */
package app.session;

public class UrlProvider {
    public static String getWebsiteUrl(){
        return "https://www.appvendor.example/app/";
    }
}
