package ZenreBex.awt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class ChannelPanel extends JPanel {
    String Wellcome="";
    
    JLabel toplabel=new JLabel("",JLabel.CENTER);
    JLabel imagelabel=new JLabel("",JLabel.LEFT);
    JLabel captionlabel=new JLabel("<html><h1>Служба сообщений</h1></html>", JLabel.CENTER);
    JTextPane area=new JTextPane();
    JScrollPane scrollPane = new JScrollPane(area);
    /**
     * findLink compares the foreground by reference with Color.blue. Link text must therefore be
     * styled with this exact Color.blue constant, or it is not found.
     */
    MutableAttributeSet gray=new SimpleAttributeSet();
    MutableAttributeSet blue=new SimpleAttributeSet();
    MutableAttributeSet plain=new SimpleAttributeSet();
    
    /** Creates a new instance of ChannelPanel */
    public ChannelPanel() {
        super();
        setLayout(new BorderLayout());
        
        StyleConstants.setFontFamily(gray, "Dialog");
        StyleConstants.setForeground(gray, Color.GRAY);
        StyleConstants.setBold(gray, true);
        StyleConstants.setFontFamily(blue, "Dialog");
        StyleConstants.setForeground(blue, Color.blue);
        StyleConstants.setBold(blue, true);
        StyleConstants.setFontFamily(plain, "Dialog");
        StyleConstants.setForeground(plain, Color.black);
        StyleConstants.setBold(plain, true);
        JPanel p= new JPanel(new BorderLayout());
        p.add(captionlabel, BorderLayout.NORTH);
        p.add(toplabel, BorderLayout.CENTER);
        JPanel labels=new JPanel(new BorderLayout());
        labels.add(p, BorderLayout.CENTER);
        labels.add(imagelabel, BorderLayout.WEST);
        add(labels, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
        scrollPane.setPreferredSize(null);
        area.setBackground(SystemColor.control);
        area.setBorder(BorderFactory.createEmptyBorder());
        
        area.setFont(new Font("Dialog" , Font.BOLD, 12));
        area.setEditable(false);
        DefaultStyledDocument xdoc=new DefaultStyledDocument();
        area.setDocument(xdoc);
        imagelabel.setVerticalAlignment(SwingConstants.TOP);
        
        // double click on a blue link opens it in the browser
        area.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount()==2) {
                    // The double click has already selected the word under the pointer, so the
                    // selection start lies inside the clicked text.
                    DefaultStyledDocument document=(DefaultStyledDocument)(area.getDocument());
                    int start= area.getSelectionStart();
                    Point p= findLink(document, start);
                    if (p!=null){
                        try {
                            // p.y is the inclusive last index, hence the +1.
                            String s=document.getText(p.x,p.y-p.x+1);
                            Desktop.getDesktop().browse(URI.create(s));
                        } catch (Exception ex) {
                            Logger.getLogger(ChannelPanel.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
        });
    }
    
    String linebreak=System.getProperty("line.separator");
    
    public void println(String s, boolean graycolor){
        try {
            DefaultStyledDocument document=(DefaultStyledDocument)(area.getDocument());
            document.insertString(document.getLength(), s+linebreak, graycolor?gray:plain);
            area.setCaretPosition(area.getDocument().getLength());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public void println(String s){
        try {
            DefaultStyledDocument document=(DefaultStyledDocument)(area.getDocument());
            int l=document.getLength();
            document.insertString(l, s+linebreak, plain);
            // markLinks gives offsets within s, so they are shifted by l, the document length
            // before the insert. For example, l=100 and a link at 5..20 colour characters
            // 105..119. Only the first link in a line is marked.
            Point p = markLinks(s);
            if (p != null)   document.setCharacterAttributes(l+p.x, p.y-p.x, blue, true);
            area.setCaretPosition(area.getDocument().getLength());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public void init(String wellcome){
        if (wellcome !=null) this.toplabel.setText(wellcome);
        // Discards all earlier text. A null wellcome leaves the top label unchanged.
        area.setDocument(new DefaultStyledDocument());
    }
    
    public void setImage(ImageIcon img){
        this.imagelabel.setIcon(img);
    }
    
    
    public Point markLinks(String str){
        Point point = new Point();
        int first_index=str.indexOf("http://");
        if (first_index==-1) return null;
        
        int last_index=str.indexOf(" ", first_index);
        point.x = first_index;
        point.y = last_index;
        
        
        if (point.y==-1) point.y=str.length();
        return point;
    }
    
    /**
     * Expands from pos over adjacent blue characters and returns the inclusive range. A click on a
     * non-blue character, or a one-character blue run, leaves x==y and returns null.
     */
    public Point findLink(DefaultStyledDocument doc, int pos) {
        Point p=new Point(pos, pos);
        
        for (int i=pos; i>=0;i--){
            if (doc.getCharacterElement(i).getAttributes().getAttribute(StyleConstants.CharacterConstants.Foreground)==Color.blue) p.x=i;
            else break;
        }
        
        for (int i=pos; i<doc.getLength(); i++){
            if (doc.getCharacterElement(i).getAttributes().getAttribute(StyleConstants.CharacterConstants.Foreground)==Color.blue)  p.y=i;
            else break;
        }
        
        if (p.x==p.y) return null;
        return p;
    }
}
