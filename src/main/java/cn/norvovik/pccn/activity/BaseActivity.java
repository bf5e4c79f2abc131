package cn.norvovik.pccn.activity;

/**
 * 多数页面的基类, 即 PccnBaseActivity
 */
public class BaseActivity extends PccnBaseActivity {
}
