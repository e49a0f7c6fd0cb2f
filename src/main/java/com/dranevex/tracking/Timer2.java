package com.dranevex.tracking;

/**
 * 数据提供接口, 通过 TrackingAgent.setTimer 注册
 */
public interface Timer2 {
	/**
	 * 获取数据
	 */
	double getSomething();
	
	/**
	 * 获取另外一个数据
	 */
	double getSomethingElse();
	
	
	/**
	 * 获取第三个数据
	 */
	double getThird();
}
