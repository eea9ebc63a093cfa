// Stand-in for the version server (the address view.checkversion.CheckVersion posts to): a small HTTP server on
// loopback that is given the newest version (with its notes and download page). For POST /api/version/check with the
// form platform, version and lang, it compares the version it is sent with the newest one: when the newest is later
// it answers 200 with {"version","description","url"}, else 204 (nothing newer).
package com.zenrivio.anydroid.stub.version;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

public class VersionServer extends NanoHTTPD {
    private final String newest;
    private final String description;
    private final String url;
    private final List<Map<String, String>> checks = new ArrayList<>();

    /** Port 0 takes a free port; see getBaseUrl after start. */
    public VersionServer(int port, String newest, String description, String url) {
        super("127.0.0.1", port);
        this.newest = newest;
        this.description = description;
        this.url = url;
    }

    /** The base address to give the app's version server setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    /** The forms of the checks received, in order. */
    public synchronized List<Map<String, String>> checks() {
        return new ArrayList<>(checks);
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (session.getMethod() != Method.POST || !"/api/version/check".equals(session.getUri())) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }
        try {
            session.parseBody(new HashMap<>());
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "Bad request: " + e.getMessage());
        }
        Map<String, String> form = session.getParms();
        synchronized (this) {
            checks.add(form);
        }
        if (!isNewer(newest, form.get("version"))) {
            return newFixedLengthResponse(Response.Status.NO_CONTENT, MIME_PLAINTEXT, "");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("version", newest);
        reply.addProperty("description", description);
        reply.addProperty("url", url);
        return newFixedLengthResponse(Response.Status.OK, "application/json", reply.toString());
    }

    /**
     * Whether version a is later than version b, comparing the dotted parts as numbers ("1.10" is later than "1.9";
     * a missing part counts as 0, so "2.0" equals "2"). A part's digits before any other character count ("3-beta" is 3).
     * A missing or unreadable b is older than any version.
     */
    public static boolean isNewer(String a, String b) {
        if (b == null || b.isEmpty()) return true;
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long na = i < pa.length ? number(pa[i]) : 0;
            long nb = i < pb.length ? number(pb[i]) : 0;
            if (na != nb) return na > nb;
        }
        return false;
    }

    private static long number(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) end++;
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }
}
