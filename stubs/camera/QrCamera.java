// Stand-in for the device's camera and its QR decoding, which a test machine does not have: it
// hands the scanner the code that was last presented to it, as a camera would read it.
package camera;

/**
 * The camera the QR scanner reads codes through.
 */
public class QrCamera {

    private static String presented;

    /**
     * Puts a code in front of the camera; null takes it away.
     */
    public static void present(String code) {
        presented = code;
    }

    /**
     * The code in front of the camera, or null when it sees none.
     */
    public static String read() {
        return presented;
    }
}
