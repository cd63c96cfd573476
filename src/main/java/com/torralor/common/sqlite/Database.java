/*
 * Declares the favorites store: add or replace a favorite, remove one by product id, list all
 * favorites as products, and look one up by product id.
 */
package com.torralor.common.sqlite;

import com.torralor.trust.bean.WMProduct;

import java.util.ArrayList;

/**
 * 
 * 收藏相关数据库操作的定义<br>
 * 
 */
public interface Database {

	/**
	 * 将收藏的文章写入收藏数据库中
	 */
	public boolean addToFavorite(FavoriteBean favoriteBean );
	
	/**
	 * 将收藏的新闻Id删除取消收藏
	 */
	public boolean removeFromFavorite(String id);
	
	public ArrayList<WMProduct> getFavoriteList(); 
	
	public FavoriteBean getFavoriteById(String Id);
}
