// Stand-in for Matisse (com.zhihu.matisse), written from this app's callers.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnCheckedListener;
import com.zhihu.matisse.listener.OnSelectedListener;

import java.util.Set;

/** The options only shape the library's own gallery; the stand-in opens the system picker. */
public final class SelectionCreator {
    private final Activity activity;
    private final Set<MimeType> mimeTypes;

    SelectionCreator(Activity activity, Set<MimeType> mimeTypes) {
        this.activity = activity;
        this.mimeTypes = mimeTypes;
    }

    /**
     * These setters ignore their arguments and return this in this stub, unlike Matisse, which
     * records each option; so a limit above one still yields a single pick.
     */
    public SelectionCreator countable(boolean countable) { return this; }
    public SelectionCreator captureStrategy(CaptureStrategy strategy) { return this; }
    public SelectionCreator maxSelectable(int max) { return this; }
    public SelectionCreator gridExpectedSize(int size) { return this; }
    public SelectionCreator restrictOrientation(int orientation) { return this; }
    public SelectionCreator thumbnailScale(float scale) { return this; }
    public SelectionCreator imageEngine(GlideEngine engine) { return this; }
    public SelectionCreator setOnSelectedListener(OnSelectedListener listener) { return this; }
    public SelectionCreator showSingleMediaType(boolean single) { return this; }
    public SelectionCreator originalEnable(boolean enable) { return this; }
    public SelectionCreator maxOriginalSize(int size) { return this; }
    public SelectionCreator autoHideToolbarOnSingleTap(boolean enable) { return this; }
    public SelectionCreator setOnCheckedListener(OnCheckedListener listener) { return this; }

    /** Starts ACTION_GET_CONTENT for video/* or image/*. */
    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // A set holding both types opens a video-only picker here.
        intent.setType(mimeTypes.contains(MimeType.VIDEO) ? MimeType.VIDEO.pattern : MimeType.IMAGE.pattern);
        activity.startActivityForResult(intent, requestCode);
    }
}
