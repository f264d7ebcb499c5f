/*
 * Shows a list of OrderDataResult records as rows inflated from adapter_good_list, one row per
 * record. Each row shows the goods quantity, store name, price text, goods name and an image.
 * setList supplies the records. getView reuses recycled rows through a ViewHolder kept in the view
 * tag, then fills that holder from getItem. Images load through the shared ImageLoader with the
 * application's banner display options.
 */
package com.mall.ibbg.activitys.order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mall.ibbg.R;
import com.mall.ibbg.common.IBBGApplication;
import com.mall.ibbg.manager.bean.order.OrderDataResult;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderGoodsAdapter extends BaseAdapter {

	private Context mContext = null;

	private ImageLoader mImageLoader = null;

	private DecimalFormat mPriceFormat = null;

	public OrderGoodsAdapter(Context context) {
		mImageLoader = ImageLoader.getInstance();
		mPriceFormat = new DecimalFormat("0.00");
		mContext = context;
	}

	@Override
	public int getCount() {
		// mList starts null, so the count is 0 until setList is first called.
		return mList == null ? 0 : mList.size();
	}

	/**
	 * A null argument replaces the data with a new empty list rather than keeping the old one.
	 * Neither branch calls notifyDataSetChanged, so the caller must do that.
	 */
	public void setList(List<OrderDataResult> lists) {
		if (lists == null) {
			mList = new ArrayList<OrderDataResult>();
			return;
		}
		mList = lists;
	}

	private List<OrderDataResult> mList;

	@Override
	public OrderDataResult getItem(int position) {
		// Returns null only when the list is null or empty; an out-of-range position in a
		// non-empty list throws from List.get.
		return mList != null && mList.size() > 0 ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Storing the holder in the tag lets recycled rows skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.adapter_good_list,
					null);
			holder.initViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderDataResult dr = getItem(postion);

		holder.initViewHolderData(dr, postion);
		return convertView;
	}

	private class ViewHolder {

		public void initViewHolder(View convertView) {
			mImageView = (ImageView) convertView
					.findViewById(R.id.iv_goods_image);
			mCountView = (TextView) convertView
					.findViewById(R.id.iv_goods_quantity);
			mNameView = (TextView) convertView.findViewById(R.id.iv_goods_title);
			mPriceView = (TextView) convertView.findViewById(R.id.iv_goods_price);
			mSpecInfoView = (TextView) convertView
					.findViewById(R.id.iv_goods_detail);

		}

		/**
		 * mNameView shows the store name and mSpecInfoView shows the goods name. The price goes
		 * through the order_goods_price_format string resource, not mPriceFormat.
		 */
		public void initViewHolderData(OrderDataResult dr, int postion) {
			mCountView.setText(mContext.getString(R.string.order_goods_quantitys,
					dr.goodsQuantity));
			mNameView.setText(dr.storeName);
			mPriceView.setText(mContext.getResources().getString(R.string.order_goods_price_format,dr.price)); 
				
			mSpecInfoView.setText(dr.goodsName);
			mImageLoader.displayImage(dr.image, mImageView,
					IBBGApplication.getInstance().getBannerOption());

		}

		ImageView mImageView;
		TextView mCountView; // goods count
		TextView mNameView; // goods title
		TextView mPriceView; // goods price
		TextView mSpecInfoView; // goods spec info
	}

}
