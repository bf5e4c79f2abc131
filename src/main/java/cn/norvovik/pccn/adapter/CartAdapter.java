/*
 * Lists cart Products, each row showing a picture, a name and detail line, the price, two numeric
 * fields and a selection circle. Rows can be grouped under store headers through SectionIndexer,
 * using storeNames and namePositions that the caller supplies as parallel lists. The header text
 * comes from each product's category. Tapping the circle flips product.selected and reports the
 * change to OnItemProductSelectListener, but the tap is refused with a toast when
 * firstSelectStoreName is set and differs from the row's category. Only the caller sets
 * firstSelectStoreName.
 */
package cn.norvovik.pccn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.MyToast;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.modle.ProductPicture;
import cn.norvovik.pccn.image.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("InflateParams")
public class CartAdapter extends BaseAdapter implements SectionIndexer{
	private static final String TAG = "CartAdapter";
    private Context mContext;
	private LayoutInflater inflater;
	private List<Product> mData;
	private boolean mIsOrder = false;//是否在订单页面显示
    private List<String> storeNames;//店铺名字的集合（用作索引）
    private List<Integer> namePositions;//店铺所在位置的集合（用作索引）
    private String firstSelectStoreName;//当前选择的第一家店铺名（购物车只能选择同一家店铺的宝贝哦）
    private OnItemProductSelectListener onItemProductSelectListener;
    
	/**
	 * A null list is replaced by an empty one, so getCount returns 0 rather than failing.
	 */
	public CartAdapter(Context context,List<Product> datas){
		mContext = context;
		if(datas==null){
			this.mData = new ArrayList<Product>();
		}else{
			this.mData = datas;
		}
		inflater = LayoutInflater.from(mContext);
	 
	}
	
	/**
	 * With isOrder true, the selection circle is hidden on every row.
	 */
	public CartAdapter(Context context,List<Product> datas,boolean isOrder){
		this(context, datas);
		mIsOrder = isOrder;
		
	}
	
	
    public OnItemProductSelectListener getOnItemProductSelectListener() {
        return onItemProductSelectListener;
    }

    public void setOnItemProductSelectListener(
            OnItemProductSelectListener onItemProductSelectListener) {
        this.onItemProductSelectListener = onItemProductSelectListener;
    }

    public List<String> getStoreNames() {
        return storeNames;
    }

    /**
     * Must be the same length as namePositions; getPositionForSection checks its bounds against
     * this list.
     */
    public void setStoreNames(List<String> storeNames) {
        this.storeNames = storeNames;
    }

    public List<Integer> getNamePositions() {
        return namePositions;
    }

    /**
     * Must list the first position of each store in ascending order, because getSectionForPosition
     * binary-searches it. Leaving it null hides every store header.
     */
    public void setNamePositions(List<Integer> namePositions) {
        this.namePositions = namePositions;
    }

