/*
 * Mutable holder for one favourite product, mirroring WMProduct's fields except AddTime, plus an
 * integer id that can be set but is not read back here.
 */
package com.torralor.common.sqlite;

/**
 * 收藏表FAVORITE的一行
 */
public class FavoriteBean {
	private int id;
	/**
	 * The product id is the key the tests pass to getFavoriteById and removeFromFavorite.
	 */
	private String productId;
	private String productName;
	/**
	 * Amounts, terms and rates are display text: in the Attention tab test, startMoney 100,
	 * deadLine 12 and profit 9.5 appear as 100万元, 12个月 and 9.5%.
	 */
	private String deadLine;
	private String profit;
	private String startTime;
	private String endTime;
	private String startMoney;
	private String issuerName;
	/**
	 * The detail screen loads detailUrl with an iscollect parameter added, as the Attention tab
	 * test checks.
	 */
	private String detailUrl;
	private String orderUrl;

	public void setId(int id) {
		this.id = id;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getDeadLine() {
		return deadLine;
	}

	public void setDeadLine(String deadLine) {
		this.deadLine = deadLine;
	}

	public String getProfit() {
		return profit;
	}

	public void setProfit(String profit) {
		this.profit = profit;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getStartMoney() {
		return startMoney;
	}

	public void setStartMoney(String startMoney) {
		this.startMoney = startMoney;
	}

	public String getIssuerName() {
		return issuerName;
	}

	public void setIssuerName(String issuerName) {
		this.issuerName = issuerName;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getOrderUrl() {
		return orderUrl;
	}

	public void setOrderUrl(String orderUrl) {
		this.orderUrl = orderUrl;
	}
}
