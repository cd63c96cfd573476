package com.torralor.common.util;

/**
 * Shared constants. CODE_* and MSG_* are used as Message.what values.
 */
public class GlobalVariable {

	/** 意见反馈tag **/
	public static final String MORE_FB = "more_fb";
	/** 关于问财tag **/
	public static final String MORE_ABOUT = "more_about";
	/** 问财商务tag **/
	public static final String MORE_ALLIANCE = "more_alliance";
	/** 菜单弹出框 预约当行对话框tag **/
	public static final String APPOINT_INFO_DIALOG = "appoint_info_dialog";
	/** 预约tag **/
	public static final String APPOINT = "appoint";
	/** 预约电话dialog tag**/
	public static final String APPOINT_PHONE = "appoint_phone";
	/** 客服电话dialog tag**/
	public static final String ABOUT_PHONE = "about_phone";
	/** 去预约 确定 tag**/
	public static final String APPOINT_SURE = "appoint_sure";
	/** 状态码：成功 */
	public static final int CODE_SUCCESS = 200;
	/** 状态码：请求失败 */
	public static final int CODE_FAILED = 403;
	
	/** 状态码：暂无数据 **/
	public static final int CODE_NODATA = 999 ;
	/** 状态码：没有网络 */
	public static final int CODE_NONETWORK = 404;
	/** 状态码：异常 */
	public static final int CODE_EXCEPTION = 500;
	/** 消息：初始化 */
	public static final int MSG_INIT = 0;
	/** 消息：更多 */
	public static final int MSG_MORE = 1;
	/** 消息：下拉 */
	public static final int MSG_SELECT = 2;
	/** 消息：刷新 */
	public static final int MSG_REFRESH = 3;
	/** 日志Tag */
	public static final String LOG_TAG = "TorralorTrust";
	/** 更多：Tag */
	public static final String TAB_MORE = "tab_more";
	/** 信任：Tag */
	public static final String TAB_TRUST = "tab_trust";
	/** 关注：Tag */
	public static final String TAB_ATTENTION = "tab_attention";
	/** 财富：Tag */
	public static final String TAB_WEALTH = "tab_wealth";
	/** 财富：上一篇 Tag */
	public static final String CONTENT_LAST = "content_last";
	/** 财富：下一篇 Tag */
	public static final String CONTENT_NEXT = "content_next";
	/** 财富：分享 Tag */
	public static final String CONTENT_SHARE = "content_share";
	/** 财富：字体 Tag */
	public static final String CONTENT_TEXTSIZE = "content_textsize";
	
	/** 信任、财富、关注: 收益 pop Tag */
	public static final String POP_PROFIT = "pop_date";
	/** 信任、财富、关注: 排序选择 pop Tag */
	public static final String POP_SELECT = "pop_select";
	/** 信任、财富、关注: 排序 pop Tag */
	public static final String POP_SORT = "pop_sort";
	/** 信任、财富、关注: 金额 pop Tag */
	public static final String POP_MONEY = "pop_money";
	/** 信任、财富、关注: 日期 pop Tag */
	public static final String POP_DATE = "pop_date";
	/** 信任、财富、关注: 正序 pop Tag */
	public static final String POP_ASC = "pop_asc";
	/** 信任、财富、关注: 倒序 pop Tag */
	public static final String POP_DESC = "pop_desc";
	
	/** 财富二级，列表刷新 **/
	public static final String WEALTH_REFRESH = "wealth_refresh";
}
