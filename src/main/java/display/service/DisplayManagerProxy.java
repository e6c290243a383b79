/*
 * Reads a display's logical width, height and rotation from the hidden display manager interface
 * by reflection and wraps them in a DisplayInfo. Any reflection failure, or a null result from
 * getDisplayInfo, yields null, so callers must check for it.
 */
package display.service;

import android.os.IInterface;
import android.util.Size;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 获取屏幕旋转，通过反射调用系统隐藏API
 */
public final class DisplayManagerProxy {
    public final IInterface manager;

    public DisplayManagerProxy(IInterface manager) {
        this.manager = manager;
    }

    public DisplayInfo getDisplayInfo(int displayId) {
        Object objRet = null;
        try {
            // Looked up on the runtime class of manager on every call; getMethod finds only public
            // methods.
            Method methodGet = manager.getClass().getMethod("getDisplayInfo", int.class);
            objRet = methodGet.invoke(manager, displayId);
            if (objRet == null) {
                return null;
            }
            Class<?> classOne = objRet.getClass();
            // getDeclaredField searches only the returned object's own class. A missing field
            // throws, and the method then returns null.
            Field widthField = classOne.getDeclaredField("logicalWidth");
            int width = widthField.getInt(objRet);

            Field heightField = classOne.getDeclaredField("logicalHeight");
            int height = heightField.getInt(objRet);

            Field rotationField = classOne.getDeclaredField("rotation");
            int rotation = rotationField.getInt(objRet);

            return new DisplayInfo(displayId, new Size(width, height), rotation);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Holds only the logical size; the display id and rotation passed in are not stored.
     */
    public static final class DisplayInfo {
        // Logical display size.
        public final Size size;

        public DisplayInfo(int displayId, Size size, int rotation) {
            this.size = size;
        }
    }
}