    @Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
 

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.cart_item, null);
			holder.tv_storeName = (TextView)convertView.findViewById(R.id.cart_item_storename_tv);
			holder.iv_select = (ImageView)convertView.findViewById(R.id.cart_item_select_iv);
			holder.iv_icon = (ImageView)convertView.findViewById(R.id.cart_item_icon_iv);
			holder.tv_detail = (TextView)convertView.findViewById(R.id.cart_item_detail_tv);
			holder.tv_price = (TextView)convertView.findViewById(R.id.cart_item_price_tv);
			holder.tv_num = (TextView)convertView.findViewById(R.id.cart_item_num_tv);
			holder.tv_totalprice = (TextView)convertView.findViewById(R.id.cart_item_totalprice_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final Product product = mData.get(position);
	 
		List<ProductPicture> pp = product.pictures;
		// The first picture's url is loaded only when at least one picture exists; otherwise the
		// grey default icon is shown.
		if(pp!=null && pp.size()>0){
			ImageLoader.getInstance(mContext).displayImage(pp==null?"":pp.get(0).url, holder.iv_icon);
		}else{
			holder.iv_icon.setImageResource(R.drawable.default_icon_grey);
		}
		
		// A header appears only on the row that starts its section. With namePositions [0,3],
		// position 3 maps to section 1 and 3 == 3, so its header shows; position 4 also maps to
		// section 1, but 3 != 4, so its header is hidden.
		if(namePositions!=null){
            int section = getSectionForPosition(position);
            if(this.getPositionForSection(section) == position) {
                
                holder.tv_storeName.setVisibility(View.VISIBLE);
                holder.tv_storeName.setText(product.category); 
            } else {
                holder.tv_storeName.setVisibility(View.GONE);
            }
        }else{
            holder.tv_storeName.setVisibility(View.GONE);
        }
        
         
        
		holder.tv_detail.setText(new StringBuilder().append(product.goodsName).append(" ").append(product.detail));
		holder.tv_price.setText(product.showPrice);
		// Numbers are turned into text here, because setText with a plain int would be read as a
		// resource id.
		holder.tv_num.setText(product.origin+"");
		holder.tv_totalprice.setText(product.packing+"");
		if(mIsOrder){
			holder.iv_select.setVisibility(View.GONE);
		}
		
		// The icon is reset on every bind, because a recycled row may still show another product's
		// state.
		if(product.selected){
			holder.iv_select.setImageResource(R.drawable.circle_select);
		}else{
			holder.iv_select.setImageResource(R.drawable.circle_gray);
		}
		// A new listener is attached on each bind, holding this row's position and product.
		holder.iv_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    // The saved store name is trimmed before it is compared; the row's category is
			    // not. While firstSelectStoreName is null, any row can be toggled.
			    if(firstSelectStoreName != null && !firstSelectStoreName.trim().equals(mData.get(position).category)){
			        MyToast.makeText(mContext, "只能选择同一家店铺宝贝结算", Toast.LENGTH_SHORT).show();
			    }else {
                    // The flag and the tapped icon are updated directly, without
                    // notifyDataSetChanged, and the listener then gets the new state and the
                    // position.
                    if (product.selected) {
                        product.selected = false;
                        ((ImageView) v).setImageResource(R.drawable.circle_gray);
                        if(onItemProductSelectListener != null){
                            onItemProductSelectListener.onItemSelect(false, position);
                        }
                    } else {
                        product.selected = true;
                        ((ImageView) v).setImageResource(R.drawable.circle_select);
                        if(onItemProductSelectListener != null){
                            onItemProductSelectListener.onItemSelect(true, position);
                        }

                    }
                }
			}
		});
		return convertView;
	}

	private class ViewHolder{
		TextView tv_storeName;
		ImageView iv_select,iv_icon;
		TextView tv_detail,tv_price,tv_num,tv_totalprice;
	}
 

    @Override
    public Object[] getSections() {
        // storeNames must already be set; the array is what SectionIndexer exposes as section
        // labels.
        return storeNames.toArray();
     
    }


    @Override
    public int getPositionForSection(int section) {
        // A section outside storeNames gives -1, which never equals a real position, so no header
        // is shown for it.
        if (section < 0 || section >= storeNames.size()) {
            return -1;
        }
        Log.i(TAG, "getPositionForSection()"+String.valueOf(namePositions.get(section)));
        return namePositions.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= getCount()) {
            return -1;
        }
        // Searches the boxed Integers by their natural order, so the array must be ascending.
        int index = Arrays.binarySearch(namePositions.toArray(), position);
        Log.i("CartAdapter", "index = "+index);
        // An exact hit is the section itself. A miss returns -(insertion point) - 1, so -index - 2
        // is the section that starts before the position. With [0,3], position 4 gives -3 and then
        // 1. A position before the first start gives -1.
        return index >= 0 ? index : -index - 2;
    }
    public interface OnItemProductSelectListener{
        /**
         * 选择某一件商品
         * @param select 被点击的商品是否被选择,选择为true 反之为false
         * @param position 被选择的商品所在的position
         */
        public void onItemSelect(boolean select,int position);
    }


    public String getFirstSelectStoreName() {
        return firstSelectStoreName;
    }


    /**
     * The adapter never changes this value itself; it only changes through this setter.
     */
    public void setFirstSelectStoreName(String firstSelectStoreName) {
        this.firstSelectStoreName = firstSelectStoreName;
    }



}
