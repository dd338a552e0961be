/*
 * Turns server JSON replies into lists of WineInfo and StoreInfo, or into a QR code URL. Each
 * method reads the top-level "Data" array, and a reply that is not JSON or lacks that array makes
 * it return null. The list methods copy fields item by item. An item missing a field is skipped
 * with its stack trace printed while the others are kept, so an empty list is possible. The class
 * keeps no state, so its single instance can be shared.
 */
package com.qualaNo.wine.controller;

import com.qualaNo.wine.bean.StoreInfo;
import com.qualaNo.wine.bean.WineInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetJsonData {
	private GetJsonData() {}
	private static class InstanceHolder {
		private static final GetJsonData INSTANCE = new GetJsonData();
	}
	public static final GetJsonData getInstance() {
		return InstanceHolder.INSTANCE;
	}

	// 得到酒品列表
	public ArrayList<WineInfo> getWineList(String result) {
		// Example: a Data array of three items, one of which lacks "Colour", returns a list of
		// two.
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray array = jsonObject.getJSONArray("Data");
			if (array != null) {
				ArrayList<WineInfo> wineList = new ArrayList<WineInfo>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject dataObject = array.getJSONObject(i);
					if (dataObject != null) {
						try {
							WineInfo wineInfo = new WineInfo();
							wineInfo.setName(dataObject.getString("Title"));
							wineInfo.setOldPrice(dataObject
									.getString("OldPrice"));
							wineInfo.setNewPrice(dataObject
									.getString("NewPrice"));
							// "JiuQian" fills both backPrice here and jiuqian below.
							wineInfo.setBackPrice(dataObject
									.getString("JiuQian"));
							wineInfo.setColor(dataObject.getString("Colour"));
							wineInfo.setType(dataObject.getString("Standard"));
							wineInfo.setId(dataObject.getString("Id"));
							wineInfo.setCommercial(dataObject
									.getString("Commercial"));
							wineInfo.setExplains(dataObject
									.getString("Explains"));
							wineInfo.setJiuqian(dataObject
									.getString("JiuQian"));
							// Every parsed wine starts with a count of 1.
							wineInfo.setNumber(1);

							// Images is a ';'-separated list: "a.jpg;b.jpg" gives two entries, and
							// an empty string gives one empty entry.
							wineInfo.setBigPic(dataObject.getString("Images")
									.split(";"));
							wineList.add(wineInfo);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				return wineList;
			} else {
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	// 得到酒品列表(每项的商品信息在"Commodity"中)
	public ArrayList<WineInfo> getWineListByCommodity(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray array = jsonObject.getJSONArray("Data");
			if (array != null) {
				ArrayList<WineInfo> wineList = new ArrayList<WineInfo>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject jobj = array.getJSONObject(i);
					// This lookup sits outside the per-item try. One entry without a "Commodity"
					// object therefore ends the whole parse, and the method returns null rather
					// than a shorter list.
					JSONObject dataObject = jobj.getJSONObject("Commodity");
					if (dataObject != null) {
						try {
							WineInfo wineInfo = new WineInfo();
							wineInfo.setName(dataObject.getString("Title"));
							wineInfo.setOldPrice(dataObject
									.getString("OldPrice"));
							wineInfo.setNewPrice(dataObject
									.getString("NewPrice"));
							wineInfo.setBackPrice(dataObject
									.getString("JiuQian"));
							wineInfo.setColor(dataObject.getString("Colour"));
							wineInfo.setType(dataObject.getString("Standard"));
							wineInfo.setId(dataObject.getString("Id"));
							wineInfo.setCommercial(dataObject
									.getString("Commercial"));
							wineInfo.setNumber(1);
							// The collect id comes from the outer entry's lowercase "id", not from
							// the commodity; explains and jiuqian are not set by this method.
							wineInfo.setCollectId(jobj.getString("id"));

							wineInfo.setBigPic(dataObject.getString("Images")
									.split(";"));
							wineList.add(wineInfo);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				return wineList;
			} else {
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public ArrayList<StoreInfo> getStoreInfo(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray array = jsonObject.getJSONArray("Data");
			if (array != null) {
				ArrayList<StoreInfo> storeInfoList = new ArrayList<StoreInfo>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject Commercial = array.getJSONObject(i);
					// As above, an entry lacking "CommercialUser" makes the whole method return
					// null.
					JSONObject dataObject = Commercial
							.getJSONObject("CommercialUser");
					if (dataObject != null) {
						try {
							StoreInfo storeInfo = new StoreInfo();
							storeInfo.setAddress(dataObject
									.getString("CommercialSite"));
							// getDouble also parses a numeric string such as "30.5"; any other
							// value throws and drops just this store.
							storeInfo.setLatitude(dataObject
									.getDouble("Lat"));
							storeInfo.setLongitude(dataObject
									.getDouble("Lng"));
							storeInfo.setPhone(dataObject.getString("Phone"));
							storeInfo.setStoreName(dataObject
									.getString("CommercialName"));
							storeInfo.setStoreId(dataObject.getString("Id"));
							storeInfo.setLinkman(dataObject.getString("Linkman"));
							storeInfo.setCommercial(dataObject.getString("Commercial"));
							storeInfo.setCommercialImg(dataObject.getString("CommercialImg"));
							storeInfoList.add(storeInfo);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return storeInfoList;
			} else {
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns the "QRUrl" of the first element only. An empty array, or a first element without
	 * that key, gives null.
	 */
	public String getQRCode(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray array = jsonObject.getJSONArray("Data");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject dataObject = array.getJSONObject(i);
					if (dataObject != null) {
						return dataObject.getString("QRUrl");
					} 
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
