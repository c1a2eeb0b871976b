/*
 * Describes one step of SDK initialisation as an InitializationState paired with a timestamp; the
 * private constructor means only this class can create instances, and the enum declares the stages
 * from start, through assets, to the database being loaded.
 */
package com.evralix.sdk.manager;

/**
 *  功能应用初始化事件
 */
public class GDUSDKInitEvent {

    /**
     *  状态
     */
    private InitializationState state;

    /**
     *  时间
     */
    private long timestamp;

    private GDUSDKInitEvent(InitializationState state, long timestamp) {
    }

    public InitializationState getState() {
        return null;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public String toString() {
        return null;
    }

    /**
     * 初始化状态信息
     */
    public enum InitializationState {
        /**
         * 准备SDK初始化
         */
        START_TO_INITIALIZE,
        /**
         * 内部资源加载完毕
         */
        ASSETS_LOADED,
        /**
         * 数据库被加载完毕
         */
        DATABASE_LOADED
    }
}
