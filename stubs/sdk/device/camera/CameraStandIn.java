// Stand-in for the device camera (there is no camera under the JVM host). It hands out the
// current preview frame as a Bitmap, decoded from the image file named by a setting:
//   stub.camera.image   path of an image file (PNG/JPEG) that the camera "sees"
// The setting is read at every frame, so it may be set or changed while the scanner is open.
// No setting, or a file that can't be read, means no frame (null), as when the camera fails.
package device.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CameraStandIn {

    public static final String IMAGE_PROPERTY = "stub.camera.image";

    private CameraStandIn() {
    }

    /** The current frame, or null when the camera gives none. */
    public static Bitmap grabFrame() {
        String path = System.getProperty(IMAGE_PROPERTY);
        if (path == null || path.length() == 0) {
            return null;
        }
        // The bytes are read here and decoded from memory: BitmapFactory.decodeFile needs file
        // descriptor access that a JVM host (Java 17 without --add-opens) refuses.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            InputStream in = new FileInputStream(path);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
    }
}
