package com.dranevex.tracking;

/**
 * 向统计模块提供当前位置的接口
 */
public interface LocationSource {
	double getLatitude();

	double getLongitude();

	double getAltitude();
}
