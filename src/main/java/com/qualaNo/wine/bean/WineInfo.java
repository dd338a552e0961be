/*
 * Holds one product and its quantity. It is Serializable so that a list of products can pass
 * between screens as an intent extra, as CartOrderConfirmActivity reads it. Every field is a plain
 * getter/setter pair, except commercial, explains and jiuqian, which have setters only.
 */
package com.qualaNo.wine.bean;

import java.io.Serializable;

/**
 * 商品信息。Prices are kept as the text the server sends; number is the quantity in the cart or
 * order.
 */
public class WineInfo implements Serializable {
	/**
	 * On the order screen, this id is sent as the commodityId of each order line.
	 */
	private String id;
	private String name;
	private String oldPrice;
	private String newPrice;
	private String backPrice;
	private String color;
	private String type;
	private String commercial;
	private String explains;
	private String jiuqian;
	/**
	 * The quantity defaults to 0 and is sent as text in the order's Quantity field.
	 */
	private int number;
	/**
	 * Starts as one empty entry, so the first picture of a new instance can always be read.
	 */
	private String[] bigPic = new String[] { "" };
	private String collectId;
	private String order;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getOldPrice() {
		return oldPrice;
	}
	public void setOldPrice(String oldPrice) {
		this.oldPrice = oldPrice;
	}
	public String getNewPrice() {
		return newPrice;
	}
	public void setNewPrice(String newPrice) {
		this.newPrice = newPrice;
	}
	public String getBackPrice() {
		return backPrice;
	}
	public void setBackPrice(String backPrice) {
		this.backPrice = backPrice;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setCommercial(String commercial) {
		this.commercial = commercial;
	}
	public void setExplains(String explains) {
		this.explains = explains;
	}
	public void setJiuqian(String jiuqian) {
		this.jiuqian = jiuqian;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public String[] getBigPic() {
		return bigPic;
	}
	/**
	 * Setting replaces the one-entry default, so a null or empty array removes the guarantee that
	 * a first entry exists.
	 */
	public void setBigPic(String[] bigPic) {
		this.bigPic = bigPic;
	}
	/**
	 * The id of the collect record, used to delete it.
	 */
	public String getCollectId() {
		return collectId;
	}
	public void setCollectId(String collectId) {
		this.collectId = collectId;
	}
	/**
	 * The id of the cart row that holds this wine.
	 */
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
}
