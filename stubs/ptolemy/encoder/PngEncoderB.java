/*
 * Stand-in for PtPlot's ptolemy.encoder.PngEncoderB (PtPlot is served by no registry):
 * encodes a BufferedImage as PNG bytes, handing the work on to javax.imageio.
 */
package ptolemy.encoder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

public class PngEncoderB {
    public static final int FILTER_NONE = 0;

    private BufferedImage image;

    // encodeAlpha, filter and compressionLevel are left to javax.imageio
    public PngEncoderB(BufferedImage image, boolean encodeAlpha, int filter, int compressionLevel) {
        this.image = image;
    }

    // the PNG bytes, or null when there is no image
    public byte[] pngEncode() {
        if (image == null) return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
