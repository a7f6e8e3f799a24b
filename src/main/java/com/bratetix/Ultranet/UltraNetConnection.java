/*
 * Runs an RTMP client connection that speaks AMF0 commands. connect does the plain handshake,
 * sends a "connect" command as transaction 1, and reads chunks on the calling thread until the
 * server answers. After a successful answer, a named reader thread keeps reading. On both threads,
 * readMessage reassembles chunks per chunk stream, handle dispatches each finished message by
 * type, and command routes answers to Responders, status objects to listeners, and other commands
 * to the client object by reflection. send is synchronized, so pong replies from the reader thread
 * and calls from other threads never interleave bytes on the socket.
 */
package com.bratetix.Ultranet;

import com.smaxe.uv.Responder;
import com.smaxe.uv.client.INetConnection;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import library.mlibrary.util.log.LogDebug;

/** RTMP NetConnection of the room protocol: AMF0 commands over RTMP chunks; the server calls the client's public methods by name. */
public class UltraNetConnection implements INetConnection {
    private static final String TAG = "UltraNetConnection";
    /**
     * Copy-on-write because fire iterates on the reader thread while addEventListener may run
     * elsewhere; each iteration sees a snapshot, so adding a listener mid-event cannot throw.
     */
    private final List<IListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Keyed by transaction number; call puts entries from the caller's thread and command removes
     * them on the reader thread, hence a concurrent map.
     */
    private final Map<Integer, Responder> mResponders = new ConcurrentHashMap<>();
    /**
     * Per incoming chunk stream id: index 0 holds the message length and index 1 the message type,
     * kept from the last type 0 or 1 header so that type 2 and 3 chunks can reuse them.
     */
    private final Map<Integer, int[]> mHeaders = new HashMap<>();
    /**
     * Bytes received so far of the unfinished message on each chunk stream; an entry is dropped
     * once its message is complete.
     */
    private final Map<Integer, ByteArrayOutputStream> mParts = new HashMap<>();
    private Object mClient;
    private Socket mSocket;
    private OutputStream mOut;
    /**
     * Volatile because it is written on the reader thread and by close, and read by call on any
     * thread.
     */
    private volatile boolean mConnected;
    /**
     * Set once the transaction-1 answer arrives; it ends connect's blocking read loop and keeps
     * later transaction-1 results away from the connect branch.
     */
    private boolean mAnswered;
    /**
     * Starts at 1 so the first pre-increment in call yields 2; transaction 1 is reserved for the
     * connect command.
     */
    private int mTransaction = 1;
    /**
     * Incoming chunk size, 128 by RTMP default until a Set Chunk Size message changes it; outgoing
     * chunks stay at 128 because send never announces another size.
     */
    private int mInChunkSize = 128;

