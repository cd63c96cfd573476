package com.torralor.common.network;

/**
 * Feed中的一条消息
 */
public class Message {
}
