/*
 * Renders a list of Product entries as storeprice_item rows, each showing an image, the name plus
 * detail, three prices and a status label. getView inflates a row once and keeps its child views
 * in a ProductViewHolder set as the view's tag. On every bind it rewrites each of those views from
 * the product at that position, so a recycled row carries no values from its previous product.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.modle.ProductPicture;

import java.util.List;

/**
 * 到货价格 Adapter<br/>
 * 店铺中Products的Adapter<br/>
 */
public final class ProductPriceAdapter extends BaseAdapter 
{
	private Context context;
	private List<Product> products;
	
	private LayoutInflater inflater;
	
	public ProductPriceAdapter(Context context , 
			List<Product> products)
	{
		this.context = context;
		this.products = products;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public final int getCount()
	{
		return products.size(); 
	}

	@Override
	public final Object getItem(int position)
	{
		return products.get( position );
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent)
	{
		ProductViewHolder mProductViewHolder ;
		if( convertView == null )
		{
			mProductViewHolder = new ProductViewHolder();
			convertView = inflater.inflate(R.layout.storeprice_item, null);
			
			mProductViewHolder.icon = (ImageView) convertView
					.findViewById(R.id.storeprice_item_icon_iv);
			mProductViewHolder.editButton = (TextView) convertView
					.findViewById(R.id.storeprice_item_edit_tv);
			mProductViewHolder.content = (TextView) convertView
					.findViewById(R.id.storeprice_item_content_tv);
			mProductViewHolder.retailPrice = (TextView) convertView
					.findViewById(R.id.storeprice_item_retail_tv);
			mProductViewHolder.tradePrice = (TextView) convertView
					.findViewById(R.id.storeprice_item_trade_tv);
			mProductViewHolder.corePrice = (TextView) convertView
					.findViewById(R.id.storeprice_item_core_tv);
			mProductViewHolder.status = (TextView) convertView
					.findViewById( R.id.storeprice_item_status_tv );
			convertView.setTag( mProductViewHolder );
		}
		else
		{
			mProductViewHolder = (ProductViewHolder) convertView.getTag();
		}
		
		Product product = this.products.get( position );
		
		/*
		 * 设置商品的图片
		 */
		String url = null ;
		// Only the first picture's URL is used. A null list, an empty list, a null URL or a URL
		// that is blank after trimming all fall back to the grey default icon instead of a network
		// load.
		List<ProductPicture> pictures = product.pictures;
		if(pictures != null && pictures.size() > 0)
		{
			url = pictures.get(0).url;
		}
		if(url == null ||url.trim().equals(""))
		{
			mProductViewHolder.icon.setImageResource( R.drawable.default_icon_grey );
		} 
		else
		{
			ImageLoader.getInstance( context ).displayImage(
					url,
					mProductViewHolder.icon);
		}
		
		// The listener is replaced on every bind, so the toast shows the position of the row
		// currently displayed, for example "3" for the fourth item.
		mProductViewHolder.editButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Toast.makeText(context, position + "", Toast.LENGTH_SHORT).show();
				
			}
		});
		/*
		 * 放内容
		 */
		mProductViewHolder.content.setText(product.goodsName + " " + product.detail);
		//零售价
		mProductViewHolder.retailPrice.setText("￥" + product.retailPrice);
		//到货价
		mProductViewHolder.tradePrice.setText("￥" + product.peerPrice);
		//核心价
		mProductViewHolder.corePrice.setText("￥" +product.corePrice);
		//是否有效
		if( product.status.trim().equals("1") )
		{
			// A status of "1", ignoring surrounding whitespace, hides the label while INVISIBLE
			// keeps its space; any other value shows it. Both branches are needed because a
			// recycled row may arrive with either visibility.
			mProductViewHolder.status.setVisibility(View.INVISIBLE);
		}
		else
		{
			mProductViewHolder.status.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private final class ProductViewHolder
	{
		ImageView icon;
		TextView editButton;
		TextView content;
		TextView retailPrice;
		TextView tradePrice;
		TextView corePrice;
		TextView status;
	}
}
