package com.altetro.rebirth.utils.images;

/**
 * 图片加载统一的接口
 */
public interface ImageStrategy {

    /**
     * 加载图片
     * @param loaderOptions 设置对象
     */
    void loadImage(LoaderOptions loaderOptions);

    /**
     * 清空内存
     */
    void clearMemoryCache();

    /**
     * 清理磁盘
     */
    void cleardiskCache();

}
