/*
 * Array adapter that turns recent dials into list rows. Each row has a time line, the dialed
 * number and an options button. The caller registers one click listener with setButtonListener.
 * getView binds that listener, plus a position tag, to each row's button, whether the row is
 * freshly inflated or recycled.
 */
package com.raltador.pdialer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltador.pdialer.R;
import com.raltador.pdialer.controllers.Recent;
import com.raltador.pdialer.utils.Utils;

import java.util.List;

public class RecentListAdapter extends ArrayAdapter<Recent>{
	
	private LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    List<Recent> mRecentList;
    Context mContext;
    public View.OnClickListener listener;
    
    public RecentListAdapter(Context context, int textViewResourceId, List<Recent> mRecentList){
        super(context, textViewResourceId, mRecentList);
        mContext = context;
        this.mRecentList = mRecentList;
    }

    public void setButtonListener(View.OnClickListener listener) {
        this.listener = listener;
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		String recentDate = "";
		// A non-empty stored date is parsed with pattern yyyy-MM-dd HH:mm and reformatted as MM/dd
		// HH:mm, dropping the year; an empty date gives a blank string.
		if(mRecentList.get(position).getDialDate().length() > 0 ) {
			recentDate = Utils.getFormatDateToStr(Utils.getFormatDate(mRecentList.get(position).getDialDate(),"yyyy-MM-dd HH:mm"),"MM/dd HH:mm");
		}else {
			recentDate = "";
		}
		String recentNumber = mRecentList.get(position).getDialNumber();
		String recentDisplay = mRecentList.get(position).getDialDisplay();
		View mListView = convertView;
		
		if(mListView == null)
			mListView = mInflater.inflate(R.layout.layout_items_recent,null);
		
		TextView mTxtTime = (TextView) mListView.findViewById(R.id.list_item_time);
		TextView mTxtNumber = (TextView) mListView.findViewById(R.id.list_item_number);
		ImageButton btnOptions = (ImageButton) mListView.findViewById(R.id.btnMore);
		// With a display label such as Home, the time line reads "Home " plus the formatted date;
		// without one it shows only the date, and the number always sits on its own line.
		if(recentDisplay.length() > 0){
			mTxtTime.setText(recentDisplay + " " + recentDate);
		}else{
			mTxtTime.setText(recentDate);
		}
		mTxtNumber.setText(recentNumber);
		
		// The tag carries the row position to the shared listener; the button is kept
		// non-focusable so tapping elsewhere still selects the row.
		btnOptions.setOnClickListener(listener);
		btnOptions.setTag(position);
		btnOptions.setFocusable(false);
		
		return mListView;
	}


}
