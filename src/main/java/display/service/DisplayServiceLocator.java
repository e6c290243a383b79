/*
 * Reaches the system display service through reflection on the hidden ServiceManager and caches a
 * DisplayManagerProxy around it. The constructor resolves getService once. getDisplayManager
 * builds the proxy on first use and returns the same one afterwards.
 */
package display.service;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * 通过反射获取系统显示服务的代理
 */
public class DisplayServiceLocator {

    public static DisplayServiceLocator instance;

    public final Method getServiceMethod;
    public DisplayManagerProxy displayProxy;

    /**
     * Failure to find ServiceManager.getService becomes an AssertionError, so construction fails
     * outright instead of leaving a half-built object.
     */
    public DisplayServiceLocator() {
        try {
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            this.getServiceMethod = serviceManagerClass.getDeclaredMethod("getService", String.class);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public DisplayManagerProxy getDisplayManager() {
        if (this.displayProxy == null) {
            IInterface manager;
            try {
                // getService is static, so the receiver is null; "display" names the service to
                // fetch.
                IBinder service = (IBinder) getServiceMethod.invoke(null, "display");
                Class<?> stub = Class.forName("android.hardware.display.IDisplayManager$Stub");
                // asInterface turns the raw binder into the interface the proxy calls into. On
                // failure, an AssertionError is thrown and displayProxy stays null, so a later
                // call tries again.
                Method asInterface = stub.getMethod("asInterface", IBinder.class);
                manager = (IInterface) asInterface.invoke(null, service);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            this.displayProxy = new DisplayManagerProxy(manager);
        }
        return this.displayProxy;
    }
}
