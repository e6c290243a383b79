/*
 * Holds the single executor shared by HttpRequester, which creates it on the first request; until
 * then it stays null.
 */
package galroren.scheduler;

import java.util.concurrent.ExecutorService;

/**
 * @Describe 网络请求共用的线程池，由HttpRequester按需创建
 */
public class HttpExecutor {
    public static class ExecutorHolder {
        public static HttpExecutor instance = new HttpExecutor();
    }
    public ExecutorService executor = null;
    private HttpExecutor() {
    }
}
