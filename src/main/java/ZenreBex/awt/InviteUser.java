package ZenreBex.awt;

import ZenreBex.structures.RegystryTools;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Invite dialog built from static components. They are created on the first show and keep their
 * state between calls.
 */
public class InviteUser {
    static JComboBox nameField = new JComboBox();
    static JTextField channelField = new JTextField();
    static Object[] message = new Object[1];
    static String[] options = {"Пригласить", "Отмена"};
    static InviteUser the=null;
    static String[] image_paths={
        "images/discussion.jpg"
    };
    /**
     * An entry stays null when its resource is missing, and the dialog then shows the default
     * icon.
     */
    static ImageIcon[] images = new ImageIcon[image_paths.length];
    
    
    public InviteUser() {
        for (int i=0; i<image_paths.length; i++){
            URL iconURL = getClass().getResource(image_paths[i]);
            if (iconURL != null) images[i] = new ImageIcon(iconURL);
        }
        
        JPanel all=new JPanel(new BorderLayout());
        all.add(new JLabel(
                "<html>"+
                "Если пользователь находится в службе сообщений,<br>"+
                " то он получить частное послание от Вас <br>"+
                " с приглашением в указанный Вами канал.<br>"), BorderLayout.NORTH);
        
        JPanel fields=new JPanel(new GridLayout(2,2));
        all.add(fields, BorderLayout.SOUTH);
        fields.add(new JLabel("Имя пользователя:"));
        fields.add(nameField);
        fields.add(new JLabel("В какой канал пригласить:"));
        fields.add(channelField);
        
        
    // The panel goes into the static message array. show relies on it being set, which the lazy
    // construction in show ensures.
    message[0]=all;
    }
    
    
    public static boolean show(Window parent, Object[] users) {
        if (the==null) the = new InviteUser();
        // Checked after construction. A null array returns false without showing anything.
        if (users==null) return false;
        
        nameField.removeAllItems();
        
        for (int i=0; i< users.length; i++){
            nameField.addItem(users[i]);
        }
        
        channelField.setText(RegystryTools.get(RegystryTools.CHANNEL));
        parent.setEnabled(false);
        
        int res = JOptionPane.showOptionDialog(parent, message,
                "Приглашение пользователя для разговора",
                JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
                images[0], options, options[0]);
        parent.setEnabled(true);
        
        // YES_OPTION equals 0, the index of "Пригласить". "Отмена" gives 1, and closing the window
        // gives CLOSED_OPTION (-1).
        if (res==JOptionPane.YES_OPTION) {
            // The elements of users must be Strings, or this cast throws ClassCastException.
            String n=(String)nameField.getSelectedItem();
            String ch=channelField.getText();
            // An empty user name or channel counts as a refusal.
            if ((n==null || n.equals("")) || (ch==null || ch.equals(""))) {
                return false;
            }
            return true;
        }
        return false;
    }
    
    /**
     * These reflect the fields as last left by show. They are meaningful after show returned true.
     */
    public static String getUser() {
        return ((String) nameField.getSelectedItem());
    }
    public static String getChannel() {
        return (channelField.getText());
    }
}
