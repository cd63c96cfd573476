package com.torralor.common.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 
 * 数据库表字段和对象映射关系类的抽象类
 * 
 */
public abstract class TableBuilder<T> {
	/**
	 * 
	 * 将数据库Cursor映射成特定对象并返回
	 *
	 * @param c 数据库Cursor
	 * @return 特定对象
	 */
	public abstract T build(Cursor c);
	/**
	 * 
	 * 将特定对象映射成数据库对象并返回
	 *
	 * @param t  特定对象
	 * @return 数据库对象
	 */
	public abstract ContentValues deconstruct(T t);
}
