/*
 * Read-only reply holder; count is a string, so callers must parse it, and any part the reply
 * lacks stays null.
 */
package com.torralor.trust.bean;

import java.util.ArrayList;

/**
 * getWmProductList和getProductCount的应答
 */
public class VMProductResponse {
	private ArrayList<WMProduct> list;
	/** 新产品数量 */
	private String count;
	/** 通知栏显示的消息 */
	private String message;

	public ArrayList<WMProduct> getList() {
		return list;
	}

	public String getCount() {
		return count;
	}

	public String getMessage() {
		return message;
	}
}
