/*
 * Keeps the feed address passed at construction for FeedParser subclasses.
 */
package com.torralor.common.network;

/**
 * Feed解析器的基类，保存feed地址
 */
public abstract class BaseFeedParser implements FeedParser {
	protected final String feedUrl;

	protected BaseFeedParser(String feedUrl) {
		this.feedUrl = feedUrl;
	}
}
