/*
 * Keeps the available handle renderers in one shared instance, keyed by each renderer's fully
 * qualified class name. The first call to getInstance builds it with the default, circle and
 * triangle renderers. addRenderer can add more, and lookup by class name and iteration over all
 * renderers read from the same map.
 */
package jp.drarelor.treeeditor.theme;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 定義ハンドルレンダラを保持するクラスです。
 */
public class HandleRendererRegistry {
    private static HandleRendererRegistry registry = null;

    private HashMap<String, HandleRenderer> renderers;

    /**
     * Synchronized lazy creation, so concurrent first calls still produce one instance.
     */
    public synchronized static HandleRendererRegistry getInstance() {
        if (registry == null) {
            registry = new HandleRendererRegistry();
        }
        return registry;
    }

    private HandleRendererRegistry() {
        renderers = new HashMap<String, HandleRenderer>();
        addRenderer(new DefaultHandleRenderer());
        addRenderer(new CircleStyleHandleRenderer());
        addRenderer(new TriangleStyleHandleRenderer());
    }

    /**
     * 有効な{@link HandleRenderer}を登録します。
     */
    public void addRenderer(HandleRenderer renderer) {
        if (renderer == null) {
            throw new IllegalArgumentException();
        }
        // A second renderer of the same class replaces the first.
        this.renderers.put(renderer.getClass().getName(), renderer);
    }

    /**
     * クラス名に対応する{@link HandleRenderer}を取得します。
     */
    public HandleRenderer getRegistry(String className) {
        // A null name yields a new DefaultHandleRenderer rather than the registered one; an
        // unknown name yields null.
        if (className == null) {
            return new DefaultHandleRenderer();
        }
        return renderers.get(className);
    }

    public Iterator<HandleRenderer> renderers() {
        // Iteration order follows the HashMap, not the order of registration.
        return renderers.values().iterator();
    }
}
