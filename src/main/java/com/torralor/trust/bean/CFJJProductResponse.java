/*
 * Carries the article list; getList stays null until a mapper fills it.
 */
package com.torralor.trust.bean;

import java.util.ArrayList;

/**
 * list.php的应答
 */
public class CFJJProductResponse {
	private ArrayList<CFJJProduct> list;

	public ArrayList<CFJJProduct> getList() {
		return list;
	}
}
