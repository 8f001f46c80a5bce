/*
 * Runs the plug-in end to end: start() points twitter4j's REST and stream base URLs at a local
 * TwitterServer on a free port, writes the host settings and a plug-in save file, seeds two direct
 * messages to alice, then starts Main with the plug-in's class name. Tests drive the plug-in
 * through the host's Swing tree (tabs, the registered tweet builders, hyperlink events, the
 * settings dialog) and reach its settings through data(). Settings changed by one test stay for
 * later tests, so tests set the flags they depend on first through fonts() and links(), and
 * restart() calls Main.main again to reload the plug-in. Streams and UI run on other threads, so
 * waiting checks go through await().
 */
package net.fenvitia.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.orekyuu.javatter.main.Main;
import com.orekyuu.javatter.plugin.JavatterPluginLoader;
import com.orekyuu.javatter.util.SaveData;
import com.orekyuu.javatter.util.TweetObjectFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import net.fenvitia.twitter.controller.FilterStreamController;
import net.fenvitia.twitter.logic.ProfileLogic;
import net.fenvitia.twitter.logic.StatusLogic;
import net.fenvitia.twitter.model.FilterModel;
import net.fenvitia.twitter.util.JavatterFilterStream;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.TwitterServer;
import twitter4j.DirectMessage;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.TwitterObjectFactory;
import twitter4j.UserStreamListener;
import twitter4j.auth.AccessToken;

/**
 * The plug-in as the host stand-in loads it, against the Twitter stand-in; alice (1) is signed in.
 */
public class PluginTest {

    /**
     * Passed to Main.main. It also names the plug-in's save file, which start() writes in advance.
     */
    private static final String PLUGIN = "net.fenvitia.twitter.Plugin";
    private static File saveFile;
    /**
     * Accounts 1, 2 and 3 from account(). Alice's token "1-token" is the host's access token, so
     * alice is the signed-in user that the plug-in acts for.
     */
    private static Twitter alice;
    private static Twitter bob;
    private static Twitter carol;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the server pick a free port. All three base URLs share the same /1.1/ root,
        // so REST and stream traffic both reach that server; they are set before account() or
        // Main.main builds any Twitter object.
        String api = "http://localhost:" + new TwitterServer(0).getPort() + "/1.1/";
        System.setProperty("twitter4j.restBaseURL", api);
        System.setProperty("twitter4j.streamBaseURL", api);
        System.setProperty("twitter4j.userStreamBaseURL", api);

        // One temp directory holds both host.properties and the plug-in's save file, and the
        // host.settings system property tells Main where the host file is.
        File saveDir = Files.createTempDirectory("save").toFile();
        Properties host = new Properties();
        host.setProperty("consumerKey", "key");
        host.setProperty("consumerSecret", "secret");
        host.setProperty("accessToken", "1-token");
        host.setProperty("accessTokenSecret", "secret");
        host.setProperty("saveDir", saveDir.getPath());
        File hostFile = new File(saveDir, "host.properties");
        store(host, hostFile);
        System.setProperty("host.settings", hostFile.getPath());
        // a setting saved before, which init must keep
        Properties saved = new Properties();
        saved.setProperty("doUsingFont", "Serif");
        saveFile = new File(saveDir, PLUGIN + ".properties");
        store(saved, saveFile);

