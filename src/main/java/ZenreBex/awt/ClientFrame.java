/*
 * Builds and runs the main window of a channel-based messaging client, and relays every chat,
 * presence, file-offer, invitation and camera notice through a single Multicaster. Outgoing text
 * is packed into the shared my_info record, serialized with toString() and sent, while every
 * received record comes back into actionPerformed as the event's action command. There it is
 * parsed into an Information and routed by channel, sender and recipient. The routed record
 * updates the sorted user list and the nickname-to-address table, and it fills the public tab or a
 * private tab. The constructor lays out the UI, registers a tray icon and an RMI wake-up service,
 * then calls connect() before creating the file server socket and the timer engine. connect() must
 * run again whenever the nickname, channel or server settings change, because it tears down the
 * old Multicaster and announces departure and arrival.
 */
package ZenreBex.awt;

import ZenreBex.camera.CameraStarter;
import ZenreBex.camera.connection.aCameraConnection;
import ZenreBex.rmi.ServiceWakeUp;
import ZenreBex.rmi.ServiceWakeUpImpl;
import ZenreBex.structures.ArraysToolkit;
import ZenreBex.structures.FileTransferClient;
import ZenreBex.structures.FileTransferSocket;
import ZenreBex.structures.Information;
import ZenreBex.structures.Multicaster;
import ZenreBex.structures.RegystryTools;
import ZenreBex.structures.TimerEngine;
import ZenreBex.voice.Client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemColor;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Doubles as the Multicaster's listener, which connect() registers. Tab 0 is always the public
 * channel, and every other tab is a private conversation titled with the peer's nickname.
 */
public class ClientFrame extends JFrame implements ActionListener {

    /**
     * Current connection; connect() replaces it and sets it to null while switching. Senders check
     * for null before use.
     */
    Multicaster multy = null;
    /**
     * Outgoing record reused for every send; who, channel and ip are set by connect(), and where
     * and message are overwritten before each send. A null where means the public channel, and a
     * nickname means a private message.
     */
    final Information my_info = new Information(null);
    /**
     * Nicknames seen alive on the current channel, kept sorted by ArraysToolkit.addSorted, and
     * shown in the users list.
     */
    Vector users_list = new Vector();
    /**
     * Maps a nickname to the ip text that peer announced, in the form host/address, as built in
     * connect(). The camera and status-line code use it.
     */
    Hashtable ip_hashtable = new Hashtable(); 
    String CAPTION_PREFIX = "<html><center><font color=red size=4>Канал ";
    String UPDATEINFO = "UPDATEINFO";

    String Title = "Служба сообщений";
    String ErrorTitle = "Сеть недоступна.";
    JList users = new JList();
    JScrollPane UsersScrollPane = new JScrollPane(users);
    JTabbedPane tabbed = new JTabbedPane();
    JTextField field = new JTextField();
    JTextField userField = new JTextField();
    JTextField channelField = new JTextField();
    ChannelPanel Public = new ChannelPanel();
    ChannelPanel Private = new ChannelPanel();
    JLabel Sysinfo = new JLabel("", SwingConstants.LEFT);
    JLabel top = new JLabel("",SwingConstants.RIGHT);
    String[] menu_headers = {"Меню"};
    /**
     * Null entries become menu separators. menu_listener dispatches on indexes 0, 1, 3, 4 and 6 of
     * this array, so reordering it changes which action each item runs.
     */
    String[] menu_items = {"Подключиться", "Пригласить", null, "Справка", "О программе",null, "Выгрузить"};
    /**
     * Indexes are used directly elsewhere: 0 frame icon, 1 normal tab, 2 blinking tab, 3 panel
     * image, 4 invite dialog, 5 file button, 6 camera off, 7 camera on, 8 viewer button.
     */
    String[] image_paths = {"images/icon.gif", "images/channel.gif","images/blinkchannel.gif","images/bgpu_top.gif",
                            "images/discussion.jpg","images/file.gif", "images/cameraoff.gif", "images/cameraon.gif",
                            "images/employ.gif"};
    /**
     * Filled in the constructor; an entry stays null when its resource is not found.
     */
    ImageIcon[] images = new ImageIcon[image_paths.length];
    JFileChooser chooser;
    JFileChooser dirchooser;
    FileTransferSocket serversocket = null;
    TimerEngine timer_engine = null;
    CameraStarter cameraStarter = null;
    JButton camera_viewer = null;
    JButton camera_b = null;
    aCameraViewer viewer = new aCameraViewer();

    aCameraConnection cam = null;
    private TrayIcon trayIcon;

