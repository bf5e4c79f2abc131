/*
 * Shows the shopping cart in a pull-to-refresh list grouped by each product's category, and tracks
 * which rows the user has ticked and their summed price. LoadCartTask fetches a page through
 * ApiCaller, replaces or extends the shared products list, regroups it and hands section names and
 * start offsets to the adapter. The adapter reports each tick change to CartCheckListener, which
 * keeps selectedCount, selectedProducts and totalPrice in step. A long press opens a delete dialog
 * that runs DeleteCartTask, which patches the list and the group offsets. Checkout passes the
 * selection and total on to OrderActivity.
 */
package cn.norvovik.pccn.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.ProductCartAdapter;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshBase;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshListView;
import cn.norvovik.pccn.util.DensityUtil2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CartActivity extends PccnBaseActivity {

    AlertDialog deleteDialog;
    /**
     * Barcode of the long-pressed row, or "all" once the dialog's all button is used;
     * DeleteCartTask reads it when it sends the request and again when it handles the reply.
     */
    String deleteId;
    private ListView listView;
    private PullToRefreshListView refreshList;
    private TextView totalPriceView, discountView, countView;
    private Button backButton;
    private ImageView selectAllImage;
    private LinearLayout containerLayout, selectAllLayout, checkoutLayout;

    // 购物车中已选商品的总价
    private double totalPrice;
    /**
     * Number of ticked rows. When it rises from zero, the ticked product's category becomes
     * selectedStoreKey and adapter.shopName. When it falls back to zero, both are reset to null.
     */
    private int selectedCount;
    private ProductCartAdapter adapter;
    List<Product> products = new ArrayList<>();
    private ArrayList<Product> selectedProducts = new ArrayList<>();
    /**
     * Index into products of the long-pressed row, already adjusted for header views.
     */
    private int deletePosition;
    DeleteCartTask deleteTask;
    /**
     * True while a load or delete task runs; pull-up paging and the delete-all button do nothing
     * while it is set.
     */
    boolean loading;
    /**
     * One-based page asked for by the next LoadCartTask; page 1 replaces products, any other page
     * appends to it.
     */
    int pageNumber = 1;
    int pageSize = 10;
    private String selectedStoreKey;
    /**
     * Category names in the order their groups appear in products, parallel to groupOffsets.
     */
    List<String> storeNames = new ArrayList<>();
    /**
     * Start index in products of each category group; for example, groups of 3 and 2 products give
     * offsets 0 and 3.
     */
    List<Integer> groupOffsets = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart);

        backButton = (Button) findViewById(R.id.toolbar_back_btn);
        containerLayout = (LinearLayout) findViewById(R.id.cart_container_ll);
        selectAllLayout = (LinearLayout) findViewById(R.id.cart_selectall_ll);
        selectAllImage = (ImageView) findViewById(R.id.cart_selectall_iv);
        totalPriceView = (TextView) findViewById(R.id.cart_totalprice_tv);
        discountView = (TextView) findViewById(R.id.cart_discount_tv);
        checkoutLayout = (LinearLayout) findViewById(R.id.cart_gotocount_ll);
        countView = (TextView) findViewById(R.id.cart_number_tv);

        backButton.setText("购物车");

        // The refresh list is built in code with pulling enabled at both ends, so pull-down
        // reloads page 1 and pull-up fetches the next page.
        refreshList = new PullToRefreshListView(this,
                PullToRefreshBase.Mode.BOTH, PullToRefreshBase.AnimationStyle.FLIP);
        refreshList.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        containerLayout.addView(refreshList);

        refreshList.setOnRefreshListener(new CartRefreshListener());
        listView = refreshList.getRefreshableView();
        listView.setDivider(new ColorDrawable(Color.parseColor("#F3F3F3")));
        listView.setDividerHeight(DensityUtil2.dip2px(CartActivity.this, 8.0F));

        adapter = new ProductCartAdapter(this, products);

        listView.setAdapter(adapter);
        // The adapter reports tick changes through this listener; DeleteCartTask also calls it
        // directly to untick a row before removing it.
        adapter.listener = new CartCheckListener();
        listView.setOnItemClickListener(new CartItemClickListener());
        listView.setOnItemLongClickListener(new CartItemLongClickListener());

        backButton.setOnClickListener(new CartClickListener());
        selectAllLayout.setOnClickListener(new CartClickListener());

        checkoutLayout.setOnClickListener(new CartClickListener());

        // The first load runs with pageNumber still at 1, so it fills an empty list.
        new LoadCartTask().execute();
    }

    /**
     * Fetches one page of the cart in the background. The shared load dialog is shown in
     * onPreExecute and hidden in onPostExecute.
     */
    private final class LoadCartTask extends AsyncTask<String, Object, List<Product>> {

        @Override
        protected List<Product> doInBackground(String... params) {
            // Marks a request in flight so onPullUpToRefresh will not start another page.
            loading = true;

            List<Product> resultProducts = ApiCaller.getCartData(pageNumber
                    + "", pageSize + "");
            return resultProducts;
        }

        @Override
        protected void onPostExecute(List<Product> result) {
            super.onPostExecute(result);
            loading = false;
            if (loadDialog != null) {
                loadDialog.hide();
            }
            // The refresh indicator is stopped whatever the result, so an empty or null page still
            // ends the pull gesture.
            refreshList.onRefreshComplete();
            // An empty or null result leaves the list, the groups and the selection as they were.
            if (result != null && result.size() > 0) {
                // 刷新时把已选择的商品清空
                clearSelection();
                if (pageNumber == 1) {
                    products.clear();
                }
                products.addAll(result);
                // 对得到的商品进行分类
                Map<String, List<Product>> datas = new HashMap<>();
                for (Product p : products) {
                    // Every product is unticked to match the cleared selection, including those
                    // kept from earlier pages.
                    p.selected = false;
                    String category = p.category;
                    if (datas.containsKey(category)) {
                        List<Product> ps = datas.get(category);
                        ps.add(p);
                    } else {
                        List<Product> ps = new ArrayList<>();
                        ps.add(p);
                        datas.put(category, ps);
                    }
                }
                List<Product> sortProducts = new ArrayList<>();
                // 记录分类的位置
                int offset = 0;
                groupOffsets.clear();
                storeNames.clear();
                // Groups come out in HashMap iteration order, so their order is not fixed. Offsets
                // accumulate group sizes: sizes 2, 3 and 1 give offsets 0, 2 and 5.
                for (Map.Entry<String, List<Product>> entry : datas.entrySet()) {
                    groupOffsets.add(offset);
                    storeNames.add(entry.getKey());
                    sortProducts.addAll(entry.getValue());
                    offset += entry.getValue().size();
                }
                // products is rebuilt in grouped order, so the positions the adapter and list
                // report index into this order.
                products.clear();
                products.addAll(sortProducts);

                // The adapter gets these same list objects, so later edits to groupOffsets and
                // storeNames in DeleteCartTask reach it without reassigning them.
                adapter.sectionNames = storeNames;
                adapter.sectionPositions = groupOffsets;

                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            // 显示Loading框
            super.onPreExecute();
            // The dialog is created once and reused by later loads.
            if (loadDialog == null) {
                createLoadDialog();
            }
            loadDialog.show();
        }

    }

    private final class CartRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down only warns when offline and still reloads; pull-up refreshes the network
            // state first and stops when offline.
            if (!PccnApp.getInstance().isNetworkConnected()) {
                Toast.makeText(CartActivity.this, "网络没连接", Toast.LENGTH_SHORT)
                        .show();
            }
            // Resetting to page 1 makes onPostExecute replace the list instead of appending to it.
            pageNumber = 1;
            new LoadCartTask().execute();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Ignored while a task runs, so the same page is not requested twice.
            if (!loading) {
                PccnApp.getInstance().updateNetworkState();
                if (!PccnApp.getInstance().isNetworkConnected()) {
                    Toast.makeText(CartActivity.this, "网络没连接",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Pages already held are counted with a partial page rounded up, and the next one
                // is asked for. 23 products at size 10 give 2 pages rounded up to 3, so page 4 is
                // requested; 20 products give page 3.
                int countPage = products.size() / pageSize;
                pageNumber = products.size() % pageSize == 0 ? countPage
                        : countPage + 1;
                ++pageNumber;
                new LoadCartTask().execute();
            }
        }
    }

    private final class CartItemClickListener implements
            AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Header rows are subtracted so the position indexes products.
            position = position - listView.getHeaderViewsCount();
            Product product = products.get(position);
            Intent intent = new Intent(CartActivity.this,
                    ProductDetailActivity.class);
            // The product goes to the detail screen as a Parcelable under the key "product".
            intent.putExtra("product", (Parcelable) product);
            startActivity(intent);
        }
    }

    /**
     * 保存购物车里选择的商品，计算总价
     *
     */
    private final class CartCheckListener implements
            ProductCartAdapter.SelectionListener {

        @Override
        public void onSelectChanged(boolean isChecked, int position) {
            // position is taken as an index into products; DeleteCartTask passes one of the same
            // kind.
            Product p = products.get(position);
            if (isChecked) {
                if (selectedCount == 0) {
                    selectedStoreKey = p.category;
                    adapter.shopName = selectedStoreKey;
                }
                ++selectedCount;

                selectedProducts.add(p);
                try {
                    // The packing text is what gets summed. Commas are stripped first, so
                    // "1,299.50" parses as 1299.50.
                    String packingStr = p.packing;
                    if (packingStr.contains(",")) {
                        packingStr = packingStr.replace(",", "");
                    }
                    // The sum goes through BigDecimal, so 0.1 plus 0.2 gives 0.3 and not a binary
                    // rounding tail; the result is stored back as a double.
                    totalPrice = BigDecimal.valueOf(totalPrice)
                            .add(BigDecimal.valueOf(Double.parseDouble(packingStr))).doubleValue();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                --selectedCount;
                if (selectedCount == 0) {
                    selectedStoreKey = null;
                    adapter.shopName = null;
                }

                // Removes the first element in the list that equals p.
                selectedProducts.remove(p);
                try {
                    String packingStr = p.packing;
                    if (packingStr.contains(",")) {
                        packingStr = packingStr.replace(",", "");
                    }
                    totalPrice = BigDecimal.valueOf(totalPrice)
                            .subtract(BigDecimal.valueOf(Double.parseDouble(packingStr))).doubleValue();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // Both labels show plain numbers; totalPrice prints as a double, for example 12.0.
            countView.setText(selectedCount + "");
            totalPriceView.setText(totalPrice + "");
        }
    }

    /**
     * 清空已选择的商品、数量、总价和选中的店铺
     */
    private void clearSelection() {
        // Called before each non-empty load and after a delete-all. It resets the counters and
        // labels but not each product's selected flag, which LoadCartTask resets itself.
        selectedProducts.clear();
        selectedCount = 0;
        selectedStoreKey = null;
        adapter.shopName = null;
        totalPrice = 0;
        countView.setText(selectedCount + "");
        totalPriceView.setText(totalPrice + "");
    }

    /**
     * Sends a delete request for deleteId. On status "200" it removes the row at deletePosition,
     * which was captured at long-press time, or for "all" every row, the selection and the total.
     */
    final class DeleteCartTask extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... params) {
            loading = true;

            // deleteId is read when the task runs, so it must be set before execute.
            return ApiCaller.deleteCartRecord(deleteId);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loading = false;

            if (result != null) {
                try {
                    // The reply is ignored once the activity is finishing, so no views are touched
                    // after finish.
                    if (!isFinishing()) {
                        JSONObject object = new JSONObject(result);
                        // Only a status that is "200" after trimming counts as success; any other
                        // value shows the failure toast.
                        String status = object.optString("status").trim();
                        if (status.equals("200")) {
                            if (deleteId.equals("all")) {
                                products.clear();
                                clearSelection();
                            } else {
                                // A ticked row is unticked through the listener first, so the
                                // count, total and selectedProducts drop it before it leaves
                                // products.
                                if (products.get(deletePosition).selected) {
                                    adapter.listener.onSelectChanged(false, deletePosition);
                                }
                                products.remove(deletePosition);
                                // 后面分组的起始位置前移一行，删空的分组去掉
                                for (int i = groupOffsets.size() - 1; i >= 0; i--) {
                                    if (groupOffsets.get(i) > deletePosition) {
                                        groupOffsets.set(i, groupOffsets.get(i) - 1);
                                    }
                                    int end = i + 1 < groupOffsets.size() ? groupOffsets.get(i + 1) : products.size();
                                    if (groupOffsets.get(i) == end) {
                                        groupOffsets.remove(i);
                                        storeNames.remove(i);
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();

                            ToastUtil.makeText(CartActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        } else {
                            ToastUtil.makeText(CartActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private final class CartItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            position = position - listView.getHeaderViewsCount();
            // Stored for DeleteCartTask, which removes this index when the reply arrives.
            deletePosition = position;

            // The barcode, as text, is the id sent for a single delete.
            deleteId = products.get(position).barcode + "";
            deleteDialog = new AlertDialog.Builder(CartActivity.this).create();
            deleteDialog.setCanceledOnTouchOutside(false);
            // show() comes before setContentView because AlertDialog installs its own layout when
            // first shown, which would replace a content view set earlier.
            deleteDialog.show();
            Window window = deleteDialog.getWindow();
            window.setContentView(R.layout.dialog_cart_delete);
            Button onlyOneButton = (Button) window.findViewById(R.id.dialog_cart_delete_onlyone_btn);
            Button allButton = (Button) window.findViewById(R.id.dialog_cart_delete_all_btn);
            Button cancelButton = (Button) window.findViewById(R.id.dialog_cart_delete_cancel_btn);
            onlyOneButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Runs the delete with the barcode captured at the long press.
                    deleteTask = new DeleteCartTask();
                    deleteTask.execute();
                    deleteDialog.dismiss();
                }
            });
            allButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Ignored while a load or delete runs; deleteId becomes "all" only when the
                    // task is actually started.
                    if (!loading) {
                        deleteId = "all";
                        deleteTask = new DeleteCartTask();
                        deleteTask.execute();

                        deleteDialog.dismiss();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });
            // Returning true consumes the long press, so no item click follows.
            return true;
        }
    }

    private final class CartClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.cart_gotocount_ll:
                    // Checkout needs at least one ticked row. OrderActivity receives the selected
                    // products and the summed total as a double.
                    if (selectedProducts.size() == 0) {
                        ToastUtil.makeText(CartActivity.this, "请先选择宝贝", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    intent = new Intent(CartActivity.this, OrderActivity.class);
                    intent.putParcelableArrayListExtra("selectProduct", selectedProducts);
                    intent.putExtra("totalPrice", totalPrice);
                    startActivity(intent);
                    break;
                case R.id.toolbar_back_btn:
                    finish();
                    break;
            }
        }
    }
}
