/*
 * Plain serializable holder of a title, note, value and integer code.
 */
package cn.norvovik.pccn.modle;

import java.io.Serializable;

public final class ItemInfo implements Serializable{
	public String title;
	public String note;
	public String value;
	public int code;
}
