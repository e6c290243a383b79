/*
 * Sends HTTP GET, POST/PUT and multipart upload requests through one shared OkHttp client and
 * reports each outcome to an Android Handler. The public get, post and upload methods hand the
 * work to the ThreadPool executor, where doGet, doPost and uploadFiles block on call.execute(). A
 * 200 response sends the body text as REQ_INQUIRY, a 3xx response re-runs the same method against
 * the Location header, and any other status or exception sends ERR_INQUIRY. The client is built on
 * first use and kept in the static client field, so every instance shares it.
 */
package app.http;

import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.chat.SessionManager;
import app.chat3.ThreadPool;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;

public class ApiClient {

    /**
     * Handler "what" codes: REQ_INQUIRY carries the response body as a String, and ERR_INQUIRY
     * carries the HTTP status as an Integer, or the exception's text when the request fails.
     */
    public final static int REQ_INQUIRY  = 10;
    public final static int ERR_INQUIRY  = 20;

    /**
     * Shared by all instances; it stays null until the first getClient() call builds it. Being
     * public and static, other code can read or replace it.
     */
    public  static OkHttpClient client;


    /**
     * Private, so ApiClientHolder.instance is the way other classes obtain an instance.
     */
    private ApiClient() {
    }


    //获得单例模式的client
    public final OkHttpClient getClient() {
        // The unlocked check skips locking once the client exists. The second check inside the
        // lock stops a thread that waited on the lock from building another client.
        if (client == null) {
            //同步代码块
            synchronized (OkHttpClient.class) {
                if (client == null) {
                    client = createClient();
                }
            }
        }
        return client;
    }

    /**
     * Starts from OkHttp's defaults and changes only protocols, timeouts, retry and the dispatcher
     * limit. Each call returns a new client; getClient() calls it only while the stored client is
     * null.
     */
    public final OkHttpClient createClient(){
        //new 一个默认配置的实例
        OkHttpClient baseClient = new OkHttpClient();
        //以默认配置为基础构建新的client
        OkHttpClient.Builder builder = baseClient.newBuilder();

        //只使用HTTP/1.1
        List<Protocol> protocols=new ArrayList<>();
        // A list holding only HTTP/1.1 keeps OkHttp from negotiating HTTP/2. OkHttp rejects a
        // protocol list that lacks HTTP/1.1.
        protocols.add(Protocol.HTTP_1_1);
        builder.protocols(protocols);
        //设置超时时间,单位是秒
        builder.connectTimeout(30, TimeUnit.SECONDS);
        // The read timeout bounds each wait for data on the socket, not the time for the whole
        // response.
        builder.readTimeout(10, TimeUnit.SECONDS);
        // Lets OkHttp retry a failed connection attempt by itself before a failure reaches the
        // catch blocks below.
        builder.retryOnConnectionFailure(true);
        OkHttpClient httpClient = builder.build();

        // Caps the dispatcher's concurrent asynchronous calls at 10.
        httpClient.dispatcher().setMaxRequests(10);

        return httpClient;
    }


