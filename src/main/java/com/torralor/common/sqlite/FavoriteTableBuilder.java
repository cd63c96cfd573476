/*
 * Maps between rows of the FAVORITE table and FavoriteBean objects: build reads the cursor's
 * current row into a bean, and deconstruct turns a bean into ContentValues for an insert.
 * DatabaseImpl uses these column constants as the names when it creates the table and in its
 * queries, so a rename must match there.
 */
package com.torralor.common.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 
 * 数据库表
 * TRUST 信任通
 *
 */
public class FavoriteTableBuilder extends TableBuilder<FavoriteBean> {
	/**
	 * Primary key column; SQLite fills it in, and deconstruct never writes it.
	 */
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_PRODUCT_ID = "ProductId";
	public static final String COLUMN_PRODUCT_NAME = "ProductName";
	public static final String COLUMN_DEADLINE = "DeadLine";
	public static final String COLUMN_PROFIT = "Profit";
	public static final String COLUMN_STARTTIME = "StartTime";
	public static final String COLUMN_ENDTIME = "EndTime";
	public static final String COLUMN_STARTMONEY = "StartMoney";
	public static final String COLUMN_ISSUERNAME = "IssuerName";
	public static final String COLUMN_DETAILURL = "DetailUrl";
	public static final String COLUMN_ORDERURL = "OrderUrl";
	

	@Override
	public FavoriteBean build(Cursor c) {
		int idIndex = c.getColumnIndex(COLUMN_ID);
		int productIdIndex = c.getColumnIndex(COLUMN_PRODUCT_ID);
		int productNameIndex = c.getColumnIndex(COLUMN_PRODUCT_NAME);
		int deadLineIndex = c.getColumnIndex(COLUMN_DEADLINE);
		int profitIndex = c.getColumnIndex(COLUMN_PROFIT);
		int startTimeIndex = c.getColumnIndex(COLUMN_STARTTIME);
		int endTimeIndex = c.getColumnIndex(COLUMN_ENDTIME);
		int startMoneyIndex = c.getColumnIndex(COLUMN_STARTMONEY);
		int issuerNameIndex = c.getColumnIndex(COLUMN_ISSUERNAME);
		int detailUrlIndex = c.getColumnIndex(COLUMN_DETAILURL);
		int orderUrlIndex = c.getColumnIndex(COLUMN_ORDERURL);
		
		FavoriteBean fBean = new FavoriteBean();
		fBean.setId(c.getInt(idIndex));

		fBean.setProductId(c.getString(productIdIndex));
		fBean.setProductName(c.getString(productNameIndex));
		fBean.setDeadLine(c.getString(deadLineIndex));
		fBean.setProfit(c.getString(profitIndex));
		fBean.setStartTime(c.getString(startTimeIndex));
		fBean.setEndTime(c.getString(endTimeIndex));
		fBean.setStartMoney(c.getString(startMoneyIndex));
		fBean.setIssuerName(c.getString(issuerNameIndex));
		fBean.setDetailUrl(c.getString(detailUrlIndex));
		fBean.setOrderUrl(c.getString(orderUrlIndex));
		
		return fBean;
	}

	@Override
	public ContentValues deconstruct(FavoriteBean vBean) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_PRODUCT_ID, vBean.getProductId());
		values.put(COLUMN_PRODUCT_NAME, vBean.getProductName());
		values.put(COLUMN_DEADLINE, vBean.getDeadLine());
		values.put(COLUMN_PROFIT, vBean.getProfit());
		values.put(COLUMN_STARTTIME, vBean.getStartTime());
		values.put(COLUMN_ENDTIME, vBean.getEndTime());
		values.put(COLUMN_STARTMONEY, vBean.getStartMoney());
		values.put(COLUMN_ISSUERNAME, vBean.getIssuerName());
		values.put(COLUMN_DETAILURL, vBean.getDetailUrl());
		values.put(COLUMN_ORDERURL, vBean.getOrderUrl());
		return values;
	}
	
}
