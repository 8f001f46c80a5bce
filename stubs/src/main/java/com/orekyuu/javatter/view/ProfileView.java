/*
 * Each update opens a new frame with the profile panel and its follow toggle, given to every
 * profile builder, above a scrolling list of one entry per friend, each also given to every
 * builder.
 */
package com.orekyuu.javatter.view;

import com.orekyuu.javatter.controller.ProfileController;
import com.orekyuu.javatter.plugin.JavatterPluginLoader;
import com.orekyuu.javatter.plugin.JavatterProfileBuilder;
import com.orekyuu.javatter.plugin.TweetObjectBuilder;
import com.orekyuu.javatter.util.BackGroundColor;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

import twitter4j.User;

/**
 * Stand-in for the host client's profile window: a profile panel and one entry per followed user, each handed to
 * every profile builder.
 */
public class ProfileView {

    public ProfileView(List<TweetObjectBuilder> builders) {
    }

    public void setController(ProfileController controller) {
    }

    public void update(User user, boolean following, List<User> friends) {
        JPanel profile = new JPanel(new BorderLayout());
        profile.setBackground(BackGroundColor.color);
        profile.add(new JToggleButton(following ? "フォローしています" : "フォローしていません", following),
                BorderLayout.PAGE_END);

        JPanel follows = new JPanel();
        follows.setBackground(BackGroundColor.color);
        follows.setLayout(new BoxLayout(follows, BoxLayout.PAGE_AXIS));
        for (JavatterProfileBuilder builder : JavatterPluginLoader.getProfileBuilder()) {
            builder.createdProfilePanel(profile, user);
        }
        for (User friend : friends) {
            JPanel entry = new JPanel();
            entry.setBackground(BackGroundColor.color);
            for (JavatterProfileBuilder builder : JavatterPluginLoader.getProfileBuilder()) {
                builder.createdFollowObjectPanel(entry, friend);
            }
            follows.add(entry);
        }

        JFrame frame = new JFrame("@" + user.getScreenName());
        frame.add(profile, BorderLayout.PAGE_START);
        frame.add(new JScrollPane(follows), BorderLayout.CENTER);
        frame.pack();
        frame.setVisible(true);
    }
}
