package app.media;

/**
 * 默认图标枚举
 */
public enum DefaultIcon {
    /** 默认图片图标 */
    DEFAULT_PICTRUE(true), 
    /** 默认相机图标 */
    DEFAULT_CAMERA(true), 
    /** 默认评价图标 */
    DEFAULT_EVALUATE(true), 
    /** 默认视频图标 */
    DEFAULT_VIDEO(true), 
    /** 自定义图标 */
    SELFDEFINE(true);

    /**
     * The flag is accepted but not stored; every constant passes true.
     */
    DefaultIcon(boolean value) {
    }
}
