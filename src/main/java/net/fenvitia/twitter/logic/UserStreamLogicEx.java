/*
 * Extends the stream logic contract with delivery and retrieval of direct messages.
 */
package net.fenvitia.twitter.logic;

import com.orekyuu.javatter.logic.UserStreamLogic;

import twitter4j.DirectMessage;

public interface UserStreamLogicEx extends UserStreamLogic {

	public abstract void onDirectMessage(DirectMessage message);
	public abstract DirectMessage getMessage();
}
