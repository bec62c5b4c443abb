/*
 * Holds one notification's fields and can import a JSON array of notifications into the local
 * database. Received items always start with status 0, which NotificationListAdapter shows with a
 * bold number. Each array element becomes a new Notification that is written through
 * PDialDbAdapter, and the result reports whether the whole pass finished without an exception.
 */
package com.raltador.pdialer.controllers;

import android.content.Context;

import com.raltador.pdialer.sql.PDialDbAdapter;
import com.raltador.pdialer.utils.JSONHelper;
import com.raltador.pdialer.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notification {
	
	int notificationId = 0;
	int notificationType = 0;
	int notificationStatus = 0; //0-newly added
	String notificationRef = "";
	String notificationNumber = "";
	String notificationMessage = "";
	String notificationDisplay = "";
	String notificationDate = "";
	
	public Notification(){
		
	}

	public int getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public int getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(int notificationType) {
		this.notificationType = notificationType;
	}

	public String getNotificationRef() {
		return notificationRef;
	}

	public void setNotificationRef(String notificationRef) {
		this.notificationRef = notificationRef;
	}

	public String getNotificationNumber() {
		return notificationNumber;
	}

	public void setNotificationNumber(String notificationNumber) {
		this.notificationNumber = notificationNumber;
	}

	public String getNotificationMessage() {
		return notificationMessage;
	}

	public void setNotificationMessage(String notificationMessage) {
		this.notificationMessage = notificationMessage;
	}

	public String getNotificationDate() {
		return notificationDate;
	}

	public void setNotificationDate(String notificationDate) {
		this.notificationDate = notificationDate;
	}

	public int getNotificationStatus() {
		return notificationStatus;
	}

	public void setNotificationStatus(int notificationStatus) {
		this.notificationStatus = notificationStatus;
	}

	public String getNotificationDisplay() {
		return notificationDisplay;
	}

	public void setNotificationDisplay(String notificationDisplay) {
		this.notificationDisplay = notificationDisplay;
	}
	
	/**
	 * Does not touch this instance; it builds a fresh Notification per element and returns false
	 * as soon as any parse or insert throws.
	 */
	public boolean insertNotification(JSONArray jList, Context mContext){
		
		PDialDbAdapter db = new PDialDbAdapter(mContext);
		boolean retResult = false;
		
		try{
			JSONHelper jHelper = new JSONHelper();
			JSONObject jData;
			Notification mData;
			db.open();
			
			// Runs over indexes 0 to length-1; an empty array inserts nothing and still returns
			// true.
			for(int x = 0; x <= jList.length() - 1; x++){
				mData = new Notification();
				jData = jList.getJSONObject(x);
				// Elements with no keys are skipped rather than stored as blank notifications.
				if(jData.length() > 0){
					//parse the single message into a Notification
					mData.setNotificationId(jHelper.getJSONInteger(jData, "notification_id"));
					mData.setNotificationRef(jHelper.getJSONString(jData, "notification_ref"));
					mData.setNotificationType(jHelper.getJSONInteger(jData, "notification_type"));
					mData.setNotificationNumber(jHelper.getJSONString(jData, "notification_number"));
					mData.setNotificationMessage(jHelper.getJSONString(jData, "notification_message"));
					mData.setNotificationDisplay(jHelper.getJSONString(jData, "notification_display"));
					// Every imported item is stored with status 0, the newly added state, whatever
					// the JSON holds.
					mData.setNotificationStatus(0);
					// The received notification_dt string is passed through Utils.getTimeZoneDate
					// before storing; the adapter later parses this value with pattern yyyy-MM-dd
					// HH:mm.
					mData.setNotificationDate(Utils.getTimeZoneDate(jHelper.getJSONString(jData, "notification_dt")));
					
					db.insertNotification(mData);
				}
			}
			// Setting db to null after closing keeps the finally block from closing it a second
			// time on success.
			db.close();
			db = null;
			retResult = true;
		}catch(Exception e){
			retResult = false;
		}finally{
			// Only reached with a non-null db when an exception skipped the normal close, so the
			// connection is still released.
			if(db != null){
				db.close();
			}
		}
		return retResult;
	}

}
