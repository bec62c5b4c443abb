/*
 * Registers the phone number with a server over the application's shared Socket.IO connection, in
 * two round trips. The Register button validates the number and connects; on connect a
 * "verifynumber" message is sent. The "spa" reply either shows an error or asks the user to
 * confirm the server's formatted number. Confirming connects again and sends "registeruser"; a
 * successful reply stores the person as PENDING in the local database and opens OTPVerify. Each
 * reply first dismisses the progress dialog and detaches every listener, so the next request
 * starts with only its own handlers.
 */
package com.raltador.pdialer.dialer;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.hbb20.CountryCodePicker;
import com.raltador.pdialer.R;
import com.raltador.pdialer.controllers.Person;
import com.raltador.pdialer.sql.PDialDbAdapter;
import com.raltador.pdialer.utils.JSONHelper;
import com.raltador.pdialer.utils.Validation;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONObject;

public class Register extends AppCompatActivity implements View.OnClickListener{
    private static String TAG_DEBUG = "Register";
    private ActionBar mActionBar;
    private ProgressDialog mProgressDialog;
    private AlertDialog.Builder mAlertDialog;
    private Socket mSocket;
    String mMsisdn = "";
    /**
     * Server-formatted number taken from the verify reply; both the register message and the
     * stored Person use it, so registration depends on the verify step having run first.
     */
    String mFormatMsisdn = "";
    CountryCodePicker ccp;
    EditText edtMsisdn;
    final String registerError = "We were unable to register you.";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        SocketContainer application = (SocketContainer) getApplication();
        mProgressDialog = new ProgressDialog (this);
        ccp = (CountryCodePicker) findViewById(R.id.ccp);
        edtMsisdn = (EditText) findViewById(R.id.editText_carrierNumber);
        findViewById(R.id.btnRegister).setOnClickListener(this);
        // Links the entry field to the picker so getFullNumber combines the selected country code
        // with the typed number.
        ccp.registerCarrierNumberEditText(edtMsisdn);
        ccp.setNumberAutoFormattingEnabled(false);
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                edtMsisdn.setText("");
            }
        });

        setPersonMsisdn();
    }

    /**
     * Builds the "reference" object sent with both requests. appVersion joins name and code, so
     * versionName "1.4" with versionCode 7 gives "1.4.7". If a lookup throws, the keys put before
     * it are still returned.
     */
    private JSONObject getDeviceInfo(){
        JSONObject device = new JSONObject();
        try{
            String buildNo =  String.valueOf(Build.VERSION.SDK_INT);
            String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            int versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            String deviceId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            device.put("deviceId", deviceId);
            device.put("appVersion", versionName+"."+String.valueOf(versionCode));
            device.put("droidVersion", buildNo);
            device.put("deviceMake", Build.MANUFACTURER);
            device.put("deviceModel", Build.MODEL);
        }catch (Exception ex){
            Log.d("",ex.getMessage());
        }
        return device;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRegister:
                verifyNumberRequest();
                break;
        }
    }

    private void registerUserRequest(){
        try {
                mMsisdn = ccp.getFullNumber();
                // Nothing is connected or sent unless the field passes Validation.isValidText.
                if (Validation.isValidText(edtMsisdn,"Not a valid phone number")) {
                    SocketContainer dialerApplication = (SocketContainer) getApplication();
                    mSocket = dialerApplication.getSocket();
                    // Attaches the register-path connect handler; verifyNumberRequest attaches its
                    // own, and disconnectSocket removes both.
                    mSocket.on(Socket.EVENT_CONNECT, onRegisterConnect);
                    mSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);
                    mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
                    mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
                    mSocket.on("spa", onRegisterMessage);
                    // Listeners are attached before connect so the connect event reaches
                    // onRegisterConnect.
                    mSocket.connect();
                    showProgress();
                }
        }catch (Exception ignored){

        }

    }

    private void verifyNumberRequest(){
        try {
            mMsisdn = ccp.getFullNumber();
            if (Validation.isValidText(edtMsisdn, "Not a valid phone number")) {
                SocketContainer dialerApplication = (SocketContainer) getApplication();
                mSocket = dialerApplication.getSocket();
                mSocket.on(Socket.EVENT_CONNECT, onVerifyConnect);
                mSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);
                mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
                mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
                mSocket.on("spa", onVerifyNumber);
                mSocket.connect();
                showProgress();
            }
        }catch (Exception ignored){

        }

    }


    private void registerUser(JSONObject responseMessage){
        PDialDbAdapter pDialerDbAdapter = new PDialDbAdapter(getApplicationContext());
        JSONHelper jsonHelper = new JSONHelper();
        try{
            int status_code = jsonHelper.getJSONInteger(responseMessage.getJSONObject("api_response").getJSONObject("response"), "status_code");
            // A status_code of 0 means failure and its error_message is shown; any other value
            // counts as success.
            if (status_code == 0){
                String reason = jsonHelper.getJSONString(responseMessage.getJSONObject("api_response").getJSONObject("response"), "error_message");
                displayMessage(reason);
            }else{
                pDialerDbAdapter.open();
                Person person = new Person();
                person.setCountryPreFix(ccp.getSelectedCountryCode());
                person.setCountryCode(ccp.getSelectedCountryNameCode());
                person.setCountryNumber(edtMsisdn.getText().toString().trim());
                person.setMsisdn(mFormatMsisdn);
                person.setStatus("PENDING");
                // Deleting before inserting keeps a single stored person. It stays PENDING here,
                // and Welcome routes any non-ACTIVE person to OTPVerify.
                pDialerDbAdapter.deletePerson();
                pDialerDbAdapter.insertPerson(person);
                pDialerDbAdapter.close();
                Intent newActivity = new Intent(this, OTPVerify.class);
                startActivity(newActivity);
                // Finishing removes this screen, so back does not return to registration.
                finish();
            }

        }catch (Exception ex){
            // Any failure parsing the reply or writing the database closes the adapter and shows
            // the generic registration error.
            pDialerDbAdapter.close();
            Log.d("",ex.getMessage());
            displayMessage( registerError);
        }
    }

    private void verifyNumber(JSONObject responseMessage){
        PDialDbAdapter pDialerDbAdapter = new PDialDbAdapter(getApplicationContext());
        JSONHelper jsonHelper = new JSONHelper();
        try{
            // A reply without "api_response" is reported as a failure for the number as entered,
            // shown with a leading plus.
            if(responseMessage.has("api_response")){
                int status_code = jsonHelper.getJSONInteger(responseMessage.getJSONObject("api_response").getJSONObject("response"), "status_code");
                if (status_code == 0){
                    String reason = jsonHelper.getJSONString(responseMessage.getJSONObject("api_response").getJSONObject("response"), "error_message");
                    displayMessage(reason);
                }else{
                    // The server's status_message is both shown between HTML breaks for
                    // confirmation and kept in mFormatMsisdn for the register message.
                    String reason ="We will be verifying the phone number <br></br>" + jsonHelper.getJSONString(responseMessage.getJSONObject("api_response").getJSONObject("response"), "status_message") + "<br></br>Is this OK?";
                    mFormatMsisdn = jsonHelper.getJSONString(responseMessage.getJSONObject("api_response").getJSONObject("response"), "status_message");
                    displayVerifyMessage(reason);
                }
            }else{
                displayMessage("We were unable to verify " + ccp.getFullNumberWithPlus());
            }
        }catch (Exception ex){
            pDialerDbAdapter.close();
            Log.d("",ex.getMessage());
            displayMessage("Error Registering");
        }
    }

    private Emitter.Listener onRegisterConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Socket.IO calls listeners off the main thread, so each handler moves to the UI
            // thread before touching dialogs or views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendRegisterMessage();
                }
            });
        }
    };

    private Emitter.Listener onVerifyConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendVerifyNumberMessage();
                }
            });
        }
    };

    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    disconnectSocket();
                }
            });
        }
    };

    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        displayMessage("Unable to connect, please check your internet connection.");
                        dismissProgress();
                        disconnectSocket();
                    }catch (Exception ignored){
                    }
                }
            });
        }
    };

    private Emitter.Listener onRegisterMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The first event argument is taken as the JSON reply.
                    JSONObject data = (JSONObject) args[0];
                    Log.d("JSON",data.toString());
                    dismissProgress();
                    // Disconnecting before handling the reply detaches all handlers, so confirming
                    // the number later reconnects with only the register listeners.
                    disconnectSocket();
                    registerUser(data);
                }
            });
        }
    };
    private Emitter.Listener onVerifyNumber = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = (JSONObject) args[0];
                    Log.d("JSON",data.toString());
                    dismissProgress();
                    disconnectSocket();
                    verifyNumber(data);
                }
            });
        }
    };

    /**
     * Runs once the register-path connection is up; it sends the formatted number from the verify
     * reply, not the typed field.
     */
    private void sendRegisterMessage(){
        try{
            JSONObject jsonMessage = new JSONObject();
            jsonMessage.put("msisdn",mFormatMsisdn);
            jsonMessage.put("channel","ANDROID");
            jsonMessage.put("country_code",ccp.getSelectedCountryCodeWithPlus());
            jsonMessage.put("reference",getDeviceInfo());
            Log.d("RegMessage",jsonMessage.toString());
            mSocket.emit("registeruser", jsonMessage);
            showProgress();
        }catch (Exception ex){
            Log.d("",ex.getMessage());
            displayMessage( registerError);
        }
    }
    private void sendVerifyNumberMessage(){
        try{
            JSONObject jsonMessage = new JSONObject();
            // Sends the typed number without its country code, which goes in its own field.
            jsonMessage.put("msisdn",edtMsisdn.getText().toString().trim());
            jsonMessage.put("country_code",ccp.getSelectedCountryCodeWithPlus());
            jsonMessage.put("channel","ANDROID");
            jsonMessage.put("reference",getDeviceInfo());
            Log.d("VerifyNumber",jsonMessage.toString());
            mSocket.emit("verifynumber", jsonMessage);
            showProgress();
        }catch (Exception ex){
            Log.d("",ex.getMessage());
            displayMessage( registerError);
        }
    }
    private void displayMessage(String message){
        mAlertDialog = new AlertDialog.Builder(this, R.style.DialogTheme);
        mAlertDialog.setMessage(message);
        mAlertDialog.setPositiveButton("OK", null);
        mAlertDialog.show();
    }
    private void displayVerifyMessage(String message){
        mAlertDialog = new AlertDialog.Builder(this, R.style.DialogTheme);
        // The message carries HTML break tags, so it is parsed into styled text.
        mAlertDialog.setMessage(Html.fromHtml(message) );
        // Not cancelable: the user must choose Ok, which starts registration, or Edit, which only
        // closes the dialog so the number can be changed.
        mAlertDialog.setCancelable(false);
        mAlertDialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        registerUserRequest();
                    }
                });

        mAlertDialog.setNegativeButton("Edit",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        mAlertDialog.show();
    }
    private void showProgress(){
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Registering");
        mProgressDialog.setTitle("Pdial");
        mProgressDialog.show();
    }

    private void dismissProgress(){
        // Dismisses only when showing, so repeated calls from several handlers do nothing extra.
        if(mProgressDialog != null){
            if(mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Removes the listeners of both the verify and register paths, whichever are attached, then
     * closes the connection. Because the socket is shared through SocketContainer, leftover
     * listeners would otherwise fire on later use.
     */
    private void disconnectSocket() {
        mSocket.off(Socket.EVENT_CONNECT, onVerifyConnect);
        mSocket.off(Socket.EVENT_CONNECT, onRegisterConnect);
        mSocket.off(Socket.EVENT_DISCONNECT, onDisconnect);
        mSocket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
        mSocket.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
        mSocket.off("spa", onRegisterMessage);
        mSocket.off("spa", onVerifyNumber);
        mSocket.disconnect();
    }

    private void setPersonMsisdn(){
        PDialDbAdapter pDialerDbAdapter = new PDialDbAdapter(getApplicationContext());
        try{
            pDialerDbAdapter.open();
            Person person = pDialerDbAdapter.selectPerson();
            String countryCode = person.getCountryCode();
            String countryNumber = person.getCountryNumber();
            mMsisdn = person.getMsisdn();
            pDialerDbAdapter.close();
            // Prefills only when a stored country code is non-empty; any exception resets mMsisdn.
            if(person.getCountryCode().length() > 0){
                ccp.setCountryForNameCode(countryCode);
                edtMsisdn.setText(countryNumber);
            }
        }catch (Exception ex){
            mMsisdn = "";
        }

    }
}
