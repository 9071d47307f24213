/*
 * Holds image helpers in one eagerly built instance reached through getInstance.
 */
package au.com.elriren.print.utilities;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

public class ImageService {
    private static ImageService imageService = new ImageService();
    private ImageService() {}
    public static ImageService getInstance() {
        return imageService;
    }

    public BufferedImage rotateImage180(BufferedImage src) {
        // Rotating by pi about the centre maps (x, y) to (w - x, h - y), so the result keeps the
        // source's bounds. With a null destination, filter makes a new image.
        AffineTransform rotate = AffineTransform.getRotateInstance(Math.PI, src.getWidth() / 2.0, src.getHeight() / 2.0);
        return new AffineTransformOp(rotate, AffineTransformOp.TYPE_NEAREST_NEIGHBOR).filter(src, null);
    }
}
