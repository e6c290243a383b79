package app.http;

import android.os.Handler;
import android.text.TextUtils;

import g.a0;
import g.b0;
import g.c0;
import g.e0;
import g.h0.c_2;
import g.o;
import g.r;
import g.t;
import g.u;
import g.v;
import g.w;
import g.x;
import g.y;

import h.f_2;
import h.q;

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

public class ApiClient {

    /**
     * Handler "what" codes: REQ_INQUIRY carries the response body as a String, and ERR_INQUIRY
     * carries the HTTP status as an Integer, or the exception's text when the request fails.
     */
    public final static int REQ_INQUIRY  = 10;
    public final static int ERR_INQUIRY  = 20;

    public  static v client;


    private ApiClient() {
        new ArrayList<>();
    }


    //获得单例模式的client
    public final v getClient() {
        // The check is repeated inside the lock so concurrent first calls from pool threads build
        // only one client.
        if (client == null) {
            //同步代码块
            synchronized (v.class) {
                if (client == null) {
                    client = createClient();
                }
            }
        }
        return client;
    }

    public final v createClient(){
        //new 一个默认配置的实例
        v baseClient = new v(new v.b_2());
        //以默认配置为基础构建新的client
        v.b_2 builder = new v.b_2(baseClient);

        //只使用HTTP/1.1
        List<w> protocols=new ArrayList<>();
        // The protocol list holds HTTP/1.1 alone, replacing the default list.
        protocols.add(w.HTTP_1_1);
        builder.a(protocols);
        //设置超时时间,单位是秒
        builder.w_2 = c_2.d("timeout", 30, TimeUnit.SECONDS);
        builder.x = c_2.d("timeout", 10, TimeUnit.SECONDS);
        builder.u = true;
        v httpClient = new v(builder);

        httpClient.a.c(10);

        return httpClient;
    }


