/*
 * Fans one filter stream out to every registered controller. The first addFilterStreamController
 * call creates the stream, authenticates it with the app's consumer key and the account's access
 * token, and registers this object as its listener; later calls only append. Each start overload
 * shuts down any running filter and opens a new one, so one query is active at a time. A start
 * call needs a prior add, because the stream is created there. Every StatusListener callback is
 * forwarded to the controllers in registration order.
 */
package net.fenvitia.twitter.util;

import com.orekyuu.javatter.account.AccountManager;
import com.orekyuu.javatter.account.TwitterManager;

import java.util.LinkedList;
import java.util.List;

import net.fenvitia.twitter.controller.FilterStreamController;

import twitter4j.FilterQuery;
import twitter4j.StallWarning;
import twitter4j.Status;
import twitter4j.StatusDeletionNotice;
import twitter4j.StatusListener;
import twitter4j.TwitterStream;
import twitter4j.TwitterStreamFactory;

public class JavatterFilterStream implements StatusListener {
	private List<FilterStreamController> controllers;
	private TwitterStream twitterStream;

	public JavatterFilterStream() {
		// Insertion order is kept and duplicates are allowed, so a controller added twice receives
		// each event twice.
		controllers = new LinkedList<FilterStreamController>();
	}

	public void addFilterStreamController(FilterStreamController controller) {
		this.controllers.add(controller);
		// The stream already exists and already has this listener, so a second setup is skipped.
		if(twitterStream != null) {
			return;
		}

		TwitterManager manager = TwitterManager.getInstance();

		twitterStream = new TwitterStreamFactory().getInstance();

		twitterStream.setOAuthConsumer(manager.getConsumerKey(), manager.getConsumerSecret());
		twitterStream.setOAuthAccessToken(AccountManager.getInstance().getAccessToken());

		twitterStream.addListener(this);
	}

	public void start(String[] track) {
		// Stops the current connection before filtering with the new query.
		twitterStream.shutdown();
		FilterQuery filterQuery = new FilterQuery();
		filterQuery.track(track);
		twitterStream.filter(filterQuery);
	}

	public void start(long[] follow) {
		twitterStream.shutdown();
		FilterQuery filterQuery = new FilterQuery();
		filterQuery.follow(follow);
		twitterStream.filter(filterQuery);
	}

	public void start(double [][] locations) {
		twitterStream.shutdown();
		FilterQuery filterQuery = new FilterQuery();
		filterQuery.locations(locations);
		twitterStream.filter(filterQuery);
	}

	/**
	 * Sets all three criteria on a single query.
	 */
	public void start(String[] track, long[] follow, double [][] locations) {
		twitterStream.shutdown();
		FilterQuery filterQuery = new FilterQuery();
		filterQuery.track(track);
		filterQuery.follow(follow);
		filterQuery.locations(locations);
		twitterStream.filter(filterQuery);
	}

	@Override
	public void onException(Exception e) {
		for(FilterStreamController controller : controllers) {
			controller.onException(e);
		}
	}

	@Override
	public void onDeletionNotice(StatusDeletionNotice statusDeletionNotice) {
		for(FilterStreamController controller : controllers) {
			controller.onDeletionNotice(statusDeletionNotice);
		}
	}

	@Override
	public void onScrubGeo(long userId, long upToStatusId) {
		for(FilterStreamController controller : controllers) {
			controller.onScrubGeo(userId, upToStatusId);
		}
	}

	@Override
	public void onStallWarning(StallWarning warning) {
		for(FilterStreamController controller : controllers) {
			controller.onStallWarning(warning);
		}
	}

	@Override
	public void onStatus(Status status) {
		// Each status reaches every controller, so every open search tab sees the same tweets.
		for(FilterStreamController controller : controllers) {
			controller.onStatus(status);
		}
	}

	@Override
	public void onTrackLimitationNotice(int numberOfLimitedStatuses) {
		for(FilterStreamController controller : controllers) {
			controller.onTrackLimitationNotice(numberOfLimitedStatuses);
		}
	}

}
