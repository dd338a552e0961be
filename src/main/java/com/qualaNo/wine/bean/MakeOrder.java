package com.qualaNo.wine.bean;

/**
 * 下预约订单用到的信息
 */
public class MakeOrder {
	/**
	 * Both fields hold the raw strings as given; quantity is not parsed into a number here.
	 */
	private String CommodityId;
	private String Quantity;
	
	
	
	/**
	 * @param commodityId the commodityId to set
	 */
	public void setCommodityId(String commodityId) {
		CommodityId = commodityId;
	}
	/**
	 * @param quantity the quantity to set
	 */
	public void setQuantity(String quantity) {
		Quantity = quantity;
	}
	

			
	
	
}
