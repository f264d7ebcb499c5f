/*
 * Collects pages of OrderDataResult into one list and draws each record as a layout_orderlist_item
 * row through OrderViewHolder. addDatas either appends a page or replaces everything, then
 * notifies the list. Each holder receives this adapter as its click listener.
 * IOrderActionClickListener declares confirm, cancel, payment and receipt callbacks, and
 * setOrderActionClickListener stores one.
 */
package com.mall.ibbg.activitys.order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mall.ibbg.R;
import com.mall.ibbg.manager.bean.order.OrderDataResult;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter implements View.OnClickListener {

	private List<OrderDataResult> mDatas = new ArrayList<OrderDataResult>();
	private Context mContext;
	private IOrderActionClickListener mIOrderActionClick = null;

	public void setOrderActionClickListener(IOrderActionClickListener listener) {
		mIOrderActionClick = listener;
	}

	public OrderListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Pass clearHistory true to refresh and false to append the next page. Example: 20 held plus a
	 * page of 20 gives 40 when appending, or 20 when clearing. A null or empty src with
	 * clearHistory true still notifies, so the list shows empty.
	 */
	public void addDatas(ArrayList<OrderDataResult> src, boolean clearHistory) {
		if (clearHistory) {
			mDatas.clear();
		}
		if (src != null && src.size() > 0) {
			mDatas.addAll(src);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Position must lie between 0 and getCount() - 1; List.get throws outside that range.
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderViewHolder holder = null;
		if (convertView == null) {
			holder = new OrderViewHolder(mContext, this);
			convertView = View.inflate(mContext, R.layout.layout_orderlist_item,
					null);
			// Tagging before initViewHolder is harmless, because the tag and the holder are the
			// same object.
			convertView.setTag(holder);
			holder.initViewHolder(convertView);
		} else {
			holder = (OrderViewHolder) convertView.getTag();
		}
		OrderDataResult data = (OrderDataResult) getItem(position);
		holder.initHolderData(data);

		return convertView;
	}

	@Override
	public void onClick(View v) {

	}



	public interface IOrderActionClickListener {

		public void onConfirmOrderClick(OrderDataResult orderNo);

		public void onCancelClick(OrderDataResult orderNo);

		public void onPaymentClick(OrderDataResult orderNo);

		public void onConfirmReceiptClick(OrderDataResult orderNo);
	}
}
