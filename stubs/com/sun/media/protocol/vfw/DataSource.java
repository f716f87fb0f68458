/*
 * Замена камеры (устройства) для JMF: драйвер захвата vfw в JMF родной (native)
 * и здесь его нет. JMF находит этот класс для адреса "vfw://0"; он отдает
 * один поток RGB-видео из порождаемых, меняющихся от кадра к кадру картинок.
 */
package com.sun.media.protocol.vfw;

import java.awt.Dimension;
import java.io.IOException;

import javax.media.Buffer;
import javax.media.Format;
import javax.media.Time;
import javax.media.format.RGBFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;

public class DataSource extends PushBufferDataSource {
    static final int WIDTH = 320;
    static final int HEIGHT = 240;
    static final float FPS = 10f;

    FrameStream stream = new FrameStream();

    public String getContentType() {
        return ContentDescriptor.RAW;
    }

    /**
     * No device is opened here; read draws each frame instead of capturing it.
     */
    public void connect() throws IOException {
    }

    public void disconnect() {
        stop();
    }

    public void start() throws IOException {
        stream.start();
    }

    /**
     * Only clears the flag; the frame thread ends after its current sleep.
     */
    public void stop() {
        stream.running = false;
    }

    public Time getDuration() {
        return DURATION_UNKNOWN;
    }

    public Object[] getControls() {
        return new Object[0];
    }

    public Object getControl(String type) {
        return null;
    }

    public PushBufferStream[] getStreams() {
        return new PushBufferStream[]{stream};
    }

    /**
     * Поток кадров: каждый кадр - сдвигающиеся полосы и движущийся квадрат.
     */
    static class FrameStream implements PushBufferStream, Runnable {
        RGBFormat format = new RGBFormat(new Dimension(WIDTH, HEIGHT), WIDTH * HEIGHT, Format.intArray,
                FPS, 32, 0xFF0000, 0x00FF00, 0x0000FF);
        BufferTransferHandler handler = null;
        volatile boolean running = false;
        long frame = 0;

        synchronized void start() {
            if (running) return;
            running = true;
            new Thread(this, "vfw stand-in").start();
        }

        public void run() {
            while (running) {
                if (handler != null) handler.transferData(this);
                try {
                    Thread.sleep((long) (1000 / FPS));
                } catch (InterruptedException ex) {
                    return;
                }
            }
        }

        public void read(Buffer buffer) throws IOException {
            int[] data = new int[WIDTH * HEIGHT];
            int shift = (int) (frame * 4);
            int box = (int) (frame * 6 % (WIDTH - 40));
            for (int y = 0; y < HEIGHT; y++) {
                for (int x = 0; x < WIDTH; x++) {
                    int c = ((x + shift) / 20 % 2 == 0) ? 0x3060A0 : 0xA0C0E0;
                    if (x >= box && x < box + 40 && y >= 100 && y < 140) c = 0xE03020;
                    data[y * WIDTH + x] = c;
                }
            }
            buffer.setData(data);
            buffer.setOffset(0);
            buffer.setLength(data.length);
            buffer.setFormat(format);
            buffer.setSequenceNumber(frame);
            buffer.setTimeStamp((long) (frame * 1000000000L / FPS));
            buffer.setFlags(Buffer.FLAG_KEY_FRAME);
            frame++;
        }

        public Format getFormat() {
            return format;
        }

        public void setTransferHandler(BufferTransferHandler transferHandler) {
            handler = transferHandler;
        }

        public ContentDescriptor getContentDescriptor() {
            return new ContentDescriptor(ContentDescriptor.RAW);
        }

        public long getContentLength() {
            return LENGTH_UNKNOWN;
        }

        public boolean endOfStream() {
            return false;
        }

        public Object[] getControls() {
            return new Object[0];
        }

        public Object getControl(String type) {
            return null;
        }
    }
}
