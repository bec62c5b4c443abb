/*
 * Array adapter that turns saved favourite numbers into list rows showing the date, dial count,
 * number and an options button. The caller hands one click listener to setButtonListener before
 * the list draws. getView attaches that listener to every row's button.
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
import com.raltador.pdialer.controllers.Favourite;

import java.util.List;

public class FavouriteListAdapter extends ArrayAdapter<Favourite>{
	
	/**
	 * Field initializers run after the super constructor call, so getContext() already returns the
	 * passed context here.
	 */
	private LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    List<Favourite> mFavouriteList;
    Context mContext;
    public View.OnClickListener listener;
    
    public FavouriteListAdapter(Context context, int textViewResourceId, List<Favourite> favouriteList){
        super(context, textViewResourceId, favouriteList);
        mContext = context;
        mFavouriteList = favouriteList;
    }

    public void setButtonListener(View.OnClickListener listener) {
        this.listener = listener;
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		String recentDate = mFavouriteList.get(position).getDialDate();
		String recentNumber = mFavouriteList.get(position).getDialNumber();
		View mListView = convertView;
		
		if(mListView == null)
			mListView = mInflater.inflate(R.layout.layout_items_favourite,null);
		
		TextView mTxtTime = (TextView) mListView.findViewById(R.id.list_item_time);
		TextView mTxtNumber = (TextView) mListView.findViewById(R.id.list_item_number);
		ImageButton btnOptions = (ImageButton) mListView.findViewById(R.id.btnMore);
		
		// A favourite dialed 3 times shows its stored date, unformatted, followed by " (3)".
		mTxtTime.setText(recentDate + " (" + mFavouriteList.get(position).getDialTimes() + ")");
		mTxtNumber.setText(recentNumber);
		
		// Tagging with the position lets the shared listener tell rows apart, and recycled rows
		// are re-tagged each bind; a non-focusable button keeps item clicks working on the row
		// itself.
		btnOptions.setOnClickListener(listener);
		btnOptions.setTag(position);
		btnOptions.setFocusable(false);
		
		return mListView;
	}


}
