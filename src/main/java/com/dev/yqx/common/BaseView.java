package com.dev.yqx.common;

/**
 * 类描述：视图接口
 */
public interface BaseView {
    /**显示加载*/
    void showLoading();
    /**关闭加载*/
    void closeLoading();
    /**加载*/
    void load();
    /**加载成功*/
    void loadSuccess();
    /**网络错误*/
    void netError(Throwable e);
    /**数据错误*/
    void dataError(Throwable e);
}
