// Stands in for zerobranch's android-remote-debugger (zerobranch.androidremotedebugger, not served):
// keeps the log lines the app gives it; init() serves them as plain text over HTTP on port 8080
// (http://<tablet address>:8080/), from a background thread.
package zerobranch.androidremotedebugger;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

public final class AndroidRemoteDebugger {
    private static final int PORT = 8080;
    private static final int MAX_LINES = 5000;
    private static final ArrayDeque<String> LINES = new ArrayDeque<>();
    private static Thread server;

    private AndroidRemoteDebugger() {
    }

    /** Starts the server once; later calls leave it running. */
    public static synchronized void init(Context context) {
        if (server != null) return;
        server = new Thread(AndroidRemoteDebugger::serve, "AndroidRemoteDebugger");
        server.setDaemon(true);
        server.start();
    }

    /**
     * Every request, whatever its path, gets only the kept log lines as plain text, where the
     * library serves an interactive web page in the browser.
     */
    private static void serve() {
        try (ServerSocket socket = new ServerSocket(PORT)) {
            while (true) {
                try (Socket client = socket.accept()) {
                    InputStream in = client.getInputStream();
                    // read the request head up to its blank line; every path gets the log
                    int a = 0, b = 0, c = 0, d;
                    while ((d = in.read()) >= 0 && !(a == '\r' && b == '\n' && c == '\r' && d == '\n')) {
                        a = b;
                        b = c;
                        c = d;
                    }
                    byte[] body = text().getBytes(StandardCharsets.UTF_8);
                    OutputStream out = client.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
                            + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(body);
                    out.flush();
                } catch (IOException e) {
                    android.util.Log.w("AndroidRemoteDebugger", "client: " + e);
                }
            }
        } catch (IOException e) {
            android.util.Log.e("AndroidRemoteDebugger", "cannot serve on port " + PORT + ": " + e);
            synchronized (AndroidRemoteDebugger.class) {
                server = null;
            }
        }
    }

    private static String text() {
        StringBuilder sb = new StringBuilder();
        synchronized (LINES) {
            for (String line : LINES) sb.append(line).append('\n');
        }
        return sb.toString();
    }

    static void add(String level, String tag, String message) {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + level + "/" + tag + ": " + message;
        synchronized (LINES) {
            LINES.addLast(line);
            if (LINES.size() > MAX_LINES) LINES.removeFirst();
        }
    }

    /** The log calls; each keeps one line. */
    public static final class Log {
        private Log() {
        }

        public static void d(String tag, String message) {
            add("D", tag, message);
        }

        public static void i(String tag, String message) {
            add("I", tag, message);
        }

        public static void e(String tag, String message) {
            add("E", tag, message);
        }
    }
}
