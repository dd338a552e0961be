/*
 * Holds one order's details for display: status, order, buy and take times, number, money and take
 * address as strings, plus the order's wines as a list of WineInfo, all through plain getters and
 * setters. Being Serializable, a whole instance can be written out and read back with its wine
 * list, as long as WineInfo is serializable too. pickTime and pickAddr have getters but no setters
 * here, so this class itself never gives them a value.
 */
package com.qualaNo.wine.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderInfo implements Serializable {
	private String status;
	private String order;
	private String buyTime;
	private String TakeTime;
	private String number;
	private String money;
	private String TakeAddress;
	/**
	 * Stored and returned by reference, so changes made to the list got from getmWineList show up
	 * in this order.
	 */
	private ArrayList<WineInfo> mWineList;
	private String pickTime;
	private String pickAddr;
	
	
	
	/**
	 * @return the takeAddress
	 */
	public String getTakeAddress() {
		return TakeAddress;
	}
	/**
	 * @param takeAddress the takeAddress to set
	 */
	public void setTakeAddress(String takeAddress) {
		TakeAddress = takeAddress;
	}
	/**
	 * @return the takeTime
	 */
	public String getTakeTime() {
		return TakeTime;
	}
	/**
	 * @param takeTime the takeTime to set
	 */
	public void setTakeTime(String takeTime) {
		TakeTime = takeTime;
	}
	/**
	 * @return the number
	 */
	public String getNumber() {
		return number;
	}
	/**
	 * @param number the number to set
	 */
	public void setNumber(String number) {
		this.number = number;
	}
	public ArrayList<WineInfo> getmWineList() {
		return mWineList;
	}
	public void setmWineList(ArrayList<WineInfo> mWineList) {
		this.mWineList = mWineList;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	public String getBuyTime() {
		return buyTime;
	}
	public void setBuyTime(String buyTime) {
		this.buyTime = buyTime;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	/**
	 * @return the pickTime
	 */
	public String getPickTime() {
		return pickTime;
	}
	/**
	 * @return the pickAddr
	 */
	public String getPickAddr() {
		return pickAddr;
	}
	
	

}