        alice = account(1);
        bob = account(2);
        carol = account(3);
        // Seeded before Main starts so the history holds at least two messages; bob's, carrying a
        // URL, is the older one.
        bob.sendDirectMessage("alice", "first http://example.com/one");
        carol.sendDirectMessage("alice", "second");
        Main.main(new String[] {PLUGIN});
    }

    @Test
    public void loadSetsDefaultsAndRegistersBuilders() throws Exception {
        Properties saved = new Properties();
        try (InputStream in = new FileInputStream(saveFile)) {
            saved.load(in);
        }
        // Ten keys in all, meaning the defaults that init writes plus the pre-saved font; the next
        // line checks that init kept the saved font instead of overwriting it.
        assertEquals(10, saved.size());
        assertEquals("Serif", saved.getProperty("doUsingFont"));
        // Index 0 works because only this one plug-in is loaded, so its builders come first in
        // each list.
        assertTrue(JavatterPluginLoader.getTweetObjectBuilder().get(0) instanceof StatusLogic);
        assertTrue(JavatterPluginLoader.getProfileBuilder().get(0) instanceof ProfileLogic);
        assertEquals("なんかいろいろするやつ v1.5", configItem().getText());
    }

    @Test
    public void messagesTabLoadsHistoryNewestOnTop() throws Exception {
        // Set before restart because the Messages tab is created when the plug-in loads.
        data().setBoolean("doUseDirectMessages", true);
        restart();
        JPanel messages = messages();
        int received = alice.getDirectMessages().size();
        // History loads asynchronously; the wait ends once the panel holds one entry per received
        // message.
        await(() -> messages.getComponentCount() == received);
        String newest = alice.getDirectMessages().get(0).getText();
        // getDirectMessages lists newest first, so entry 0 must be newest and the last entry must
        // be bob's seeded message, with its "@bob Bob" header and its URL.
        assertTrue(texts(messages.getComponent(0)).contains(newest));
        String oldest = texts(messages.getComponent(received - 1));
        assertTrue(oldest, oldest.contains("@bob Bob") && oldest.contains("first http://example.com/one"));

        data().setBoolean("doUseDirectMessages", false);
        restart();
        // Switched back on only after the restart, so the missing tab shows the flag is read at
        // load time, and later tests start with it on.
        data().setBoolean("doUseDirectMessages", true);
        assertEquals(-1, tabs().indexOfTab("Messages"));
    }

    @Test
    public void messagesTabShowsLiveMessagesAndQueuesWhileScrolled() throws Exception {
        data().setBoolean("doUseDirectMessages", true);
        restart();
        JPanel messages = messages();
        int received = alice.getDirectMessages().size();
        await(() -> messages.getComponentCount() == received);
        for (int i = 0; i < 12; i++) {
            bob.sendDirectMessage("alice", "live " + i);
        }
        // Live messages must go on top: after twelve sends, entry 0 holds the last one.
        await(() -> texts(messages.getComponent(0)).contains("live 11"));

        JScrollPane scrollPane = (JScrollPane) tabs().getComponentAt(tabs().indexOfTab("Messages"));
        tabs().setSelectedComponent(scrollPane);
        // Validating on the event thread gives the scroll pane a real size; bar value above 0
        // after scrolling to the bottom proves the content is taller than the viewport.
        SwingUtilities.invokeAndWait(() -> tabs().getTopLevelAncestor().validate());
        JScrollBar bar = scrollPane.getVerticalScrollBar();
        bar.setValue(bar.getMaximum());
        assertTrue(bar.getValue() > 0);
        bob.sendDirectMessage("alice", "while scrolled");
        Thread.sleep(1000);
        // While scrolled away from the top, a new message must not be placed on top, even after a
        // second.
        assertTrue(texts(messages.getComponent(0)).contains("live 11"));
        bar.setValue(0);
        // Scrolling back to the top must bring in the held message.
        await(() -> texts(messages.getComponent(0)).contains("while scrolled"));

        // The plug-in's stream listener is the only one registered, so index 0 is it; calling it
        // directly 1001 times checks the panel is capped at 1000 entries.
        UserStreamListener controller = JavatterPluginLoader.getUserStreamListener().get(0);
        DirectMessage message = alice.getDirectMessages().get(0);
        for (int i = 0; i < 1001; i++) {
            controller.onDirectMessage(message);
        }
        assertEquals(1000, messages.getComponentCount());
    }

    @Test
    public void footerShowsSourceAndCreatedAt() throws Exception {
        // Fonts off so the footer HTML holds no font wrapper.
        fonts(false);
        data().setBoolean("doShowSource", true);
        data().setBoolean("doShowCreatedAt", true);
        Status status = bob.updateStatus("footer");
        // Pane 1 is the footer, in find's depth-first order.
        String footer = html(panes(status).get(1));
        assertTrue(footer, footer.contains("via " + status.getSource()));
        assertTrue(footer.contains("href=\"https://twitter.com/bob/status/" + status.getId() + "\""));
        // The timestamp uses pattern yyyy/MM/dd HH:mm:ss in the default time zone.
        assertTrue(footer.contains(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(status.getCreatedAt())));

        data().setBoolean("doShowSource", false);
        data().setBoolean("doShowCreatedAt", false);
        // Rebuilding the same status after the flags change shows the footer follows the current
        // settings at each build.
        footer = html(panes(status).get(1));
        assertFalse(footer.contains("via"));
        assertFalse(footer.contains("href"));
    }

    @Test
    public void tweetTextIsExpandedEscapedAndLinked() throws Exception {
        fonts(false);
        links(true);
        // One status covers all four changes: URL expansion, escaping of "<b>", the @user link and
        // the hashtag link with # encoded as %23.
        String text = html(panes(bob.updateStatus("see http://example.com/x <b> @carol #java")).get(0));
        assertTrue(text, text.contains("href=\"http://example.com/x\""));
        assertFalse(text.contains("t.co"));
        assertTrue(text.contains("&lt;b&gt;"));
        assertTrue(text.contains("href=\"https://twitter.com/@carol\""));
        assertTrue(text.contains("href=\"https://twitter.com/search?q=%23java\""));
    }

    @Test
    public void tweetTextSwitchesOff() throws Exception {
        fonts(false);
        links(false);
        Status status = bob.updateStatus("see http://example.com/y <b> @carol #java");
        String text = html(panes(status).get(0));
        assertTrue(text, text.contains("http://example.com/y"));
        // With HTML codes off, "<b>" is not escaped and passes through as markup.
        assertFalse(text.contains("&lt;b&gt;"));
        assertFalse(text.contains("twitter.com/@"));
        assertFalse(text.contains("search?q="));

        data().setBoolean("doExpandUrl", false);
        text = html(panes(status).get(0));
        // Restored before the asserts so that a failing assert cannot leave URL expansion off for
        // later tests.
        data().setBoolean("doExpandUrl", true);
        assertTrue(text.contains("http://t.co/"));
        assertFalse(text.contains("example.com/y"));
    }

    @Test
    public void retweetShowsOriginal() throws Exception {
        fonts(false);
        data().setBoolean("doShowCreatedAt", false);
        String user = "\"user\":{\"id\":2,\"screen_name\":\"bob\"}";
        // A hand-built retweet whose own text is cut, while its retweeted_status carries the full
        // text and a URL entity; the builder must render the original's text with the expanded
        // link as an anchor.
        Status retweet = TwitterObjectFactory.createStatus("{\"id\":1,\"text\":\"RT @bob: cut\"," + user
                + ",\"retweeted_status\":{\"id\":2,\"text\":\"original http://t.co/9\"," + user + ",\"entities\":"
                + "{\"urls\":[{\"url\":\"http://t.co/9\",\"expanded_url\":\"http://example.com/o\",\"indices\":[9,21]}]}}}");
        String text = html(panes(retweet).get(0));
        assertTrue(text, text.contains("original <a href=\"http://example.com/o\">"));
    }

    @Test
    public void customFontWrapsNameAndText() throws Exception {
        fonts(true);
        List<JTextPane> panes = panes(bob.updateStatus("in a font"));
        // Fonts are switched off only after the panes are built, so the checks below show the font
        // is applied at build time.
        fonts(false);
        assertTrue(html(panes.get(0)).contains("<font face=\"Serif\" size=\"4\">"));
        // The first label beside the text pane is the name label.
        JLabel name = find(panes.get(0).getParent(), JLabel.class).get(0);
        assertEquals("Serif", name.getFont().getFamily());
        assertEquals(14, name.getFont().getSize());
    }

    @Test
    public void atUserLinkOpensProfileOfKnownUserOnly() throws Exception {
        links(true);
        JTextPane pane = panes(bob.updateStatus("hi @nobody and @carol")).get(0);
        click(pane, "https://twitter.com/@nobody");
        click(pane, "https://twitter.com/@carol");
        await(() -> frame("@carol") != null);
        // The extra half second gives a frame for @nobody time to appear, if one were wrongly
        // opened, before its absence is asserted.
        Thread.sleep(500);
        assertNull(frame("@nobody"));
    }

    @Test
    public void hashtagLinkOpensSearchTabFedByFilterStream() throws Exception {
        // Restart so that no search tab is left over from earlier tests.
        restart();
        links(true);
        click(panes(bob.updateStatus("#first")).get(0), "https://twitter.com/search?q=%23first");
        // A tab index above 0 means the search tab was added after the first tab.
        await(() -> tabs().indexOfTab("Search - #first") > 0);
        JPanel found = (JPanel) ((JScrollPane) tabs().getComponentAt(tabs().indexOfTab("Search - #first")))
                .getViewport().getView();
        int[] sent = {0};
        // Keeps posting until the filter stream delivers, since posts made before the stream
        // connects can be missed; "#First" differs in case from the searched tag.
        await(() -> {
            carol.updateStatus("tagged #First " + sent[0]++);
            Thread.sleep(200);
            return found.getComponentCount() > 0;
        });
        carol.updateStatus("newest #first");
        // Newest on top: entry 0 must become the last post.
        await(() -> texts(found.getComponent(0)).contains("newest"));

        click(panes(bob.updateStatus("#second")).get(0), "https://twitter.com/search?q=%23second");
        await(() -> tabs().indexOfTab("Search - #second") > 0);
        // Opening a second hashtag search must replace the first search tab rather than add
        // another.
        assertEquals(-1, tabs().indexOfTab("Search - #first"));
    }

    @Test
    public void filterStreamGivesEachControllerAStatusOnce() throws Exception {
        JavatterFilterStream stream = new JavatterFilterStream();
        List<Status> got = new Vector<Status>();
        // Two controllers, each followed by a start call on the same stream; a second start must
        // not duplicate delivery.
        for (int i = 0; i < 2; i++) {
            FilterModel model = new FilterModel();
            model.setView(logic -> got.add(logic.getStatus()));
            FilterStreamController controller = new FilterStreamController();
            controller.setModel(model);
            stream.addFilterStreamController(controller);
            stream.start(new String[] {"#twice"});
        }
        int[] sent = {0};
        // A warm-up until the stream is live, then a second's wait to let stray deliveries arrive
        // before the list is cleared.
        await(() -> {
            carol.updateStatus("#twice " + sent[0]++);
            Thread.sleep(200);
            return !got.isEmpty();
        });
        Thread.sleep(1000);
        got.clear();
        carol.updateStatus("#twice last");
        await(() -> got.size() >= 2);
        Thread.sleep(1000);
        stream.start(new String[] {"#none"});
        // Exactly two entries for one post means each of the two controllers got it once.
        assertEquals(2, got.size());
    }

    @Test
    public void searchTabTitleKeepsTheCustomFont() throws Exception {
        restart();
        links(true);
        fonts(true);
        try {
            click(panes(bob.updateStatus("#third")).get(0), "https://twitter.com/search?q=%23third");
            // With custom fonts on, the tab title is wrapped in HTML font markup, using the saved
            // Serif font and size 4 from fonts().
            String third = "<html><font face='Serif' size='4'>Search - #third</font></html>";
            await(() -> tabs().indexOfTab(third) > 0);
            click(panes(bob.updateStatus("#fourth")).get(0), "https://twitter.com/search?q=%23fourth");
            // The replacing tab for the second search must keep the same font markup.
            await(() -> tabs().indexOfTab(third.replace("third", "fourth")) > 0);
        } finally {
            // Turns fonts off even when an await fails, so later tests are not affected.
            fonts(false);
        }
    }

    @Test
    public void profilePanelShowsUserAndTogglesFollow() throws Exception {
        fonts(false);
        // profile() already disposed the frame, but its components can still be read.
        JFrame profile = profile("bob");
        String texts = texts(profile);
        // Each expected string comes from the data the local server holds for bob.
        for (String expected : new String[] {"@bob", "Bob", "Loc:Osaka", "Web:<a href=\"http://example.com/bob\">",
            "Following:1", "Followers:2", "Tweets :" + alice.showUser("bob").getStatusesCount(), "Favorites:0",
            "Listed :0", "<a href=\"http://example.com/blog\">"}) {
            assertTrue(expected + " in " + texts, texts.contains(expected));
        }
        JToggleButton follow = find(profile, JToggleButton.class).get(0);
        // Alice follows bob at the start, so the button begins selected.
        assertTrue(follow.isSelected());
        // a profile opened later must not take over this button's user
        profile("carol");
        follow.doClick();
        assertTrue(follow.getText().contains("フォローしていません"));
        assertFalse(alice.showFriendship(1, 2).isSourceFollowingTarget());
        // Alice still follows carol, which shows the click acted on bob only.
        assertTrue(alice.showFriendship(1, 3).isSourceFollowingTarget());
        follow.doClick();
        assertTrue(follow.getText().contains("フォローしています"));
        assertTrue(alice.showFriendship(1, 2).isSourceFollowingTarget());
    }

    @Test
    public void followEntryShowsUserAndOpensItsProfile() throws Exception {
        // Entry 0 of the follow list in bob's profile; bob follows one user, alice.
        JPanel entry = (JPanel) ((JPanel) find(profile("bob"), JScrollPane.class).get(0).getViewport().getView())
                .getComponent(0);
        String texts = texts(entry);
        assertTrue(texts, texts.contains("@alice</a> Alice<br>The signed-in account."));
        Component icon = entry.getComponent(0);
        // Checked at once, without await, so the click must open alice's frame before
        // dispatchEvent returns.
        icon.dispatchEvent(new MouseEvent(icon, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        assertNotNull(frame("@alice"));
    }

    @Test
    public void profileWithoutDescription() throws Exception {
        // Dave has no description, yet the profile still shows a "Loc:" line and exactly one
        // toggle button.
        JFrame profile = profile("dave");
        assertTrue(texts(profile).contains("Loc:"));
        assertEquals(1, find(profile, JToggleButton.class).size());
    }

    @Test
    public void settingsDialogLoadsSavesAndCancels() throws Exception {
        restart();
        JDialog dialog = openSettings();
        assertFalse(dialog.isResizable());
        Rectangle main = Main.getMainView().getMainFrame().getBounds();
        Rectangle bounds = dialog.getBounds();
        // The dialog must be centred on the main frame to within one pixel on each axis.
        assertEquals(main.getCenterX(), bounds.getCenterX(), 1);
        assertEquals(main.getCenterY(), bounds.getCenterY(), 1);
        List<JCheckBox> boxes = find(dialog, JCheckBox.class);
        // The order of these keys must match the order of the check boxes in the dialog.
        String[] keys = {"doUseCustomFonts", "doExpandUrl", "doShowHtmlCodes", "doShowSource", "doLinkHashtags",
            "doLinkAtUsers", "doUseDirectMessages", "doShowCreatedAt"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], data().getBoolean(keys[i]), boxes.get(i).isSelected());
        }
        boolean source = data().getBoolean("doShowSource");
        boxes.get(3).doClick();
        button(dialog, "キャンセル").doClick();
        assertFalse(dialog.isVisible());
        // Cancel must discard the toggled check box.
        assertEquals(source, data().getBoolean("doShowSource"));

        dialog = openSettings();
        find(dialog, JCheckBox.class).get(3).doClick();
        button(dialog, "保存").doClick();
        assertFalse(dialog.isVisible());
        restart();
        // Save followed by a reload must keep the toggled value, and the pre-saved font must
        // survive as well.
        assertEquals(!source, data().getBoolean("doShowSource"));
        assertEquals("Serif", data().getString("doUsingFont"));
    }

    private static Twitter account(long id) {
        Twitter twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer("key", "secret");
        // twitter4j takes the user id from the token's part before the dash, so account(2) signs
        // in as user 2.
        twitter.setOAuthAccessToken(new AccessToken(id + "-token", "secret"));
        return twitter;
    }

    private static void restart() throws Exception {
        Main.main(new String[] {PLUGIN});
    }

    private static SaveData data() {
        return Plugin.getPlugin().getPluginSaveData();
    }

    private static void fonts(boolean on) {
        data().setBoolean("doUseCustomFonts", on);
        // The font size is set to 4 whether fonts are turned on or off.
        data().setInt("doUsingFontSize", 4);
    }

    private static void links(boolean on) {
        // URL expansion is always turned on; the other three flags follow the argument.
        data().setBoolean("doExpandUrl", true);
        data().setBoolean("doShowHtmlCodes", on);
        data().setBoolean("doLinkAtUsers", on);
        data().setBoolean("doLinkHashtags", on);
    }

    private static JTabbedPane tabs() {
        // Assumes the tabbed pane is the first child of the main frame's content pane.
        return (JTabbedPane) Main.getMainView().getMainFrame().getContentPane().getComponent(0);
    }

    private static JPanel messages() {
        return (JPanel) ((JScrollPane) tabs().getComponentAt(tabs().indexOfTab("Messages"))).getViewport().getView();
    }

    private static AbstractButton configItem() {
        // The first item of the first menu is this plug-in's config item, because it is the only
        // plug-in loaded.
        return Main.getMainView().getMainFrame().getJMenuBar().getMenu(0).getItem(0);
    }

    /** The status's text pane and footer pane, as the host builds them with the registered builders. */
    private static List<JTextPane> panes(Status status) {
        // A new tweet object is built on every call, so the result reflects the current settings;
        // in find's order, index 0 is the text pane and index 1 the footer.
        return find(new TweetObjectFactory(status, JavatterPluginLoader.getTweetObjectBuilder())
                .createTweetObject(Main.getMainView()).getComponent(), JTextPane.class);
    }

    private static void click(JTextPane pane, String href) throws Exception {
        // Asserts that the link is present before firing, so a missing link fails with the HTML
        // shown instead of doing nothing.
        assertTrue(html(pane), html(pane).contains("href=\"" + href + "\""));
        pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, new URL(href)));
    }

    private static JFrame profile(String screenName) throws Exception {
        links(true);
        // Carol posts the mention so the @link exists; the opened frame is disposed right away so
        // frames do not pile up, while its components stay readable.
        click(panes(carol.updateStatus("ask @" + screenName)).get(0), "https://twitter.com/@" + screenName);
        await(() -> frame("@" + screenName) != null);
        JFrame profile = frame("@" + screenName);
        profile.dispose();
        return profile;
    }

    private static JFrame frame(String title) {
        for (Frame frame : Frame.getFrames()) {
            // Only visible frames match, so frames that profile() disposed earlier are skipped.
            if (frame.isVisible() && frame.getTitle().equals(title)) {
                return (JFrame) frame;
            }
        }
        return null;
    }

    private static JDialog openSettings() throws Exception {
        SwingUtilities.invokeAndWait(() -> configItem().doClick());
        String title = "設定 - なんかいろいろするやつ";
        JDialog[] dialog = {null};
        await(() -> {
            for (Window window : Window.getWindows()) {
                if (window.isVisible() && window instanceof JDialog && title.equals(((JDialog) window).getTitle())) {
                    dialog[0] = (JDialog) window;
                }
            }
            return dialog[0] != null;
        });
        // An empty task run on the event thread lets events already queued there, such as the
        // dialog's setup, finish before returning.
        SwingUtilities.invokeAndWait(() -> { });
        return dialog[0];
    }

    private static AbstractButton button(Container root, String text) {
        for (AbstractButton button : find(root, AbstractButton.class)) {
            if (button.getText().contains(text)) {
                return button;
            }
        }
        return null;
    }

    /** The text of every label and text pane below root. */
    private static String texts(Component root) {
        StringBuilder texts = new StringBuilder();
        for (JLabel label : find(root, JLabel.class)) {
            texts.append(label.getText()).append('\n');
        }
        for (JTextPane pane : find(root, JTextPane.class)) {
            texts.append(html(pane)).append('\n');
        }
        // Runs of spaces collapse to one, so that asserts do not depend on spacing.
        return texts.toString().replaceAll(" +", " ");
    }

    private static String html(JTextPane pane) {
        // Every whitespace run, newlines included, becomes one space; for example "a\n  b" becomes
        // "a b".
        return pane.getText().replaceAll("\\s+", " ");
    }

    /**
     * Depth-first pre-order, root before children; tests rely on this order when they index the
     * result.
     */
    private static <T> List<T> find(Component root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Checks the condition before each 50 ms sleep and fails with "timed out" after 10
        // seconds; any exception from the condition propagates.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private static void store(Properties properties, File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        }
    }
}
