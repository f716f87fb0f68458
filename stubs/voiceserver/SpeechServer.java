/*
 * Замена сервера речи (в сети, для которой писалась программа, он стоял на
 * 192.168.0.205:12730). Принимает от ZenreBex.voice.Client строки текста,
 * печатает каждую и произносит ее программой espeak-ng в файл WAV
 * (speech-N.wav в рабочей папке).
 * Запуск: java -cp iskanderchat.jar voiceserver.SpeechServer [порт]
 */
package voiceserver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

public class SpeechServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 12730;
        ServerSocket server = new ServerSocket(port);
        System.out.println("Speech server on port " + port);
        int n = 0;
        while (true) {
            Socket s = server.accept();
            BufferedReader br = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String text;
            while ((text = br.readLine()) != null) {
                if (text.trim().equals("")) continue;
                String wav = "speech-" + (++n) + ".wav";
                System.out.println("say: " + text + " -> " + wav);
                try {
                    new ProcessBuilder("espeak-ng", "-v", "ru", "-w", wav, text).inheritIO().start().waitFor();
                } catch (Exception ex) {
                    System.err.println("espeak-ng: " + ex);
                }
            }
            s.close();
        }
    }
}
