/*
 * Замена старого JPEG-кодека JDK (com.sun.image.codec.jpeg), которого нет
 * в современных JDK: декодирование передается javax.imageio.ImageIO.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class JPEGCodec {

    public static JPEGImageDecoder createJPEGDecoder(final InputStream in) {
        return new JPEGImageDecoder() {
            public BufferedImage decodeAsBufferedImage() throws IOException {
                // ImageIO.read gives null on data it cannot decode, unlike the old codec, which
                // throws.
                return ImageIO.read(in);
            }
        };
    }
}
