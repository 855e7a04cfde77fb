// Stand-in for Matisse (com.zhihu.matisse), written from this app's callers.
package com.zhihu.matisse.engine.impl;

/** Only passed to SelectionCreator.imageEngine; the system picker draws its own thumbnails. */
public class GlideEngine {
}
