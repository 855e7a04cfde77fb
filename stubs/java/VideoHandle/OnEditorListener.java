// Stand-in for EpMedia (VideoHandle), written from this app's callers.
package VideoHandle;

/** EpEditor calls these on the main thread. */
public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    /** 0..1 */
    void onProgress(float progress);
}
