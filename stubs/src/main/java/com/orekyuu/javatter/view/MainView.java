/*
 * Shows a 420 by 640 frame whose Timeline tab turns each status from update into a panel from
 * TweetObjectFactory, using the loaded tweet builders, and puts it at the top; plug-in tabs sit
 * beside it, and each Plugins menu item opens its settings panel in a new dialog.
 */
package com.orekyuu.javatter.view;

import com.orekyuu.javatter.logic.UserStreamLogic;
import com.orekyuu.javatter.plugin.JavatterPluginLoader;
import com.orekyuu.javatter.util.BackGroundColor;
import com.orekyuu.javatter.util.TweetObjectFactory;
import com.orekyuu.javatter.viewobserver.UserEventViewObserver;
import com.orekyuu.javatter.viewobserver.UserStreamViewObserver;

import java.awt.Component;
import java.util.function.Supplier;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Stand-in for the host client's main window: the Timeline tab, the plug-ins' tabs and a settings menu.
 */
public class MainView implements UserEventViewObserver, UserStreamViewObserver {

    private final JFrame frame = new JFrame("Twitter client (host stand-in)");
    private final JTabbedPane tabbedPane = new JTabbedPane();
    private final JPanel timeline = new JPanel();
    private final JMenu pluginMenu = new JMenu("Plugins");

    public MainView() {
        timeline.setBackground(BackGroundColor.color);
        timeline.setLayout(new BoxLayout(timeline, BoxLayout.PAGE_AXIS));
        JScrollPane scrollPane = new JScrollPane(timeline, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        tabbedPane.addTab("Timeline", scrollPane);

        JMenuBar menuBar = new JMenuBar();
        menuBar.add(pluginMenu);
        frame.setJMenuBar(menuBar);
        frame.add(tabbedPane);
        frame.setSize(420, 640);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    public JFrame getMainFrame() {
        return frame;
    }

    public void addTab(String title, Component component) {
        tabbedPane.addTab(title, component);
    }

    /** The item opens the plug-in's settings panel, straight in the content pane of a dialog of the panel's size. */
    public void addConfigMenu(String text, final Supplier<IJavatterTab> config) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(e -> {
            JDialog dialog = new JDialog(frame);
            Component component = config.get().getComponent();
            dialog.getContentPane().add(component);
            dialog.getContentPane().setPreferredSize(component.getSize());
            dialog.pack();
            dialog.setVisible(true);
        });
        pluginMenu.add(item);
    }

    @Override
    public void update(UserStreamLogic model) {
        timeline.add(new TweetObjectFactory(model.getStatus(), JavatterPluginLoader.getTweetObjectBuilder())
                .createTweetObject(this).getComponent(), 0);
        timeline.revalidate();
    }
}
