// Stand-in for EpMedia (VideoHandle), written from this app's callers.
package VideoHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A source video and the ffmpeg filters to apply to it, in call order. */
public class EpVideo {
    final String videoPath;
    final List<String> filters = new ArrayList<>();

    public EpVideo(String videoPath) {
        this.videoPath = videoPath;
    }

    /** Text watermark at (x, y), size in pixels, colour a name such as "red". */
    public EpVideo addText(int x, int y, float size, String color, String ttfPath, String text) {
        filters.add("drawtext=fontfile=" + quote(ttfPath) + ":text=" + quote(text) + ":expansion=none"
                + ":fontsize=" + size + ":fontcolor=" + color + ":x=" + x + ":y=" + y);
        return this;
    }

    /** Clockwise rotation by 90, 180 or 270 degrees, then a left-right mirror if flip. */
    public EpVideo rotation(int degrees, boolean flip) {
        String f = degrees == 90 ? "transpose=clock" : degrees == 180 ? "hflip,vflip"
                : degrees == 270 ? "transpose=cclock" : null;
        if (flip) f = f == null ? "hflip" : f + ",hflip";
        if (f != null) filters.add(f);
        return this;
    }

    /** Keeps the w x h rectangle whose top-left corner is (x, y). */
    public EpVideo crop(float w, float h, float x, float y) {
        filters.add(String.format(Locale.US, "crop=%s:%s:%s:%s", w, h, x, y));
        return this;
    }

    /** Escapes a value for the option level, then for the filtergraph level. */
    private static String quote(String value) {
        return escape(escape(value, "\\':"), "\\'[],;");
    }

    private static String escape(String s, String special) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (special.indexOf(c) >= 0) b.append('\\');
            b.append(c);
        }
        return b.toString();
    }
}
