/*
 * One shared instance, created eagerly and returned by getInstance.
 */
package cn.cyronex.iat4.utils;

import com.huantansheng.easyphotos.engine.ImageEngine;

/** The image engine handed to the album picker. */
public class GlideEngine implements ImageEngine {
    private static final GlideEngine instance = new GlideEngine();

    public static GlideEngine getInstance() {
        return instance;
    }
}
