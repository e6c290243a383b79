package app.core.util;

/**
 * 网络状态的监听
 */
public interface NetworkStateListener {

}
