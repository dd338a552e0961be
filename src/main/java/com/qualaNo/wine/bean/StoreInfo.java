/*
 * Holds one store's details as strings, plus its coordinates as doubles; linkman and commercial
 * have setters but no getters.
 */
package com.qualaNo.wine.bean;

/**
 * 门店信息
 */
public class StoreInfo {
	private String storeId;
	private String storeName;
	private String address;
	private String phone;
	private String linkman;
	private String commercial;
	private String commercialImg;
	/**
	 * The coordinates are 0.0 until they are set, so a store with no location reads as 0,0.
	 */
	private double latitude;
	private double longitude;

	public String getStoreId() {
		return storeId;
	}
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}
	public void setCommercial(String commercial) {
		this.commercial = commercial;
	}
	public String getCommercialImg() {
		return commercialImg;
	}
	public void setCommercialImg(String commercialImg) {
		this.commercialImg = commercialImg;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
