/*
 * Shows statuses from a filter stream newest first in a scrolling column, using the same scheme:
 * FilterModel updates are added at the top at once while the scroll bar is at zero, otherwise
 * queued and drained in arrival order once it returns there. Rows come from TweetObjectFactory
 * with the plugin builders, and the column is capped at 1000 rows. setTitle renames "Search - ..."
 * tabs, wrapping the title in a font tag when custom fonts are enabled and stripping that wrapper
 * before matching.
 */
package net.fenvitia.twitter.view;

import com.orekyuu.javatter.plugin.TweetObjectBuilder;
import com.orekyuu.javatter.util.BackGroundColor;
import com.orekyuu.javatter.util.SaveData;
import com.orekyuu.javatter.util.TweetObjectFactory;
import com.orekyuu.javatter.view.IJavatterTab;
import com.orekyuu.javatter.viewobserver.UserEventViewObserver;

import java.awt.Component;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import net.fenvitia.twitter.logic.FilterStreamLogic;
import net.fenvitia.twitter.model.FilterModel;
import net.fenvitia.twitter.viewobserver.FilterStreamObserver;

import twitter4j.Status;

public class FilterStatusView implements FilterStreamObserver, IJavatterTab, AdjustmentListener{

	private Component component;
	private JPanel timeline;
	private UserEventViewObserver observer;
	private List<TweetObjectBuilder> builders;
	private JScrollPane scrollPane;
	private SaveData saveData;
	private Queue<Status> queue = new LinkedList<Status>();

	public FilterStatusView(UserEventViewObserver observer, List<TweetObjectBuilder> builders, SaveData saveData) {
		timeline = new JPanel();
		timeline.setBackground(BackGroundColor.color);
		timeline.setLayout(new BoxLayout(timeline, BoxLayout.PAGE_AXIS));

		scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setViewportView(timeline);
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		scrollPane.getVerticalScrollBar().addAdjustmentListener(this);

		component = scrollPane;

		this.observer = observer;
		this.builders = builders;
		this.saveData = saveData;
	}

	@Override
	public void update(FilterStreamLogic model) {
		if(model instanceof FilterModel && scrollPane.getVerticalScrollBar().getValue() == 0) {
			addObject(model.getStatus());
		} else if(model instanceof FilterModel) {
			queue.add(model.getStatus());
		}
	}

	/**
	 * Needs the scroll pane to be already added as a tab, because its parent is cast to
	 * JTabbedPane; every tab whose plain title starts with "Search - " is renamed, not only this
	 * one.
	 */
	public void setTitle(String title) {
		JTabbedPane tabbedPane = (JTabbedPane) component.getParent();

		Pattern p = Pattern.compile("^Search - .*?$");

		for(int i = 0 ; i < tabbedPane.getTabCount() ; i++) {
			if( p.matcher(removeFont(tabbedPane.getTitleAt(i))).matches()) {
				tabbedPane.setTitleAt(i,  setFont("Search - " + title));
			}
		}
	}
	
	/**
	 * Example: with custom fonts on, font Meiryo and size 3, "Search - x" becomes <html><font
	 * face='Meiryo' size='3'>Search - x</font></html>; with custom fonts off the text is returned
	 * unchanged.
	 */
	private String setFont(String text) {
		if(saveData.getBoolean("doUseCustomFonts")) {
			text = String.format("<html><font face='%s' size='%s'>%s</font></html>", 
					saveData.getString("doUsingFont"), 
					String.valueOf(saveData.getInt("doUsingFontSize")), 
					text);
		}
		
		return text;
	}
	
	/**
	 * The removed prefix is built from the current settings, so it matches only a title written by
	 * setFont under those same font and size values.
	 */
	private String removeFont(String text) {
		if(saveData.getBoolean("doUseCustomFonts")) {
			text = text.replace(String.format("<html><font face='%s' size='%s'>", 
							saveData.getString("doUsingFont"), 
							String.valueOf(saveData.getInt("doUsingFontSize"))),
							"")
					.replace("</font></html>", "");
		}
		return text;
	}

	private void addObject(Status status) {
		//プラグインの処理
		TweetObjectFactory factory = new TweetObjectFactory(status, builders);

		// The cast relies on the factory's row component being a JPanel.
		JPanel panel = (JPanel) factory.createTweetObject(observer).getComponent();
		panel.updateUI();

		// Keeps at most 1000 rows by dropping the bottom row at index 999 before inserting the new
		// one at index 0.
		if(timeline.getComponentCount() == 1000) {
			timeline.remove(999);
		}

		timeline.add(panel, 0);
		timeline.updateUI();
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		if(e.getValue() == 0) {
			while(!queue.isEmpty()) {
				addObject(queue.poll());
			}
		}
	}

	@Override
	public Component getComponent() {
		return component;
	}

}
