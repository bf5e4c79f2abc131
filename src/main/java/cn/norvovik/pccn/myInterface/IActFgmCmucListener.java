package cn.norvovik.pccn.myInterface;

/**
 * Fragment接口基类
 */
public interface IActFgmCmucListener {
	/**
	 * 修改数据
	 */
	void changeData();
}
