/*
 * Handles only direct messages from a user stream: each one is stored and the view is notified so
 * it can read it through getMessage. Status, reply and retweet callbacks do nothing, getStatus
 * returns null, and setView must come before the first message.
 */
package net.fenvitia.twitter.model;

import com.orekyuu.javatter.viewobserver.UserStreamViewObserver;

import net.fenvitia.twitter.logic.UserStreamLogicEx;

import twitter4j.DirectMessage;
import twitter4j.Status;

public class MessageModel implements UserStreamLogicEx {
	private UserStreamViewObserver view;
	private DirectMessage message;

	@Override
	public void onStatus(Status status) {
	}

	@Override
	public void onReplyTweet(Status status) {

	}

	@Override
	public void onRetweetTweet(Status status) {

	}

	@Override
	public Status getStatus() {
		return null;
	}

	@Override
	public void setView(UserStreamViewObserver view) {
		this.view=view;
	}

	@Override
	public void onDirectMessage(DirectMessage message) {
		this.message=message;
		view.update(this);
	}

	@Override
	public DirectMessage getMessage() {
		return message;
	}
}
