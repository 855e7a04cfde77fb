// Stand-in for Matisse (com.zhihu.matisse), written from this app's callers.
package com.zhihu.matisse.internal.entity;

/** Capture is never switched on by the callers, so the values are not kept. */
public class CaptureStrategy {
    public CaptureStrategy(boolean isPublic, String authority) {
    }
}
