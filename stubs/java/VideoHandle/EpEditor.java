// Stand-in for EpMedia (VideoHandle), written from this app's callers.
package VideoHandle;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs Debian's ffmpeg in a worker thread. The listener is called on the main thread: onProgress
 * while ffmpeg works, then onProgress(1) and onSuccess, or onFailure.
 */
public final class EpEditor {
    /**
     * This stub runs the host's ffmpeg at this fixed path, whereas EpMedia runs the ffmpeg built
     * into its native library. Output and error text therefore depend on the host's ffmpeg build.
     */
    static final String FFMPEG = "/usr/bin/ffmpeg";
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private EpEditor() {
    }

    public enum Format { MP3 }

    /**
     * Holds only the output path. EpMedia's OutputOption also carries settings such as width,
     * height, frame rate and bit rate, and this stub has no place for them.
     */
    public static class OutputOption {
        final String outPath;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }
    }

    /** Applies the EpVideo's filters and writes H.264 mp4 to outputOption's path. */
    public static void exec(EpVideo video, OutputOption outputOption, OnEditorListener listener) {
        List<String> args = new ArrayList<>(Arrays.asList("-y", "-i", video.videoPath));
        if (!video.filters.isEmpty()) {
            args.add("-filter_complex");
            args.add(String.join(",", video.filters));
        }
        args.addAll(Arrays.asList("-preset", "superfast", outputOption.outPath));
        run(args, -1, listener);
    }

    /** A raw ffmpeg command without the leading "ffmpeg", split on whitespace; duration in microseconds, 0 = no progress. */
    public static void execCmd(String cmd, long duration, OnEditorListener listener) {
        run(Arrays.asList(cmd.trim().split("\\s+")), duration, listener);
    }

    /** Writes the audio track of videoIn to audioOut (MP3). */
    public static void demuxer(String videoIn, String audioOut, Format format, OnEditorListener listener) {
        run(Arrays.asList("-y", "-i", videoIn, "-vn", "-acodec", "libmp3lame", audioOut), -1, listener);
    }

    /** durationUs < 0: take the total from ffmpeg's own "Duration:" line. */
    private static void run(final List<String> args, final long durationUs, final OnEditorListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    List<String> cmd = new ArrayList<>();
                    cmd.add(FFMPEG);
                    cmd.add("-nostdin");
                    cmd.addAll(args);
                    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
                    double total = durationUs / 1e6;
                    int last = 0;
                    StringBuilder line = new StringBuilder();
                    try (Reader in = new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8)) {
                        for (int c; (c = in.read()) >= 0; ) {
                            if (c != '\r' && c != '\n') {
                                line.append((char) c);
                                continue;
                            }
                            Matcher m = DURATION.matcher(line);
                            if (total < 0 && m.find()) total = seconds(m);
                            m = TIME.matcher(line);
                            if (total > 0 && m.find()) {
                                final int pct = (int) Math.min(99, 100 * seconds(m) / total);
                                if (pct > last) {
                                    last = pct;
                                    main.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onProgress(pct / 100f);
                                        }
                                    });
                                }
                            }
                            line.setLength(0);
                        }
                    }
                    ok = p.waitFor() == 0;
                } catch (Exception e) {
                    ok = false;
                }
                final boolean success = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            listener.onProgress(1f);
                            listener.onSuccess();
                        } else {
                            listener.onFailure();
                        }
                    }
                });
            }
        }, "ep-editor").start();
    }

    private static double seconds(Matcher m) {
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                + Double.parseDouble(m.group(3));
    }
}
