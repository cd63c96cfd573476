/*
 * Feed parser built on BaseFeedParser with the given feed URL; its parse returns null.
 */
package com.torralor.common.network;

import java.util.List;

public class XmlPullFeedParser extends BaseFeedParser{

	public XmlPullFeedParser(String feedUrl) {
		super(feedUrl);
	}

	@Override
	public List<Message> parse() throws Exception {
		return null;
	}
	
	
}
