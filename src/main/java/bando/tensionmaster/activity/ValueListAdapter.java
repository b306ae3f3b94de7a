/*
 * Shows one text row per map, taking its "value" entry and giving even and odd rows different
 * backgrounds.
 */
package bando.tensionmaster.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bando.tensionmaster.R;

import java.util.List;
import java.util.Map;

public class ValueListAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private List<Map<String,String>> items;
	
	public ValueListAdapter (Context context, List<Map<String,String>> list){
		inflater= LayoutInflater.from(context);
		items = list;
	}
	
	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Rows are recycled, so the background is set on every call in both branches; otherwise a
	 * reused row would keep the stripe of its old position. Positions 0, 2, 4 use data_row_one and
	 * the odd ones use cell_white.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.value_list, null);
		}
		TextView valueText = (TextView)convertView.findViewById(R.id.next_list_text);
		valueText.setText((items.get(position)).get("value"));
		
		if(position%2 ==0){
			valueText.setBackgroundResource(R.drawable.data_row_one);
		}else{
			valueText.setBackgroundResource(R.drawable.cell_white);
		}
		
		return convertView;
	}

}
