/*
 * A named handler thread that starts itself on construction and keeps the preview callback.
 */
package camera;

import android.os.HandlerThread;

public class CameraHandlerThread extends HandlerThread {


    public CameraCallback preview;

    public CameraHandlerThread(CameraCallback preview) {
        super("CameraHandlerThread");
        this.preview = preview;
        start();
    }
}
