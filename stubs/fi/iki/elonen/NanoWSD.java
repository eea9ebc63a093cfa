// Stand-in for NanoWSD (org.nanohttpd nanohttpd-websocket 2.3.1): the RFC 6455 handshake and frames on top of this
// tree's NanoHTTPD, which it must extend because that NanoHTTPD replaces the jar's.
package fi.iki.elonen;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public abstract class NanoWSD extends NanoHTTPD {

    public NanoWSD(int port) {
        super(port);
    }

    public NanoWSD(String hostname, int port) {
        super(hostname, port);
    }

    protected abstract WebSocket openWebSocket(IHTTPSession handshake);

    protected boolean isWebsocketRequested(IHTTPSession session) {
        Map<String, String> headers = session.getHeaders();
        String upgrade = headers.get("upgrade");
        String connection = headers.get("connection");
        return "websocket".equalsIgnoreCase(upgrade) && connection != null && connection.toLowerCase().contains("upgrade");
    }

    /** Answers a websocket upgrade with 101 and hands the connection to openWebSocket's socket; other requests go to serveHttp. */
    @Override
    public Response serve(IHTTPSession session) {
        if (!isWebsocketRequested(session)) return serveHttp(session);
        Map<String, String> headers = session.getHeaders();
        if (!"13".equals(headers.get("sec-websocket-version"))) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "Invalid Websocket-Version " + headers.get("sec-websocket-version"));
        }
        String key = headers.get("sec-websocket-key");
        if (key == null) return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "Missing Websocket-Key");
        WebSocket webSocket = openWebSocket(session);
        Response handshake = webSocket.handshakeResponse;
        try {
            handshake.addHeader("sec-websocket-accept", makeAcceptKey(key));
        } catch (NoSuchAlgorithmException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "The SHA-1 Algorithm required for websockets is not available on the server.");
        }
        String protocol = headers.get("sec-websocket-protocol");
        if (protocol != null) handshake.addHeader("sec-websocket-protocol", protocol.split(",")[0].trim());
        return handshake;
    }

    protected Response serveHttp(IHTTPSession session) {
        return super.serve(session);
    }

    public static String makeAcceptKey(String key) throws NoSuchAlgorithmException {
        byte[] sha1 = MessageDigest.getInstance("SHA-1")
                .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1));
        String table = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sha1.length; i += 3) {
            int b = (sha1[i] & 0xff) << 16 | (i + 1 < sha1.length ? (sha1[i + 1] & 0xff) << 8 : 0) | (i + 2 < sha1.length ? sha1[i + 2] & 0xff : 0);
            for (int j = 0; j < 4; j++) sb.append(i + j - 1 < sha1.length ? table.charAt(b >> (18 - 6 * j) & 63) : '=');
        }
        return sb.toString();
    }

    /** One connection. After the 101 is sent, the connection's thread reads frames here until the socket closes. */
    public static abstract class WebSocket {
        private enum State { CONNECTING, OPEN, CLOSING, CLOSED }

        private final IHTTPSession handshakeRequest;
        private final InputStream in;
        private OutputStream out;
        private volatile State state = State.CONNECTING;
        private WebSocketFrame.OpCode continuousOpCode;
        private final ByteArrayOutputStream continuousPayload = new ByteArrayOutputStream();

        final Response handshakeResponse = new Response(Response.Status.SWITCH_PROTOCOL, null, null, 0) {
            @Override
            protected void send(OutputStream outputStream) throws IOException {
                out = outputStream;
                super.send(outputStream);
                state = State.OPEN;
                onOpen();
                readWebsocket();
            }
        };

        public WebSocket(IHTTPSession handshakeRequest) {
            this.handshakeRequest = handshakeRequest;
            this.in = handshakeRequest.getInputStream();
            handshakeResponse.addHeader("upgrade", "websocket");
            handshakeResponse.addHeader("connection", "Upgrade");
        }

        public IHTTPSession getHandshakeRequest() {
            return handshakeRequest;
        }

        public boolean isOpen() {
            return state == State.OPEN;
        }

        protected abstract void onOpen();

        protected abstract void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote);

        protected abstract void onMessage(WebSocketFrame message);

        protected abstract void onPong(WebSocketFrame pong);

        protected abstract void onException(IOException exception);

        public void send(String payload) throws IOException {
            sendFrame(new WebSocketFrame(WebSocketFrame.OpCode.Text, true, payload.getBytes(StandardCharsets.UTF_8)));
        }

        public void send(byte[] payload) throws IOException {
            sendFrame(new WebSocketFrame(WebSocketFrame.OpCode.Binary, true, payload));
        }

        public void ping(byte[] payload) throws IOException {
            sendFrame(new WebSocketFrame(WebSocketFrame.OpCode.Ping, true, payload));
        }

        public synchronized void sendFrame(WebSocketFrame frame) throws IOException {
            if (out == null) throw new IOException("websocket not connected");
            frame.write(out);
        }

        /** Sends a close frame; the connection ends when the peer answers it. */
        public void close(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) throws IOException {
            State old = state;
            state = State.CLOSING;
            if (old == State.OPEN) sendFrame(WebSocketFrame.closeFrame(code, reason));
            else doClose(code, reason, initiatedByRemote);
        }

        private void doClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            if (state == State.CLOSED) return;
            NanoHTTPD.safeClose(in);
            NanoHTTPD.safeClose(out);
            state = State.CLOSED;
            onClose(code, reason, initiatedByRemote);
        }

        private void readWebsocket() {
            try {
                while (state == State.OPEN || state == State.CLOSING) handleFrame(WebSocketFrame.read(in));
            } catch (IOException e) {
                onException(e);
            } finally {
                doClose(WebSocketFrame.CloseCode.InternalServerError, "Handler terminated without closing the connection.", false);
            }
        }

        private void handleFrame(WebSocketFrame frame) throws IOException {
            switch (frame.getOpCode()) {
                case Close:
                    byte[] p = frame.getBinaryPayload();
                    WebSocketFrame.CloseCode code = p.length >= 2 ? WebSocketFrame.CloseCode.find((p[0] & 0xff) << 8 | p[1] & 0xff) : null;
                    if (code == null) code = WebSocketFrame.CloseCode.NormalClosure;
                    String reason = p.length > 2 ? new String(p, 2, p.length - 2, StandardCharsets.UTF_8) : "";
                    if (state == State.CLOSING) {
                        doClose(code, reason, false);
                    } else {
                        sendFrame(WebSocketFrame.closeFrame(code, reason));
                        doClose(code, reason, true);
                    }
                    break;
                case Ping:
                    sendFrame(new WebSocketFrame(WebSocketFrame.OpCode.Pong, true, frame.getBinaryPayload()));
                    break;
                case Pong:
                    onPong(frame);
                    break;
                case Continuation:
                    if (continuousOpCode == null) throw new IOException("Continuous frame sequence was not started.");
                    continuousPayload.write(frame.getBinaryPayload());
                    if (frame.isFin()) {
                        WebSocketFrame whole = new WebSocketFrame(continuousOpCode, true, continuousPayload.toByteArray());
                        continuousOpCode = null;
                        continuousPayload.reset();
                        onMessage(whole);
                    }
                    break;
                case Text:
                case Binary:
                    if (frame.isFin()) {
                        onMessage(frame);
                    } else {
                        continuousOpCode = frame.getOpCode();
                        continuousPayload.reset();
                        continuousPayload.write(frame.getBinaryPayload());
                    }
                    break;
            }
        }
    }

    public static class WebSocketFrame {
        public enum OpCode {
            Continuation(0), Text(1), Binary(2), Close(8), Ping(9), Pong(10);

            private final int code;

            OpCode(int code) {
                this.code = code;
            }

            public static OpCode find(int value) {
                for (OpCode o : values()) {
                    if (o.code == value) return o;
                }
                return null;
            }
        }

        public enum CloseCode {
            NormalClosure(1000), GoingAway(1001), ProtocolError(1002), UnsupportedData(1003), NoStatusRcvd(1005),
            AbnormalClosure(1006), InvalidFramePayloadData(1007), PolicyViolation(1008), MessageTooBig(1009),
            MandatoryExt(1010), InternalServerError(1011), TLSHandshake(1015);

            private final int code;

            CloseCode(int code) {
                this.code = code;
            }

            public static CloseCode find(int value) {
                for (CloseCode c : values()) {
                    if (c.code == value) return c;
                }
                return null;
            }

            public int getValue() {
                return code;
            }
        }

        private final OpCode opCode;
        private final boolean fin;
        private final byte[] payload;

        public WebSocketFrame(OpCode opCode, boolean fin, byte[] payload) {
            this.opCode = opCode;
            this.fin = fin;
            this.payload = payload == null ? new byte[0] : payload;
        }

        static WebSocketFrame closeFrame(CloseCode code, String reason) {
            byte[] text = reason == null ? new byte[0] : reason.getBytes(StandardCharsets.UTF_8);
            byte[] p = new byte[2 + text.length];
            p[0] = (byte) (code.getValue() >> 8);
            p[1] = (byte) code.getValue();
            System.arraycopy(text, 0, p, 2, text.length);
            return new WebSocketFrame(OpCode.Close, true, p);
        }

        public OpCode getOpCode() {
            return opCode;
        }

        public boolean isFin() {
            return fin;
        }

        public byte[] getBinaryPayload() {
            return payload;
        }

        public String getTextPayload() {
            return new String(payload, StandardCharsets.UTF_8);
        }

        /** Reads one frame, unmasking the payload of client frames. */
        public static WebSocketFrame read(InputStream in) throws IOException {
            int b0 = readByte(in), b1 = readByte(in);
            OpCode opCode = OpCode.find(b0 & 0x0F);
            if (opCode == null) throw new IOException("Received frame with reserved/unknown opcode " + (b0 & 0x0F));
            long length = b1 & 0x7F;
            int extra = length == 126 ? 2 : length == 127 ? 8 : 0;
            if (extra > 0) {
                length = 0;
                for (int i = 0; i < extra; i++) length = length << 8 | readByte(in);
            }
            if (length > Integer.MAX_VALUE) throw new IOException("Max frame length has been exceeded.");
            byte[] mask = null;
            if ((b1 & 0x80) != 0) {
                mask = new byte[4];
                readFully(in, mask);
            }
            byte[] payload = new byte[(int) length];
            readFully(in, payload);
            if (mask != null) {
                for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
            }
            return new WebSocketFrame(opCode, (b0 & 0x80) != 0, payload);
        }

        /** Writes the frame unmasked, as a server does. */
        public void write(OutputStream out) throws IOException {
            out.write((fin ? 0x80 : 0) | opCode.code);
            int len = payload.length;
            if (len <= 125) {
                out.write(len);
            } else if (len <= 0xFFFF) {
                out.write(126);
                out.write(len >> 8);
                out.write(len);
            } else {
                out.write(127);
                for (int shift = 56; shift >= 0; shift -= 8) out.write((int) ((long) len >> shift));
            }
            out.write(payload);
            out.flush();
        }

        private static int readByte(InputStream in) throws IOException {
            int b = in.read();
            if (b < 0) throw new EOFException();
            return b;
        }

        private static void readFully(InputStream in, byte[] buf) throws IOException {
            for (int off = 0, n; off < buf.length; off += n) {
                if ((n = in.read(buf, off, buf.length - off)) < 0) throw new EOFException();
            }
        }
    }
}
