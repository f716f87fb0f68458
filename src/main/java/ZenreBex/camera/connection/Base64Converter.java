package ZenreBex.camera.connection;

/**
 * Кодирует строку в Base64 для Basic-авторизации на камере.
 */
public class Base64Converter {

    public String encode(String s) {
        return java.util.Base64.getEncoder().encodeToString(s.getBytes());
    }
}
