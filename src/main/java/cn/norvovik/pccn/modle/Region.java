/*
 * In-memory holder of url, label, tag and detail strings.
 */
package cn.norvovik.pccn.modle;

public final class Region extends VersionedModel
{
	public String url;// 对应网址
	public String label;// 名称
	public String tag;
	public String detail;
	
}
