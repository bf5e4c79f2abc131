/*
 * Groups three public, mutable strings with no behaviour of their own.
 */
package cn.norvovik.pccn.modle;

public final class StringTriple {
	public String firstValue;
	public String secondValue;
	public String thirdValue;
}
