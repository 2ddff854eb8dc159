// Stand-in for EasyPhotos' image-loading engine type. The stand-in picker shows no pictures itself,
// so it calls nothing on the engine; the app's GlideEngine just implements this type.
package com.huantansheng.easyphotos.engine;

/**
 * Declares no methods, whereas the library's ImageEngine declares methods such as loadPhoto.
 */
public interface ImageEngine {
}
