/*
 * Rebuilds the host's profile panels and follow-list entries with custom Swing layouts, turning
 * their text into HTML with clickable links and optional custom fonts. Both panel builders pass
 * text through createHTMLText and setFont. These read display settings from the shared save data
 * on every call, so changed settings apply the next time a panel is built. The profile panel
 * captures the state of the host's follow button before clearing the panel, then recreates the
 * button with this object as its listener, so follow and unfollow clicks come back to
 * actionPerformed.
 */
package net.fenvitia.twitter.logic;

import com.orekyuu.javatter.account.TwitterManager;
import com.orekyuu.javatter.controller.ProfileController;
import com.orekyuu.javatter.model.ProfileModel;
import com.orekyuu.javatter.plugin.JavatterPluginLoader;
import com.orekyuu.javatter.plugin.JavatterProfileBuilder;
import com.orekyuu.javatter.util.BackGroundColor;
import com.orekyuu.javatter.util.IconCache;
import com.orekyuu.javatter.util.SaveData;
import com.orekyuu.javatter.view.ProfileView;
import com.twitter.Extractor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import twitter4j.Twitter;
import twitter4j.URLEntity;
import twitter4j.User;

/**
 * プロフィールビルダー
 */
public class ProfileLogic implements JavatterProfileBuilder, ActionListener {

    // 設定セーブデータ
    private SaveData saveData;

    // リンクが含まれているかなどを判定するために使う
    private Extractor extractor;

    // カーソル
    private Cursor cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

    /**
     * コンストラクタ
     * @param saveData 設定セーブデータ
     */
    public ProfileLogic(SaveData saveData) {
        this.saveData = saveData;
        this.extractor = new Extractor();
    }

