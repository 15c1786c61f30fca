/*
 * Callback for two screen events: a home key press and a screen lock.
 */
package app.api;

public interface ScreenEventListener {
    void onHomeKeyPressed();

    void onScreenLocked();
}
