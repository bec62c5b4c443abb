/*
 * Runs a dialer screen that sends a typed number to a server over a shared socket.io connection,
 * shows the server's menu text in dialogs and relays the user's replies until the server ends the
 * session. The same socket also fetches notifications, so there are two sets of listeners on the
 * same events: each flow's init method attaches its set and its disconnect method removes it.
 * Session values from the latest "spa" response (session, routing and account ids) are kept in
 * fields and echoed back in replies and cancels. Recents, favourites, notifications and badge
 * counts live in a local database reached through PDialDbAdapter.
 */
package com.raltador.pdialer.dialer;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltador.pdialer.R;
import com.raltador.pdialer.controllers.Favourite;
import com.raltador.pdialer.controllers.Notification;
import com.raltador.pdialer.controllers.Person;
import com.raltador.pdialer.controllers.Recent;
import com.raltador.pdialer.sql.PDialDbAdapter;
import com.raltador.pdialer.utils.JSONHelper;
import com.raltador.pdialer.utils.Utils;
import com.raltador.pdialer.utils.Validation;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONArray;
import org.json.JSONObject;

public class Dialer extends AppCompatActivity implements RecentFragment.OnRecentSelected,View.OnClickListener,FavouriteFragment.OnFavouriteSelected, NotificationFragment.OnNotificationSelected
{
	private static final String TAG = Dialer.class.getSimpleName();
	private ImageButton btnNotification,btnDial,btnRecentFavourite;
	private EditText edtDialer;
	private Socket mSocket;
    private ProgressDialog mProgressDialog;
	/**
	 * mCellNo and mDeviceId come from the stored person record and go into every outgoing message;
	 * mDialedNumber is the number of the session in progress, and mDialDisplay is the server's
	 * display text, saved with a new recent entry.
	 */
	private String mCellNo = "", mDialedNumber = "", mDialDisplay = "";
	/**
	 * Session, routing and account ids are overwritten by each dial response and sent back
	 * unchanged in sendResponse and sendCancelMessage.
	 */
	private long  mDeviceId = 0,mSessionId = 0,mRoutingId = 0,mAccountId = 0;
	private int mNotificationCnt = 0,mVersionCode = 0;
	private String mVersionName = "";
	/**
	 * The reference and number are set when a notification is picked; the reply is set when the
	 * user presses Send in the notification dialog.
	 */
	private String mNotificationRef = "",mNotificationNumber = "", mNotificationReply = "";
	/**
	 * notificationDial picks which opening message onConnect sends; it is cleared after a notify
	 * dial is sent and on every dialer teardown.
	 */
	private boolean endSession = false,notificationDial = false;
	private String menuText = "";
	/**
	 * mCurrentFragment is 1 for history, 2 for favourites and 3 for notifications;
	 * notificationNCnt holds the badge count read from the database.
	 */
	private int mCurrentFragment = 1,notificationNCnt = 0;
	private Menu menuDialer;
	private TextView txtNotificationCnt = null;
	/**
	 * isConnected decides whether cancelling a dialog also tells the server to drop the session.
	 */
	private Boolean isConnected = true;
    private AlertDialog.Builder mAlertDialog;
	private final static int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

