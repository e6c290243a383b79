package app.media;

/**
 * 媒体规格配置类
 * <p>
 * 定义了媒体功能的四要素：类型、目标类、标签和图标。
 */
public class MediaSpec {
    /**
     * 四要素
     */
    public DefaultIcon type = null; // 1.默认图标名，枚举类型
    /**
     * All four fields stay null or 0 until a caller assigns them.
     */
    public Class<?> targetClass = null; //2.目标类
    public String label = null; //3.标签
    public int iconResId = 0; //4.图标资源
}
