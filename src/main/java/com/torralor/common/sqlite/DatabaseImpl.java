/*
 * Stores favorite products in one SQLite table, FAVORITE, and uses FavoriteTableBuilder to turn
 * rows into FavoriteBean objects and back. Each public method reopens the shared connection, runs
 * its query, closes the cursor and the connection, and returns; getFavoriteList then copies each
 * bean into a WMProduct. Favorites are keyed by ProductId, and an integer id primary key orders
 * the list.
 */
package com.torralor.common.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torralor.trust.bean.WMProduct;

import java.util.ArrayList;

/**
 * 
 * 数据库操作的实现类<br>
 * 
 */
public class DatabaseImpl extends SQLiteOpenHelper implements Database {
	/**
	 * Each method reassigns this connection and closes it at its end, so it is open only during a
	 * call.
	 */
	private SQLiteDatabase db = null;
	private static final String DB_NAME = "TORRALOR_TRUST";
	private static final int DB_VERSION = 1;
	public static final String TABLE_FAVORITE = "FAVORITE";

	/**
	 * 构造函数<br>
	 * 使用固定的数据库name和数据库version进行构造
	 * 
	 * @param context
	 * @param name
	 * @param factory
	 * @param version
	 */
	public DatabaseImpl(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// The name and version arguments are ignored; DB_NAME and DB_VERSION always go to the
		// helper.
		super(context, DB_NAME, factory, DB_VERSION);
		// Opening here runs onCreate or onUpgrade at construction time, not at first use.
		db = getWritableDatabase();
	}

	/** 建表语句 **/
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS FAVORITE (id integer primary key,"
		        + FavoriteTableBuilder.COLUMN_PRODUCT_ID + " varchar,"
		        + FavoriteTableBuilder.COLUMN_PRODUCT_NAME + " varchar,"
		        + FavoriteTableBuilder.COLUMN_DEADLINE + " varchar,"
		        + FavoriteTableBuilder.COLUMN_PROFIT + " varchar,"
		        + FavoriteTableBuilder.COLUMN_STARTTIME + " varchar,"
		        + FavoriteTableBuilder.COLUMN_ENDTIME + " varchar,"
		        + FavoriteTableBuilder.COLUMN_STARTMONEY + " varchar,"
		        + FavoriteTableBuilder.COLUMN_ISSUERNAME + " varchar,"
		        + FavoriteTableBuilder.COLUMN_DETAILURL + " varchar,"
		        + FavoriteTableBuilder.COLUMN_ORDERURL + " varchar"
		        + ");");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion) {
		// Drops the table only when the stored version is below DB_VERSION; CREATE TABLE IF NOT
		// EXISTS then leaves a kept table as it is.
		if(db.needUpgrade(DB_VERSION)){
			db.execSQL("DROP TABLE IF EXISTS FAVORITE");
		}
		onCreate(db);
	}

	/**
	 * 
	 * 根据产品ID获取产品信息
	 * @param productId
	 * @return
	 */
	public FavoriteBean getFavoriteById(String productId) {
		FavoriteBean bean = null;
		// Each method closes the database at its end, so it opens it again first.
		db = getWritableDatabase();
		Cursor cursor = db.query(TABLE_FAVORITE, null, FavoriteTableBuilder.COLUMN_PRODUCT_ID + " = ?", new String[]{productId}, null, null, null);
		if(cursor != null) {
			cursor.moveToFirst();
			// On an empty cursor, moveToFirst leaves it after the last row, so the loop is skipped
			// and null is returned; with several matching rows the last one wins.
			while(!cursor.isAfterLast()) {
				bean = new FavoriteTableBuilder().build(cursor);
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		return bean;
	}
	
	
	/**
	 * 
	 * 获取产品列表
	 * @return
	 */
	public ArrayList<WMProduct> getFavoriteList() {
		ArrayList<WMProduct> listItem = new ArrayList<WMProduct>();
		db = getWritableDatabase();

		// id is the rowid alias, so newer inserts usually come first.
		Cursor cursor = db.query(TABLE_FAVORITE, null, null, null, null, null, "id DESC");

		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				FavoriteBean temp = new FavoriteTableBuilder().build(cursor);
				WMProduct product = new WMProduct();
				
				product.setProductId(temp.getProductId());
				product.setProductName(temp.getProductName());
				product.setDeadLine(temp.getDeadLine());
				product.setDetailUrl(temp.getDetailUrl());
				product.setEndTime(temp.getEndTime());
				product.setIssuerName(temp.getIssuerName());
				product.setOrderUrl(temp.getOrderUrl());
				product.setProfit(temp.getProfit());
				product.setStartMoney(temp.getStartMoney());
				product.setStartTime(temp.getStartTime());
				
				listItem.add(product);
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		
		return listItem;
	}

	/**
	 * 加入收藏 
	 * 
	 */
	public boolean addToFavorite(FavoriteBean vBean) {
		long i = -1;
		db = getWritableDatabase();

		String[] whereArgs = { vBean.getProductId() + "" };
		// Deleting any row with this product id first makes a re-add replace the old entry, and
		// its new, higher id moves it to the top of the list; + "" turns a null id into the text
		// "null".
		db.delete(TABLE_FAVORITE, "ProductId= ?", whereArgs);
		ContentValues values = new ContentValues();
		values.putAll(new FavoriteTableBuilder().deconstruct(vBean));
		i = db.insert(TABLE_FAVORITE, null, values);
		db.close();
		// 若插入成功，返回插入行的id，失败返回 -1
		return i > 0;
	}

	/**
	 * 取消收藏
	 * 
	 */
	public boolean removeFromFavorite(String id) {
		int i = -1;
		db = getWritableDatabase();

		String[] whereArgs = { id + "" };
		// Returns true only when at least one row matched; an unknown id deletes 0 rows and gives
		// false.
		i = db.delete(TABLE_FAVORITE, "ProductId= ?", whereArgs);
		db.close();

		return i > 0 ? true : false;
	}
}
