/*
 * Adds extra content to each tweet's display panels, driven by flags read from SaveData on every
 * call. Under each tweet it places a small HTML pane with the source and a timestamp link. In the
 * tweet's text pane it rewrites the text as HTML with expanded URLs and links for mentions and
 * hashtags, then swaps in a link handler. Mention links open a profile view on a worker thread,
 * and hashtag search links feed the shared JavatterFilterStream. Every other link opens in the
 * desktop browser. The first search builds a tab whose view is kept in a field, and later searches
 * restart the same stream and retitle that view.
 */
package net.fenvitia.twitter.logic;

import com.orekyuu.javatter.account.TwitterManager;
import com.orekyuu.javatter.controller.ProfileController;
import com.orekyuu.javatter.main.Main;
import com.orekyuu.javatter.model.ProfileModel;
import com.orekyuu.javatter.plugin.JavatterPluginLoader;
import com.orekyuu.javatter.plugin.TweetObjectBuilder;
import com.orekyuu.javatter.util.BackGroundColor;
import com.orekyuu.javatter.util.SaveData;
import com.orekyuu.javatter.view.ProfileView;
import com.twitter.Extractor;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.fenvitia.twitter.Plugin;
import net.fenvitia.twitter.controller.FilterStreamController;
import net.fenvitia.twitter.model.FilterModel;
import net.fenvitia.twitter.util.JavatterFilterStream;
import net.fenvitia.twitter.view.FilterStatusView;

import twitter4j.Status;
import twitter4j.URLEntity;

public class StatusLogic implements TweetObjectBuilder {

	private SaveData data;
    /**
     * Starts false and becomes true at the first search-link click, staying true for this
     * builder's lifetime so only that click creates a search tab.
     */
    private boolean isAppendTab;
	/**
	 * One stream shared by every search link in every panel this builder decorates; each new
	 * search replaces its query.
	 */
	private final JavatterFilterStream filterStream;

	/**
	 * Search tab view, assigned by the worker thread of the first search and retitled by later
	 * searches.
	 */
	private FilterStatusView view;
    private Extractor extractor;

	/**
	 * Settings are looked up at each build call rather than cached, so a changed flag affects
	 * panels built afterwards.
	 */
	public StatusLogic(SaveData data) {

        this.data = data;
        this.isAppendTab = false;

		filterStream = new JavatterFilterStream();

        extractor = new Extractor();
	}

