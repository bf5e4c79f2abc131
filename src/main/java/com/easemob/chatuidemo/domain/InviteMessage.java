package com.easemob.chatuidemo.domain;

/**
 * 好友/加群申请消息
 */
public class InviteMessage {

	/** 申请的处理状态; stored by its ordinal */
	public enum InviteMesageStatus {
		AGREED, REFUSED
	}
}