    public ClientFrame() {
        super("Служба сообщений");
        // Closing the window only hides it (see windowClosing below), so the process keeps running
        // behind the tray icon until an exit action calls exit().
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        //Проверка поддержки системного трея
        if (SystemTray.isSupported()) {

            //получаем системный трей
            SystemTray tray = SystemTray.getSystemTray();

            //изображение для иконки в трее
            Image image = (new ImageIcon(ClientFrame.class.getResource("images/tray.gif"))).getImage();

            //обработчик события мыши для иконки в трее
            MouseListener mouseListener = new MouseAdapter() {

                public void mouseClicked(MouseEvent e) {
                }

                
            };

            // Tray menu exit announces departure to the channel before terminating, through
            // exit().
            ActionListener exitListener = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        System.out.println("Exiting...");
                        exit();
                    }
                };

            //создаем поппам
            PopupMenu popup = new PopupMenu();

            //Создаем пункты меню для поп-апменю
            //со своим обработчиком события
            MenuItem defaultItem = new MenuItem("Выход");


            defaultItem.addActionListener(exitListener);


            popup.add(defaultItem);


            //создаем иконку для трея
            trayIcon = new TrayIcon(image,"Служба сообщений", popup);

            //создаем обработчик события нажатия на иконку
            ActionListener actionListener = new ActionListener() {

                // Activating the tray icon shows the window again after it was hidden by closing.
                public void actionPerformed(ActionEvent e) {
                    setVisible(true);
                }
            };

            trayIcon.setImageAutoSize(true);
            trayIcon.addActionListener(actionListener);
            trayIcon.addMouseListener(mouseListener);

