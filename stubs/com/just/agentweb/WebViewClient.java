// Stand-in for the AgentWeb library's WebViewClient: the client callers subclass and hand to AgentWeb; a plain android.webkit.WebViewClient.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
