/*
 * Serializable trust-product record whose capitalised field names are the JSON keys, so renaming a
 * field changes what is read. Every property, including amounts, rates and times, is plain text.
 */
package com.torralor.trust.bean;

import java.io.Serializable;

/**
 * 信托产品，由Gson从后台的JSON填充，字段名即JSON的键
 */
public class WMProduct implements Serializable {
	/**
	 * An explicit serialVersionUID keeps the serialized form's identity from changing with each
	 * edit to the class's members, as the computed default would.
	 */
	private static final long serialVersionUID = 1L;

	private String ProductId;
	private String ProductName;
	private String DeadLine;
	private String Profit;
	private String StartTime;
	private String EndTime;
	private String StartMoney;
	private String IssuerName;
	private String DetailUrl;
	private String OrderUrl;
	/**
	 * AddTime has a getter but no setter, so only deserialization can set it.
	 */
	private String AddTime;

	public String getProductId() {
		return ProductId;
	}

	public void setProductId(String productId) {
		ProductId = productId;
	}

	public String getProductName() {
		return ProductName;
	}

	public void setProductName(String productName) {
		ProductName = productName;
	}

	public String getDeadLine() {
		return DeadLine;
	}

	public void setDeadLine(String deadLine) {
		DeadLine = deadLine;
	}

	public String getProfit() {
		return Profit;
	}

	public void setProfit(String profit) {
		Profit = profit;
	}

	public String getStartTime() {
		return StartTime;
	}

	public void setStartTime(String startTime) {
		StartTime = startTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public String getStartMoney() {
		return StartMoney;
	}

	public void setStartMoney(String startMoney) {
		StartMoney = startMoney;
	}

	public String getIssuerName() {
		return IssuerName;
	}

	public void setIssuerName(String issuerName) {
		IssuerName = issuerName;
	}

	public String getDetailUrl() {
		return DetailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		DetailUrl = detailUrl;
	}

	public String getOrderUrl() {
		return OrderUrl;
	}

	public void setOrderUrl(String orderUrl) {
		OrderUrl = orderUrl;
	}

	public String getAddTime() {
		return AddTime;
	}
}
