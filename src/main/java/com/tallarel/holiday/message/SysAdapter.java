package com.tallarel.holiday.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallarel.holiday.R;

import java.util.List;

public class SysAdapter extends BaseAdapter {
	List<MessageBean> list;
	private Context context;

	public SysAdapter(Context context) {
		this.context = context;
	}

	public void setDataSource(List<MessageBean> list) {
		// 设置此adapter的数据源
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {

		return (list != null && position < list.size()) ? list.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;

		if (convertView == null) {
			holder = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.message_list_item, parent, false);
			holder.head = (ImageView) convertView.findViewById(R.id.message_head);
			holder.title = (TextView) convertView.findViewById(R.id.message_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.message_content);
			holder.date = (TextView) convertView.findViewById(R.id.message_date);
			holder.mark = (TextView) convertView.findViewById(R.id.message_mark);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		if (position < list.size()) {
			MessageBean bean = list.get(position);
			holder.head.setVisibility(View.GONE);
			holder.title.setText(bean.brotitle);
			holder.content.setText(bean.brosyn);
			holder.date.setText(bean.brodate);
			// status 0: 未读
			holder.mark.setVisibility(bean.status == 0 ? View.VISIBLE : View.GONE);
		}

		return convertView;
	}

	class viewHolder {
		ImageView head;
		TextView title;
		TextView content;
		TextView date;
		TextView mark;
	}

}
