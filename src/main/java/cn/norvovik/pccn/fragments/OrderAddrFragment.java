/*
 * Lists the user's order addresses and lets them pick one or add a new one. onActivityCreated
 * starts GetAddressTask, which shows a loading dialog, fetches addresses through ApiCaller off the
 * main thread and appends them to addrData, the list behind addrAdapter. The adapter already
 * exists by then, because onViewCreated runs before onActivityCreated. Tapping a row passes that
 * address to the OnSelectAddressListener and swaps this fragment for the one tagged
 * "orderFragment". The add row opens NewAddressActivity, and an address it returns is put at the
 * top of the list.
 */
package cn.norvovik.pccn.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.NewAddressActivity;
import cn.norvovik.pccn.adapter.OrderAddrAdapter;
import cn.norvovik.pccn.modle.OrderAddress;
import cn.norvovik.pccn.web.ApiCaller;

import java.util.ArrayList;
import java.util.List;

public class OrderAddrFragment extends Fragment {

    private static final int REQUEST_CODE_NEWADDRESS = 1; //添加新地址请求码
    /**
     * NewAddressActivity must return this result code with a "newAddress" extra for the address to
     * be added.
     */
    private static final int RESULT_SUCCESS_CODE = 1;  //操作成功

    private LinearLayout ll_add;  //新增地址按钮
    private ListView lv_addrs; //地址显示列表
    public ProgressDialog loadDialog;   //请求等待对话框
    private OrderAddrAdapter addrAdapter;
    private boolean isLoading;
    /**
     * Backing list of addrAdapter, so a list row position is also an index into it.
     */
    private List<OrderAddress> addrData = new ArrayList<>();
    private OnSelectAddressListener mOnSelectAddressListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new GetAddressTask().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.order_addr, null);
        ll_add = (LinearLayout) fragmentView
                .findViewById(R.id.fragment_order_addr_add_ll);
        lv_addrs = (ListView) fragmentView
                .findViewById(R.id.fragment_order_addr_lv);
        lv_addrs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Without a listener the tap does nothing and this fragment stays shown.
                OrderAddress selectAddr = addrData.get(position);
                if (mOnSelectAddressListener != null) {
                    mOnSelectAddressListener.onSelect(selectAddr);
                    // The hide and the show go in one transaction, so the order screen appears as
                    // this list goes away; a fragment tagged "orderFragment" must already be in
                    // the same manager.
                    Fragment fragment = getFragmentManager().findFragmentByTag(
                            "orderFragment");
                    getFragmentManager().beginTransaction().hide(OrderAddrFragment.this)
                            .show(fragment).commit();
                }
            }
        });
        ll_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent addrIntent = new Intent(getActivity(),
                        NewAddressActivity.class);
                startActivityForResult(addrIntent, REQUEST_CODE_NEWADDRESS);
            }
        });
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addrAdapter = new OrderAddrAdapter(getActivity(), addrData);
        lv_addrs.setAdapter(addrAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-null result for request 1 with result code 1 is handled; the new address goes
        // in at index 0, so it shows first.
        if (data != null) {
            if (requestCode == REQUEST_CODE_NEWADDRESS
                    && resultCode == RESULT_SUCCESS_CODE) {
                Bundle b = data.getExtras();
                if (b.containsKey("newAddress")) {
                    OrderAddress newOrderAddr = data
                            .getParcelableExtra("newAddress");
                    if (newOrderAddr != null) {
                        addrData.add(0, newOrderAddr);
                        addrAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * @Description 创建请求等待对话框
     */

    public void createLoadDialog() {
        // Uses the R.string.committing text with an indeterminate spinner; it is built lazily by
        // GetAddressTask.
        loadDialog = new ProgressDialog(getActivity());
        loadDialog.setMessage(getString(R.string.committing));
        loadDialog.setIndeterminate(true);
    }

    /**
     * 获取个人地址信息
     */
    private class GetAddressTask extends
            AsyncTask<String, Object, List<OrderAddress>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created once and reused across loads; a dismissed dialog can be shown again by
            // the next show().
            if (loadDialog == null) {
                createLoadDialog();
            }
            loadDialog.show();
        }

        @Override
        protected List<OrderAddress> doInBackground(String... params) {
            return ApiCaller.getAllAddress();
        }

        @Override
        protected void onPostExecute(List<OrderAddress> result) {
            super.onPostExecute(result);
            // The dialog is dismissed whether or not the call returned data.
            isLoading = false;
            if (loadDialog != null) {
                loadDialog.dismiss();
            }
            // A null or empty result leaves the list as it was; otherwise addresses are appended
            // after any already added from NewAddressActivity.
            if (result != null && result.size() > 0) {
                addrData.addAll(result);
                addrAdapter.notifyDataSetChanged();
            }
        }
    }

    public OnSelectAddressListener getOnSelectAddressListener() {
        return mOnSelectAddressListener;
    }

    public void setOnSelectAddressListener(
            OnSelectAddressListener mOnSelectAddressListener) {
        this.mOnSelectAddressListener = mOnSelectAddressListener;
    }

    public interface OnSelectAddressListener {
        void onSelect(OrderAddress orderAddress);
    }
}
