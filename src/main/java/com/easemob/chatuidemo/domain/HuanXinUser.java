/*
 * Plain holder for one chat contact: username, nick, fid and icon match the contacts table columns
 * one to one, while header is neither written nor read by UserDao and lives only in memory.
 */
package com.easemob.chatuidemo.domain;

/**
 * 聊天联系人
 */
public class HuanXinUser {

	private String username;
	private String nick;
	private String header;
	private String fid;
	private String icon;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