    public void get(final String url, final Handler handler) {
        // get, post and upload run on the shared ThreadPool executor. Results come back only as
        // handler messages, so the caller never waits.
        ThreadPool.SingletonHolder.instance.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                doGet(url, handler);
            }
        });
    }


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


    /**
     * Sends each map entry as one part, named by its key, with the file's name as filename. Every
     * file must be non-null and readable.
     */
    public final void uploadFiles(final Handler handler, final String url, final Map<String, File> files) {

        // The body writes its boundary lines by hand, so they must use this same value as the
        // Content-Type header.
        String BOUNDARY = UUID.randomUUID().toString(); //Boundary
        y.a_2 Request = new y.a_2();

        try {
            Request.a("Charsert", "UTF-8");
            Request.a("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
            u.a_2 multipartBodyBuilder = new u.a_2();

            if (null != files) {
                Iterator it = files.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    String paramName = (String)entry.getKey();
                    String fileName = ((File)entry.getValue()).getName();
                    t fileType =t.b("octet-stream");
                    File file = (File) entry.getValue();
                    Objects.requireNonNull(file, "content == null");
                    //组装form-data头
                    multipartBodyBuilder.a(paramName,fileName,new a0(fileType,file));
                }
            }

            Request.d("POST", new b0() {
                @Override
                public t b() {
                    return null;
                }

                @Override
                public void d(f_2 sink) {
                    try {
                        q bufferedSink = (q) sink;
                        String partInfo = "";
                        if (null != files) {
                            Iterator it = files.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry entry = (Map.Entry) it.next();
                                // Each part is "--B", then the header lines, a blank line, the raw
                                // file bytes and a CRLF. For example: "--B\r\nContent-Disposition:
                                // form-data; name=\"img\";
                                // filename=\"a.jpg\"\r\n...\r\n\r\n<bytes>\r\n".
                                partInfo = "--" + BOUNDARY + "\r\n"
                                        + "Content-Disposition: form-data; name=\"" + (String)entry.getKey()
                                        + "\"; filename=\"" + ((File)entry.getValue()).getName()
                                        + "\"\r\n" + "Content-Type: application/octet-stream" + "; charset=UTF-8"
                                        + "\r\n\r\n";

                                bufferedSink.write(partInfo.getBytes());
                                File fileValue = (File)entry.getValue();
                                InputStream is = new FileInputStream(fileValue);
                                byte[] buffer = new byte[1024 * 10];
                                int len;
                                while ((len = is.read(buffer)) != -1) {
                                    bufferedSink.c(buffer, 0, len);
                                }
                                is.close();
                                bufferedSink.write("\r\n".getBytes());
                            }
                        }

                        // The closing boundary needs the trailing "--" to end the multipart body.
                        partInfo = "--" + BOUNDARY + "--\r\n";
                        bufferedSink.write(partInfo.getBytes());
                        bufferedSink.flush();


                    } catch (Exception e) {
                        //写入失败时直接结束
                    }

                }
            });


            Request.e(url);
            y request = Request.b();

            x call = (x) getClient().a(request);


            c0 response = call.a();
            //请求成功
            if (response.c == HttpURLConnection.HTTP_OK) {

                String reponseInfo = "";
                e0 body = response.g_3;
                // A 200 response with no body sends no message.
                if (body != null) {
                    reponseInfo = body.B();

                    handler.sendMessage(handler.obtainMessage(REQ_INQUIRY, reponseInfo));
                }

            } else if (response.c / 100 == 3) { //暂定三开头的为重定向

                // 3xx responses are followed by calling again with the Location header, so every
                // file is reopened and sent again.
                uploadFiles(handler, response.f.a("Location"), files);

            } else {
                //请求失败回调
                Map<String, String> map = new HashMap();
                map.put("20", "状态码　：" + response.c);//失败
                response.close();
                handler.sendMessage(handler.obtainMessage(ERR_INQUIRY, Integer.valueOf(response.c)));
            }


        } catch (Exception e) {
            e.printStackTrace();
            Map<String, String> map = new HashMap();
            map.put("20", e.getLocalizedMessage());//失败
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

         y.a_2 request = new y.a_2();

        try {
            request.a("Content-Type", "application/json");
            request.d("GET", null);
            request.e(url);
            y request2 = request.b();

            x call = (x) getClient().a(request2);


            c0 response = call.a();
            //请求成功
            if (response.c == HttpURLConnection.HTTP_OK) {

                String reponseInfo = "";
                e0 body = response.g_3;
                if (body != null) {
                    reponseInfo = body.B();

                    handler.sendMessage(handler.obtainMessage(REQ_INQUIRY, reponseInfo));
                }

            } else if (response.c / 100 == 3) { //暂定三开头的为重定向

                // Redirects are followed by recursion, and only the final response reaches the
                // handler.
                doGet(response.f.a("Location"), handler);

            } else {
                //请求失败回调
                response.close();
                handler.sendMessage(handler.obtainMessage(ERR_INQUIRY, Integer.valueOf(response.c)));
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

        y.a_2 request = new y.a_2();
        if (params == null) {
            params = new HashMap<>();
        }

        try {
            // params "action" picks the body. With "json", the body is param.toString(). With
            // "form", param must be a Map<String, String> with no null key or value. Any other
            // action sends every entry, including action and method, URL-encoded.
            if ("json".equals(params.get("action"))) {
                request.a("Content-Type", "application/json");
            } else if ("form".equals(params.get("action"))) {
                request.a("Content-Type", "application/x-www-form-urlencoded");
            } else {
                request.a("Content-Type", "application/x-java-serialized-object");
            }
            StringBuilder sb = new StringBuilder();
            b0 requestBody;
            if ("json".equals(params.get("action"))) {
                requestBody = b0.c(t.b("application/json; charset=utf-8"), params.get("param").toString());
            } else if ("form".equals(params.get("action"))) {
                //表单参数逐个编码后组成表单请求体
                ArrayList<String> encodedNames = new ArrayList<>();
                ArrayList<String> encodedValues = new ArrayList<>();
                Map<String, String> tempParams = (Map<String, String>) params.get("param");
                Set<String> keys = tempParams.keySet();
                for (String key : keys) {
                    String val  = tempParams.get(key);
                    Objects.requireNonNull(key, "name == null");
                    Objects.requireNonNull(val, "value == null");
                    encodedNames.add(r.c(key, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, true, null));
                    encodedValues.add(r.c(val, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, true, null));
                }
                requestBody = new o(encodedNames, encodedValues);
            } else {
                for(Map.Entry<String, Object> entry : params.entrySet()) {
                    sb.append(entry.getKey()).append("=").append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8")).append("&");
                }

                // This drops the trailing "&". For example, {a=1, b="x y"} gives "a=1&b=x+y", in
                // the map's iteration order.
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }

                requestBody = b0.c(t.b("application/x-java-serialized-object; charset=utf-8"), sb.toString());
            }

            String method = (String)params.get("method");
            // Only the exact lowercase "put" selects PUT; anything else is sent as POST.
            if (!TextUtils.isEmpty(method) && "put".equals(method)) {
                //如果是PUT
                request.d("PUT", requestBody);
                request.e(url) ;
            } else {
                request.d("POST", requestBody);
                request.e(url) ;
            }

            y request3 = request.b();

            x call = (x) getClient().a(request3);


            c0 response = call.a();
            //请求成功
            if (response.c == HttpURLConnection.HTTP_OK) {

                String reponseInfo = "";
                e0 body = response.g_3;
                if (body != null) {
                    reponseInfo = body.B();

                    handler.sendMessage(handler.obtainMessage(REQ_INQUIRY, reponseInfo));

                }

            } else if (response.c / 100 == 3) { //暂定三开头的为重定向

                // The redirect is re-sent with the same params and method.
                doPost(response.f.a("Location"), params, handler);

            } else {
                //请求失败
                Map<String, String> map = new HashMap();
                map.put("20", "状态码　：" + response.c);//失败
                response.close();
                handler.sendMessage(handler.obtainMessage(ERR_INQUIRY, Integer.valueOf(response.c)));
            }

        } catch (Exception e) {
            // An exception, including a null key or value in a form param, reaches the handler
            // as ERR_INQUIRY with the exception's text.
            e.printStackTrace();
            Map<String, String> map = new HashMap();
            map.put("20", e.getLocalizedMessage());//失败
            handler.sendMessage(handler.obtainMessage(ERR_INQUIRY, e.toString()));
        }

    }




    public static class ApiClientHolder {
        public static ApiClient instance = new ApiClient();
    }

}