    @Override
    public void createdButtonPanel(JPanel panel, Status status) {
        JTextPane textPane = new JTextPane();
        textPane.setContentType("text/html");
        // Plain handler for the footer pane: any activated link goes to the default browser, and
        // failures are only printed.
        textPane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    URL url = e.getURL();
                    Desktop dp = Desktop.getDesktop();
                    try {
                        dp.browse(url.toURI());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        // Each enabled part is appended, and the line break is added only when text already holds
        // the source, so with both flags off the pane is added empty.
        String text = "";
        if(data.getBoolean("doShowSource")) {
            text += "via " + status.getSource();
        }
        if(data.getBoolean("doShowCreatedAt")) {
            Date date = status.getCreatedAt();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            if(!text.equals("")) {
                text += "<br/>";
            }
            text += String.format("<a href='https://twitter.com/%s/status/%s'>%s</a>",
                    status.getUser().getScreenName(),
                    String.valueOf(status.getId()),
                    simpleDateFormat.format(date));
        }

        textPane.setText(setFont(text));
        textPane.setEditable(false);
        textPane.setPreferredSize(new Dimension(200, 40));
        textPane.setBackground(BackGroundColor.color);
        panel.add(textPane);
    }

    @Override
    public void createdTextAreaPanel(JPanel panel, Status status) {

        // When URL expansion is off, the label font change below is skipped too.
        if(!data.getBoolean("doExpandUrl")) {
            return;
        }

        // Only direct children of the panel are visited, not nested components.
        for (Component component : panel.getComponents()) {
            if (component instanceof JLabel) {
                JLabel label = (JLabel) component;
                if(data.getBoolean("doUseCustomFonts")) {
                    // Label size is 10 plus the stored value, e.g. a stored 2 gives 12, whereas
                    // setFont passes the raw value as the HTML size.
                    label.setFont(new Font(data.getString("doUsingFont"), Font.BOLD, 10 + data.getInt("doUsingFontSize")));
                }
            }
            if(component instanceof JTextPane) {
                JTextPane pane = (JTextPane) component;
                // Retweets are rendered from the retweeted status; the text goes through URL
                // expansion, HTML escaping and linking, then the optional font wrapper.
                pane.setText(setFont(createHTMLText(parseUrl(status.isRetweet() ? status.getRetweetedStatus() : status))));
                // Drops the pane's first registered hyperlink listener, replacing it with the
                // routing handler added next.
                pane.removeHyperlinkListener(pane.getHyperlinkListeners()[0]);
                pane.addHyperlinkListener(new HyperlinkListener() {
                    @Override
                    public void hyperlinkUpdate(HyperlinkEvent e) {
                        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                            final URL url = e.getURL();
                            if (url.toString().startsWith("https://twitter.com/@")) {
                                // The user lookup is a network call, so it runs on its own thread
                                // instead of the event thread that delivers the click.
                                Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            ProfileView view = new ProfileView(JavatterPluginLoader.getTweetObjectBuilder());
                                            ProfileModel model = new ProfileModel();
                                            ProfileController controller = new ProfileController(
                                                    TwitterManager.getInstance().getTwitter().showUser(url.toString()
                                                            .replace("https://twitter.com/@", ""))
                                            );
                                            // The view, model and controller are cross-linked
                                            // before init runs.
                                            view.setController(controller);
                                            model.setView(view);
                                            controller.setModel(model);
                                            controller.setView(view);
                                            controller.init();
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                };
                                thread.start();
                            } else if(url.toString().startsWith("https://twitter.com/search")) {
                                // Only the first search creates the tab; later searches reuse it
                                final boolean isAppendTab = !StatusLogic.this.isAppendTab;
                                StatusLogic.this.isAppendTab = true;
                                Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        try {

                                            // Hashtag links carry the encoded tag after "q=", e.g.
                                            // "...search?q=%23java" decodes to the track "#java".
                                            String track = URLDecoder.decode(url.toString()
                                                    .replace("https://twitter.com/search?q=", "")
                                                    .replace("&src=hash", ""));

                                            // Only the first search builds a model, controller and
                                            // view, adds the tab and registers the controller with
                                            // the stream.
                                            if (isAppendTab) {
                                                FilterStreamLogic logic = new FilterModel();
                                                FilterStreamController controller = new FilterStreamController();
                                                view = new FilterStatusView(Main.getMainView(),
                                                        JavatterPluginLoader.getTweetObjectBuilder(),
                                                        Plugin.getPlugin().getPluginSaveData());

                                                controller.setModel(logic);
                                                logic.setView(view);

                                                Plugin.getPlugin().addUserStreamTab("Search - hoge", view);

                                                filterStream.addFilterStreamController(controller);
                                            }
                                            // Restarts the shared stream with this single track,
                                            // dropping the previous search's track; this relies on
                                            // the first search having registered a controller,
                                            // which creates the stream.
                                            filterStream.start(new String[] {track});

                                            view.setTitle(track);

                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                };
                                thread.start();
                            } else {
                                // Links other than mentions and searches open in the desktop
                                // browser.
                                Desktop dp = Desktop.getDesktop();
                                try {
                                    dp.browse(url.toURI());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void createdImagePanel(JPanel panel, Status status) {

    }

    @Override
    public void createdObjectPanel(JPanel panel, Status status) {

    }

	private String parseUrl(Status status) {
		URLEntity[] entities = status.getURLEntities();
		String tweetBuf = status.getText();
		for(URLEntity entity : entities) {
			String tco = entity.getURL();
			String url = entity.getExpandedURL();
			tweetBuf = tweetBuf.replace(tco, url);
        }
		tweetBuf = tweetBuf.replace("http://t.co", "http://pic.twitter.com");
		return tweetBuf;
	}

    /**
     * With custom fonts on, wraps text in a font tag whose size attribute is the stored number
     * as-is, e.g. 3 gives size='3'.
     */
    private String setFont(String text) {
        if(data.getBoolean("doUseCustomFonts")) {
            text = String.format(
                    "<font face='%s' size='%s'>%s</font>", data.getString("doUsingFont"),
                    String.valueOf(data.getInt("doUsingFontSize")), text);
        }
        return text;
    }

    /**
     * Order matters: optional escaping of < and > runs before any anchors are inserted, then
     * newlines become <br/>, then URLs, mentions and hashtags are linked. Each found string is
     * deduplicated first, because String.replace already rewrites every occurrence and a second
     * pass would nest anchors.
     */
    private String createHTMLText(String tweet) {
        if(data.getBoolean("doShowHtmlCodes")) {
            tweet = tweet.replace("<","&lt;");
            tweet = tweet.replace(">","&gt;");
        }
        tweet = tweet.replace("\n", "<br/>");
        List<String> urls = normalize(extractor.extractURLs(tweet));
        for(String url : urls){
            tweet = tweet.replace(url, "<a href=\"" + url + "\">" + url + "</a>");
        }
        if(data.getBoolean("doLinkAtUsers")) {
            List<String> users = normalize(extractor.extractMentionedScreennames(tweet));
            for(String user: users){
                // The lookahead stops "@ab" from matching inside "@abc".
                tweet = tweet.replaceAll(
                        "@" + user + "(?!\\w)",
                        String.format(
                                "<a href='https://twitter.com/@%s'>@%s</a>", user,
                                user));
            }
        }
        if(data.getBoolean("doLinkHashtags")) {
            List<String> hashtags = normalize(extractor.extractHashtags(tweet));
            for(String hashtag: hashtags){
                // (?U) makes \w Unicode-aware so the boundary holds for non-ASCII tags; the href
                // encodes the hash sign, e.g. "java" becomes q=%23java.
                tweet = tweet.replaceAll(
                        "(?U)#" + hashtag + "(?!\\w)",
                        String.format(
                                "<a href='https://twitter.com/search?q=%s'>#%s</a>",
                                URLEncoder.encode("#" + hashtag),
                                hashtag));
            }
        }
        return tweet;
    }
    /**
     * TreeSet removes duplicates and sorts in natural order, e.g. [b, a, b] gives [a, b]; an empty
     * list gives an empty list.
     */
    private List<String> normalize(List<String> list){
        Set<String> set = new TreeSet<String>();
        for(String string : list){
            set.add(string);
        }
        List<String> strings = new ArrayList<String>();
        for(String string : set){
            strings.add(string);
        }
        return strings;
    }
}
