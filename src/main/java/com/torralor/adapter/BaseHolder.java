/*
 * Base class for the row holders of list, grid and spinner adapters, carrying one shared string
 * constant.
 */
package com.torralor.adapter;

/**
 * ListView、Gridview、spinnder Adapter的Holder基类
 *
 */
public class BaseHolder {
	public static final String RET="RET";
}
