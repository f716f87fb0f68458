/*
 * Замена старого JPEG-кодека JDK (com.sun.image.codec.jpeg), которого нет
 * в современных JDK: только то, что вызывает aCameraConnection.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageDecoder {
    /**
     * Only this method exists here; the JDK interface also had decodeAsRaster.
     */
    BufferedImage decodeAsBufferedImage() throws IOException;
}
