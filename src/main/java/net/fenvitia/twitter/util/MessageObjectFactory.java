/*
 * Builds one Swing panel for a single twitter4j direct message: the sender's cached profile icon
 * on the left, and on the right a header label of "@screenName name" over a read-only HTML text
 * pane. The message text has each shortened URL from the message's URL entities replaced by its
 * expanded URL. When the saved settings ask for it, the text is also wrapped in a font tag.
 */
package net.fenvitia.twitter.util;

import com.orekyuu.javatter.util.BackGroundColor;
import com.orekyuu.javatter.util.IconCache;
import com.orekyuu.javatter.util.SaveData;
import com.orekyuu.javatter.viewobserver.UserEventViewObserver;

import java.awt.BorderLayout;
import java.awt.Component;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import twitter4j.DirectMessage;
import twitter4j.URLEntity;

/**
 * ダイレクトメッセージ1件分のパネルを作る
 */
public class MessageObjectFactory {
	private DirectMessage message;
	/**
	 * Settings store, read on every createTweetObject call, so each new panel follows the current
	 * font settings.
	 */
	private SaveData data;

	public MessageObjectFactory(DirectMessage message, SaveData data) {
		this.message = message;
		this.data = data;
	}

	public Component createTweetObject(UserEventViewObserver observer) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(BackGroundColor.color);
		// Any failure while fetching or building the icon, such as a malformed profile image URL,
		// is printed, and the panel is still returned with its LINE_START slot left empty.
		try {
			panel.add(new JLabel(IconCache.getInstance().getIcon(new URL(message.getSender().getProfileImageURL()))),
					BorderLayout.LINE_START);
		} catch (Exception e) {
			e.printStackTrace();
		}

		JPanel textPanel = new JPanel(new BorderLayout());
		textPanel.setBackground(BackGroundColor.color);
		textPanel.add(new JLabel("@" + message.getSenderScreenName() + " " + message.getSender().getName()),
				BorderLayout.PAGE_START);

		// t.coリンクを展開する
		String text = message.getText();
		for(URLEntity entity : message.getURLEntities()) {
			text = text.replace(entity.getURL(), entity.getExpandedURL());
		}
		if(data.getBoolean("doUseCustomFonts")) {
			// For example, font Serif at size 4 gives "<font face='Serif' size='4'>text</font>".
			text = String.format("<font face='%s' size='%s'>%s</font>", data.getString("doUsingFont"),
					String.valueOf(data.getInt("doUsingFontSize")), text);
		}

		JTextPane textPane = new JTextPane();
		// The content type is set before setText so that the string is parsed as HTML markup
		// rather than shown literally.
		textPane.setContentType("text/html");
		textPane.setText(text);
		textPane.setEditable(false);
		textPane.setBackground(BackGroundColor.color);
		textPanel.add(textPane, BorderLayout.CENTER);
		panel.add(textPanel, BorderLayout.CENTER);

		return panel;
	}
}
