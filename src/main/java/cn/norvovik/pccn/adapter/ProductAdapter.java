/*
 * Backs a list of editable product rows, each with four text fields bound to one Product in the
 * shared list and a delete area shown only in delete mode. getView inflates or reuses a row, tags
 * each field with the row's position, adds one text watcher per field, then fills the fields from
 * the product. After every edit, each watcher writes its field's text back into the product at the
 * tagged position, so the caller's list changes in place. A delete click removes that product,
 * notifies the listener and leaves delete mode.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.Product;

import java.util.ArrayList;

public final class ProductAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    /**
     * Same list the constructor received, so watcher edits and deletions change the caller's list
     * directly.
     */
    private ArrayList<Product> products;
    /**
     * Starts false, so rows first appear without their delete area.
     */
    private boolean showDelete;
    /**
     * Optional callback run after a product is removed; if it is null the removal still happens.
     */
    public ProductAdapterListener listener;

    public ProductAdapter(Context context, ArrayList<Product> products)
    {
        this.products = products;
        this.inflater = LayoutInflater.from(context);
    }

    public void setShowDelete(boolean showDelete)
    {
        this.showDelete = showDelete;
        // Redraws the visible rows so their delete areas match the new flag.
        notifyDataSetChanged();
    }

    public int getCount()
    {
        return this.products.size();
    }

    public Object getItem(int position)
    {
        return this.products.get(position);
    }

    public long getItemId(int position)
    {
        // Ids are positions, so an item's id drops by one after an earlier row is deleted.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // With no view to reuse, a row is inflated and its views are looked up once into a holder
        // kept as the row's tag; a reused row gets that holder back.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.add_product_item, null);
            holder.category = (EditText) convertView.findViewById(R.id.price_item_category_tv);
            holder.retail = (EditText) convertView.findViewById(R.id.price_item_retail_tv);
            holder.peer = (EditText) convertView.findViewById(R.id.price_item_trade_tv);
            holder.core = (EditText) convertView.findViewById(R.id.price_item_core_tv);
            holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.price_item_delete_ll);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // The watchers read the current position from these tags
        holder.category.setTag(position);
        holder.retail.setTag(position);
        holder.peer.setTag(position);
        holder.core.setTag(position);

        if (showDelete)
        {
            holder.deleteLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.deleteLayout.setVisibility(View.GONE);
        }
        // Captures this call's position, and each rebinding gives the row a new listener with its
        // current index.
        holder.deleteLayout.setOnClickListener(new DeleteClickListener(position));
        holder.category.addTextChangedListener(new CategoryWatcher(holder));
        holder.retail.addTextChangedListener(new RetailWatcher(holder));
        holder.peer.addTextChangedListener(new PeerWatcher(holder));
        holder.core.addTextChangedListener(new CoreWatcher(holder));
        // The watchers are already attached, so each setText also runs afterTextChanged, which
        // writes the same value back into the product at this position.
        holder.category.setText(products.get(position).goodsName);
        holder.retail.setText(products.get(position).retailPrice);
        holder.peer.setText(products.get(position).peerPrice);
        holder.core.setText(products.get(position).corePrice);
        return convertView;
    }

    private final class DeleteClickListener implements View.OnClickListener
    {
        private int position;

        public DeleteClickListener(int position)
        {
            this.position = position;
        }

        public void onClick(View v)
        {
            Log.i("AddProductAdapter", "rl_delete is clicked...");
            // Removing by index shifts later products down; deleting position 1 of three items
            // moves the old third item to index 1.
            products.remove(position);
            if (listener != null)
            {
                listener.delete();
            }
            // setShowDelete already calls notifyDataSetChanged, so rows are redrawn against the
            // shortened list.
            setShowDelete(false);
            notifyDataSetChanged();
        }
    }

    private final class CategoryWatcher implements TextWatcher
    {
        private ViewHolder holder;

        public CategoryWatcher(ViewHolder holder)
        {
            this.holder = holder;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        public void afterTextChanged(Editable s)
        {
            // The position is read from the tag when the edit happens rather than captured, so a
            // reused row writes to the product it currently shows.
            int curPos = (Integer) holder.category.getTag();
            Log.i("AddProductAdapter", "curPos = "+ curPos +"...category = "+ s.toString());
            products.get(curPos).goodsName = s.toString();
        }
    }

    private final class RetailWatcher implements TextWatcher
    {
        private ViewHolder holder;

        public RetailWatcher(ViewHolder holder)
        {
            this.holder = holder;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        public void afterTextChanged(Editable s)
        {
            int curPos = (Integer) holder.retail.getTag();
            Log.i("AddProductAdapter", "curPos = "+ curPos +"...retail = "+ s.toString());
            // Stores the raw text without parsing, so an empty field saves an empty string.
            products.get(curPos).retailPrice = s.toString();
        }
    }

    private final class PeerWatcher implements TextWatcher
    {
        private ViewHolder holder;

        public PeerWatcher(ViewHolder holder)
        {
            this.holder = holder;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        public void afterTextChanged(Editable s)
        {
            int curPos = (Integer) holder.peer.getTag();
            Log.i("AddProductAdapter", "curPos = "+ curPos +"...peer = "+ s.toString());
            // Same pattern as the retail watcher, with the trade field feeding peerPrice.
            products.get(curPos).peerPrice = s.toString();
        }
    }

    private final class CoreWatcher implements TextWatcher
    {
        private ViewHolder holder;

        public CoreWatcher(ViewHolder holder)
        {
            this.holder = holder;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        public void afterTextChanged(Editable s)
        {
            int curPos = (Integer) holder.core.getTag();
            Log.i("AddProductAdapter", "curPos = "+ curPos +"...core = "+ s.toString());
            // Same pattern, with the core field feeding corePrice.
            products.get(curPos).corePrice = s.toString();
        }
    }

    /**
     * Keeps one row's views so a reused row skips findViewById.
     */
    private final class ViewHolder
    {
        EditText category;
        EditText retail;
        EditText peer;
        EditText core;
        RelativeLayout deleteLayout;
    }

    /**
     * Implemented by the owner to react after a row has been deleted.
     */
    public interface ProductAdapterListener
    {
        void delete();
    }
}
