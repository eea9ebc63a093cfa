// Stand-in for the AgentWeb library's DefaultWebClient: only its OpenOtherPageWays choice, which callers pass to AgentWeb's builder.
package com.just.agentweb;

public class DefaultWebClient {

    /** How links to other apps are opened; DERECT opens them directly. */
    public enum OpenOtherPageWays {
        DERECT
    }
}
