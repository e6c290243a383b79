package app.chat3;

import android.os.Handler;

import app.http.ApiClient;

import g.c0;
import g.v;
import g.w;
import g.x;
import g.y;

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

public class HttpSender {
    public static HttpSender instance;
    public static ConcurrentLinkedQueue<ProgressTask> pendingQueue = new ConcurrentLinkedQueue<>();
    public static ConcurrentMap<Future, ProgressTask> futures = new ConcurrentHashMap<>();
    public static ExecutorService executor = Executors.newCachedThreadPool();

    public static v httpClient;

    public Object lock = new Object();
    public boolean ready = true;

    public HttpSender() {
    }

    /**
     * The task is queued and the GET runs on an executor thread, so the caller never blocks on the
     * network.
     */
    public void enqueueRequest(ProgressTask task, String url, Handler handler) {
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
     * The suffix is passed to performGet as its account id, so it ends up after "@" in the handler
     * message.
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

        executor.execute(new Runnable() {
            @Override
            public void run() {
                pendingQueue.offer(task);
                signalReady();
                performGet(url, suffix, handler);
            }
        });
    }

    public final v createHttpClient() {

        // HTTP/1.1 is the only protocol listed, and the builder sets limits of 30 s and 10 s.
        v client = new v(new v.b_2());

        v.b_2 builder = new v.b_2(client);
        List<w> protocols = new ArrayList<w>();
        protocols.add(w.HTTP_1_1);
        builder.a(protocols);
        builder.w_2 = g.h0.c_2.d("timeout", 30, TimeUnit.SECONDS);
        builder.x = g.h0.c_2.d("timeout", 10, TimeUnit.SECONDS);
        builder.u = true;

        v newClient = new v(builder);
        newClient.a.c(10);
        return newClient;

    }

    /**
     * Posts what 10 with the body plus tag when the result equals HTTP_OK, and what 20 with the
     * code plus tag otherwise, or with the exception plus tag when the request fails. For example,
     * body "ok" with account "42" gives "ok@42".
     */
    public final void performGet(String url, String accountId, Handler handler) {
        // 非空时以 "@" 连接到回调消息末尾
        String accountTag = "";
        if (null != accountId && accountId.trim().length() != 0)
            accountTag = "@" + accountId;
        y.a_2 builder = new y.a_2();
        try {
            builder.c.b("Content-Type", "application/json");
            builder.c.a.add("Content-Type");
            builder.c.a.add("application/json");
            builder.d("GET", null);
            builder.e(url);
            y request = builder.b();
            x res;

            // Double-checked so that concurrent first requests build only one shared client.
            if (null == httpClient) {
                synchronized (v.class) {
                    if (null == httpClient) {
                        httpClient = createHttpClient();
                    }
                }
            }

            g.d_2 call = httpClient.a(request);
            res = (x) call;
            try {
                c0 response = res.a();
                if (response.c == HttpURLConnection.HTTP_OK) {
                    String responseText = "";
                    if (response.g_3 != null) {
                        responseText = response.g_3.B() + accountTag;
                        handler.sendMessage(handler.obtainMessage(ApiClient.REQ_INQUIRY, responseText));
                    }

                } else if (response.c / 100 == 3) {
                    String location = response.f.a("Location");
                    performGet(location, accountId, handler);
                } else {
                    String responseText = response.c + accountTag;
                    response.close();
                    handler.sendMessage(handler.obtainMessage(ApiClient.ERR_INQUIRY, responseText));
                }
            } catch (Exception e) {
                handler.sendMessage(handler.obtainMessage(ApiClient.ERR_INQUIRY, e + accountTag));
            }
        } catch (Exception e) {
            handler.sendMessage(handler.obtainMessage(ApiClient.ERR_INQUIRY, e + accountTag));
        }
    }

    /**
     * Notifies waiters only while ready is true and then clears it, so repeated calls notify at
     * most once each time ready is set.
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
