/*
 * Binds a list of Temperature records to the rows of an Android list, one row per record, showing
 * its maximum, average and date. The constructor reverses the given list in place, so row 0 is the
 * list's last element and the caller's own list changes too; setTemperatures swaps in a list
 * without reversing it. A row turns red when its maximum reaches
 * TemperatureActivity.feverThreshold, and switches to Fahrenheit when
 * TemperatureActivity.fahrenheit is set. Its delete button reports the row to the hosting
 * HistoryAct before removing the row here.
 */
package com.norvadex.temperature.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.norvadex.temperature.HistoryAct;
import com.norvadex.temperature.R;
import com.norvadex.temperature.TemperatureActivity;
import com.norvadex.temperature.javaBean.Temperature;

import java.util.Collections;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<Temperature> temperatures;
	/**
	 * Scratch values for the row being bound: getView overwrites both on every call, so they hold
	 * only the last row drawn.
	 */
	private double maxTemp;
	private double averageTemp;

	public void setTemperatures(List<Temperature> temperatures) {
		this.temperatures = temperatures;
		this.notifyDataSetChanged();
	}

	public HistoryAdapter(Context context, List<Temperature> temperatures) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.temperatures = temperatures;
		Collections.reverse(this.temperatures);
	}

	@Override
	public int getCount() {
		return temperatures.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This fresh holder is kept only for newly inflated rows; a recycled row replaces it with
		// the holder saved in its tag.
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_history, null);
			viewHolder.maxTempView = (TextView) convertView
					.findViewById(R.id.tv_maxTemperature);
			viewHolder.dateView = (TextView) convertView
					.findViewById(R.id.tv_historyDate);
			viewHolder.averageTempView =  (TextView) convertView
					.findViewById(R.id.tv_aveTemperature);
			viewHolder.deleteButton = (Button) convertView
					.findViewById(R.id.bt_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 显示温度值时注意摄氏度和华氏度的算法
		maxTemp = Double.parseDouble(temperatures.get(position).getMaxtemp());
		averageTemp = Double.parseDouble(temperatures.get(position).getAveragetemp());
		// The threshold is checked against the stored value before the Fahrenheit conversion
		// below, so the comparison always happens in the stored unit.
		if (maxTemp >= TemperatureActivity.feverThreshold) {
			viewHolder.maxTempView.setTextColor(Color.parseColor("#ff0000"));
			viewHolder.dateView.setTextColor(Color.parseColor("#ff0000"));
		} else {
			// A recycled row may still be red; the average's colour is never changed.
			viewHolder.maxTempView.setTextColor(viewHolder.averageTempView.getTextColors());
			viewHolder.dateView.setTextColor(viewHolder.averageTempView.getTextColors());
		}
		if (TemperatureActivity.fahrenheit) {
			// Celsius to Fahrenheit, e.g. 37.5 * 9 / 5 + 32 = 99.5, cut to two decimals without
			// the floating-point noise: 39.1 gives 102.38, not 102.38000000000001.
			maxTemp = Math.round((maxTemp * 9 / 5 + 32) * 1000000) / 10000 / 100.0;
			// The average gets the same conversion. The long division by 10000 truncates rather
			// than rounds: 37.77 gives 99.986, then 99986000 / 10000 = 9998, shown as 99.98.
			averageTemp = Math.round((averageTemp * 9/5 + 32) * 1000000) / 10000 / 100.0;
		}
		viewHolder.maxTempView.setText(Double.toString(maxTemp));
		viewHolder.averageTempView.setText(Double.toString(averageTemp));
		viewHolder.dateView.setText(temperatures.get(position).getDate());
		// 添加删除按钮点击事件
		viewHolder.deleteButton
				.setOnClickListener(new View.OnClickListener() {
					// The listener is reattached on every bind, so a recycled row deletes its
					// current position. The context is cast, so clicking needs a HistoryAct host.
					// HistoryAct is told first, while the index still points at the record; then
					// remove(int) drops that index here and shifts later rows up, and
					// notifyDataSetChanged rebinds them with their new positions.
					@Override
					public void onClick(View v) {
						((HistoryAct) context).deleteGroupAt(position);
						temperatures.remove(position);
						HistoryAdapter.this.notifyDataSetChanged();
					}
				});
		return convertView;
	}

	/**
	 * Row views cached in each inflated row's tag, so findViewById runs once per row view rather
	 * than on every bind.
	 */
	class ViewHolder {
		TextView maxTempView,dateView, averageTempView;
		Button deleteButton;
	}
}
