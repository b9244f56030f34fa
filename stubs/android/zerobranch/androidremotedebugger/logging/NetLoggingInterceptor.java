// Stands in for zerobranch.androidremotedebugger.logging.NetLoggingInterceptor (not served): an
// OkHttp interceptor that adds a line per request and per response (or failure) to the debugger's log.
package zerobranch.androidremotedebugger.logging;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import zerobranch.androidremotedebugger.AndroidRemoteDebugger;

public class NetLoggingInterceptor implements Interceptor {
    private static final String TAG = "HTTP";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        AndroidRemoteDebugger.Log.i(TAG, "--> " + request.method() + " " + request.url());
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            AndroidRemoteDebugger.Log.e(TAG, "<-- HTTP FAILED " + request.url() + ": " + e);
            throw e;
        }
        long ms = (System.nanoTime() - start) / 1_000_000;
        // Only one line per call is logged, without the headers and bodies the library's
        // interceptor records.
        AndroidRemoteDebugger.Log.i(TAG, "<-- " + response.code() + " " + response.message() + " "
                + request.url() + " (" + ms + " ms)");
        return response;
    }
}
