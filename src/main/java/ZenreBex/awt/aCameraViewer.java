/*
 * Displays the latest image of one camera connection in a window. The viewer registers itself as
 * the connection's action listener, and on each event it takes the image from the event source and
 * repaints. Nothing appears until setCameraConnection is called, and clearWindow blanks the panel
 * without detaching the connection.
 */
package ZenreBex.awt;

import ZenreBex.camera.connection.aCameraConnection;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Окно просмотра камеры собеседника: показывает последнее изображение
 * соединения и перерисовывается на каждое его событие "updated".
 */
public class aCameraViewer extends JFrame implements ActionListener {
    aCameraConnection connection = null;
    BufferedImage image = null;

    JPanel screen = new JPanel() {
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            // The image is scaled to the panel's current size, so it stretches with the window;
            // with no image only the background is painted.
            if (image != null) g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
        }
    };

    public aCameraViewer() {
        super("Просмотр камеры");
        setContentPane(screen);
        setSize(352, 312);
    }

    public void setCameraConnection(aCameraConnection connection) {
        // The previous connection is detached first, so its events can no longer replace the image
        // shown for the new one.
        if (this.connection != null) this.connection.removeActionListener(this);
        this.connection = connection;
        image = null;
        connection.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        // The image is taken from the event source rather than the stored field, so the cast
        // assumes only camera connections send events here.
        image = ((aCameraConnection) e.getSource()).getImage();
        screen.repaint();
    }

    public void clearWindow() {
        image = null;
        screen.repaint();
    }
}
