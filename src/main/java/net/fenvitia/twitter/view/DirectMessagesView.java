/*
 * Shows direct messages newest first in a single column inside a vertically scrolling pane. update
 * accepts only MessageModel events: a message is added at once while the scroll bar is at the top,
 * otherwise it waits in a queue that adjustmentValueChanged empties when the bar returns to zero.
 * addObject builds each row with MessageObjectFactory and the saved settings, and caps the column
 * at 1000 rows.
 */
package net.fenvitia.twitter.view;

import com.orekyuu.javatter.logic.UserStreamLogic;
import com.orekyuu.javatter.plugin.TweetObjectBuilder;
import com.orekyuu.javatter.util.BackGroundColor;
import com.orekyuu.javatter.util.SaveData;
import com.orekyuu.javatter.view.IJavatterTab;
import com.orekyuu.javatter.viewobserver.UserEventViewObserver;
import com.orekyuu.javatter.viewobserver.UserStreamViewObserver;

import java.awt.Component;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.fenvitia.twitter.model.MessageModel;
import net.fenvitia.twitter.util.MessageObjectFactory;

import twitter4j.DirectMessage;

public class DirectMessagesView implements UserStreamViewObserver, IJavatterTab, AdjustmentListener{

	private Component component;
	private JPanel panel;
	private UserEventViewObserver observer;
	private JScrollPane scrollPane;
	/**
	 * FIFO, so queued messages are drained oldest first; each is inserted at index 0, leaving the
	 * newest on top.
	 */
	private Queue<DirectMessage> queue = new LinkedList<DirectMessage>();
	private SaveData data;
	
	public DirectMessagesView(UserEventViewObserver observer, List<TweetObjectBuilder> builders, SaveData data) {
		panel = new JPanel();
		panel.setBackground(BackGroundColor.color);
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));

		scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setViewportView(panel);
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		scrollPane.getVerticalScrollBar().addAdjustmentListener(this);

		component = scrollPane;

		this.observer = observer;
		this.data = data;
	}
	
	@Override
	public void update(UserStreamLogic model) {
		// A message is added at once only while the view is scrolled to the very top. One arriving at
		// any other scroll position is queued and added when the view is back at the top.
		if(model instanceof MessageModel && scrollPane.getVerticalScrollBar().getValue() == 0) {
			addObject(((MessageModel) model).getMessage());
		} else if(model instanceof MessageModel) {
			queue.add(((MessageModel) model).getMessage());
		}
	}

	private void addObject(DirectMessage message) {
		MessageObjectFactory factory = new MessageObjectFactory(message, data);

		// At the 1000-row limit the bottom row at index 999 is dropped before inserting at 0, so
		// the count goes 1000 to 999 to 1000 and never exceeds 1000.
		if(panel.getComponentCount() == 1000) {
			panel.remove(999);
		}

		panel.add(factory.createTweetObject(observer) ,0);
		panel.updateUI();
	}
	
	@Override
	public Component getComponent() {
		return component;
	}
	
	
	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// Fires on every scroll bar change; only a value of 0 (the top) drains the queue.
		if(e.getValue() == 0) {
			while(!queue.isEmpty()) {
				addObject(queue.poll());
			}
		}
	}
	
}
