/*
 * Reads and writes the dialer's local SQLite tables (person, favourite, recent, country and
 * notification) through the mDatabase handle inherited from AbstractDbAdapter. Inserts copy an
 * object's getters into ContentValues. Selects run raw SQL and copy cursor columns into new
 * Person, Recent, Favourite, Notification or Country objects, and updates and deletes run execSQL
 * statements. Database errors are caught inside each method, so callers get 0, an empty list or a
 * blank object rather than an exception. Recent and favourite rows are keyed by dial_number and
 * carry a use count that starts at 1 on insert and is raised by updateRecent and updateFavourite.
 */
package com.raltador.pdialer.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.raltador.pdialer.controllers.Country;
import com.raltador.pdialer.controllers.Favourite;
import com.raltador.pdialer.controllers.Notification;
import com.raltador.pdialer.controllers.Person;
import com.raltador.pdialer.controllers.Recent;
import com.raltador.pdialer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PDialDbAdapter extends AbstractDbAdapter {

    /**
     * Log tag used only by the insert methods; the update and delete methods log under their own
     * literal tags, and the select methods do not log.
     */
    private static String DEBUG_TAG = "PDialDbAdapter";
    
	/**
	 * The SQL strings in the select, update and delete methods spell these table names out
	 * literally, so renaming a table means changing both the constant and those strings.
	 */
	private static String PERSONAL_TABLE = "person";
	private static String FAVOURITE_TABLE = "favourite";
	private static String RECENT_TABLE = "recent";
	private static String COUNTRY_TABLE = "country";
	private static String NOTIFICATION_TABLE = "notification";
	
	
	// Person table columns
	private static String PERSONAL_KEY_COUNTRY_PREFIX = "country_prefix";
	private static String PERSONAL_KEY_COUNTRY = "country_code";
	private static String PERSONAL_KEY_COUNTRY_NUMBER = "country_number";
	private static String PERSONAL_KEY_MSISDN = "msisdn";
	/**
	 * Kept on the person row and read by selectNotificationCount; updatePersonNotification and
	 * resetNotificationCount write it, while insertPerson leaves it out of the row.
	 */
	private static String PERSONAL_KEY_NOTIFICATION_COUNT = "notification_cnt";
    /**
     * Stored and read back as a long, through cursor.getLong in selectPerson and the long
     * parameter of updatePerson.
     */
    private static String PERSONAL_KEY_DEVICEID = "device_id";
    private static String PERSONAL_KEY_STATUS = "status";

	
    // Favourite table columns
    private static String FAVOURITE_KEY_NUMBER = "dial_number";
    /**
     * The recent and favourite tables use the same column names, so the two sets of constants hold
     * identical strings.
     */
    private static String FAVOURITE_KEY_DISPLAY = "dial_display";
    private static String FAVOURITE_KEY_LAST = "last_access";
    private static String FAVOURITE_KEY_COUNT = "total_cnt";

    // Recent table columns
    private static String RECENT_KEY_NUMBER = "dial_number";
    private static String RECENT_KEY_DISPLAY = "dial_display";
    private static String RECENT_KEY_LAST = "last_access";
    private static String RECENT_KEY_COUNT = "total_cnt";

    //  Country table columns
    private static String COUNTRY_KEY_NAME = "country_name";
    private static String COUNTRY_KEY_CODE = "dial_code";
    
    //  Notification table columns
	private static String NOTIFICATION_KEY_ID = "notification_id";
	/**
	 * notification_id comes from the Notification object rather than being generated here;
	 * selectNotification, deleteNotification and updateNotification all find rows by it.
	 */
	private static String NOTIFICATION_KEY_REF = "notification_ref";
	private static String NOTIFICATION_KEY_TYPE = "notification_type";
	private static String NOTIFICATION_KEY_NUMBER = "notification_number";
	private static String NOTIFICATION_KEY_MESSAGE = "notification_message";
	private static String NOTIFICATION_KEY_DISPLAY = "notification_display";
	/**
	 * Status 0 means unread and 1 means read, as updateAllNotifications and updateNotification
	 * write it.
	 */
	private static String NOTIFICATION_KEY_STATUS = "notification_status";
	private static String NOTIFICATION_KEY_DT = "notification_dt";
    

	
	
	public PDialDbAdapter(Context context) {
		super(context);
	}
	
	/*
	 * Create or Insert Person
	 */
	public long insertPerson(Person personal) {
		// Returns the row ID from SQLiteDatabase.insert, which gives -1 when SQLite rejects the
		// row; 0 is returned only when an exception escapes, for example a null person.
		long lastId;
		ContentValues initialValues = new ContentValues();
		try {
			initialValues.put(PERSONAL_KEY_COUNTRY_PREFIX, personal.getCountryPreFix());
			initialValues.put(PERSONAL_KEY_COUNTRY, personal.getCountryCode());
			initialValues.put(PERSONAL_KEY_COUNTRY_NUMBER, personal.getCountryNumber());
			initialValues.put(PERSONAL_KEY_MSISDN, personal.getMsisdn());
			initialValues.put(PERSONAL_KEY_DEVICEID, personal.getDeviceId());
			initialValues.put(PERSONAL_KEY_STATUS, personal.getStatus());
			lastId = mDatabase.insert(PERSONAL_TABLE, null, initialValues);
		}
		catch(Exception ex) {
			Log.d(DEBUG_TAG,ex.toString());
			lastId = 0;
		}
		
		return lastId;
	}
	
	
	
	
	/*
	 * Create or Insert Recent
	 */
	public long insertRecent(Recent recent) {
		// The use count starts at 1 and last_access comes from the Recent object, so a first dial
		// is stored as one use; updateRecent raises the count afterwards.
		long lastId;
		ContentValues initialValues = new ContentValues();
		try {
			initialValues.put(RECENT_KEY_NUMBER, recent.getDialNumber());
			initialValues.put(RECENT_KEY_DISPLAY, recent.getDialDisplay());
			initialValues.put(RECENT_KEY_LAST, recent.getDialDate());
			initialValues.put(RECENT_KEY_COUNT, 1);
			lastId = mDatabase.insert(RECENT_TABLE, null, initialValues);
		}
		catch(Exception ex) {
			Log.d(DEBUG_TAG,ex.toString());
			lastId = 0;
		}
		
		return lastId;
	}
	
	
	/*
	 * Create or Insert Favourite
	 */
	public long insertFavourite(Favourite favourite) {
		// Same pattern as insertRecent: the count starts at 1, and the return value is the row ID,
		// -1 from a rejected insert, or 0 on an exception.
		long lastId;
		ContentValues initialValues = new ContentValues();
		try {
			initialValues.put(FAVOURITE_KEY_NUMBER, favourite.getDialNumber());
			initialValues.put(FAVOURITE_KEY_DISPLAY, favourite.getDialDisplay());
			initialValues.put(FAVOURITE_KEY_LAST, favourite.getDialDate());
			initialValues.put(FAVOURITE_KEY_COUNT, 1);
			lastId = mDatabase.insert(FAVOURITE_TABLE, null, initialValues);
		}
		catch(Exception ex) {
			Log.d(DEBUG_TAG,ex.toString());
			lastId = 0;
		}
		
		return lastId;
	}
	
	
	public long insertNotification(Notification notification) {
		// Copies all eight notification columns, including the caller's notification_id, and uses
		// the same return convention as the other inserts: a row ID, -1 or 0.
		long lastId;
		ContentValues initialValues = new ContentValues();
		try {
			initialValues.put(NOTIFICATION_KEY_ID, notification.getNotificationId());
			initialValues.put(NOTIFICATION_KEY_REF, notification.getNotificationRef());
			initialValues.put(NOTIFICATION_KEY_TYPE, notification.getNotificationType());
			initialValues.put(NOTIFICATION_KEY_NUMBER, notification.getNotificationNumber());
			initialValues.put(NOTIFICATION_KEY_MESSAGE, notification.getNotificationMessage());
			initialValues.put(NOTIFICATION_KEY_DISPLAY, notification.getNotificationDisplay());
			initialValues.put(NOTIFICATION_KEY_STATUS, notification.getNotificationStatus());
			initialValues.put(NOTIFICATION_KEY_DT, notification.getNotificationDate());
			lastId = mDatabase.insert(NOTIFICATION_TABLE, null, initialValues);
		}
		catch(Exception ex) {
			Log.d(DEBUG_TAG,ex.toString());
			lastId = 0;
		}
		
		return lastId;
	}
	
	
	/*
	 * Select Person
	 */
	public Person selectPerson() {
		// The Person is returned with no fields set when the table is empty or the query throws.
		Person single = new Person();
		Cursor cursor = null;
		StringBuilder hSql;
		String sql = "Select country_prefix, country_code, country_number, msisdn, device_id, status From person ";
		
		try {
			hSql = new StringBuilder();
			hSql.append(sql);

			// There is no WHERE clause, so the table is treated as holding a single row, and only
			// the first row the cursor returns is copied.
			cursor = mDatabase.rawQuery(hSql.toString(), null);

			if (cursor.moveToFirst()) {
				if (cursor.getCount() > 0) {
					single.setCountryPreFix(cursor.getString(cursor.getColumnIndex(PERSONAL_KEY_COUNTRY_PREFIX)));
					single.setCountryCode(cursor.getString(cursor.getColumnIndex(PERSONAL_KEY_COUNTRY)));
					single.setCountryNumber(cursor.getString(cursor.getColumnIndex(PERSONAL_KEY_COUNTRY_NUMBER)));
					single.setMsisdn(cursor.getString(cursor.getColumnIndex(PERSONAL_KEY_MSISDN)));
					single.setDeviceId(cursor.getLong(cursor.getColumnIndex(PERSONAL_KEY_DEVICEID)));
					single.setStatus(cursor.getString(cursor.getColumnIndex(PERSONAL_KEY_STATUS)));
				}
			}

			cursor.close();
			// Nulling the cursor after closing it stops the finally block from closing it a second
			// time; if an exception occurs before this point, finally does the closing.
			cursor = null;
		}
		catch (Exception e) {
			// nothing to do
		}
		finally {
			if (cursor != null) {
				try {
					cursor.close();
				}
				catch (Exception e1) {
					// nothing to do
				}
			}
		}
		return single;
	}
	
	
	
	
	/*
	 * Select Recent
	 */
	public Recent selectRecent(String dialNumber) {
		// Looks up one recent row by an exact dial_number match bound as a parameter. With no
		// match, or on any exception, the blank Recent is returned.
		Recent single = new Recent();
		String sql = "";
		Cursor cursor = null;
		
		try {
			sql = "Select dial_number, dial_display, last_access, total_cnt From recent Where dial_number = ?";
			cursor = mDatabase.rawQuery(sql, new String[] { dialNumber });

			if (cursor.moveToFirst()) {
				if (cursor.getCount() > 0) {
					single.setDialNumber(cursor.getString(cursor.getColumnIndex(RECENT_KEY_NUMBER)));
					single.setDialDisplay(cursor.getString(cursor.getColumnIndex(RECENT_KEY_DISPLAY)));
					single.setDialDate(cursor.getString(cursor.getColumnIndex(RECENT_KEY_LAST)));
					single.setDialTimes(cursor.getInt(cursor.getColumnIndex(RECENT_KEY_COUNT)));
				}
			}

			cursor.close();
		}
		catch (Exception e) {
			// nothing to do
		}
	
		return single;
	}
	
	
	
	
	/*
	 * Select Notification
	 */
	public Notification selectNotification(int notificationId) {
		// The id is appended to the SQL text as an integer, so 7 produces "... Where
		// notification_id = 7". Only the first matching row is copied.
		Notification single = new Notification();
		Cursor cursor = null;
		StringBuilder hSql;
		// notification_dt is not in this select list, so the returned object's date is not set
		// here, unlike in selectNotificationList.
		String sql = "Select notification_id, notification_ref, notification_type, notification_number, notification_message, notification_display, notification_status From notification Where notification_id = ";
		
		try {
			hSql = new StringBuilder();
			hSql.append(sql).append(notificationId);

			cursor = mDatabase.rawQuery(hSql.toString(), null);

			if (cursor.moveToFirst()) {
				if (cursor.getCount() > 0) {
					single.setNotificationId(cursor.getInt(cursor.getColumnIndex(NOTIFICATION_KEY_ID)));
					single.setNotificationRef(cursor.getString(cursor.getColumnIndex(NOTIFICATION_KEY_REF)));
					single.setNotificationType(cursor.getInt(cursor.getColumnIndex(NOTIFICATION_KEY_TYPE)));
					single.setNotificationMessage(cursor.getString(cursor.getColumnIndex(NOTIFICATION_KEY_MESSAGE)));
					single.setNotificationDisplay(cursor.getString(cursor.getColumnIndex(NOTIFICATION_KEY_DISPLAY)));
					single.setNotificationNumber(cursor.getString(cursor.getColumnIndex(NOTIFICATION_KEY_NUMBER)));
					single.setNotificationStatus(cursor.getInt(cursor.getColumnIndex(NOTIFICATION_KEY_STATUS)));
				}
			}

			cursor.close();
			cursor = null;
		}
		catch (Exception e) {
			// nothing to do
		}
		finally {
			if (cursor != null) {
				try {
					cursor.close();
				}
				catch (Exception e1) {
					// nothing to do
				}
			}
		}
		return single;
	}
	
	
	
	/*
	 *  Select Favourite
	 */
	public Favourite selectFavourite(String dialNumber) {
		// Works like selectRecent against the favourite table: an exact dial_number match, and a
		// blank Favourite when nothing matches or an exception occurs.
		Favourite single = new Favourite();
		String sql = "";
		Cursor cursor = null;
		
		try {
			sql = "Select dial_number, dial_display, last_access, total_cnt From favourite Where dial_number = ?";
			cursor = mDatabase.rawQuery(sql, new String[] { dialNumber });

			if (cursor.moveToFirst()) {
				if (cursor.getCount() > 0) {
					single.setDialNumber(cursor.getString(cursor.getColumnIndex(FAVOURITE_KEY_NUMBER)));
					single.setDialDisplay(cursor.getString(cursor.getColumnIndex(FAVOURITE_KEY_DISPLAY)));
					single.setDialDate(cursor.getString(cursor.getColumnIndex(FAVOURITE_KEY_LAST)));
					single.setDialTimes(cursor.getInt(cursor.getColumnIndex(FAVOURITE_KEY_COUNT)));
				}
			}

			cursor.close();
		}
		catch (Exception e) {
			// nothing to do
		}
		
		return single;
	}

	

	/*
	 * Select Country List
	 */
	public List<Country> selectCountryList() {
		// Returns every country row in the order SQLite yields them, since there is no ORDER BY.
		// The list is empty for an empty table, and if an exception occurs mid-loop it keeps the
		// rows already read.
		List<Country> list = new ArrayList<Country>();
		Country single;
		Cursor cursor = null;
		StringBuilder hSql;
		String sql = "Select country_name, dial_code From country ";
		
		try {
			hSql = new StringBuilder();
			hSql.append(sql);

			cursor = mDatabase.rawQuery(hSql.toString(), null);

			// moveToFirst is false for an empty result, which skips the do-while; otherwise the
			// loop visits each row once until moveToNext returns false.
			if (cursor.moveToFirst()) {
				do {
					single = new Country();
					single.setCountryName(cursor.getString(cursor.getColumnIndex(COUNTRY_KEY_NAME)));
					single.setDialCode(cursor.getString(cursor.getColumnIndex(COUNTRY_KEY_CODE)));
					list.add(single);
				} while (cursor.moveToNext());
			}

			cursor.close();
			cursor = null;
		}
		catch (Exception e) {
			// nothing to do
		}
		finally {
			if (cursor != null) {
				try {
					cursor.close();
				}
				catch (Exception e1) {
					// nothing to do
				}
			}
		}
		return list;
	}


	

	/*
	 * Select Favourite List
	 */
	public List<Favourite> selectFavouriteList() {
		List<Favourite> list = new ArrayList<Favourite>();
		Favourite pinfo;
		Cursor cursor = null;
		StringBuilder hSql;
		// Sorted on the stored last_access values in descending order. Unlike the recent list,
		// dial_display has no IFNULL here, so a NULL display passes through as null.
		String sql = "Select dial_number, dial_display, last_access, total_cnt From favourite Order by last_access desc";
		
		try {
			hSql = new StringBuilder();
			hSql.append(sql);

			cursor = mDatabase.rawQuery(hSql.toString(), null);

			if (cursor.moveToFirst()) {
				do {
					pinfo = new Favourite();
					pinfo.setDialNumber(cursor.getString(cursor.getColumnIndex(FAVOURITE_KEY_NUMBER)));
					pinfo.setDialDisplay(cursor.getString(cursor.getColumnIndex(FAVOURITE_KEY_DISPLAY)));
					pinfo.setDialDate(cursor.getString(cursor.getColumnIndex(FAVOURITE_KEY_LAST)));
					pinfo.setDialTimes(cursor.getInt(cursor.getColumnIndex(FAVOURITE_KEY_COUNT)));
					list.add(pinfo);
				} while (cursor.moveToNext());
			}

			cursor.close();
			cursor = null;
		}
		catch (Exception e) {
			// nothing to do
		}
		finally {
			if (cursor != null) {
				try {
					cursor.close();
				}
				catch (Exception e1) {
					// nothing to do
				}
			}
		}
		return list;
	}
	
	
	
	/*
	 * Select Recent List
	 */
	public List<Recent> selectRecentList() {
		List<Recent> list = new ArrayList<Recent>();
		Recent pinfo;
		Cursor cursor = null;
		StringBuilder hSql;
		// IFNULL turns a NULL dial_display into "", so setDialDisplay never receives null from
		// this query. The alias keeps the column name that RECENT_KEY_DISPLAY looks up.
		String sql = "Select dial_number, IFNULL(dial_display,'') AS dial_display, last_access, total_cnt From recent  Order By last_access desc";
		
		try {
			hSql = new StringBuilder();
			hSql.append(sql);

			cursor = mDatabase.rawQuery(hSql.toString(), null);

			if (cursor.moveToFirst()) {
				do {
					pinfo = new Recent();
					pinfo.setDialNumber(cursor.getString(cursor.getColumnIndex(RECENT_KEY_NUMBER)));
					pinfo.setDialDisplay(cursor.getString(cursor.getColumnIndex(RECENT_KEY_DISPLAY)));
					pinfo.setDialDate(cursor.getString(cursor.getColumnIndex(RECENT_KEY_LAST)));
					pinfo.setDialTimes(cursor.getInt(cursor.getColumnIndex(RECENT_KEY_COUNT)));
					list.add(pinfo);
				} while (cursor.moveToNext());
			}

			cursor.close();
			cursor = null;
		}
		catch (Exception e) {
			// nothing to do
		}
		finally {
			if (cursor != null) {
				try {
					cursor.close();
				}
				catch (Exception e1) {
					// nothing to do
				}
			}
		}
		return list;
	}
	
	
	
	/*
	 * Select Notification List
	 */
	public List<Notification> selectNotificationList() {
		List<Notification> list = new ArrayList<Notification>();
		Notification pinfo;
		Cursor cursor = null;
		StringBuilder hSql;
		// Unlike selectNotification, this query also reads notification_dt and sorts on it with
		// the newest first.
		String sql = "Select notification_id, notification_ref, notification_type, notification_number, notification_message, notification_display, notification_status, notification_dt From notification Order by notification_dt desc ";
		
		try {
			hSql = new StringBuilder();
			hSql.append(sql);

			cursor = mDatabase.rawQuery(hSql.toString(), null);

			if (cursor.moveToFirst()) {
				do {
					pinfo = new Notification();

					pinfo.setNotificationId(cursor.getInt(cursor.getColumnIndex(NOTIFICATION_KEY_ID)));
					pinfo.setNotificationRef(cursor.getString(cursor.getColumnIndex(NOTIFICATION_KEY_REF)));
					pinfo.setNotificationType(cursor.getInt(cursor.getColumnIndex(NOTIFICATION_KEY_TYPE)));
					pinfo.setNotificationNumber(cursor.getString(cursor.getColumnIndex(NOTIFICATION_KEY_NUMBER)));
					pinfo.setNotificationMessage(cursor.getString(cursor.getColumnIndex(NOTIFICATION_KEY_MESSAGE)));
					pinfo.setNotificationDisplay(cursor.getString(cursor.getColumnIndex(NOTIFICATION_KEY_DISPLAY)));
					pinfo.setNotificationStatus(cursor.getInt(cursor.getColumnIndex(NOTIFICATION_KEY_STATUS)));
					pinfo.setNotificationDate(cursor.getString(cursor.getColumnIndex(NOTIFICATION_KEY_DT)));

					list.add(pinfo);
				} while (cursor.moveToNext());
			}

			cursor.close();
			cursor = null;
		}
		catch (Exception e) {
			// nothing to do
		}
		finally {
			if (cursor != null) {
				try {
					cursor.close();
				}
				catch (Exception e1) {
					// nothing to do
				}
			}
		}
		return list;
	}

	
	
	
	
	/*
	 * Select Notification Count
	 */
	public int selectNotificationCount() {
		// Reads notification_cnt from the first person row; the result is 0 when the table is
		// empty or when any step throws.
		int count = 0;
		Cursor cursor = null;
		StringBuilder hSql;
		String sql = "Select notification_cnt From person ";
		
		try {
			hSql = new StringBuilder();
			hSql.append(sql);

			if ((cursor = mDatabase.rawQuery(hSql.toString(), null)) != null) {
				// The result of moveToFirst is ignored here; the getCount check is what guards the
				// read.
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					count = cursor.getInt(cursor.getColumnIndex(PERSONAL_KEY_NOTIFICATION_COUNT));
				}
			}

			cursor.close();
			cursor = null;
		}
		catch (Exception e) {
			count = 0;
		}
		finally {
			if (cursor != null) {
				try {
					cursor.close();
				}
				catch (Exception e1) {
					// nothing to do
				}
			}
		}
		return count;
	}

	
	
	
	/**
	 * This method, deleteRecent() and deleteFavourite() take no filter and empty their whole
	 * table.
	 */
	public void deletePerson() {
		try
		{
			String sql = "Delete From person";
			mDatabase.execSQL(sql);
		}
		catch(Exception ex)
		{
			Log.d("delete", ex.toString());
		}
		
	}

	
	
	/**
	 * The no-argument overload clears every recent row, while deleteRecent(String) removes only
	 * the rows for one number.
	 */
	public void deleteRecent() {
		try
		{
			String sql = "Delete From recent";
			mDatabase.execSQL(sql);
		}
		catch(Exception ex)
		{
			Log.d("delete", ex.toString());
		}
		
	}

	
	public void deleteFavourite() {
		try
		{
			String sql = "Delete From favourite";
			mDatabase.execSQL(sql);
		}
		catch(Exception ex)
		{
			Log.d("delete", ex.toString());
		}
		
	}

	
	
	/**
	 * status and msisdn are bound parameters, while deviceId is concatenated into the text. For
	 * example, deviceId 42 gives "Update person Set status = ?, device_id = 42 Where msisdn = ?".
	 * If no row has that msisdn, nothing changes and nothing is logged.
	 */
	public void updatePerson(String msisdn, String statusCode, long deviceId) {
		try
		{
			String sql = "Update person Set status = ?, device_id = "+deviceId+" Where msisdn = ?";
			mDatabase.execSQL(sql, new Object[] { statusCode, msisdn });
		}
		catch(Exception ex)
		{
			Log.d("update", ex.toString());
		}
		
	}


	
	
	
	/**
	 * There is no WHERE clause, so every person row gets the new count; for example, 5 produces
	 * "Update person Set notification_cnt = 5".
	 */
	public void updatePersonNotification(int notifyCount) {
		try
		{
			String sql = "Update person Set notification_cnt = "+notifyCount;
			mDatabase.execSQL(sql);
		}
		catch(Exception ex)
		{
			Log.d("update", ex.toString());
		}
		
	}


	
	
	
	
	
	public void updateRecent(String dialNumber) {
		try
		{
			// ifnull(total_cnt,0)+1 lets a NULL count become 1 instead of staying NULL, and a
			// count of 3 becomes 4. last_access is set to Utils.getCurrentDate(), inserted as a
			// quoted literal.
			String sql = "Update recent Set last_access = '"+Utils.getCurrentDate()+"', total_cnt = ifnull(total_cnt,0)+1 Where dial_number = ?";
			mDatabase.execSQL(sql, new Object[] { dialNumber });
		}
		catch(Exception ex)
		{
			Log.d("Recent", ex.toString());
		}
		
	}
	
	
	
	public void updateFavourite(String dialNumber) {
		try
		{
			// total_cnt+1 has no ifnull here, so a NULL count stays NULL in SQLite. Rows created
			// by insertFavourite start at 1 and so count 1, 2, 3 and on. last_access gets the
			// current date as a quoted literal.
			String sql = "Update favourite Set last_access = '"+Utils.getCurrentDate()+"', total_cnt = total_cnt+1 Where dial_number = ?";
			mDatabase.execSQL(sql, new Object[] { dialNumber });
		}
		catch(Exception ex)
		{
			Log.d("update", ex.toString());
		}
		
	}


	
	/*
	 * Delete Recent
	 */
	public void deleteRecent(String dialNumber) {
		try
		{
			// Removes only the recent rows whose dial_number equals the bound parameter.
			String sql = "Delete From recent Where dial_number = ?";
			mDatabase.execSQL(sql, new Object[] { dialNumber });
		}
		catch(Exception ex)
		{
			Log.d("Recent", ex.toString());
		}
		
	}
	
	
	
	/*
	 * Delete Favourite
	 */
	public void deleteFavourite(String dialNumber) {
		try
		{
			// Removes only the favourite rows whose dial_number equals the bound parameter.
			String sql = "Delete From favourite Where dial_number = ?";
			mDatabase.execSQL(sql, new Object[] { dialNumber });
		}
		catch(Exception ex)
		{
			Log.d("Recent", ex.toString());
		}
		
	}


	
	
	/*
	 * Delete Notification
	 */
	public void deleteNotification(int notificationId) {
		try
		{
			// The id is concatenated as an integer, so 7 gives "Delete From notification Where
			// notification_id = 7".
			String sql = "Delete From notification Where notification_id = " + notificationId;
			mDatabase.execSQL(sql);
		}
		catch(Exception ex)
		{
			Log.d("delete", ex.toString());
		}
		
	}

	
	
	
	/*
	 * Mark all unread notifications as read
	 */
	public void updateAllNotifications() {
		try
		{
			// Only rows with status 0 change to 1; rows holding any other status value keep it.
			String sql = "Update notification Set notification_status = 1 Where notification_status = 0";
			mDatabase.execSQL(sql);
		}
		catch(Exception ex)
		{
			Log.d("update", ex.toString());
		}
		
	}

	
	
	
	/*
	 * Reset Notification Count
	 */
	public void resetNotificationCount() {
		try
		{
			// Clears the counter on every person row but does not touch notification status, which
			// updateAllNotifications and updateNotification handle.
			String sql = "Update person  Set notification_cnt = 0 ";
			mDatabase.execSQL(sql);
		}
		catch(Exception ex)
		{
			Log.d("update", ex.toString());
		}
		
	}


	
	
	/*
	 * Update Notification
	 */
	public void updateNotification(int notificationId) {
		try
		{
			// Sets status 1 for this one id whatever its current value, so calling it on a
			// notification that is already read changes nothing.
			String sql = "Update notification Set notification_status = 1 Where notification_id = " + notificationId;
			mDatabase.execSQL(sql);
		}
		catch(Exception ex)
		{
			Log.d("update", ex.toString());
		}
		
	}


	
	
}
