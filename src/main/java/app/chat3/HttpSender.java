/*
 * Runs HTTP GET requests on a shared cached thread pool and reports each outcome to an Android
 * Handler as a message that carries the response text. enqueueRequest and enqueueRequestWithSuffix
 * put the caller's ProgressTask into a static queue and call signalReady, then run the request on
 * the pool thread through performGet. performGet builds one OkHttpClient lazily and follows 3xx
 * redirects. The static executor, queue and client are shared by every HttpSender, and the ready
 * flag with its lock lets signalReady wake waiting threads once.
 */
package app.chat3;

import android.os.Handler;

import app.http.ApiClient;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class HttpSender {
    public static HttpSender instance;
    /**
     * Static and shared by all instances; each enqueue adds its task from the worker thread before
     * the request starts.
     */
    public static ConcurrentLinkedQueue<ProgressTask> pendingQueue = new ConcurrentLinkedQueue<>();
    public static ConcurrentMap<Future, ProgressTask> futures = new ConcurrentHashMap<>();
    public static ExecutorService executor = Executors.newCachedThreadPool();

    public static OkHttpClient httpClient;

    /**
     * Monitor for signalReady; ready starts true, so only the first signalReady notifies until
     * ready is set back to true.
     */
    public Object lock = new Object();
    public boolean ready = true;

    public HttpSender() {
    }

    public void enqueueRequest(ProgressTask task, String url, Handler handler) {
        // Any static that has been set to null is rebuilt here, so the submission below never
        // calls into a null executor, queue or map.
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
            signalReady();
        }
        if (pendingQueue == null) {
            pendingQueue = new ConcurrentLinkedQueue<>();
        }
        if (futures == null) {
            futures = new ConcurrentHashMap<>();
        }

        // The queue insert, the signal and the blocking GET all run on the pool thread, so this
        // method returns at once and the Handler gets the result later.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                pendingQueue.offer(task);
                signalReady();
                performGet(url, null, handler);
            }
        });
    }

    /**
     * The suffix is passed on to performGet, so it ends up after "@" in the handler message.
     */
    public void enqueueRequestWithSuffix(ProgressTask task, String url, String suffix, Handler handler) {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
            signalReady();
        }
        if (pendingQueue == null) {
            pendingQueue = new ConcurrentLinkedQueue<>();
        }
        if (futures == null) {
            futures = new ConcurrentHashMap<>();
        }

        // Same sequence as enqueueRequest, except that the suffix is passed on to performGet.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                pendingQueue.offer(task);
                signalReady();
                performGet(url, suffix, handler);
            }
        });
    }

    /**
     * Derives, through newBuilder of a default client, a client limited to HTTP/1.1 with a 30
     * second connect timeout, a 10 second read timeout and retry on connection failure.
     */
    public final OkHttpClient createHttpClient() {

        OkHttpClient client = new OkHttpClient();

        OkHttpClient.Builder builder = client.newBuilder();
        List<Protocol> protocols = new ArrayList<Protocol>();
        protocols.add(Protocol.HTTP_1_1);
        builder.protocols(protocols);
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);

        OkHttpClient newClient = builder.build();
        newClient.dispatcher().setMaxRequests(10);
        return newClient;

    }

    /**
     * Posts what 10 with the body plus tag when the result equals HTTP_OK, and what 20 with the
     * code plus tag otherwise, or with the exception plus tag when the request fails. For example,
     * body "ok" with suffix "42" gives "ok@42".
     */
    public final void performGet(String url, String suffix, Handler handler) {
        // 非空时以 "@" 连接到回调消息末尾
        String tag = "";
        // A null or whitespace-only suffix leaves the tag empty, so the message text is exactly
        // the body or the code.
        if (null != suffix && suffix.trim().length() != 0)
            tag = "@" + suffix;
        Request.Builder builder = new Request.Builder();
        try {
            builder.header("Content-Type", "application/json");
            builder.method("GET", null);
            builder.url(url);
            Request request = builder.build();

            // Double-checked lazy creation: the outer check skips locking once the client exists,
            // and the inner check stops two threads that both saw null from each building a
            // client.
            if (null == httpClient) {
                synchronized (OkHttpClient.class) {
                    if (null == httpClient) {
                        httpClient = createHttpClient();
                    }
                }
            }

            Call call = httpClient.newCall(request);
            try {
                // execute() blocks this pool thread until the response headers arrive or an error,
                // such as a timeout, is thrown into the inner catch.
                Response response = call.execute();
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    String responseText = "";
                    // When the code is 200 but the body is null, no message is posted, so the
                    // Handler receives nothing for that request.
                    if (response.body() != null) {
                        responseText = response.body().string() + tag;
                        handler.sendMessage(handler.obtainMessage(ApiClient.REQ_INQUIRY, responseText));
                    }

                } else if (response.code() / 100 == 3) {
                    // Any 3xx code restarts the GET at the Location header with the same suffix
                    // and Handler, and the recursive call reports its own failures through its own
                    // catch.
                    String location = response.headers().get("Location");
                    performGet(location, suffix, handler);
                } else {
                    // For example, a 404 with suffix "42" sends "404@42".
                    String responseText = response.code() + tag;
                    response.close();
                    handler.sendMessage(handler.obtainMessage(ApiClient.ERR_INQUIRY, responseText));
                }
            } catch (Exception e) {
                // Catches failures of the call and of reading the body, such as a timeout; the
                // outer catch covers building the request and the client.
                handler.sendMessage(handler.obtainMessage(ApiClient.ERR_INQUIRY, e + tag));
            }
        } catch (Exception e) {
            handler.sendMessage(handler.obtainMessage(ApiClient.ERR_INQUIRY, e + tag));
        }
    }

    /**
     * Wakes every thread waiting on lock and then sets ready to false, so later calls do nothing
     * until ready is set true again.
     */
    public final void signalReady() {
        synchronized (lock) {
            if (ready) {
                lock.notifyAll();
                ready = !ready;
            }
        }
    }

}
