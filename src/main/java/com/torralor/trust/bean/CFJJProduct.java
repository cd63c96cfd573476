/*
 * Serializable article record holding media name, title, description and link as text, with
 * getters only, so its values are set by reflective JSON mapping.
 */
package com.torralor.trust.bean;

import java.io.Serializable;

/**
 * 财富文章，由Gson从list.php的JSON填充
 */
public class CFJJProduct implements Serializable {
	private static final long serialVersionUID = 1L;

	private String MediaName;
	private String Title;
	private String Description;
	private String Url;

	public String getMediaName() {
		return MediaName;
	}

	public String getTitle() {
		return Title;
	}

	public String getDescription() {
		return Description;
	}

	public String getUrl() {
		return Url;
	}
}
