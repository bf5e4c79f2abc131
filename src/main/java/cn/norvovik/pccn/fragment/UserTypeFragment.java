/*
 * Wheel picker for the user type, shown together with company name, address and duty fields.
 * userTypes and readOnly must be set before the view is created; when not read-only, each wheel
 * move shows the company fields unless the chosen type is named "用户". Callers read the choice
 * through the getters, which depend on the views built in onCreateView.
 */
package cn.norvovik.pccn.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.UserTypeWheelAdapter;
import cn.norvovik.pccn.modle.UserType;

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * 用户类型选择Fragment
 *
 */
public final class UserTypeFragment extends Fragment implements OnWheelChangedListener {

    /**
     * 容器
     */
    private RelativeLayout container;

    /**
     * 轮盘项目
     */
    private WheelView wheelView;
    
    /**
     * 选择器
     */
    public UserTypeListener listener;

    /**
     * 当前显示用户类型
     */
    public List<UserType> userTypes;
    
    /**
     * 公司
     */
    private EditText companyNameEdit;
    private EditText companyAddrEdit;
    private EditText companyDutyEdit;
    
    private LinearLayout companyLayout;
    
    /**
     * 进度条
     */
    public ProgressDialog progressDialog;
    
    /**
     * 是否只读
     */
    public boolean readOnly;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is set from outside; dismissing it here keeps it from outliving the fragment,
        // and clearing the field drops the reference.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_user_type, container,
                false);
        this.container = (RelativeLayout) v.findViewById(R.id.fragment_user_type_container);
        this.wheelView = (WheelView) v.findViewById(R.id.fragment_user_type_wheelview);
        
        this.companyLayout = (LinearLayout) v.findViewById(R.id.fragment_user_type_company_ll);
        this.companyNameEdit = (EditText) v.findViewById(R.id.fragment_user_type_company_name_et);
        this.companyAddrEdit = (EditText) v.findViewById(R.id.fragment_user_type_company_addr_et);
        this.companyDutyEdit = (EditText) v.findViewById(R.id.fragment_user_type_company_duty_et);
        
        // readOnly is read at view creation and in onChanged; in read-only mode the company fields
        // stay hidden whatever type is picked.
        if (this.readOnly) {
        	this.companyLayout.setVisibility(View.INVISIBLE);
        } else {
        	//默认厂商
        	this.companyLayout.setVisibility(View.VISIBLE);
        }
        wheelView.setDrawShadows(false);
        wheelView.addChangingListener(this);
        
        if (this.userTypes != null) {
        	Log.i("UserTypeFragment", "count = " + this.userTypes.size());
        }
        // The adapter receives userTypes as is, null included; the log above is the only null
        // check.
        UserTypeWheelAdapter adapter = new UserTypeWheelAdapter(getActivity(), this.userTypes);
        wheelView.setViewAdapter(adapter);
        // The wheel starts on the third type, index 2.
        wheelView.setCurrentItem(2);
        
        return v;
    }
    
    /**
     * 获取选定的用户类型
     */
    public UserType getSelectedUserType() {
    	// Uses the wheel position as the index into userTypes; calling this before onCreateView
    	// fails on the null wheel.
    	return this.userTypes.get(this.wheelView.getCurrentItem());
    }

    /**
     * 获取公司名
     */
    public String getCompanyName() {
    	// Returns the text as typed, untrimmed, and an empty string for an empty field, even while
    	// the fields are hidden.
    	return this.companyNameEdit.getText().toString();
    }
    
    /**
     * 获取公司地址
     */
    public String getCompanyAddr() {
    	return this.companyAddrEdit.getText().toString();
    }
    
    /**
     * 获取公司职务
     */
    public String getCompanyDuty() {
    	return this.companyDutyEdit.getText().toString();
    }
    
    @Override
    public void onChanged(final WheelView wheel, final int oldValue, final int newValue) {
    	// The wheel's current item is read instead of newValue, and the type's name is compared
    	// exactly, so only "用户" hides the fields.
    	int newCurrent = wheel.getCurrentItem();
    	if (!this.readOnly) {
	    	UserType s = this.userTypes.get(newCurrent);
	    	if (s.name.equals("用户")) {
	    		this.companyLayout.setVisibility(View.INVISIBLE);
	    	} else {
	    		this.companyLayout.setVisibility(View.VISIBLE);
	    	}
    	}
    }

    /**
     * 用户类型选择器
     *
     */
    public static interface UserTypeListener {
       
    }

}
