package com.LansaLix.plugins.MLGuestureLock;

public class Variate {
	/**
	 * 在密码验证之类 保存本地的数据需要清除
	 * 否则会获取上次的密码
	 */
	public static String PASSWORD;
}
