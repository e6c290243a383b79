/*
 * Runs HTTP GET requests on the shared HttpExecutor pool and reports each result once through an
 * ITimer's onResponse. The outcome argument is 10 for success and 20 for failure, and the
 * connection is released after the callback returns.
 */
package galroren.scheduler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;

/**
 * @Describe 在共用线程池中执行GET请求，并通过ITimer回调结果
 */

public class HttpRequester {
    public static class RequesterHolder {
        public static HttpRequester instance = new HttpRequester();
    }
    private HttpRequester() {
    }

    /**
     * Returns at once. The listener is called later on a pool thread, never on the caller's
     * thread.
     */
    public void request(final String url, final int type, final ITimer listener)
    {
        HttpExecutor httpExecutor = HttpExecutor.ExecutorHolder.instance;
        if(httpExecutor.executor == null)
        {
            httpExecutor.executor = Executors.newCachedThreadPool();
        }
        httpExecutor.executor.execute(new Runnable()
        {
            public void run()
            {
                StringBuilder body = new StringBuilder();
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                try
                {
                    URL httpurl = new URL(url);
                    connection = (HttpURLConnection) httpurl.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("GET");
                    connection.connect();

                    int resultCode = connection.getResponseCode();
                    // Any status other than 200 fails with that status code and no body, so
                    // redirects and other 2xx codes count as failures too.
                    if(resultCode != HttpURLConnection.HTTP_OK)
                    {
                        listener.onResponse(20, resultCode, null, null);
                        return;
                    }

                    // type为200时直接回调输入流，否则读取为字符串
                    if(type == 200)
                    {
                        // The stream is handed over raw, but the finally block disconnects as soon
                        // as onResponse returns, so the listener must read it inside the callback.
                        listener.onResponse(10, resultCode, null, connection.getInputStream());
                        return;
                    }

                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));

                    // The body is read one decoded UTF-8 character at a time until end of stream;
                    // an empty body gives an empty string, not null.
                    while(true)
                    {
                        int letter = reader.read();
                        if(letter == -1)
                        {
                            break;
                        }

                        body.append((char)letter);
                    }

                    listener.onResponse(10, resultCode, body.toString(), null);
                }
                catch(Exception error)
                {
                    error.printStackTrace();
                    // Any exception in the try, including one thrown by the listener during a
                    // success callback, ends here with outcome 20 and result code -1.
                    listener.onResponse(20, -1, null, null);
                }
                finally
                {
                    try
                    {
                        if(reader != null)
                        {
                            reader.close();
                        }

                        if(connection != null)
                        {
                            connection.disconnect();
                        }
                    }
                    catch(Exception error)
                    {
                        error.printStackTrace();
                    }
                }
            }
        });
    }
}
