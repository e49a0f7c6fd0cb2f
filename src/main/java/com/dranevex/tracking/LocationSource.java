package com.dranevex.tracking;

/**
 * 向统计模块提供当前位置的接口, 通过 TrackingAgent.setLocationSource 注册
 */
public interface LocationSource {
	/**
	 * 获取纬度
	 */
	double getLatitude();
	
	/**
	 * 获取经度
	 */
	double getLongitude();
	
	
	/**
	 * 获取海拔
	 */
	double getAltitude();
}
