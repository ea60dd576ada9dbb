package app.connection;

import app.core.Engine;

/**
 * A connection module owned by the ConnectionManager; it keeps the engine it works for.
 */
public abstract class EngineComponent {
    /** 引擎。release 后可被子类置为 null */
    public Engine engine;

    public EngineComponent(Engine engine) {
        this.engine = engine;
    }

    /**
     * 检查当前设备是否支持该模块。
     */
    public abstract boolean isSupported();
}
