/*
 * Builds one status's panel with the author's icon at the line start, the name above the status
 * text shown as HTML in the centre, and an empty button panel below; each builder then gets the
 * image, text, button and whole panels in that order.
 */
package com.orekyuu.javatter.util;

import com.orekyuu.javatter.plugin.TweetObjectBuilder;
import com.orekyuu.javatter.view.IJavatterTab;
import com.orekyuu.javatter.viewobserver.UserEventViewObserver;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.net.URL;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;

import twitter4j.Status;

/**
 * Stand-in for the host client's status panel: an image, a text-area and a button panel, each handed to every builder.
 */
public class TweetObjectFactory {

    private final Status status;
    private final List<TweetObjectBuilder> builders;

    public TweetObjectFactory(Status status, List<TweetObjectBuilder> builders) {
        this.status = status;
        this.builders = builders;
    }

    public IJavatterTab createTweetObject(UserEventViewObserver observer) {
        JPanel imagePanel = new JPanel();
        imagePanel.setBackground(BackGroundColor.color);
        try {
            imagePanel.add(new JLabel(IconCache.getInstance().getIcon(new URL(status.getUser().getProfileImageURL()))));
        } catch (Exception e) {
            e.printStackTrace();
        }

        JPanel textAreaPanel = new JPanel();
        textAreaPanel.setBackground(BackGroundColor.color);
        textAreaPanel.setLayout(new BoxLayout(textAreaPanel, BoxLayout.PAGE_AXIS));
        textAreaPanel.add(new JLabel(status.getUser().getName()));
        JTextPane text = new JTextPane();
        text.setContentType("text/html");
        text.setText(status.getText());
        text.setEditable(false);
        text.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                try {
                    Desktop.getDesktop().browse(e.getURL().toURI());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        textAreaPanel.add(text);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setBackground(BackGroundColor.color);

        JPanel objectPanel = new JPanel(new BorderLayout());
        objectPanel.setBackground(BackGroundColor.color);
        objectPanel.add(imagePanel, BorderLayout.LINE_START);
        objectPanel.add(textAreaPanel, BorderLayout.CENTER);
        objectPanel.add(buttonPanel, BorderLayout.PAGE_END);

        for (TweetObjectBuilder builder : builders) {
            builder.createdImagePanel(imagePanel, status);
            builder.createdTextAreaPanel(textAreaPanel, status);
            builder.createdButtonPanel(buttonPanel, status);
            builder.createdObjectPanel(objectPanel, status);
        }
        return () -> objectPanel;
    }
}
