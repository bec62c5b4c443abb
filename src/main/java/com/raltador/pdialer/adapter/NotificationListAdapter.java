/*
 * Array adapter that turns stored notifications into list rows with a time, a number, a message
 * and an options button. Unread items are shown with a bold number. The caller supplies one click
 * listener through setButtonListener. getView attaches it to every row's button and tags the
 * button with the row position.
 */
package com.raltador.pdialer.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltador.pdialer.R;
import com.raltador.pdialer.controllers.Notification;
import com.raltador.pdialer.utils.Utils;

import java.util.List;

public class NotificationListAdapter extends ArrayAdapter<Notification>{
	
	private LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    List<Notification> mNotificationList;
    Context mContext;
    public View.OnClickListener listener;
    
    public NotificationListAdapter(Context context, int textViewResourceId, List<Notification> notificationList){
        super(context, textViewResourceId, notificationList);
        mContext = context;
        mNotificationList = notificationList;
    }

    public void setButtonListener(View.OnClickListener listener) {
        this.listener = listener;
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		String recentNumber = mNotificationList.get(position).getNotificationNumber();
		String recentMessage = mNotificationList.get(position).getNotificationMessage();
		String recentDisplay = "";
		String recentDate = "";
		// A null display is treated as empty; a non-empty one is appended to the number, so number
		// 555 with display Office shows "555 (Office)".
		if(mNotificationList.get(position).getNotificationDisplay() == null) recentDisplay = "";
		else recentDisplay = mNotificationList.get(position).getNotificationDisplay();
		if(recentDisplay.length() > 0) recentNumber = recentNumber + " (" + recentDisplay + ")";
		// Stored dates are parsed with pattern yyyy-MM-dd HH:mm and shown as MM/dd HH:mm, dropping
		// the year; an empty date leaves the time line blank.
		if(mNotificationList.get(position).getNotificationDate().length() > 0) {
			recentDate = Utils.getFormatDateToStr(Utils.getFormatDate(mNotificationList.get(position).getNotificationDate(),"yyyy-MM-dd HH:mm"),"MM/dd HH:mm");
		}else {
			recentDate = "";
		}
		int recentStatus = mNotificationList.get(position).getNotificationStatus();
		View mListView = convertView;
		
		if(mListView == null)
			mListView = mInflater.inflate(R.layout.layout_items_notification,null);
		
		TextView mTxtTime = (TextView) mListView.findViewById(R.id.list_item_time);
		TextView mTxtNumber = (TextView) mListView.findViewById(R.id.list_item_number);
		TextView mTxtMessage = (TextView) mListView.findViewById(R.id.list_item_message);
		ImageButton btnOptions = (ImageButton) mListView.findViewById(R.id.btnMore);
		
		mTxtTime.setText(recentDate);
		mTxtNumber.setText(recentNumber);
		mTxtMessage.setText(recentMessage);
		// unread notifications are shown in bold
		if(recentStatus == 0){
			mTxtNumber.setTypeface(null,Typeface.BOLD);
		}else{
			mTxtNumber.setTypeface(null, Typeface.NORMAL);
		}
		

		// The position tag identifies the tapped row to the shared listener; a non-focusable
		// button leaves the row itself clickable.
		btnOptions.setOnClickListener(listener);
		btnOptions.setTag(position);
		btnOptions.setFocusable(false);
		
		return mListView;
	}


}
