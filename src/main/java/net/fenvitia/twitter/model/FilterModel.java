/*
 * Holds the latest status from a filter stream and notifies its observer on each one. setView must
 * be called before the first onStatus, and deletion notices are ignored.
 */
package net.fenvitia.twitter.model;

import net.fenvitia.twitter.logic.FilterStreamLogic;
import net.fenvitia.twitter.viewobserver.FilterStreamObserver;

import twitter4j.Status;
import twitter4j.StatusDeletionNotice;

public class FilterModel implements FilterStreamLogic {

	private Status status;

	private FilterStreamObserver observer;

	@Override
	public Status getStatus() {
		return status;
	}

	@Override
	public void onStatus(Status status) {
		this.status = status;
		observer.update(this);
	}

	@Override
	public void onDeletionNotice(StatusDeletionNotice statusDeletionNotice) {
	}

	@Override
	public void setView(FilterStreamObserver view) {
		this.observer = view;
	}

}
