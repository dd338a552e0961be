/*
 * Holds one ad from the server as plain strings; only image and url have getters.
 */
package com.qualaNo.wine.bean;

/**
 * 首页幻灯广告。image is a path on the server; url is the ad's page.
 */
public class AdBean {
	private String activityId;
	private String commercial;
	private String createTime;
	/**
	 * SlidePictureView joins this path to the server address with a slash.
	 */
	private String image;
	private String url;

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
	public void setCommercial(String commercial) {
		this.commercial = commercial;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
