/*
 * Adapter that lists PartyData rows from the given list, reusing row views through a ViewHolder
 * stored as the row's tag. Each row shows the entry's userName in tvTel and its name in tvName.
 */
package com.mall.ibbg.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mall.ibbg.R;
import com.mall.ibbg.manager.bean.PartyResult;
import com.mall.ibbg.utils.Utils;

import java.util.ArrayList;

public class YListAdapter extends BaseAdapter {
	private ArrayList<PartyResult.PartyData> data;
	private Context mContext;

	public YListAdapter(ArrayList<PartyResult.PartyData> data,Context mContext) {
		this.data = data;
		this.mContext=mContext;
	}

	@Override
	public int getCount() {
		// The list must not be null. An empty list yields 0 rows.
		return !data.isEmpty() ? data.size() : 0;
	}

	@Override
	public PartyResult.PartyData getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item, null);
			mHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			mHolder.tvTel = (TextView) convertView.findViewById(R.id.tv_tel);
			convertView.setTag(mHolder);
		} else {
			// A recycled row already holds its two TextViews in its tag, so the findViewById
			// lookups are skipped.
			mHolder = (ViewHolder) convertView.getTag();
		}
		PartyResult.PartyData data = getItem(position);
		if (!Utils.isNull(data)) {
			mHolder.tvTel.setText(data.userName);
			// When Utils.isNull reports no name, a fixed anonymous-user label is shown instead.
			mHolder.tvName.setText(Utils.isNull(data.name)?"匿名用户":data.name);
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView tvName;
		public TextView tvTel;
	}
}
