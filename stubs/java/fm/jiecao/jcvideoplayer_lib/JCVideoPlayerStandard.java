// Stand-in for JieCaoVideoPlayer (fm.jiecao.jcvideoplayer_lib), written from this app's callers.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import java.lang.ref.WeakReference;

/** A FrameLayout around a VideoView, with a cover image and the library's control fields. */
public class JCVideoPlayerStandard extends FrameLayout {
    public static final int SCREEN_LAYOUT_NORMAL = 0;

    private static WeakReference<JCVideoPlayerStandard> current;

    private final VideoView videoView;
    public final ImageView thumbImageView;
    /**
     * In this stub the containers, progress bars and back buttons are only laid out and never
     * updated or wired to clicks, unlike the library, which drives them as playback changes state.
     */
    public final ViewGroup topContainer;
    public final ViewGroup bottomContainer;
    public final ImageView startButton;
    public final ProgressBar loadingProgressBar;
    public final ProgressBar bottomProgressBar;
    public final ImageView backButton;
    public final ImageView tinyBackImageView;

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        topContainer = new LinearLayout(context);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        topContainer.addView(backButton);
        topContainer.setVisibility(GONE);
        addView(topContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        bottomContainer = new LinearLayout(context);
        addView(bottomContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bottomProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(bottomProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideo();
            }
        });
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingProgressBar = new ProgressBar(context);
        loadingProgressBar.setVisibility(GONE);
        addView(loadingProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        tinyBackImageView = new ImageView(context);
        tinyBackImageView.setVisibility(GONE);
        addView(tinyBackImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /** Sets the video (a path or URL); screen and objs (title) are not used. */
    public boolean setUp(String url, int screen, Object... objs) {
        videoView.stopPlayback();
        videoView.setVideoURI(Uri.parse(url));
        thumbImageView.setVisibility(VISIBLE);
        return true;
    }

    public void startVideo() {
        if (current == null || current.get() != this) {
            releaseAllVideos();
        }
        current = new WeakReference<>(this);
        thumbImageView.setVisibility(GONE);
        startButton.setVisibility(GONE);
        videoView.start();
    }

    /** Stops the player that last started. */
    public static void releaseAllVideos() {
        JCVideoPlayerStandard player = current == null ? null : current.get();
        current = null;
        if (player != null) player.videoView.stopPlayback();
    }
}
