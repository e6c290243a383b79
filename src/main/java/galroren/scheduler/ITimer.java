/*
 * Callback contract: ITimerManager calls onTick once per interval, and HttpRequester delivers
 * request results through onResponse.
 */
package galroren.scheduler;

import java.io.InputStream;

/**
 * @Describe 具备定时能力的执行插件
 */

public interface ITimer {
    void onTick(int tick);
    void onResponse(int outcome, int resultCode, String msg, InputStream inputStream);
}
