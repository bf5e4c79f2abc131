/*
 * Loads the user's saved addresses in the background, lists them, and hands the tapped address to
 * a listener before switching back to the fragment tagged "orderFragment". The load starts in
 * onActivityCreated, after onCreateView and onViewCreated have built the list and its adapter. One
 * ProgressDialog is shared between the task callbacks and onDestroyView. An address returned by
 * NewAddressActivity is put at the top of the same addresses list the adapter is built over.
 */
package cn.norvovik.pccn.fragment;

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
import cn.norvovik.pccn.adapter.AddressAdapter;
import cn.norvovik.pccn.modle.OrderAddress;
import cn.norvovik.pccn.network.ApiCaller;

import java.util.ArrayList;
import java.util.List;

public final class AddressSelectFragment extends Fragment {

    private LinearLayout addAddressLayout;
    private ListView addressListView;
    private AddressAdapter addressAdapter;
    /**
     * Set by the host; while it is null, taps on rows do nothing.
     */
    public OnAddressSelectedListener listener;
    public ProgressDialog progressDialog;
    private boolean loading;

    /**
     * Built over by the adapter in onViewCreated and indexed by row position on tap, so rows must
     * stay in the same order as this list.
     */
    private List<OrderAddress> addresses = new ArrayList<OrderAddress>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new LoadAddressesTask().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the code the add-address click uses, is handled. The address must
        // arrive under the "newAddress" extra.
        if (null != data) {
            if (requestCode == 1 && resultCode == 1
                    && data.getExtras().containsKey("newAddress")) {
                OrderAddress newAddress = data.getParcelableExtra("newAddress");
                if (null != newAddress) {
                    // Inserting at index 0 puts the new address at the top, ahead of the loaded
                    // ones.
                    addresses.add(0, newAddress);
                    addressAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_addr, null);

        addAddressLayout = (LinearLayout) view.findViewById(R.id.fragment_order_addr_add_ll);
        addressListView = (ListView) view.findViewById(R.id.fragment_order_addr_lv);

        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                OrderAddress address = addresses.get(position);
                if (null != listener) {
                    listener.onAddressSelected(address);
                    // Hides this fragment and shows the one tagged "orderFragment" in a single
                    // transaction. This runs only after the listener has received the address.
                    Fragment prePreFragment = getFragmentManager().findFragmentByTag("orderFragment");
                    getFragmentManager().beginTransaction().hide(AddressSelectFragment.this).show(prePreFragment).commit();
                }
            }
        });

        addAddressLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), NewAddressActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created here, before the load task started in onActivityCreated can call
        // notifyDataSetChanged on it.
        addressAdapter = new AddressAdapter(getActivity(), addresses);
        addressListView.setAdapter(addressAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != progressDialog) {
            progressDialog.dismiss();
            // Clearing the field makes onPreExecute build a new dialog for the next host activity,
            // instead of reusing one tied to the old one.
            progressDialog = null;
        }
    }

    public interface OnAddressSelectedListener {
        void onAddressSelected(OrderAddress address);
    }

    private final class LoadAddressesTask extends
            AsyncTask<String, Object, List<OrderAddress>> {
        @Override
        protected List<OrderAddress> doInBackground(String... params) {
            // Runs off the UI thread; the params are ignored.
            return ApiCaller.getAllAddresses();
        }

        @Override
        protected void onPostExecute(List<OrderAddress> result) {
            super.onPostExecute(result);
            loading = false;
            if (null != progressDialog) {
                // hide rather than dismiss keeps the dialog so a later run can show it again.
                progressDialog.hide();
            }
            // A null or empty result leaves the current list and any address already added
            // unchanged.
            if (null != result && result.size() > 0) {
                addresses.addAll(result);
                addressAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created once and reused; it is shown again on every run.
            if (null == progressDialog) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(R.string.committing));
                progressDialog.setIndeterminate(true);
            }
            progressDialog.show();
        }
    }
}
