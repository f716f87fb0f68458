package ZenreBex.awt;

import java.awt.Window;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class HelpWindow extends JFrame {
    HtmlViewPane html;
    static ImageIcon logoicon=null;
    
    public HelpWindow(String Title, String path, int width, int height) {
        super(Title);
        URL iconURL = getClass().getResource("images/icon.gif");
        if (iconURL !=null) logoicon =new ImageIcon(iconURL);
        // logoicon is static. It must have been loaded at least once from images/icon.gif, or
        // getImage() is called on null.
        setIconImage(logoicon.getImage());
        
        if (path ==null) path="";
        html=new HtmlViewPane(path);
        setContentPane(html);
    }
    
    public void setPage (String path) {
        html.setPage(path);
    }
    
    public void setPage (URL url) {
        html.setPage(url);
    }
    
    public static HelpWindow helper = null;
    
    /**
     * One window is shared and reused. A null path does nothing. The window is sized to the parent
     * and placed 30,50 pixels from its corner.
     */
    public static void showHelp(String Title, String path_string, Window parent){
        if (path_string==null) return;
        if (Title==null) Title="Помощь";
        if (helper==null)
            helper = new HelpWindow(Title, null, parent.getSize().width, parent.getSize().height);
        else helper.setTitle(Title); 
        helper.setSize(parent.getSize().width, parent.getSize().height);
        helper.setLocation(parent.getLocation().x+30, parent.getLocation().y+50);
        // Class.getResource resolves a path relative to this package unless it starts with '/'.
        URL url=helper.getClass().getResource(path_string);
        helper.setPage(url);
        helper.setVisible(true);        
    }
    
}
