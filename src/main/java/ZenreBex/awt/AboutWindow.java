package ZenreBex.awt;

import ZenreBex.structures.RegystryTools;

import java.awt.Window;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class AboutWindow {
    static Object[] message = new Object[1];
    static String[] options = {"Все правильно"};
    
    /**
     * Built once at class load, so get(1) and the RegystryTools values are read only then and
     * later changes are not shown. Each entry is one dialog line, and entries starting with
     * "<html>" render bold.
     */
    public final static String[] copyright={
        "Всеми авторскими правами на данный продукт эксклюзивно владеет:",
        "<html><b>" + get(1),
        " ",
        "Правом на использование данной программы обладает",
        "<html><b>" + RegystryTools.get(0)  +".",
        "Серийный номер " + RegystryTools.get(1) + ".",
        " ",
        "Данная программа защищена законами об авторских правах.",
        "Незаконное воспроизведение или распространение данной",
        "программы или любой ее части влечет гражданскую и",
        "уголовную ответственность и будет преследоваться по закону."};
    
    ImageIcon logoicon=null;
    
    static AboutWindow the=null;
    
    
    public AboutWindow() {
        URL iconURL = getClass().getResource("images/about.gif");
        if (iconURL != null) logoicon = new ImageIcon(iconURL);
    }
    
    
    // rebuilds a string from shuffled characters and their target positions
    public static String get(int i) {
        char[] ch=null;
        int[] t = null;
        char[] table = null;
        
        // Only index 1 is defined. Any other index returns null, which the concatenation above
        // would print as "null".
        switch (i){
            case 1:
                ch=new char[]{'А','а','а','л','л','е','е','ё','и','к','к','с','н','н','м','р','д','к',' ',' ','и','и','о','о','в','ч','Н','С','ч'};
                t=new int[]{0,5,15,1,14,2,16,22,27,3,12,4,6,28,23,8,7,26,20,9,11,18,13,24,17,19,10,21,25};
                table=new char[ch.length];
                // t must hold each index 0..ch.length-1 exactly once. A repeated index leaves a
                // '\0' gap, and an out-of-range one throws.
                for(int ti=0; ti<ch.length; ti++){
                    table[t[ti]]=ch[ti];
                }
                return new String(table);
        }
        return null;
    }
    
    
    
    public static boolean show(Window parent) {
        // Created lazily once. If images/about.gif is missing, logoicon stays null and the dialog
        // shows the default information icon.
        if (the==null) the = new AboutWindow();
        message=copyright;
        JOptionPane.showOptionDialog(parent, message,
                "Служба сообщений.",
                JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
                the.logoicon, options, options[0]);        
        
        // Returns true whatever button was pressed.
        return true;
    }
}
