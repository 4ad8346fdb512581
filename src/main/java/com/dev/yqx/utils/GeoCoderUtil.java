package com.dev.yqx.utils;

import android.location.Location;

/**
 * 地图服务地址. The service's address is a setting: the Java system property "yqx.map", this
 * machine by default.
 */
public class GeoCoderUtil {

	/** 地图服务地址 */
	public static String MAP_SERVER_URL = System.getProperty("yqx.map", "http://localhost:8180/map");

	/** 坐标转换: the device's fix (lng, lat) to the map's coordinates */
	public static String initLocationRequestUrl(Location location) {
		return MAP_SERVER_URL + "/geoconv/v1/?coords=" + location.getLongitude() + "," + location.getLatitude()
				+ "&from=1&to=5";
	}

	/** 逆地理编码: the address at the latitude and longitude */
	public static String getV2RequestUrl(String lat, String lng) {
		return MAP_SERVER_URL + "/geocoder/v2/?location=" + lat + "," + lng + "&output=json&pois=0";
	}

	/** IP定位 */
	public static String getIpRequestUrl(String ip) {
		return MAP_SERVER_URL + "/location/ip?ip=" + ip;
	}
}
