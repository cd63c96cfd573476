/*
 * Contract for parsers that produce a list of Message objects and may throw.
 */
package com.torralor.common.network;

import java.util.List;

public interface FeedParser {  
    List<Message> parse() throws Exception;  
}