            // A failure to add the icon is only logged, and the frame still builds normally.
            try {
                tray.add(trayIcon);
            }
            catch (Exception e) {
                System.err.println("TrayIcon could not be added.");
            }

        }


        chooser = new JFileChooser("Выбрать файл для отправки");
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        dirchooser = new JFileChooser("Выберите место для получения файла");
        dirchooser.setMultiSelectionEnabled(false);
        dirchooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        // Loads every icon from the class's resource path; a missing file leaves its slot null
        // instead of failing here.
        for (int i = 0; i < image_paths.length; i++) {
            URL iconURL = getClass().getResource(image_paths[i]);
            if (iconURL != null) {
                images[i] = new ImageIcon(iconURL);
            }
        }

 
        setIconImage(images[0].getImage());
        addWindowListener(new WindowAdapter() {
            // Hide instead of dispose, so the connection and state survive until an explicit exit.
            public void windowClosing(WindowEvent e) {
                setVisible(false);
            }

            // Each activation brings the frame forward and returns focus to the input field so the
            // user can type at once.
            public void windowActivated(WindowEvent e) {
                toFront();
                repaint();
                field.requestFocus();
            }
        });

        JButton b = new JButton("  Отправить  ");
        ActionListener sender = new ActionListener() {
            public void actionPerformed(ActionEvent act) {
                // Tab 0 sends to the whole channel with a null recipient; any other tab sends
                // privately to the nickname in its title.
                if (tabbed.getSelectedIndex() == 0) {
                    send(null);
                } else {
                    String tit = tabbed.getTitleAt(tabbed.getSelectedIndex());
                    send(tit);
                }
                field.requestFocus();
            }
        };

        b.addActionListener(sender);
        field.addActionListener(sender);
        JButton fileb = new JButton(images[5]);
        fileb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent act) {
                // Files can only be offered in a private tab, because the recipient is taken from
                // the selected tab's title.
                if (tabbed.getSelectedIndex() == 0) {
                    return;
                }
                // Runs on its own thread, which opens the chooser and publishes the file.
                Thread tr = new Thread() {
                    public void run() {
                        String tit = tabbed.getTitleAt(tabbed.getSelectedIndex());
                        System.out.println(tit);
                        // The last used directory is kept in a system property, so it lasts for
                        // the life of the JVM and seeds the chooser each time.
                        if (System.getProperty("iskanderchat.dir") == null) {
                            System.setProperty("iskanderchat.dir", System.getProperty("user.dir"));
                        }
                        chooser.setCurrentDirectory(new File(System.getProperty("iskanderchat.dir")));
                        int sel = chooser.showDialog(ClientFrame.this, "Выбрать файл для отправки");
                        File file = chooser.getSelectedFile();
                        if (sel == JFileChooser.APPROVE_OPTION && file != null) {
                            System.setProperty("iskanderchat.dir", file.getParent());
                            System.setProperty("iskanderchat.file", file.getAbsolutePath());
                            System.out.println("publicate:" + file.getAbsolutePath());
                            try {
                                // The file is registered with the local FileTransferSocket first,
                                // so it is available before the peer is told about it.
                                serversocket.publicateFile(file);
                                my_info.where = tit;
                                my_info.message = "Вам файл " + file.getName() + " от " + my_info.who;
                                // Two records go to the peer: a readable notice, then the #file:
                                // marker that the receiver's actionPerformed turns into a
                                // directory dialog and a download.
                                multy.send(my_info.toString());
                                my_info.message = "#file:" + file.getName();
                                multy.send(my_info.toString());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                };
                tr.start();
                field.requestFocus();
            }
        });


        camera_b  = new JButton(images[6]);
        camera_b.setToolTipText("<html>Если у вас есть видеокамера, <br>она установлена в системе, <br>у вас установлен пакет Java Media Framework, <br>то можно включить вещание с этой камеры в сеть");
        camera_b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent act) {
                // Toggles broadcasting. A null cameraStarter means off, so one press starts the
                // camera and the next stops it.
                if (cameraStarter == null) {
                    Thread thread = new Thread() {
                        public void run() {
                            cameraStarter = new CameraStarter();
                            // A starter without a web connector means the camera could not be
                            // started, so the state resets to off and the off icon stays.
                            if (cameraStarter.getWebConnector() == null) {
                                cameraStarter = null;
                                camera_b.setIcon(images[6]);
                            } else {
                                camera_b.setIcon(images[7]);
                            }
                        }
                    };
                    thread.start();

                } else {
                    // Stopping closes the player only when one was created, then always returns to
                    // the off state.
                    if (cameraStarter.getWebConnector() != null) {
                        System.out.println("Video server stopping..");
                        cameraStarter.getWebConnector().playerclose();
                    }
                    cameraStarter = null;
                    camera_b.setIcon(images[6]);
                }
            }
        });


        JButton updatebutton = new JButton("  Обновить список  ");
        updatebutton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent act) {
                connect();
                field.requestFocus();
            }
        });

        viewer.addWindowListener(new WindowAdapter() {
            // Closing the viewer ends the current camera connection and re-enables the button that
            // was disabled when viewing began.
            public void windowClosing(WindowEvent e) {
                System.out.println("stopping....");
                if (cam != null) {
                    cam.stopViewing();
                }
                camera_viewer.setEnabled(true);
                System.out.println("enabled");


            }
        });


        camera_viewer = new JButton(images[8]);
        camera_viewer.setToolTipText("<html>Включить/выключить окно просмотра<br> видео от собеседников");
        camera_viewer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent act) {
                // Viewing needs a selected nickname in the users list; with no selection nothing
                // happens.
                int index = users.getSelectedIndex();
                if(index == -1) return;
                String item = (String)users.getModel().getElementAt(index);
                if(item == null) return;
                // The address comes from the last presence record of that nickname; it is null if
                // none arrived.
                String adres = (String) ip_hashtable.get(item);

                Thread tr = new Thread() {
                    public void run() {
                        try {
                            String ad = adres.substring(adres.indexOf("/") + 1);
                            // Only one viewing connection at a time, so any previous one is
                            // stopped before the new one replaces it.
                            if(cam!=null){
                                cam.stopViewing();
                            }
                            cam = new aCameraConnection("http://" + ad + ":" + CameraStarter.PORT,"","","",false);
                            viewer.setCameraConnection(cam);
                            viewer.setVisible(true);
                            camera_viewer.setEnabled(false);
                            // The watched peer gets a private notice that their camera is being
                            // viewed.
                            my_info.where = item;
                            my_info.message = "! в камеру смотрят";
                            multy.send(my_info.toString());
                        } catch (Exception ex) {
                            viewer.clearWindow();
                            viewer.setVisible(false);
                            camera_viewer.setEnabled(true);
                            if(cam!=null) cam.stopViewing();
                            my_info.where = item;
                            my_info.message = "пытался посмотреть в вашу камеру, но в доступе отказано!";
                            try {
                                multy.send(my_info.toString());
                            } catch (Exception exx) {
                                exx.printStackTrace();
                            }
                        }
                    }
                };
                tr.start();
            }
        });

        JButton setting = new JButton("  Подключиться ");
        setting.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent act) {
                // Reconnects only when the settings dialog returns true.
                if (ServerSettings.show(ClientFrame.this)) {
                    connect();
                }
                field.requestFocus();
            }
        });
        userField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent act) {
                // The nickname is saved and connect is called with it directly, so the new name
                // takes effect without reading it back.
                RegystryTools.set(RegystryTools.USERNAME, userField.getText());
                userField.setCaretPosition(0);
                field.requestFocus();
                connect(userField.getText());
            }
        });


        channelField.setText(RegystryTools.get(RegystryTools.CHANNEL));
        channelField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent act) {
                String s = channelField.getText().trim();
                channelField.setCaretPosition(0);
                // Empty text and the channel already saved are ignored, so pressing Enter without
                // a change does not reconnect.
                if (s == null || s.equals("") || s.equals(RegystryTools.get(RegystryTools.CHANNEL))) {
                    return;
                }
                RegystryTools.set(RegystryTools.CHANNEL, s);
                field.requestFocus();
                connect();
            }
        });
        // A single press on the frame switches to a channel named check, then back to the saved
        // one. Each switch reconnects, so presence is announced again and the user list is
        // rebuilt.
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (e.getClickCount() == 1) {
                    String s = RegystryTools.get(RegystryTools.CHANNEL);
                    RegystryTools.set(RegystryTools.CHANNEL, "check");
                    connect();
                    RegystryTools.set(RegystryTools.CHANNEL, s);
                    connect();
                    field.requestFocus();
                }
            }
        });
        updatebutton.setRequestFocusEnabled(false);
        updatebutton.setDefaultCapable(true);
        b.setRequestFocusEnabled(false);
        fileb.setRequestFocusEnabled(false);
        b.setDefaultCapable(true);
        fileb.setDefaultCapable(true);
        b.setBorder(BorderFactory.createEtchedBorder());
        fileb.setBorder(BorderFactory.createEtchedBorder());
        setting.setRequestFocusEnabled(false);
        tabbed.setRequestFocusEnabled(false);
        UsersScrollPane.setPreferredSize(new Dimension(100, 100));
        UsersScrollPane.setOpaque(false);
        users.setBackground(SystemColor.control);
        tabbed.setTabPlacement(SwingConstants.BOTTOM);
        // A matte border with a null icon only adds empty space of 10 pixels on the left and
        // right.
        Sysinfo.setBorder(BorderFactory.createMatteBorder(0, 10, 0, 10, (Icon) null));
        // Creates tab 0, the public channel. connect() later keeps its title in step with the
        // saved channel.
        tabbed.addTab(RegystryTools.get(RegystryTools.CHANNEL), Public);
        tabbed.setIconAt(0, images[1]);
        Public.init(null);
        Private.init(null);
        getContentPane().setLayout(new BorderLayout());
        JPanel all = new JPanel(new BorderLayout());
        all.add(field, BorderLayout.CENTER);
        JPanel userinfo = new JPanel(new GridLayout(2, 1));
        userinfo.add(new JLabel("Псевдоним:", SwingConstants.LEFT));
        userinfo.add(userField);
        JPanel channelinfo = new JPanel(new GridLayout(2, 1));
        channelinfo.add(new JLabel("Канал:", SwingConstants.LEFT));
        channelinfo.add(channelField);
        JPanel info = new JPanel(new GridLayout(2, 1));
        info.add(userinfo);
        info.add(channelinfo);
        JPanel updatepan = new JPanel(new BorderLayout());
        JPanel updpanel = new JPanel(new BorderLayout());
        updpanel.add(updatebutton, BorderLayout.CENTER);
        updpanel.add(camera_b, BorderLayout.EAST);
        updatepan.add(updpanel, BorderLayout.NORTH);
        updatepan.add(UsersScrollPane, BorderLayout.CENTER);
        JPanel userlist = new JPanel(new BorderLayout());
        userlist.setOpaque(false);
        userlist.setBorder(BorderFactory.createMatteBorder(5, 10, 5, 10, (Icon) null));
        userlist.add(info, BorderLayout.NORTH);
        userlist.add(updatepan,BorderLayout.CENTER);
        JPanel buttonsp = new JPanel(new BorderLayout());
        buttonsp.add(b, BorderLayout.CENTER);
        JPanel panbs = new JPanel(new GridLayout(1,2));
        panbs.add(fileb);
        panbs.add(camera_viewer);
        buttonsp.add(panbs, BorderLayout.EAST);
        userlist.add(buttonsp, BorderLayout.SOUTH);
        JPanel workpanel = new JPanel(new BorderLayout());
        workpanel.setOpaque(false);
        workpanel.setBorder(BorderFactory.createMatteBorder(5, 10, 5, 10, (Icon) null));

        workpanel.add(tabbed, BorderLayout.CENTER);
        workpanel.add(all, BorderLayout.SOUTH);
        JPanel lists = new JPanel(new BorderLayout());
        lists.setOpaque(false);
        lists.add(workpanel, BorderLayout.CENTER);
        lists.add(userlist, BorderLayout.EAST);
        lists.add(Sysinfo, BorderLayout.SOUTH);
        // The empty override keeps the divider from being reset to the panes' preferred sizes, so
        // it stays where setDividerLocation put it.
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, workpanel, userlist) {
            public void resetToPreferredSizes() {
            }
        };
        splitPane.setOneTouchExpandable(false);
        splitPane.setDividerLocation(500);
        getContentPane().add(splitPane, BorderLayout.CENTER);
        getContentPane().add(Sysinfo, BorderLayout.SOUTH);
        updatebutton.setBorder(BorderFactory.createEtchedBorder());
        b.setBorder(BorderFactory.createEtchedBorder());
        setting.setBorder(BorderFactory.createEtchedBorder());
        field.setBorder(BorderFactory.createEtchedBorder());
        camera_b.setBorder(BorderFactory.createEtchedBorder());
        camera_viewer.setBorder(BorderFactory.createEtchedBorder());
        userField.setBorder(BorderFactory.createEtchedBorder());
        UsersScrollPane.setBorder(BorderFactory.createEtchedBorder());
        // A single click shows the clicked peer's address in the status line. A double click opens
        // or closes a private tab with that peer.
        users.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int index = users.locationToIndex(e.getPoint());
                // пустой список: пункта под курсором нет
                if (index == -1) return;
                final String item = (String) users.getModel().getElementAt(index);

                // показываем адрес выбранного пользователя в строке состояния
                Thread tr = new Thread() {
                    public void run() {
                        try{
                            String adres = (String) ip_hashtable.get(item);
                            if(adres == null){
                                 Sysinfo.setText("<html><b><font color=blue>" + item + " <font color=black>: не подключен");
                            }else{
                                Sysinfo.setText("<html><b><font color=blue>" + item + " <font color=black>: " + adres);
                            }
                        } catch (Exception exx) {
                             exx.printStackTrace();
                        }
                    }
                };
                tr.start();
                // A double click on your own nickname is ignored. On anyone else, addTab with
                // deleteIfExist closes an existing tab or opens a new selected one.
                if (e.getClickCount() == 2 && !item.equals(my_info.who)) {
                    addTab(item, true, true);
                    field.requestFocus();
                }
            }
        });
        tabbed.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Selecting a tab resets its icon to normal, which clears the blinking icon set
                // for unread messages.
                tabbed.setIconAt(tabbed.getSelectedIndex(), images[1]);
            }
        });
        ActionListener menu_listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getActionCommand().equals(menu_items[0])) {
                    // After the settings dialog is accepted, the channel field is refreshed from
                    // storage before reconnecting.
                    if (ServerSettings.show(ClientFrame.this)) {
                        channelField.setText(RegystryTools.get(RegystryTools.CHANNEL));
                        connect();
                    }
                } else if (e.getActionCommand().equals(menu_items[1])) {
                    // The invitation is a private record to the chosen user whose message is
                    // #invite: followed by the channel. The receiver offers to join that channel.
                    if (InviteUser.show(ClientFrame.this, users_list.toArray())) {
                        my_info.where = InviteUser.getUser();
                        my_info.message = "#invite:" + InviteUser.getChannel();
                        try {
                            multy.send(my_info.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else if (e.getActionCommand().equals(menu_items[3])) {
                    HelpWindow.showHelp("Помощь", "help/index.html", ClientFrame.this);
                } else if (e.getActionCommand().equals(menu_items[4])) {
                    AboutWindow.show(ClientFrame.this);
                } else if (e.getActionCommand().equals(menu_items[6])) {
                    exit();
                }
            }
        };
        JMenuBar menubar = new JMenuBar();
        setJMenuBar(menubar);
        menubar.setBorder(BorderFactory.createEtchedBorder());
        for (int i = 0; i < menu_headers.length; i++) {  // создаем меню
            JMenu menu = new JMenu(menu_headers[i]);
            menubar.add(menu);
            for (int j = 0; j < menu_items.length; j++)
                if (menu_items[j] == null) {
                    menu.addSeparator();
                } else {
                    JMenuItem item = new JMenuItem(menu_items[j]);
                    item.addActionListener(menu_listener);// обработчик нажатия
                    menu.add(item);
                }
        }
        setTitle("Служба сообщений");
        Public.setImage(images[3]);
        pack();
        // pack() computes component sizes, then the window is forced to 800x400.
        setSize(800, 400);
        Dimension screen = getToolkit().getScreenSize();
        // Centers the frame; on a 1920x1080 screen it lands at ((1920-800)/2, (1080-400)/2) =
        // (560, 340).
        setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
        // <editor-fold defaultstate="collapsed" desc="create and run IskanderChat activator service" >
        try {

            // The RMI wake-up service lets another process bring this window forward or stop this
            // one.
            ServiceWakeUpImpl service = new ServiceWakeUpImpl();
            service.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent act) {
                    // The event's modifiers field carries the command code: WAKEUP brings the
                    // window forward, and STOP ends the process.
                    if (act.getModifiers() == ServiceWakeUp.WAKEUP) {
                        activate();
                    }

                    if (act.getModifiers() == ServiceWakeUp.STOP) {
                        System.exit(1);
                    }
                }
            });


            String codebase = (new File(System.getProperty("java.class.path")).getAbsoluteFile().toURL()).toExternalForm();
            // The RMI codebase property is a space-separated list of URLs, so spaces in the class
            // path are encoded to keep it one URL.
            codebase = codebase.replaceAll(" ", "%20");
            System.setProperty("java.rmi.server.codebase", codebase);
            System.setProperty("java.rmi.server.hostname", InetAddress.getLocalHost().getHostName());
            System.setProperty("java.security.policy", ServiceWakeUpImpl.class.getResource("javas.policy").toExternalForm());

            //Создаем и устанавливаем локальный реестр RMI
            LocateRegistry.createRegistry(ServiceWakeUp.PORT);
            System.out.println("IskanderChat service started at " + new Date());
            String serviceUrl = "rmi://" + System.getProperty("java.rmi.server.hostname") + ":" + ServiceWakeUp.PORT + "/" + ServiceWakeUp.LOOKUPNAME;
            System.out.println(serviceUrl);
            // rebind replaces any object already bound under that name in the registry.
            Naming.rebind(serviceUrl, service);
            System.out.println("IskanderChat service ready.");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // </editor-fold>
        connect();
        setVisible(true);
        viewer.setLocation((screen.width - viewer.getWidth()) / 2, (screen.height - viewer.getHeight()) / 2);
        // Created after the window is shown; the file button depends on it to publish files.
        serversocket = new FileTransferSocket(FileTransferSocket.PORT);
        // Receives the Multicaster made by the connect() call above, together with the shared
        // my_info record.
        timer_engine = new TimerEngine(multy, my_info);
    }

    /**
     * Shared holder for the invitation dialog's message, refilled before each dialog.
     */
    static Object[] mesinfo = new Object[1];
    /**
     * Option 0 joins the offered channel; the invite handler acts only on result 0.
     */
    static String[] options = new String[]{"Войти в канал","Отказаться"};

    /**
     * Sends the input field's text on a background thread; a null toWho targets the whole channel,
     * and a nickname sends privately.
     */
    public void send(String toWho) {
        final String wh = toWho;
        Thread tr = new Thread() {
            public void run() {
                try {
                    String message = field.getText().trim();
                    // Blank input is dropped and the field is left untouched.
                    if (message.equals("")) {
                        return;
                    }
                    // The timer engine sees every message first. Any text it returns is shown in
                    // the tab titled with your own nickname, and the message then still goes on to
                    // be sent.
                    String s = timer_engine.acceptCommand(message);
                    if (s != null) {
                        field.setText("");
                        addTab(my_info.who, false, false).println(s);
                    }
                    try {
                        // A say: prefix sends the rest to the voice client and returns without
                        // sending to the channel. If that fails, the exception is logged and the
                        // message is sent as ordinary text.
                        if (message.startsWith("say:")) {
                            String mes = message.substring("say:".length());
                            new Client(mes, "192.168.0.205", 12730);
                            return;

                        }
                    } catch (Exception ex) {
                        System.err.println("Voice server is not accassable");
                    }
                    my_info.message = message;
                    // Recipient is set per send because my_info is shared with every other sender
                    // of records.
                    my_info.where = wh;
                    if (multy != null) {
                        multy.send(my_info.toString());
                        field.setText("");
                    } else {
                        // With no connection the text stays in the field and only a
                        // network-unavailable notice is printed to the public tab.
                        Public.println("Сеть недоступна. Проверьте ваше подключение к сети или настройки службы сообщений.");
                    }
                    // After each send, private tabs whose peer is no longer in the user list are
                    // closed.
                    removeTab();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    setTitle(ErrorTitle);
                }
            }
        };
        tr.start();
    }


    /**
     * Reconnects with the nickname saved in storage.
     */
    public boolean connect() {
        return connect(null);
    }

    /**
     * Leaves the current channel if connected, then joins the stored host, port and channel as
     * username (or the stored nickname when null). Returns false if any step throws.
     */
    public boolean connect(String username) {
        try {
            // Announce departure with alive set to false, so other clients drop this nickname from
            // their lists, before stopping the old connection.
            if (multy != null) {
                my_info.message = "вышел из канала " + my_info.channel;
                my_info.alive = false;
                my_info.where = null;
                multy.send(my_info.toString());
                multy.stop();
                multy = null;//остановлен: пока нет нового, сеть недоступна
                users_list.clear();
                users.setListData(users_list);
            }
            if (username == null) {
                my_info.who = RegystryTools.get(RegystryTools.USERNAME);
            } else {
                my_info.who = username;
            }
            String net_ip = RegystryTools.get(RegystryTools.HOST);
            int port = RegystryTools.getPort();
            my_info.alive = true;
            my_info.channel = RegystryTools.get(RegystryTools.CHANNEL);

            // ip is sent as host/address; receivers keep the part after the slash to reach the
            // file and camera servers.
            my_info.ip = InetAddress.getLocalHost().getCanonicalHostName() + "/" + InetAddress.getLocalHost().getHostAddress();

            userField.setText(my_info.who);
            tabbed.setTitleAt(0, my_info.channel);
            Public.init(CAPTION_PREFIX + my_info.channel);
            // The new Multicaster reports every received record to this frame through
            // actionPerformed.
            multy = new Multicaster(port, net_ip);
            multy.addActionListener(this);
            my_info.message = null;
            my_info.where = null;
            // The notifier string is a presence record with no message and no recipient. It is
            // what sendNotifierString() sends when a newcomer appears.
            multy.setNotifierString(my_info.toString());

            // Private tabs belong to the old channel, so all tabs except the public one are
            // removed.
            while (tabbed.getTabCount() > 1) {
                tabbed.removeTabAt(tabbed.getTabCount() - 1);
            }
            // The arrival announcement has alive set to true, so receivers add this nickname to
            // their lists.
            my_info.message = "вошел в канал " + my_info.channel;
            my_info.where = null;

            if (multy != null) {
                multy.send(my_info.toString());
                field.setText("");
            } else {
                Public.println("Сеть недоступна. Проверьте ваше подключение к сети или настройки службы сообщений.");
            }
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
            Public.println("Сеть недоступна. Проверьте ваше подключение к сети или настройки службы сообщений.");
            return false;
        }

        return true;
    }

    /**
     * Returns the panel for a peer's private tab and creates it when missing. index stays 0 when
     * no tab from 1 onward matches, since tab 0 is never a private tab. With deleteIfExist an
     * existing tab is removed instead, and the public panel is returned.
     */
    ChannelPanel addTab(String title, boolean select, boolean deleteIfExist) {
        int index = 0;
        for (int i = 1; i < tabbed.getTabCount(); i++) {
            String tit = tabbed.getTitleAt(i);
            if (tit.equals(title)) {
                index = i;
                if (deleteIfExist) {
                    // If the tab being removed is selected, selection moves to the public tab
                    // first.
                    int sel = tabbed.getSelectedIndex();
                    if (sel == index) {
                        tabbed.setSelectedIndex(0);
                    }
                    tabbed.removeTabAt(index);
                    return ((ChannelPanel) tabbed.getComponentAt(0));
                }
                break;
            }
        }
        // No matching tab, so a new private panel is added at the end and its index becomes the
        // last one.
        if (index == 0) {

            ChannelPanel privat = new ChannelPanel();
            privat.setImage(images[3]);
            privat.init(CAPTION_PREFIX + my_info.channel + " <font color=black>/ " + title);
            tabbed.addTab(title, privat);
            index = tabbed.getTabCount() - 1;
            if (index != 0) {
                tabbed.setIconAt(index, images[1]);
            }

        }
        // A selected tab beeps and shows the normal icon. An unselected one gets the blinking icon
        // until the user selects it.
        if (select) {
            tabbed.setSelectedIndex(index);
            Toolkit.getDefaultToolkit().beep();
            tabbed.setIconAt(tabbed.getSelectedIndex(), images[1]);

        } else {
            if (tabbed.getSelectedIndex() != index) {
                tabbed.setIconAt(index, images[2]);
            }
        }
        return ((ChannelPanel) tabbed.getComponentAt(index));
    }

    /**
     * Closes every private tab whose title is not in the users list. Locking on the list
     * serializes calls made by concurrent send threads.
     */
    void removeTab() {
        synchronized(users){
        for (int i = 1; i < tabbed.getTabCount(); i++) {
            String title = tabbed.getTitleAt(i);
            boolean found = false;
            for (int j = 0; j < users.getModel().getSize(); j++) {
                if (title.equals(users.getModel().getElementAt(j))) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                int sel = tabbed.getSelectedIndex();
                if (sel == i) {
                    tabbed.setSelectedIndex(0);
                }
                tabbed.removeTabAt(i--);//следующая вкладка встала на место удаленной
            }
        }
        }
    }

    /**
     * Sends a final departure record when connected, then ends the process whether or not the send
     * succeeded.
     */
    private void exit() {
        try {
            if (multy != null) {
                my_info.message = "вышел из канала " + my_info.channel;
                my_info.alive = false;
                my_info.where = null;
                multy.send(my_info.toString());
                multy.stop();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.exit(1);
    }

    /**
     * Handles every received record. Records for other channels are ignored, presence data updates
     * the user list, and messages are routed to the public tab, a private tab or a file or invite
     * handler.
     */
    public void actionPerformed(ActionEvent e) {
        String mes = e.getActionCommand();
        Information info = new Information(mes);
        // Only records for the channel this client is on are processed.
        if ((info.channel != null) && my_info.channel.equals(info.channel)) {
            // The sender is compared against both null and the literal text null, so presence is
            // updated only for a named sender.
            if (info.who != null && !info.who.equals("null")) {
                if (info.alive) {
                    int size = users_list.size();
                    // Adding an existing nickname leaves the size unchanged, so a size change
                    // means a newcomer. Each presence record also refreshes that nickname's
                    // address.
                    users_list = ArraysToolkit.addSorted(users_list, info.who, true);
                    ip_hashtable.put(info.who,info.ip);
                    if (size != users_list.size()) {
                        // When someone else appears, presence is sent again so the newcomer also
                        // learns about this client.
                        if (!my_info.who.equals(info.who) && multy != null) {
                            multy.sendNotifierString();
                        }
                    }
                } else {
                    // A record with alive false, sent on leaving, removes that nickname.
                    users_list.remove(info.who);
                }
                users.setListData(users_list);
            }
            if (info.message != null && !info.message.equals("null")) {
                // A recipient of null text marks a public message, which is shown in tab 0.
                if (info.where.equals( "null")) {
                    info.toSpeech();
                    Public.println(info.toPrintHeader(), true);
                    Public.println(info.toPrintMessage());

                } else {
                    // A private record addressed to this user brings the window forward and is
                    // then dispatched by its prefix.
                    if (my_info.who.equals(info.where)) {
                        activate();
                        if (info.message.startsWith("#file:")) {
                            // #file: offers run the directory dialog and download on a separate
                            // thread, so the Multicaster's callback is not held while the user
                            // chooses.
                            Thread tr = new Thread() {
                                public void run() {
                                    if (System.getProperty("iskanderchat.receive.dir") == null) {
                                        System.setProperty("iskanderchat.receive.dir", System.getProperty("user.dir"));
                                    }
                                    dirchooser.setCurrentDirectory(new File(System.getProperty("iskanderchat.receive.dir")));
                                    int sel = dirchooser.showDialog(ClientFrame.this,
                                            "Принять файл " + info.message.substring(6));
                                    try {
                                        Thread.sleep(200);
                                    } catch (Exception ex) {

                                    }
                                    File dir = dirchooser.getSelectedFile();
                                    if (sel == JFileChooser.APPROVE_OPTION && dir != null) {
                                        System.out.println("accept:" + dir.getAbsolutePath());
                                        System.setProperty("iskanderchat.receive.dir", dir.getAbsolutePath());
                                        try {
                                            // Passing the name through new File(...).getName()
                                            // keeps only its last component, so the file is
                                            // written directly inside the chosen directory.
                                            File file = new File(dir, new File(info.message.substring(6)).getName());
                                            String Host = info.ip.substring(info.ip.indexOf("/") + 1);
                                            // Downloads from the sender's address (the part after
                                            // the slash) on the fixed transfer port. The boolean
                                            // result picks the reply sent back to the sender.
                                            boolean rezult = FileTransferClient.readFile(file,
                                                                Host, FileTransferSocket.PORT);
                                            my_info.where = info.who;
                                            my_info.message =
                                                    rezult ? "Ваш файл " + file.getName() + " получен." :
                                                             "Операция отменена.";
                                            multy.send(my_info.toString());           
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    } else {
                                        // Cancelling the dialog sends the sender a private notice
                                        // that the file was refused.
                                        try {
                                            my_info.where = info.who;
                                            my_info.message = my_info.who + " не захотел принять ваш файл " +info.message.substring(6);
                                            multy.send(my_info.toString());
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            };
                            tr.start();

                        } else if (info.message.startsWith("#invite:")) {
                            Thread tr = new Thread() {
                                public void run() {
                                    // substring(8) drops the #invite: prefix, leaving the channel
                                    // name.
                                    String ch = info.message.substring(8);
                                    mesinfo[0] = info.who + " приглашает вас в канал " + ch;
                                    int res = JOptionPane.showOptionDialog(ClientFrame.this, mesinfo, "Приглашение в канал",
                                            JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, images[4], options, options[0]);
                                    // Accepting saves the channel, updates the field and
                                    // reconnects, which leaves the current channel.
                                    if (res == 0) {
                                        RegystryTools.set(RegystryTools.CHANNEL, ch);
                                        channelField.setText(ch);
                                        connect();
                                    }
                                }
                            };
                            tr.start();

                        } else {

                            info.toSpeech();
                            // Any other private message goes into the sender's tab, which is
                            // created if missing and blinks when not selected.
                            ChannelPanel ch = addTab(info.who, false, false);
                            ch.println(info.toPrintHeader(), true);
                            ch.println(info.toPrintMessage());

                        }
                    } else {
                        // Records this client sent to someone else come back too. They are shown
                        // in the recipient's tab while that peer is still listed, except the
                        // #file: marker.
                        if (my_info.who.equals(info.who)) {
                            if (users_list.contains(info.where)) {
                                if (!info.message.startsWith("#file:")) {
                                    ChannelPanel ch = addTab(info.where, false, false);
                                    ch.println(info.toPrintHeader(), true);
                                    ch.println(info.toPrintMessage());
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the window again when it was hidden to the tray, restores it from minimized and moves
     * focus to the input field.
     */
    void activate() {
        if (!isShowing()) {
            setVisible(true);
        }
        setState(JFrame.NORMAL);
        toFront();
        field.requestFocus();
    }
}
