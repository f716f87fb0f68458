package ZenreBex.awt;

import ZenreBex.structures.RegystryTools;

import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for the HOST, PORT and CHANNEL values kept in RegystryTools. Its fields are static and
 * built once.
 */
public class ServerSettings {
    static JTextField nameField = new JTextField();
    static JTextField portField = new JTextField();
    static JTextField channelField = new JTextField();
    static Object[] message = new Object[1];
    static String[] options = {"Подтвердить", "Отмена"};
    static ServerSettings the=null;
    
    
    public ServerSettings() {
        JPanel fields=new JPanel(new GridLayout(3,2));
        
        fields.add(new JLabel("Имя или адрес сервера:"));
        fields.add(nameField);
        fields.add(new JLabel("Номер порта:"));
        fields.add(portField);
        fields.add(new JLabel("Канал:"));
        fields.add(channelField);
        
        message[0]=fields;
    }
    
    
    public static boolean show(Window parent) {
        if (the==null) the = new ServerSettings();
        
        // Refilled from the stored values on every show, so edits from a cancelled dialog are
        // discarded.
        nameField.setText(RegystryTools.get(RegystryTools.HOST));
        portField.setText(RegystryTools.get(RegystryTools.PORT));
        channelField.setText(RegystryTools.get(RegystryTools.CHANNEL));
        
        int res = JOptionPane.showOptionDialog(parent, message,
                "Подключение к серверу",
                JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
                null, options, options[0]);
        // YES_OPTION equals 0, the index of "Подтвердить". The port is stored as entered, without
        // a numeric check.
        if (res==JOptionPane.YES_OPTION) {
            try {
                RegystryTools.set(RegystryTools.HOST,nameField.getText());
                RegystryTools.set(RegystryTools.PORT,portField.getText());
                RegystryTools.set(RegystryTools.CHANNEL,channelField.getText());
                return true;
            } catch (Exception ex) {
                return false;
            }
        }
        return false;
    }
    
}