    public void get(final String url, final Handler handler) {
        // execute() blocks until the response arrives, so the request runs on a pool thread. The
        // handler then delivers the result on its own looper's thread.
        ThreadPool.SingletonHolder.instance.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                doGet(url, handler);
            }
        });
    }


    /**
     * params may be null; doPost replaces it with an empty map.
     */
    public void post(final String url, final Map<String, Object> params, final Handler handler) {
        ThreadPool.SingletonHolder.instance.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                doPost(url, params, handler);
            }
        });
    }

    public void upload(final String url, final Map<String, File> files, final Handler handler) {
        ThreadPool.SingletonHolder.instance.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                uploadFiles(handler,url,files);
            }
        });
    }


    public final void uploadFiles(final Handler handler, final String url, final Map<String, File> files) {

        // The same random boundary goes into the Content-Type header and into every delimiter that
        // writeTo writes, so the two must stay identical.
        String boundary = UUID.randomUUID().toString();
        Request.Builder requestBuilder = new Request.Builder();

        try {
            requestBuilder.addHeader("Charsert", "UTF-8");
            requestBuilder.addHeader("Content-Type", "multipart/form-data;boundary=" + boundary);
            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();

            // A null File in the map throws here, before any request is sent, and reaches the
            // handler as ERR_INQUIRY.
            if (null != files) {
                Iterator<Map.Entry<String, File>> it = files.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, File> entry = it.next();
                    String paramName = entry.getKey();
                    String fileName = entry.getValue().getName();
                    MediaType fileType =MediaType.parse("octet-stream");
                    File file = entry.getValue();
                    Objects.requireNonNull(file, "content == null");
                    //组装form-data头
                    multipartBodyBuilder.addFormDataPart(paramName,fileName,RequestBody.create(fileType,file));
                }
            }

            // The body is streamed by hand. Because contentType() returns null, the boundary
            // header added above is the Content-Type that goes out. With no known length, OkHttp
            // sends the body chunked.
            requestBuilder.method("POST", new RequestBody() {
                @Override
                public MediaType contentType() {
                    return null;
                }

                @Override
                public void writeTo(BufferedSink bufferedSink) {
                    try {
                        String partInfo = "";
                        if (null != files) {
                            Iterator<Map.Entry<String, File>> it = files.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry<String, File> entry = it.next();
                                // For the entry ("avatar", a.png) this writes the boundary line,
                                // then Content-Disposition: form-data; name="avatar";
                                // filename="a.png", then the octet-stream type, ending with a
                                // blank line before the file bytes.
                                partInfo = "--" + boundary + "\r\n"
                                        + "Content-Disposition: form-data; name=\"" + entry.getKey()
                                        + "\"; filename=\"" + entry.getValue().getName()
                                        + "\"\r\n" + "Content-Type: application/octet-stream" + "; charset=UTF-8"
                                        + "\r\n\r\n";

                                bufferedSink.write(partInfo.getBytes());
                                File fileValue = entry.getValue();
                                InputStream is = new FileInputStream(fileValue);
                                // Copies the file in 10 KB chunks. The CRLF written after it
                                // separates the file content from the next delimiter.
                                byte[] buffer = new byte[1024 * 10];
                                int len;
                                while ((len = is.read(buffer)) != -1) {
                                    bufferedSink.write(buffer, 0, len);
                                }
                                is.close();
                                bufferedSink.write("\r\n".getBytes());
                            }
                        }

                        // The delimiter ending in "--" closes the body. With null or empty files,
                        // this line is the whole body.
                        partInfo = "--" + boundary + "--\r\n";
                        bufferedSink.write(partInfo.getBytes());
                        bufferedSink.flush();


                    } catch (Exception e) {
                        //写入失败时直接结束
                    }

                }
            });


            requestBuilder.url(url);
            Request request = requestBuilder.build();

            Call call = getClient().newCall(request);


            Response response = call.execute();
            //请求成功
            if (response.code() == HttpURLConnection.HTTP_OK) {

                // Only 200 counts as success, so 201 or 204 fall through to ERR_INQUIRY.
                // body.string() reads the whole body and closes the response. A null body sends no
                // message at all.
                String responseText = "";
                ResponseBody body = response.body();
                if (body != null) {
                    responseText = body.string();

                    handler.sendMessage(handler.obtainMessage(REQ_INQUIRY, responseText));
                }

            } else if (response.code() / 100 == 3) { //暂定三开头的为重定向

                // A status such as 302 gives 302 / 100 = 3, so the upload repeats against the
                // Location URL with the same files and a new boundary. A missing Location makes
                // the repeat fail in its own catch and report ERR_INQUIRY.
                uploadFiles(handler, response.headers().get("Location"), files);

            } else {
                //请求失败回调
                response.close();
                // The status reaches the handler boxed as an Integer, for example 404.
                handler.sendMessage(handler.obtainMessage(ERR_INQUIRY, Integer.valueOf(response.code())));
            }


        } catch (Exception e) {
            e.printStackTrace();
            // Connection errors, timeouts and malformed URLs end here and report the exception's
            // toString() text instead of a status code.
            handler.sendMessage(handler.obtainMessage(ERR_INQUIRY, e.toString()));
        }

    }



    /**
     * Get
     * @param url           连接地址
     * @param handler       程序句柄
     */
    public final void doGet(String url, Handler handler) {

        // When useHttps is set, every "http:" in the URL becomes "https:", including any in the
        // query.
        if (SessionManager.getInstance().useHttps && (url.indexOf("http:") != -1)) {
            url = url.replace("http:", "https:");
        }

         Request.Builder requestBuilder = new Request.Builder();

        try {
            requestBuilder.addHeader("Content-Type", "application/json");
            // GET must carry a null body, because OkHttp rejects a request body on GET.
            requestBuilder.method("GET", null);
            requestBuilder.url(url);
            Request request = requestBuilder.build();

            Call call = getClient().newCall(request);


            Response response = call.execute();
            //请求成功
            if (response.code() == HttpURLConnection.HTTP_OK) {

                String responseText = "";
                ResponseBody body = response.body();
                if (body != null) {
                    responseText = body.string();

                    handler.sendMessage(handler.obtainMessage(REQ_INQUIRY, responseText));
                }

            } else if (response.code() / 100 == 3) { //暂定三开头的为重定向

                // Follows the redirect recursively, and the https rewrite above applies again to
                // the new URL. If Location is absent, the recursive call throws and this method's
                // catch reports ERR_INQUIRY.
                doGet(response.headers().get("Location"), handler);

            } else {
                //请求失败回调
                response.close();
                handler.sendMessage(handler.obtainMessage(ERR_INQUIRY, Integer.valueOf(response.code())));
            }

        } catch (Exception e) {
            e.printStackTrace();
            handler.sendMessage(handler.obtainMessage(ERR_INQUIRY, e.toString()));
        }

    }

    /**
     * Post
     * @param url           连接地址
     * @param params        连接参数
     * @param handler       程序句柄
     */
    public final void doPost(String url, Map<String, Object> params, Handler handler) {

        Request.Builder requestBuilder = new Request.Builder();
        // With no params, the body falls through to the key=value branch, is empty and goes out as
        // a POST.
        if (params == null) {
            params = new HashMap<>();
        }

        try {
            // params.get("action") picks the body format. "json" sends param.toString(), so a
            // missing param throws a NullPointerException. "form" expects param to be a Map of
            // String to String. Any other value, or none, builds key=value pairs from params
            // itself.
            if ("json".equals(params.get("action"))) {
                requestBuilder.addHeader("Content-Type", "application/json");
            } else if ("form".equals(params.get("action"))) {
                requestBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded");
            } else {
                requestBuilder.addHeader("Content-Type", "application/x-java-serialized-object");
            }
            StringBuilder sb = new StringBuilder();
            RequestBody requestBody;
            if ("json".equals(params.get("action"))) {
                requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.get("param").toString());
            } else if ("form".equals(params.get("action"))) {
                //表单参数逐个编码后组成表单请求体
                FormBody.Builder formBuilder = new FormBody.Builder();
                // A param that is not a Map, or that holds non-String values, throws a
                // ClassCastException that the catch below reports.
                Map<String, String> formParams = (Map<String, String>) params.get("param");
                Set<String> keys = formParams.keySet();
                for (String key : keys) {
                    String value  = formParams.get(key);
                    formBuilder.add(key, value);
                }
                requestBody = formBuilder.build();
            } else {
                // Every entry of params becomes key=value, including "method" or "action" when
                // present. Values are URL-encoded and keys are not, so {q: "a b"} gives "q=a+b".
                // Pair order follows the map's iteration order.
                for(Map.Entry<String, Object> entry : params.entrySet()) {
                    sb.append(entry.getKey()).append("=").append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8")).append("&");
                }

                // Drops the trailing '&'. An empty map leaves an empty body.
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }

                requestBody = RequestBody.create(MediaType.parse("application/x-java-serialized-object; charset=utf-8"), sb.toString());
            }

            // Only the exact lower-case "put" selects PUT. "PUT" or any other value sends POST.
            String method = (String)params.get("method");
            if (!TextUtils.isEmpty(method) && "put".equals(method)) {
                //如果是PUT
                requestBuilder.method("PUT", requestBody);
                requestBuilder.url(url) ;
            } else {
                requestBuilder.method("POST", requestBody);
                requestBuilder.url(url) ;
            }

            Request request = requestBuilder.build();

            Call call = getClient().newCall(request);


            Response response = call.execute();
            //请求成功
            if (response.code() == HttpURLConnection.HTTP_OK) {

                String responseText = "";
                ResponseBody body = response.body();
                if (body != null) {
                    responseText = body.string();

                    handler.sendMessage(handler.obtainMessage(REQ_INQUIRY, responseText));

                }

            } else if (response.code() / 100 == 3) { //暂定三开头的为重定向

                // The redirect re-sends the same params, so the body format and the PUT/POST
                // choice repeat against the Location URL.
                doPost(response.headers().get("Location"), params, handler);

            } else {
                //请求失败
                response.close();
                handler.sendMessage(handler.obtainMessage(ERR_INQUIRY, Integer.valueOf(response.code())));
            }

        } catch (Exception e) {
            // An exception, including a null key or value in a form param, reaches the handler
            // as ERR_INQUIRY with the exception's text.
            e.printStackTrace();
            handler.sendMessage(handler.obtainMessage(ERR_INQUIRY, e.toString()));
        }

    }




    /**
     * The instance is created when the holder class is first initialized, and class initialization
     * runs only once, so all callers share it.
     */
    public static class ApiClientHolder {
        public static ApiClient instance = new ApiClient();
    }

}
