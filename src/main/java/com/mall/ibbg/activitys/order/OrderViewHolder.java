/*
 * Holds the views of one order row and fills them from an OrderDataResult. initViewHolder must run
 * once on the inflated row before initHolderData is called, since initHolderData writes to the
 * views it finds. The row image loads through FinalBitmap. A caller can attach an
 * OrderViewDataHoler to request logistics data for an order.
 */
package com.mall.ibbg.activitys.order;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mall.ibbg.R;
import com.mall.ibbg.manager.bean.order.LogisticsInfo;
import com.mall.ibbg.manager.bean.order.OrderDataResult;

import net.tsz.afinal.FinalBitmap;

public class OrderViewHolder  {

	private TextView mOrderStatus = null;

	private TextView mOrderDate = null;

	private TextView mGoodsBusiness = null;

	private TextView mOrderQuantity = null;

	private ImageView mGoodsImage = null;

	private TextView  mGoodsTitle = null;

	private TextView  mGoodsQuantity = null;

	private TextView  mGoodsDetail = null;

	private TextView  mTotalPriceView = null;

	private View.OnClickListener mOnClickListener = null;

	private TextView mLableBusinessView = null;

	private TextView iv_goods_price = null;

	private Context mContext;

	private TextView order_business_name;

	private OrderViewDataHoler mOrderViewDataHoler;

	private TextView order_total_gb;

	/**
	 * The click listener is stored as given; in OrderListAdapter it is the adapter itself.
	 */
	public OrderViewHolder(Context context, View.OnClickListener onClickListener) {

		mContext = context;
		mOnClickListener = onClickListener;
	}
	/**
	 * Stores a callback that, given this holder, an order number and a detail flag, returns
	 * logistics data.
	 */
	public void initOrderViewDataHoler (OrderViewDataHoler holder) {
		mOrderViewDataHoler = holder;
	}

	public void initViewHolder(View convertView) {

		mOrderStatus = (TextView) convertView.findViewById(R.id.tv_order_status);
		mOrderDate = (TextView) convertView.findViewById(R.id.tv_date);
		order_business_name = (TextView) convertView
				.findViewById(R.id.order_business_name);
		mLableBusinessView = (TextView) convertView.findViewById(R.id.order_lable);
		mOrderQuantity = (TextView) convertView
				.findViewById(R.id.tv_order_quantity);
		mGoodsTitle = (TextView) convertView.findViewById(R.id.iv_goods_title);
		mGoodsDetail = (TextView) convertView.findViewById(R.id.iv_goods_detail);
		mGoodsQuantity = (TextView) convertView
				.findViewById(R.id.iv_goods_quantity);
		mGoodsImage = (ImageView) convertView.findViewById(R.id.iv_goods_image);
		iv_goods_price = (TextView) convertView.findViewById(R.id.iv_goods_price);
		order_total_gb = (TextView) convertView.findViewById(R.id.order_total_gb);

	}

	/**
	 * Returns HTML markup with the label in black and the status value in grey, separated by a tab
	 * inside the first font element.
	 */
	private String getStatusText(String status) {
		return "<font color=#000000>订单状态:"
				+ "\t</font><font color=#999999>" + status + "</font>";
	}

	/**
	 * The status is shown as plain statusDesc text. mOrderQuantity and order_total_gb both receive
	 * the same order_goods_numbers string. The price is joined to the yuan sign as-is, so a price
	 * of 12.5 shows as ￥12.5.
	 */
	public void initHolderData(OrderDataResult data) {
		mGoodsTitle.setText(data.goodsName);
		order_business_name.setText(data.storeName);
		mOrderStatus.setText(data.statusDesc);
		mOrderDate.setText(data.createTime);
		mOrderQuantity.setText(mContext.getString(R.string.order_goods_numbers, data.goodsQuantity));
		order_total_gb.setText(mContext.getString(R.string.order_goods_numbers, data.goodsQuantity));
		iv_goods_price.setText("￥"+data.price);

		// FinalBitmap is created from this holder's context and puts the image at data.image into
		// the recycled ImageView.
		FinalBitmap
		.create(mContext).display(mGoodsImage , data.image);

	}

	public interface OrderViewDataHoler {
		public LogisticsInfo.LogisticsData getLogisticsInfo(OrderViewHolder holder, String orderNo, boolean logisticsDetail);

	}

}
