/*
 * Shows an order-confirmation screen made of two fragments that share R.id.order_container.
 * onCreate reads the "selectProduct" and "totalPrice" extras and reuses both fragments by tag
 * after a restore, or creates them otherwise. It passes the products and price to OrderFragment
 * and registers this activity as AddressSelectFragment's listener. A chosen address comes back
 * through onAddressSelected, which stores it on the order fragment and has it displayed. When the
 * address fragment is visible, the toolbar back button hides it and shows the order fragment
 * again; otherwise the button finishes the activity.
 */
package cn.norvovik.pccn.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.fragment.AddressSelectFragment;
import cn.norvovik.pccn.fragment.OrderFragment;
import cn.norvovik.pccn.modle.OrderAddress;
import cn.norvovik.pccn.modle.Product;

import java.util.ArrayList;

public class OrderActivity extends PccnBaseActivity implements AddressSelectFragment.OnAddressSelectedListener
{
    private FragmentManager fragmentManager;
    /**
     * Reassigned for each change because a committed FragmentTransaction cannot be committed
     * again.
     */
    private FragmentTransaction transaction;

    private Button backButton;

    private OrderFragment orderFragment;
    private AddressSelectFragment addressFragment;

    private ArrayList<Product> products;
    /**
     * Stays 0 when the launching intent has no "totalPrice" extra.
     */
    private double totalPrice;

    @Override
    public final void onAddressSelected(OrderAddress address)
    {
        // Relies on onCreate having set orderFragment; the address is both kept on the fragment
        // and rendered by it.
        OrderFragment of = orderFragment;

        of.address = address;
        of.showAddress(address);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.order);

        fragmentManager = getSupportFragmentManager();

        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras.containsKey("selectProduct")) {
                products = extras.getParcelableArrayList("selectProduct");
            }

            if (extras.containsKey("totalPrice")) {
                totalPrice = extras.getDouble("totalPrice");
            }
        }

        backButton = (Button) findViewById(R.id.toolbar_back_btn);
        backButton.setText("确认订单");

        orderFragment = (OrderFragment) fragmentManager.findFragmentByTag("orderFragment");
        addressFragment = (AddressSelectFragment) fragmentManager.findFragmentByTag("addrFragment");
        // Existing fragments are reused only when both tags are found; if only one is found, both
        // references are replaced by new instances, which are added below.
        boolean restored = orderFragment != null && addressFragment != null;
        if (!restored)
        {
            orderFragment = new OrderFragment();
        }
        if(products != null)
        {
        	orderFragment.products = products;
        }

        // The price is pushed every time, even after a restore, while the products are only
        // replaced when the extra was present.
        orderFragment.totalPrice = totalPrice;

        if (!restored)
        {
            addressFragment = new AddressSelectFragment();
        }

        // 该activity作为 AddressSelectFragment 的选中地址接口处理类
        addressFragment.listener = this;

        System.out.println(fragmentManager);

        transaction = fragmentManager.beginTransaction();

        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
        {
            @Override
            public final void onBackStackChanged()
            {
                Log.i("OrderActivity", "onBackStackChanged IS RUNNING.....");
            }
        });

        // Both fragments share order_container. addressFragment is hidden and orderFragment
        // shown, and the final commit() applies the transaction.
        if (!restored)
        {
            // These tags must match the findFragmentByTag lookups above for a later restore to
            // find the fragments.
            transaction.add(R.id.order_container, orderFragment, "orderFragment")
                    .add(R.id.order_container, addressFragment, "addrFragment").hide(addressFragment).show(orderFragment).commit();
        }

        backButton.setOnClickListener(new BackClickListener());
    }

    private final class BackClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.toolbar_back_btn:
                    // When the address fragment is showing, back repeats the hide/show pair from
                    // onCreate in a new transaction instead of closing the activity.
                    if (addressFragment.isVisible())
                    {
                        transaction = fragmentManager.beginTransaction();
                        transaction.hide(addressFragment);
                        transaction.show(orderFragment);

                        transaction.commit();
                    }
                    else
                    {
                        finish();
                    }

                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only delegates, so the hardware back key does not run the toolbar's hide/show logic.
        return super.onKeyDown(keyCode, event);
    }
}
