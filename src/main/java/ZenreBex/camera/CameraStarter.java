package ZenreBex.camera;

import javax.media.Manager;
import javax.media.MediaLocator;

/**
 * Включает вещание с камеры этого компьютера в сеть:
 * кадры камеры (Java Media Framework) отдаются потоком MJPEG на порту 7817.
 */
public class CameraStarter {
    public static int PORT = 7817;
    WebConnector connector = null;

    public CameraStarter() {
        try {
            connector = new WebConnector(Manager.createDataSource(new MediaLocator("vfw://0")), PORT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @return вещатель или null, если камеру или порт получить не удалось
     */
    public WebConnector getWebConnector() {
        return connector;
    }
}
