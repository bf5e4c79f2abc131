/*
 * Keeps one process-wide message count in a static volatile field, set under synchronization and
 * read directly.
 */
package cn.norvovik.pccn.util;

/**
 * 用于系统维护消息总个数的类
 */
public class MessageUtil {
	public static volatile int messageNumber = 0;

	/**
	 * 用于给外界设置的总个数值
	 */
	public static synchronized void setMessageNumber(int number) {
		messageNumber = number;
	}

	/**
	 * 获取总消息个数值
	 */
	public static int getMessageNumber() {
		return messageNumber;
	}
}