	/**
	 * Socket callbacks touch views and dialogs, so each listener posts its work to the UI thread;
	 * on connect the dialer sends either a notify-reply dial or a plain dial.
	 */
	private Emitter.Listener onConnect = new Emitter.Listener()
	{
		@Override
		public void call(Object... args)
		{
			Dialer.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					isConnected = true;
					// A reply to a notification is dialled with the notification's number and reference
					if(notificationDial)
					{
						sendNotifyDialMessage();
					}
					else
					{
						sendDialMessage();
					}
				}
			});
		}

	};
	/**
	 * Losing the connection mid-session tears down the dialer, which also records the dialled
	 * number in recents and re-enables the dial button.
	 */
	private Emitter.Listener onDisconnect  = new Emitter.Listener() {
		@Override
		public void call(Object... args)
		{
			Dialer.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					isConnected = false;
					dismissProgress();
					disconnectUssdDialer();
				}
			});
		}

	};
	/**
	 * Both connect errors and connect timeouts land here; any exception while tearing down or
	 * showing the message is ignored.
	 */
	private Emitter.Listener onConnectError = new Emitter.Listener (){
		@Override
		public void call(Object... args)
		{
			Dialer.this.runOnUiThread (new Runnable() {
				@Override
				public void run()
				{
					try
					{
						isConnected = false;
						dismissProgress();
						disconnectUssdDialer();
						showResult("Unable to connect, please check your internet connection.",true);
					}
					catch(Exception e)
					{

					}

				}
			});
		}
	};
	/**
	 * Each "spa" event is expected to carry one JSONObject in args[0], which drives the next
	 * dialog.
	 */
	private Emitter.Listener onNewMessage = new Emitter.Listener() {
		@Override
		public void call(final Object... args)
		{
			Dialer.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					JSONObject data = (JSONObject) args[0];
					Log.d("JSON",data.toString());
					dismissProgress();
					parseResponseMessage(data);
				}
			});
		}
	};
    /**
     * Notification flow: once connected, the only request sent is the notification fetch.
     */
    private Emitter.Listener onNotificationConnect = new Emitter.Listener()
    {
        @Override
        public void call(Object... args)
        {
            Dialer.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isConnected = true;
                    sendNotification();
                }
            });
        }

    };
    private Emitter.Listener onNotificationDisconnect  = new Emitter.Listener() {
        @Override
        public void call(Object... args)
        {
            Dialer.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isConnected = false;
                    dismissProgress();
                    disconnectNotification();
                }
            });
        }

    };
    private Emitter.Listener onNotificationConnectError = new Emitter.Listener (){
        @Override
        public void call(Object... args)
        {
            Dialer.this.runOnUiThread (new Runnable() {
                @Override
                public void run()
                {
                    try
                    {
                        isConnected = false;
                        dismissProgress();
                        disconnectNotification();
                        showNotification("Unable to connect, please check your internet connection.",true);
                    }
                    catch(Exception e)
                    {

                    }

                }
            });
        }
    };
    /**
     * The socket is closed before parsing because the notification fetch is a single request and
     * reply.
     */
    private Emitter.Listener onNotificationMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args)
        {
            Dialer.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = (JSONObject) args[0];
                    Log.d("JSON",data.toString());
                    dismissProgress();
                    disconnectNotification();
                    parseNotificationMessage(data);
                }
            });
        }
    };

    public boolean isEndSession() {
		return endSession;
	}

	public void setEndSession(boolean endSession) {
		this.endSession = endSession;
	}


	public String getMenuText() {
		return menuText;
	}

	/**
	 * Reuses the single ProgressDialog built in onCreate; it is not cancelable, so it stays up
	 * until a response, disconnect or error calls dismissProgress.
	 */
	private void showProgress()
	{
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Processing");
        mProgressDialog.setTitle("Pdial");
        mProgressDialog.show();
	}

    private void showNotificationProgress()
    {
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Processing");
        mProgressDialog.setTitle("Notification");
        mProgressDialog.show();
    }
	/**
	 * The null and showing checks let every teardown path call this, even when no dialog is
	 * visible.
	 */
	private void dismissProgress()
	{
        if(mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }

	}

	public void setMenuText(String menuText) {
		this.menuText = menuText;
	}

	/**
	 * The application object must be a SocketContainer to supply the shared socket. setPersonInfo
	 * runs before any send so msisdn and device id are filled; any failure here shows a single
	 * error dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialer);
		try
		{
            SocketContainer dialerApplication = (SocketContainer)getApplication();
			mSocket = dialerApplication.getSocket();
            mProgressDialog = new ProgressDialog(this);

			edtDialer = (EditText)findViewById(R.id.raltador);
			btnNotification = (ImageButton)findViewById(R.id.btnNotification);
			btnDial = (ImageButton)findViewById(R.id.btnDial);
			btnRecentFavourite = (ImageButton)findViewById(R.id.btnRecentFavourite);
			btnNotification.setOnClickListener(this);
			btnDial.setOnClickListener(this);
			btnRecentFavourite.setOnClickListener(this);
			txtNotificationCnt = (TextView)findViewById(R.id.txtNotifyCount);
			updateNotifyBadge();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.frame_layout, RecentFragment.newInstance());
			transaction.commit();
			setPersonInfo();
			setToolBarText();
			edtDialer.requestFocus();
			populateVersionInfo();
		}
		catch(Exception ex)
		{
			showResult("There was a problem loading the application.Please check that the latest version is installed",true);
		}
	}

	/**
	 * The first menu item's title shows the subscriber number loaded in onCreate.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		try
		{
			// Inflate the menu; this adds items to the action bar if it is
			// present.
			menuDialer = menu;
			getMenuInflater().inflate(R.menu.dial_menu, menu);
			menuDialer.findItem(R.id.mnuMsisdn).setTitle(mCellNo);
		}
		catch(Exception ex)
		{
			Log.e("Notifications",ex.toString());
		}
		return true;
	}

	/**
	 * Reads the stored count and updates the badge: 0 hides it, 1 to 9 shows the digit, and
	 * anything above 9, such as 12, shows "9+".
	 */
	public void updateNotifyBadge()
	{
		PDialDbAdapter pDialDbAdapter = new PDialDbAdapter(getApplicationContext());
		pDialDbAdapter.open();
		notificationNCnt = pDialDbAdapter.selectNotificationCount();
		pDialDbAdapter.close();

		if(txtNotificationCnt != null)
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(notificationNCnt == 0)
					{
						txtNotificationCnt.setVisibility(View.INVISIBLE);
					}
					else
					{
						txtNotificationCnt.setVisibility(View.VISIBLE);
						if(notificationNCnt > 9)
						{
							txtNotificationCnt.setText("9+");
						}
						else
						{
							txtNotificationCnt.setText(Integer.toString(notificationNCnt));
						}

					}

				}
			});


		}

	}

	/**
	 * Clears the stored count and both in-memory counts; since notificationNCnt is then 0, the
	 * posted runnable always hides the badge.
	 */
	public void resetNotifyCount()
	{
		PDialDbAdapter pDialDbAdapter = new PDialDbAdapter(getApplicationContext());
		pDialDbAdapter.open();
		pDialDbAdapter.resetNotificationCount();
		pDialDbAdapter.close();
		notificationNCnt = 0;
		mNotificationCnt = 0;
		if(txtNotificationCnt != null)
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(notificationNCnt == 0)
					{
						txtNotificationCnt.setVisibility(View.INVISIBLE);
					}
					else
					{
						txtNotificationCnt.setVisibility(View.VISIBLE);
						txtNotificationCnt.setText(Integer.toString(notificationNCnt));
					}

				}
			});


		}


	}

	/**
	 * Any mCurrentFragment value other than 1, 2 or 3 leaves the title as it was.
	 */
	public void setToolBarText()
	{
		if(mCurrentFragment == 1)
		{
			getSupportActionBar().setTitle("Pdial - History");
		}
		else if(mCurrentFragment == 2)
		{
			getSupportActionBar().setTitle("Pdial - Favourites");
		}
		else if(mCurrentFragment == 3)
		{
			getSupportActionBar().setTitle("Pdial - Notifications");
		}
	}

	/**
	 * Notification listeners are removed first so connect and "spa" events reach only the dialer
	 * listeners. Nothing is sent here: the opening message goes out from onConnect once the socket
	 * connects. The dial button stays disabled until disconnectUssdDialer turns it back on.
	 */
	private void initDialer()
	{
		try
		{

			disconnectNotification();
			if(Validation.isValidText(edtDialer,"Not a valid RALTADOR Number"))
			{
				mSocket.on(Socket.EVENT_CONNECT, onConnect);
				mSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);
				mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
				mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
				mSocket.on("spa", onNewMessage);
				mSocket.connect();
                showProgress();
				setDialerStatus(false);
			}

		}
		catch(Exception e)
		{
			showResult("Unable to connect, please check your internet connection.",true);
		}

	}

	/**
	 * Unlike initDialer, this neither validates the number field nor disables the dial button; the
	 * notification request itself is sent from onNotificationConnect.
	 */
	private void initNotification()
	{
        try
        {

            mSocket.on(Socket.EVENT_CONNECT, onNotificationConnect);
            mSocket.on(Socket.EVENT_DISCONNECT, onNotificationDisconnect);
            mSocket.on(Socket.EVENT_CONNECT_ERROR, onNotificationConnectError);
            mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onNotificationConnectError);
            mSocket.on("spa", onNotificationMessage);
            mSocket.connect();
            showNotificationProgress();

        }
        catch(Exception e)
        {
            disconnectNotification();
        }

	}

	private void setDialerStatus(boolean status)
	{
		btnDial.setEnabled (status);
	}

	/**
	 * If the record can't be read, mCellNo and mDeviceId keep their defaults of "" and 0.
	 */
	private void setPersonInfo()
	{
		PDialDbAdapter pDialDbAdapter = new PDialDbAdapter(getApplicationContext());

		try
		{
			pDialDbAdapter.open();
			Person person = pDialDbAdapter.selectPerson();
			mCellNo = person.getMsisdn();
			mDeviceId = person.getDeviceId();
			pDialDbAdapter.close();
		}
		catch(Exception ex)
		{
			pDialDbAdapter.close();
		}

	}

	/**
	 * Stores the session values for later replies. A positive notification_cnt is written to the
	 * person record and then re-read for the badge. Empty menu text is treated as a bad response
	 * and shown as a final message, which ends the session.
	 */
	private void parseResponseMessage(final JSONObject response)
	{
		try
		{
			JSONHelper jsonHelper = new JSONHelper();
			mSessionId = jsonHelper.getJSONLong(response,"session_id");
			setEndSession(jsonHelper.getJSONBoolean(response,"termination_flag"));
			setMenuText(jsonHelper.getJSONString(response,"menu_text"));
			mRoutingId = jsonHelper.getJSONLong(response,"raltador_routing_id");
			mAccountId = jsonHelper.getJSONInteger(response,"account_id");
			mDialDisplay = jsonHelper.getJSONString(response,"raltador_display");
			mNotificationCnt = jsonHelper.getJSONInteger(response,"notification_cnt");
			if(mNotificationCnt > 0)
			{
				updateNotificationCount();
				updateNotifyBadge();
			}
			if(getMenuText().length() == 0)
			{
				showResult("Invalid response (01) from Service Provider", true);
			}
			else
			{
                showResult(getMenuText(),isEndSession());
			}
		}
		catch(Exception ex)
		{
            showResult("Invalid response (02) from Service Provider", true);
		}
	}

	/**
	 * A response without a "notifications" array throws, the error is swallowed and the list is
	 * not shown; an empty array skips the insert but still shows the list.
	 */
	private void parseNotificationMessage(final JSONObject response)
	{
		try
		{
			JSONHelper jsonHelper = new JSONHelper();
			Notification notification = new Notification();
			JSONArray notificationArr = response.getJSONArray("notifications");
			if (notificationArr.length() > 0)
			{
				notification.insertNotification(notificationArr, this);
				resetNotifyCount();
			}
			displayNotifications();
		}
		catch(Exception ex)
		{

		}
	}

	private void displayNotifications()
	{
		Fragment selectedFragment = NotificationFragment.newInstance();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.frame_layout, selectedFragment);
		transaction.commit();
		mCurrentFragment = 3;
		setToolBarText();
	}

	/**
	 * Request type 1 opens a session for the typed number, with empty notification fields; the
	 * same trimmed text is kept as mDialedNumber for replies and cancels.
	 */
	private void sendDialMessage()
	{
		try
		{
			JSONObject jsonMessage = new JSONObject();
			jsonMessage.put("raltador_number", edtDialer.getText().toString().trim());
			jsonMessage.put("request_type",1);
			jsonMessage.put("msisdn",mCellNo);
			jsonMessage.put("device_id",mDeviceId);
			jsonMessage.put("notification_ref","");
			jsonMessage.put("notification_reply","");
			jsonMessage.put("version",mVersionName);
			mSocket.emit("initdialer", jsonMessage);
			mDialedNumber = edtDialer.getText().toString().trim();
		}
		catch(Exception e)
		{
			showResult("Unable to connect, please check your internet connection.",true);
		}

	}

	/**
	 * Request type 4 opens a session in reply to a notification. The notification number is put
	 * into the field so teardown records it in recents, and the flag is cleared so a later connect
	 * sends a plain dial.
	 */
	private void sendNotifyDialMessage()
	{
		try
		{
			JSONObject jsonMessage = new JSONObject();
			jsonMessage.put("raltador_number", mNotificationNumber);
			jsonMessage.put("request_type",4);
			jsonMessage.put("msisdn",mCellNo);
			jsonMessage.put("device_id",mDeviceId);
			jsonMessage.put("notification_ref",mNotificationRef);
			jsonMessage.put("notification_reply",mNotificationReply);
			jsonMessage.put("version",mVersionName);
			mSocket.emit("initdialer", jsonMessage);
			edtDialer.setText(mNotificationNumber);
			mDialedNumber = edtDialer.getText().toString().trim();
			notificationDial = false;

		}
		catch(Exception e)
		{
			showResult("Unable to connect, please check your internet connection.",true);
		}

	}

    /**
     * Asks the server for this subscriber's notifications; a failure to build or send closes the
     * notification flow.
     */
    private void sendNotification()
    {
        try
        {
            JSONObject jsonMessage = new JSONObject();
            jsonMessage.put("msisdn",mCellNo);
            mSocket.emit("notifications", jsonMessage);

        }
        catch(Exception e)
        {
            disconnectNotification();
        }

    }


	/**
	 * Request type 2 continues the open session, sending the user's reply together with the ids
	 * from the last response.
	 */
	private void sendResponse(final String response)
	{
		try
		{
			JSONObject jsonMessage = new JSONObject();
			jsonMessage.put("raltador_number", mDialedNumber);
			jsonMessage.put("request_type",2);
			jsonMessage.put("msisdn",mCellNo);
			jsonMessage.put("user_reply",response);
			jsonMessage.put("session_id",mSessionId);
			jsonMessage.put("device_id",mDeviceId);
			jsonMessage.put("raltador_routing_id",mRoutingId);
			jsonMessage.put("account_id",mAccountId);
			jsonMessage.put("notification_reply",0);
			mSocket.emit("dialer", jsonMessage);
		    showProgress();
		}
		catch(Exception e)
		{
			showResult("Unable to connect, please check your internet connection.",true);
		}

	}

	/**
	 * Sent on the "userdisconnect" event so the server can end the session; errors are ignored
	 * because the local teardown follows anyway.
	 */
	private void sendCancelMessage()
	{

		try
		{
			JSONObject jsonMessage = new JSONObject();
			jsonMessage.put("raltador_number", mDialedNumber);
			jsonMessage.put("msisdn",mCellNo);
			jsonMessage.put("session_id",mSessionId);
			jsonMessage.put("device_id",mDeviceId);
			jsonMessage.put("raltador_routing_id",mRoutingId);
			jsonMessage.put("account_id",mAccountId);
			mSocket.emit("userdisconnect", jsonMessage);
             showProgress();
		}
		catch(Exception e)
		{

		}

	}

	/**
	 * A final message (endSession true) gets only OK, which tears the session down; otherwise a
	 * one-line input is added, with Send passing the reply on and Cancel ending the session on
	 * both ends. Links in the message are made clickable.
	 */
	private void showResult(final String message, final boolean endSession)
	{
		try
		{
			mAlertDialog = new AlertDialog.Builder(this, R.style.DialogTheme);
			SpannableString s = new SpannableString(message);
			Linkify.addLinks(s, Linkify.ALL);
			mAlertDialog.setMessage(s);
			mAlertDialog.setCancelable(false);

			final EditText input = new EditText(this);
			input.setMaxLines(1);
			if(endSession)
			{
				mAlertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						disconnectUssdDialer();
					}
				});

			}
			else
			{
				mAlertDialog.setView(input);
				mAlertDialog.setPositiveButton("Send",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						sendResponse(input.getText().toString().trim());


					}
				});

				mAlertDialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						sendCancelMessage();
						disconnectUssdDialer();
					}
				});
			}

			mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(isConnected)
					{
						sendCancelMessage();
					}
					disconnectUssdDialer();
				}
			});

			final AlertDialog alertDialog = mAlertDialog.create();
			alertDialog.show();
			// cast to text view and set MovementMethod so the links can be clicked
			((TextView)alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
		}
		catch (Exception e)
		{
			Log.e("Error: ", e.toString());
			disconnectUssdDialer();
		}
	}

    /**
     * Type 1 notifications are shown with just OK. Other types get an input box, and Send stores
     * the reply, sets notificationDial and starts a dial, so onConnect sends request type 4 with
     * this notification's reference.
     */
    private void showNotification(final String message, final boolean endSession)
    {
		try
		{
			mAlertDialog = new AlertDialog.Builder(this, R.style.DialogTheme);
            SpannableString s = new SpannableString(message);
            Linkify.addLinks(s, Linkify.ALL);
            mAlertDialog.setMessage(s);
            mAlertDialog.setCancelable(false);

            final EditText input = new EditText(this);
            input.setMaxLines(1);
            if(endSession)
            {
                mAlertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

            }
            else
            {
                mAlertDialog.setView(input);
                mAlertDialog.setPositiveButton("Send",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mNotificationReply = input.getText().toString().trim();
                        notificationDial = true;
                        initDialer();


                    }
                });

                mAlertDialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
            }

            mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

            final AlertDialog alertDialog = mAlertDialog.create();
            alertDialog.show();
            // cast to text view and set MovementMethod so the links can be clicked
            ((TextView)alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
		}
		catch(Exception e)
		{
			Log.e("Error: ", e.toString());
			disconnectUssdDialer();
		}


    }

	/**
	 * Shared teardown for the dialer flow, called from OK, Cancel, disconnect and error paths.
	 * When the field holds a number it is saved to recents, any matching favourite is updated and
	 * the visible list is refreshed; the field is then cleared and dialling re-enabled.
	 */
	private void disconnectUssdDialer()
	{
		isConnected = false;
		notificationDial = false;
		mSocket.disconnect();
		mSocket.off(Socket.EVENT_CONNECT, onConnect);
		mSocket.off(Socket.EVENT_DISCONNECT, onDisconnect);
		mSocket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
		mSocket.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
		mSocket.off("spa", onNewMessage);
		if(edtDialer.getText().toString().length() > 0)
		{
			addRecent();
			updateFavourites();
			refreshRecentList();
		}
		edtDialer.setText("");
		setDialerStatus(true);
        dismissProgress();
	}

    /**
     * Removes only the notification listeners; the dialer set is left untouched.
     */
    private void disconnectNotification()
    {
        isConnected = false;
        mSocket.off(Socket.EVENT_CONNECT, onNotificationConnect);
        mSocket.off(Socket.EVENT_DISCONNECT, onNotificationDisconnect);
        mSocket.off(Socket.EVENT_CONNECT_ERROR, onNotificationConnectError);
        mSocket.off(Socket.EVENT_CONNECT_TIMEOUT, onNotificationConnectError);
        mSocket.off("spa", onNotificationMessage);
        mSocket.disconnect();
    }

	/**
	 * Forces the soft keyboard to toggle; errors are ignored.
	 */
	private void openDialer()
	{
		try
		{
			InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(
					INPUT_METHOD_SERVICE);
			if (inputMethodManager != null)
			{
				inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
			}
		}
		catch(Exception ex)
		{}

	}

	/**
	 * A String selection only fills the number field; dialling still needs the dial button.
	 */
	@Override
	public void onItemSelected(String number) {
		try
		{
			edtDialer.setText(number);
		}
		catch(Exception ex)
		{

		}

	}

	/**
	 * Relies on selectRecent returning an entry with an empty number when none matches: an
	 * existing entry is updated, otherwise a new one is inserted with today's date and the
	 * server's display text.
	 */
	private void addRecent()
	{
		try
		{
			PDialDbAdapter pDialDbAdapter = new PDialDbAdapter(getApplicationContext());

			pDialDbAdapter.open();
			Recent recent = pDialDbAdapter.selectRecent(edtDialer.getText().toString().trim());

			if(recent.getDialNumber().length() > 0)
			{
				pDialDbAdapter.updateRecent(edtDialer.getText().toString().trim());
			}
			else
			{
				recent.setDialDate(Utils.getCurrentDate());
				recent.setDialNumber(edtDialer.getText().toString().trim());
				recent.setDialDisplay(mDialDisplay.trim());
				pDialDbAdapter.insertRecent(recent);
			}
			pDialDbAdapter.close();
		}
		catch(Exception ex)
		{

		}


	}

	/**
	 * Only updates a favourite that already exists; a number that isn't a favourite is left alone.
	 */
	private void updateFavourites()
	{
		try
		{
			PDialDbAdapter pDialDbAdapter = new PDialDbAdapter(getApplicationContext());

			pDialDbAdapter.open();
			Favourite favourite = pDialDbAdapter.selectFavourite(edtDialer.getText().toString().trim());

			if(favourite.getDialNumber().length() > 0)
			{
				pDialDbAdapter.updateFavourite(edtDialer.getText().toString().trim());
			}
			pDialDbAdapter.close();
		}
		catch(Exception ex)
		{

		}


	}

	/**
	 * Writes the count from the latest dial response into the person record; failures are ignored.
	 */
	private void updateNotificationCount()
	{
		try
		{
			PDialDbAdapter pDialDbAdapter = new PDialDbAdapter(getApplicationContext());
			pDialDbAdapter.open();
			pDialDbAdapter.updatePersonNotification(mNotificationCnt);
			pDialDbAdapter.close();
		}
		catch(Exception ex)
		{

		}

	}

	/**
	 * The cast follows mCurrentFragment, so the fragment in the frame must match it; when
	 * notifications (3) are showing, nothing is refreshed.
	 */
	private void refreshRecentList()
	{
		try
		{
			if(mCurrentFragment == 1)
			{
				RecentFragment recentFragment = (RecentFragment) getSupportFragmentManager().findFragmentById(R.id.frame_layout);
				recentFragment.refreshRecentList();
			}
			else if(mCurrentFragment == 2)
			{
				FavouriteFragment favouriteFragment = (FavouriteFragment) getSupportFragmentManager().findFragmentById(R.id.frame_layout);
				favouriteFragment.refreshFavouriteList();
			}

		}
		catch(Exception ex)
		{

		}


	}

	/**
	 * Assumes the notification fragment is in the frame; otherwise the failure is swallowed.
	 */
	private void refreshNotificationList()
	{
		try
		{
			NotificationFragment notificationFragment = (NotificationFragment) getSupportFragmentManager().findFragmentById(R.id.frame_layout);
			notificationFragment.refreshNotificationList();
		}
		catch(Exception ex)
		{

		}
	}

	/**
	 * The notification button clears the badge before fetching. The toggle shows favourites from
	 * history and history from any other view, and its icon points to the view you can switch to
	 * next.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.btnNotification:

				resetNotifyCount();
                initNotification();
				break;
			case R.id.btnDial:

				initDialer();
				break;
			case R.id.btnRecentFavourite:

				Fragment selectedFragment = null;
				if(mCurrentFragment == 1)
				{
					selectedFragment = FavouriteFragment.newInstance();
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.frame_layout, selectedFragment);
					transaction.commit();
					btnRecentFavourite.setImageResource(R.mipmap.ic_history_black_36dp);
					mCurrentFragment = 2;
				}
				else
				{
					selectedFragment = RecentFragment.newInstance();
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.frame_layout, selectedFragment);
					transaction.commit();
					btnRecentFavourite.setImageResource(R.mipmap.ic_star_border_black_36dp);
					mCurrentFragment = 1;
				}
				setToolBarText();
				break;
		}
	}

	/**
	 * Opens the number-change or help screen; other items go to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		boolean returnVal = true;


		if (id == R.id.mnuMsisdn) {

			Intent launchIntent = new Intent(this, ChangeNumber.class);
			startActivity(launchIntent);
		}
		else if (id == R.id.mnuHelp) {
			Intent launchIntent = new Intent(this, Help.class);
			startActivity(launchIntent);
		} else {
			returnVal = super.onOptionsItemSelected(item);
		}

		return returnVal;
	}

	/**
	 * Loads the chosen notification and updates its record before closing the database. Its
	 * reference and number are kept for a possible reply dial, then the list is refreshed.
	 */
	@Override
	public void onItemSelected(int notificationId)
	{
		try
		{
			PDialDbAdapter pDialDbAdapter = new PDialDbAdapter(getApplicationContext());
			pDialDbAdapter.open();
			Notification notification = pDialDbAdapter.selectNotification(notificationId);
			pDialDbAdapter.updateNotification(notificationId);
			pDialDbAdapter.close();

			mNotificationRef = notification.getNotificationRef();
			mNotificationNumber = notification.getNotificationNumber();
			edtDialer.setText(mNotificationNumber);
			showNotification(notification.getNotificationMessage(),notification.getNotificationType() == 1);
			refreshNotificationList();
		}
		catch (Exception  ex)
		{

		}

	}

	/**
	 * The package info is read twice; on any failure the code becomes -1 and the name "Unknown",
	 * which is then sent as "version" in dial messages.
	 */
	private void populateVersionInfo()
	{
		try {
			mVersionName = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
			mVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionCode ;
		} catch ( Exception e) {
			mVersionCode = -1;
			mVersionName = "Unknown";
		}

	}

    /**
     * The constructor registers the instance for both clicks and long presses on the given view;
     * long presses are always consumed by returning true, and subclasses supply the click
     * handling.
     */
    abstract static class NotificationBadgeListener implements View.OnClickListener, View.OnLongClickListener  {
        NotificationBadgeListener(final View view, final String contentDescription)  {
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(final View view) {
          return true;
        }
    }


}