    @Override
    public void createdProfilePanel(JPanel panel, User user) {
        try {
            // The host's toggle button is read here because removeAll below discards it. If there
            // are several toggle buttons, the last one wins. With none, the rebuilt button gets an
            // empty label and starts unselected.
            Component[] components = panel.getComponents();
            String followStatus = "";
            boolean isFollowing = false;
            for (Component component : components) {
                if (component instanceof JToggleButton) {
                    JToggleButton toggleButton = (JToggleButton) component;
                    followStatus = toggleButton.getText();
                    isFollowing = toggleButton.isSelected();
                }
            }

            panel.removeAll();
            panel.setPreferredSize(new Dimension(370, 430));

            JPanel header = new JPanel();
            header.setBackground(BackGroundColor.color);
            header.setLayout(new BoxLayout(header, BoxLayout.LINE_AXIS));

            // Every occurrence of _normal is removed from the profile image URL before it is
            // loaded through IconCache, whereas the follow-list entry loads the URL as given.
            Image image = IconCache.getInstance().getIcon(new URL(user.getProfileImageURL().replaceAll("_normal", "")))
                    .getImage();
            // Passing -1 as the height keeps the aspect ratio while fixing the width at 48 pixels.
            image = image.getScaledInstance(48, -1, 3);

            JLabel iconPanel = new JLabel(new ImageIcon(image));
            header.add(iconPanel);

            JTextPane userInfo = new JTextPane();
            userInfo.setBackground(BackGroundColor.color);

            StringBuilder userInfoText = new StringBuilder();
            userInfoText.append("@" + user.getScreenName());
            userInfoText.append(" ");
            userInfoText.append(user.getName());
            userInfoText.append("\n");
            userInfoText.append("Loc:");
            userInfoText.append(user.getLocation());
            userInfoText.append("\n");
            userInfoText.append("Web:");
            userInfoText.append(user.getURLEntity().getExpandedURL().replace("http://t.co", "http://pic.twitter.com"));

            userInfo.setContentType("text/html");
            // createHTMLText runs before setFont, so links are inserted into the raw text and the
            // font element wraps the finished markup.
            userInfo.setText(setFont(createHTMLText(userInfoText.toString())));
            userInfo.setEditable(false);
            // Activated links open in the system browser through Desktop. Any failure, including a
            // null URL, is only printed.
            userInfo.addHyperlinkListener(new HyperlinkListener() {
                public void hyperlinkUpdate(HyperlinkEvent event) {
                    if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                        URL url = event.getURL();
                        Desktop dp = Desktop.getDesktop();

                        try {
                            dp.browse(url.toURI());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
            header.add(userInfo);

            panel.add(header, BorderLayout.PAGE_START);

            JPanel core = new JPanel();
            core.setLayout(new BoxLayout(core, BoxLayout.PAGE_AXIS));

            JPanel userSummary = new JPanel();
            // A 2 by 3 grid holds the five count labels, so the sixth cell stays empty.
            userSummary.setLayout(new GridLayout(2, 3));
            userSummary.setBackground(BackGroundColor.color);

            // Each label is wrapped by setHTML so Swing renders the optional font element instead
            // of showing it as literal text.
            userSummary.add(new JLabel(setHTML(setFont("Following:" + user.getFriendsCount()))));
            userSummary.add(new JLabel(setHTML(setFont("Followers:" + user.getFollowersCount()))));
            userSummary.add(new JLabel(setHTML(setFont("Tweets   :" + user.getStatusesCount()))));
            userSummary.add(new JLabel(setHTML(setFont("Favorites:" + user.getFavouritesCount()))));
            userSummary.add(new JLabel(setHTML(setFont("Listed   :" + user.getListedCount()))));

            core.add(userSummary);

            JTextPane description = new JTextPane();
            description.setBackground(BackGroundColor.color);
            description.setEditable(false);
            description.setContentType("text/html");
            // parseUrl replaces shortened description links with expanded ones before
            // createHTMLText extracts URLs, so the anchors point at the expanded addresses.
            description.setText(setFont(createHTMLText(parseUrl(user))));
            description.addHyperlinkListener(new HyperlinkListener() {
                public void hyperlinkUpdate(HyperlinkEvent event) {
                    if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                        URL url = event.getURL();
                        Desktop dp = Desktop.getDesktop();

                        try {
                            dp.browse(url.toURI());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
            core.add(description);

            panel.add(core, BorderLayout.CENTER);

            // The recreated button reuses the label and selection captured from the host's button.
            // The user is stored as a client property keyed by User.class, so actionPerformed,
            // which every profile panel shares, can tell which user a click refers to.
            JToggleButton followButton = new JToggleButton(setHTML(setFont(followStatus)), isFollowing);
            followButton.putClientProperty(User.class, user);
            followButton.addActionListener(this);
            panel.add(followButton, BorderLayout.PAGE_END);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one follow-list entry: a clickable icon that opens that user's full profile, and an
     * HTML text pane with the names and description. The maximum size of 360 by 10000 keeps the
     * entry from growing wider than 360 pixels while leaving its height practically unlimited.
     */
    @Override
    public void createdFollowObjectPanel(JPanel panel, final User user) {
        try {
            panel.removeAll();
            Image icon = IconCache.getInstance()
                    .getIcon(new URL(user.getProfileImageURL()))
                    .getImage();
            icon = icon.getScaledInstance(48, -1, 3);
            JLabel iconPanel = new JLabel(new ImageIcon(icon));
            iconPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            iconPanel.setAlignmentY(Component.TOP_ALIGNMENT);
            iconPanel.setCursor(new Cursor(Cursor.HAND_CURSOR));
            // Only clicks matter; the other four listener methods are left empty.
            iconPanel.addMouseListener(new MouseListener() {
                @Override
                public void mouseReleased(MouseEvent e) {

                }

                @Override
                public void mousePressed(MouseEvent e) {

                }

                @Override
                public void mouseExited(MouseEvent e) {

                }

                @Override
                public void mouseEntered(MouseEvent e) {

                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    // A click creates a fresh view, model and controller for this user. They are
                    // linked in both directions before init is called on the controller.
                    ProfileView view = new ProfileView(JavatterPluginLoader.getTweetObjectBuilder());
                    ProfileModel model = new ProfileModel();
                    ProfileController controller = new ProfileController(user);

                    view.setController(controller);
                    model.setView(view);
                    controller.setModel(model);
                    controller.setView(view);

                    controller.init();
                }
            });
            panel.add(iconPanel);

            StringBuilder userInfo = new StringBuilder();
            userInfo.append("@");
            userInfo.append(user.getScreenName());
            userInfo.append(" ");
            userInfo.append(user.getName());
            userInfo.append("\n");
            // parseUrl returns an empty string for a missing description, so the entry then shows
            // just the names followed by a line break.
            userInfo.append(parseUrl(user));

            JTextPane userInfoPanel = new JTextPane();
            userInfoPanel.setContentType("text/html");
            userInfoPanel.setText(setFont(createHTMLText(userInfo.toString())));
            userInfoPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            userInfoPanel.setAlignmentY(Component.TOP_ALIGNMENT);
            userInfoPanel.setBackground(BackGroundColor.color);
            userInfoPanel.setEditable(false);
            panel.add(userInfoPanel);

            panel.setMaximumSize(new Dimension(360, 10000));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts plain text to HTML in a fixed order: optional escaping of angle brackets, newlines
     * to line break elements, anchors for URLs, then optional anchors for mentions and hashtags.
     * Escaping comes first; otherwise the anchors inserted later would themselves be escaped and
     * shown as text.
     */
    private String createHTMLText(String message) {
        if (saveData.getBoolean("doShowHtmlCodes")) {
            message = message.replace("<", "&lt;");
            message = message.replace(">", "&gt;");
        }

        message = message.replace("\n", "<br/>");

        // Duplicates are removed because replace already substitutes every occurrence. Replacing
        // the same URL a second time would nest anchors inside anchors.
        List<String> links = normalize(extractor.extractURLs(message));
        for (String link : links) {
            message = message.replace(link, String.format("<a href=\"%s\">%s</a>", link, link));
        }

        if (saveData.getBoolean("doLinkAtUsers")) {
            List<String> screenNames = normalize(extractor.extractMentionedScreennames(message));
            for (String screenName : screenNames) {
                // The lookahead stops a shorter name from matching inside a longer one. For the
                // name bob, the pattern matches the @bob in @bob hi but not the start of @bobby.
                message = message.replaceAll("@" + screenName + "(?!\\w)",
                        String.format("<a href='https://twitter.com/@%s'>@%s</a>", screenName, screenName));
            }
        }

        if (saveData.getBoolean("doLinkHashtags")) {
            List<String> hashtags = normalize(extractor.extractHashtags(message));
            for (String hashtag : hashtags) {
                // (?U) lets the lookahead's \w match Unicode letters, so a tag that continues with
                // non-ASCII letters is not cut short. The query is the encoded form of the tag:
                // for example, #java is encoded as %23java.
                message = message.replaceAll("(?U)#" + hashtag + "(?!\\w)",
                        String.format("<a href='https://twitter.com/search?q=%s'>#%s</a>",
                                URLEncoder.encode("#" + hashtag), hashtag));
            }
        }
        return message;
    }

    /**
     * DescriptionのURLを展開済みに置き換える
     *
     * @param user user
     * @return 'human readable' なdescription
     */
    private String parseUrl(User user) {
        // Each entity's short URL is replaced everywhere in the description by its expanded URL.
        // With one entity whose URL is A and whose expanded URL is B, every A becomes B. A null
        // description returns an empty string before any entity is used.
        URLEntity[] descriptionUrls = user.getDescriptionURLEntities();
        String description = user.getDescription();

        if (description == null) {
            return "";
        }

        for (URLEntity entity : descriptionUrls) {
            String tco = entity.getURL();
            String url = entity.getExpandedURL();
            description = description.replace(tco, url);
        }

        // Any t.co prefix still present after expansion is pointed at the pic.twitter.com host
        // instead.
        description = description.replace("http://t.co", "http://pic.twitter.com");

        return description;
    }

    /**
     * 重複を排除する
     *
     * @param list 文字列のList
     * @return 重複を排除したList
     */
    private List<String> normalize(List<String> list) {
        // The TreeSet both removes duplicates and sorts the strings in natural order, so the
        // result is in ascending lexicographic order rather than extraction order. An empty input
        // gives an empty list.
        Set<String> set = new TreeSet<>();

        for (String string : list) {
            set.add(string);
        }

        List<String> myList = new ArrayList<>();

        for (String string : set) {
            myList.add(string);
        }

        return myList;
    }

    /**
     * Labels and buttons treat their text as HTML only when it is wrapped this way.
     */
    private String setHTML(String text) {
        return String.format("<html>%s</html>", text);
    }

    private String setHyperLink(String address, String text) {
        return String.format("<a href='%s'>%s</a>", address, text);
    }

    /**
     * Returns the text unchanged unless custom fonts are enabled. If they are, it wraps the text
     * in a font element whose face is the stored font name and whose size is the stored integer,
     * which is 3 by default.
     */
    private String setFont(String baseText) {
        String fixedText = baseText;

        if (saveData.getBoolean("doUseCustomFonts")) {
            fixedText = String.format("<font face='%s' size='%s'>%s</font>",
                    saveData.getString("doUsingFont"),
                    String.valueOf(saveData.getInt("doUsingFontSize")),
                    baseText);
        }

        return fixedText;
    }

    private class MouseClicker extends MouseAdapter {

        private String url;

        public MouseClicker(String url) {
            this.url = url;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            try {
                Desktop desktop = Desktop.getDesktop();
                desktop.browse(new URI(url));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Handles every toggle of a profile's follow button. The button's new selection state decides
     * whether the user stored on it is followed or unfollowed, and the label changes only after
     * the Twitter call returns.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        JToggleButton followButton = (JToggleButton) e.getSource();
        User user = (User) followButton.getClientProperty(User.class);
        // The Twitter call runs inside the listener itself, so the interface waits for the network
        // round trip.
        Twitter twitter = TwitterManager.getInstance().getTwitter();

        if (followButton.isSelected()) {
            try {
                twitter.createFriendship(user.getId());
                followButton.setText(setHTML(setFont("フォローしています")));
            } catch (Exception ex) {
                // On failure, the selection is flipped back so the button again matches the
                // unchanged follow state, and the label keeps its previous text.
                followButton.setSelected(false);
                ex.printStackTrace();
            }
        } else {
            try {
                twitter.destroyFriendship(user.getId());
                followButton.setText(setHTML(setFont("フォローしていません")));
            } catch (Exception ex) {
                // In the same way, a failed unfollow restores the selected state.
                followButton.setSelected(true);
                ex.printStackTrace();
            }
        }
    }
}