    @Override
    public void addEventListener(IListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void client(Object handler) {
        mClient = handler;
    }

    /** Blocks until the server answers the connect command, then reads the connection on its own thread. */
    @Override
    public void connect(String url, Object... args) {
        try {
            URI uri = new URI(url);
            // URI.getPort returns -1 when the URL has no port, which falls back to 1935.
            mSocket = new Socket(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 1935);
            mOut = mSocket.getOutputStream();
            final DataInputStream in = new DataInputStream(mSocket.getInputStream());
            // C1 is 1536 random bytes whose first eight (time and zero fields) are cleared.
            byte[] c1 = new byte[1536];
            new Random().nextBytes(c1);
            c1[0] = c1[1] = c1[2] = c1[3] = c1[4] = c1[5] = c1[6] = c1[7] = 0;
            // The version byte 3 goes out just before C1.
            mOut.write(3);
            mOut.write(c1);
            byte[] s1 = new byte[1536];
            // The server's version byte is ignored, its S1 is echoed back as C2, and S2 is read
            // and discarded.
            in.readUnsignedByte();
            in.readFully(s1);
            mOut.write(s1);
            in.readFully(new byte[1536]);
            // LinkedHashMap keeps the keys in insertion order when writeAmf encodes the object.
            Map<String, Object> cmd = new LinkedHashMap<>();
            cmd.put("app", uri.getPath().replaceFirst("^/", ""));
            cmd.put("flashVer", "LNX 9,0,124,2");
            cmd.put("tcUrl", url);
            // 0 asks for AMF0, the only encoding writeAmf and readAmf handle.
            cmd.put("objectEncoding", 0);
            List<Object> body = new ArrayList<>();
            body.add("connect");
            // Transaction 1 is what command matches as the answer to this connect.
            body.add(1);
            body.add(cmd);
            for (Object arg : args) {
                body.add(arg);
            }
            // Chunk stream 3, message type 20 (AMF0 command).
            send(3, 20, body);
            // Each readMessage call consumes one chunk; the loop ends on the answer or at the end
            // of the stream, and read errors go to the catch below.
            while (!mAnswered && readMessage(in)) {
            }
            // This covers an _error answer, a _result without NetConnection.Connect.Success, and a
            // stream that ended before any answer.
            if (!mConnected) {
                closeSocket();
                // Only the unanswered case needs a status here; when answered, command has already
                // fired the server's own info.
                if (!mAnswered) {
                    status("NetConnection.Connect.Failed", "error", "closed by the server");
                }
                return;
            }
            // The reader runs until mConnected clears or the stream ends. Closing the socket from
            // another thread makes the blocking read throw, which also ends the loop; closed then
            // reports Closed at most once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (mConnected && readMessage(in)) {
                        }
                    } catch (IOException e) {
                        LogDebug.d(TAG, "read: " + e);
                    }
                    closed();
                }
            }, TAG).start();
        } catch (Exception e) {
            // Any failure, from a malformed URL to a short handshake read, ends as Connect.Failed;
            // String.valueOf turns a null message into "null".
            LogDebug.e(e);
            closeSocket();
            status("NetConnection.Connect.Failed", "error", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void call(String procedure, Responder responder, Object... args) {
        // When not connected, the responder is never called.
        if (!mConnected) {
            LogDebug.d(TAG, "not connected, call dropped: " + procedure);
            return;
        }
        List<Object> body = new ArrayList<>();
        body.add(procedure);
        // With no responder, the transaction stays 0 and no answer is tracked; otherwise the
        // counter rises under the same monitor that send uses.
        int transaction = 0;
        if (responder != null) {
            synchronized (this) {
                transaction = ++mTransaction;
            }
            // Registered before sending, so the reader thread finds it even if the answer arrives
            // at once.
            mResponders.put(transaction, responder);
        }
        body.add(transaction);
        // The command object slot is AMF null.
        body.add(null);
        for (Object arg : args) {
            body.add(arg);
        }
        try {
            send(3, 20, body);
        } catch (IOException e) {
            LogDebug.e(e);
        }
    }

    @Override
    public void close() {
        // Closing the socket unblocks the reader thread's read, which then throws and ends its
        // loop.
        closeSocket();
        // Reports Closed only if still connected, so the reader thread reaching closed afterwards
        // fires nothing more.
        closed();
    }

    @Override
    public boolean connected() {
        return mConnected;
    }

    private synchronized void closed() {
        // Check-and-clear under the lock so that close and the reader thread together produce a
        // single Closed status.
        if (mConnected) {
            mConnected = false;
            status("NetConnection.Connect.Closed", "status", "");
        }
    }

    private void closeSocket() {
        try {
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
            LogDebug.e(e);
        }
    }

    private void status(String code, String level, String description) {
        Map<String, Object> info = new HashMap<>();
        info.put("code", code);
        info.put("level", level);
        info.put("description", description);
        fire(info);
    }

    private void fire(Map<String, Object> info) {
        for (IListener listener : mListeners) {
            listener.onNetStatus(this, info);
        }
    }

    /** Sends one message on a chunk stream (type 0 header, 128-byte chunks, stream 0). */
    private synchronized void send(int csid, int type, Object payload) throws IOException {
        // The payload is either raw bytes for control messages or a list whose values are
        // AMF0-encoded one after another.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (payload instanceof byte[]) {
            body.write((byte[]) payload);
        } else {
            for (Object value : (List<?>) payload) {
                writeAmf(new DataOutputStream(body), value);
            }
        }
        byte[] data = body.toByteArray();
        // With fmt 0, the basic header is the csid byte alone, which only fits ids below 64; the
        // shown callers use 2 and 3.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(csid);
        // Timestamp 0, a 3-byte big-endian length, the type, and message stream 0; a 300-byte body
        // gives length bytes 0x00 0x01 0x2C.
        out.write(new byte[]{0, 0, 0, (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length, (byte) type, 0, 0, 0, 0});
        // A 300-byte body on stream 3 goes out as 128, 128 and 44 bytes, with the last two chunks
        // each preceded by 0xC3 (type 3, no header fields).
        for (int i = 0; i < data.length; i += 128) {
            if (i > 0) {
                out.write(0xC0 | csid);
            }
            out.write(data, i, Math.min(128, data.length - i));
        }
        // The whole message goes out in one write while the lock is held, so its chunks stay
        // contiguous on the socket.
        mOut.write(out.toByteArray());
        mOut.flush();
    }

    /** Reads one chunk; a completed message is handled. Returns false at the end of the stream. */
    private boolean readMessage(DataInputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            return false;
        }
        // The top two bits give the header type and the low six give the chunk stream id; 0 and 1
        // mean the id continues in one or two more bytes.
        int fmt = b >> 6, csid = b & 0x3F;
        if (csid == 0) {
            csid = 64 + in.readUnsignedByte();
        } else if (csid == 1) {
            // For example, field value 1 followed by bytes 0x10 and 0x02 gives 64 + 16 + 2 * 256 =
            // 592.
            csid = 64 + in.readUnsignedByte() + in.readUnsignedByte() * 256;
        }
        int[] h = mHeaders.get(csid);
        // A stream seen for the first time starts with length and type 0.
        if (h == null) {
            h = new int[3];
            mHeaders.put(csid, h);
        }
        // Type 0 carries timestamp, length, type and stream id; type 1 carries everything but the
        // stream id; type 2 carries only the timestamp; type 3 carries nothing. Timestamps and
        // stream ids are read and dropped.
        if (fmt <= 2) {
            int ts = read24(in);
            if (fmt <= 1) {
                h[0] = read24(in);
                h[1] = in.readUnsignedByte();
                if (fmt == 0) {
                    in.readInt();
                }
            }
            // 0xFFFFFF signals that a 4-byte extended timestamp follows.
            if (ts == 0xFFFFFF) {
                in.readInt();
            }
        }
        ByteArrayOutputStream part = mParts.get(csid);
        if (part == null) {
            part = new ByteArrayOutputStream();
            mParts.put(csid, part);
        }
        // Takes the chunk size or the rest of the message, whichever is less; a 300-byte message
        // with 128-byte chunks arrives as 128, 128 and 44.
        byte[] chunk = new byte[Math.min(mInChunkSize, h[0] - part.size())];
        in.readFully(chunk);
        part.write(chunk);
        // Removing the buffer lets the next message on this stream start empty.
        if (part.size() >= h[0]) {
            mParts.remove(csid);
            handle(h[1], part.toByteArray());
        }
        return true;
    }

    private void handle(int type, byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data));
        // Set Chunk Size: its 4-byte value governs every later incoming chunk.
        if (type == 1) {
            mInChunkSize = in.readInt();
        } else if (type == 4 && in.readShort() == 6) {
            // The pong body is 0, 7, then the four timestamp bytes.
            byte[] pong = new byte[6];
            pong[1] = 7;
            in.readFully(pong, 2, 4);
            send(2, 4, pong);
        } else if (type == 20) {
            List<Object> values = new ArrayList<>();
            // On a ByteArrayInputStream, available gives the bytes left.
            while (in.available() > 0) {
                values.add(readAmf(in));
            }
            command(values);
        }
    }

    private void command(List<Object> values) {
        // Index 0 is the command name and index 1 the transaction; index 2, the command object, is
        // skipped.
        String name = (String) values.get(0);
        int transaction = ((Number) values.get(1)).intValue();
        // Math.min leaves args empty when a message has fewer than four values.
        List<Object> args = values.subList(Math.min(3, values.size()), values.size());
        if ("_result".equals(name) || "_error".equals(name)) {
            // The first transaction-1 answer is the reply to connect.
            if (transaction == 1 && !mAnswered) {
                Map<String, Object> info = info(args);
                mAnswered = true;
                // Connected only on a _result whose code is NetConnection.Connect.Success; the
                // info goes to listeners in every case.
                mConnected = "_result".equals(name) && "NetConnection.Connect.Success".equals(info.get("code"));
                fire(info);
            } else {
                // Removing the entry means each responder is answered once; _error answers also
                // arrive through onResult.
                Responder responder = mResponders.remove(transaction);
                if (responder != null) {
                    // The first argument, or null when there is none.
                    responder.onResult(args.isEmpty() ? null : args.get(0));
                }
            }
        } else if ("onStatus".equals(name)) {
            fire(info(args));
        } else if ("close".equals(name)) {
            // A server "close" ends the connection exactly as a local close does.
            close();
        } else if (mClient != null) {
            // Every other command name becomes a method call on the client object.
            invoke(name, args.toArray());
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> info(List<Object> args) {
        // Falls back to an empty map when the first argument is missing or not an object.
        return !args.isEmpty() && args.get(0) instanceof Map ? (Map<String, Object>) args.get(0) : new HashMap<String, Object>();
    }

    /** Calls the client's public method of that name and argument count; numbers become Strings where the method takes one. */
    private void invoke(String name, Object[] args) {
        // getMethods lists public methods, inherited ones included, in no specified order, so with
        // overloads of equal arity the one picked is not fixed.
        for (Method method : mClient.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(name) && types.length == args.length) {
                for (int i = 0; i < args.length; i++) {
                    // AMF numbers decode as Double; a String parameter gets whole values without
                    // ".0", so 12345.0 becomes "12345" while 1.5 stays "1.5".
                    if (types[i] == String.class && args[i] instanceof Double) {
                        double d = (Double) args[i];
                        // The args array is changed in place before the call.
                        args[i] = d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
                    }
                }
                try {
                    // Argument type mismatches and exceptions thrown by the method are logged, not
                    // rethrown.
                    method.invoke(mClient, args);
                } catch (Exception e) {
                    LogDebug.e(e);
                }
                // Only the first match is called.
                return;
            }
        }
        // A command with no matching method is logged and dropped.
        LogDebug.d(TAG, "no client method " + name + "/" + args.length);
    }

    private static int read24(DataInputStream in) throws IOException {
        // Big-endian unsigned 24 bits; bytes 0x00 0x01 0x2C give 300.
        return (in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 8) | in.readUnsignedByte();
    }

    private static void writeAmf(DataOutputStream out, Object value) throws IOException {
        // Type markers: 5 null, 0 number as an 8-byte double (Integer 1 becomes 1.0), 1 boolean, 3
        // object, and 2 string for everything else via String.valueOf.
        if (value == null) {
            out.write(5);
        } else if (value instanceof Number) {
            out.write(0);
            out.writeDouble(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            out.write(1);
            out.write((Boolean) value ? 1 : 0);
        } else if (value instanceof Map) {
            out.write(3);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.writeUTF(String.valueOf(entry.getKey()));
                writeAmf(out, entry.getValue());
            }
            // An empty key (0x00 0x00) followed by the end marker 9 closes the object.
            out.write(new byte[]{0, 0, 9});
        } else {
            // Strings are written as a 2-byte byte length followed by UTF-8 bytes.
            byte[] s = String.valueOf(value).getBytes("UTF-8");
            out.write(2);
            out.writeShort(s.length);
            out.write(s);
        }
    }

    private static Object readAmf(DataInputStream in) throws IOException {
        // Numbers come back as Double, booleans as Boolean, strings as String, objects and ECMA
        // arrays as LinkedHashMap, and strict arrays as ArrayList.
        int type = in.readUnsignedByte();
        switch (type) {
            case 0:
                return in.readDouble();
            case 1:
                return in.readUnsignedByte() != 0;
            case 2:
            case 12:
                // Marker 2 has a 2-byte length and marker 12 (long string) a 4-byte length.
                byte[] s = new byte[type == 2 ? in.readUnsignedShort() : in.readInt()];
                in.readFully(s);
                return new String(s, "UTF-8");
            case 3:
            case 8:
                // An ECMA array's 4-byte count is read and ignored; its entries are read like an
                // object's until the empty key.
                if (type == 8) {
                    in.readInt();
                }
                Map<String, Object> map = new LinkedHashMap<>();
                // Each key is read with readUTF, matching the 2-byte-length form that writeAmf
                // writes.
                for (String key = in.readUTF(); ; key = in.readUTF()) {
                    // The empty key is followed by the end marker byte, which is consumed here.
                    if (key.isEmpty()) {
                        in.readUnsignedByte();
                        return map;
                    }
                    map.put(key, readAmf(in));
                }
            // A strict array is a 4-byte count followed by that many values.
            case 10:
                List<Object> list = new ArrayList<>();
                for (int n = in.readInt(); n > 0; n--) {
                    list.add(readAmf(in));
                }
                return list;
            // Any other marker, such as null, gives null and consumes only the marker byte.
            default:
                return null;
        }
    }
}
