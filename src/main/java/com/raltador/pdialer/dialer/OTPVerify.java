/*
 * Verifies a one-time pin over a Socket.IO connection. On success it marks the stored person
 * ACTIVE with the returned device id and opens Welcome. onCreate reads the number and country
 * prefix from the local database for the prompt and for the request. Tapping the button validates
 * the pin, registers the listeners and connects. onConnect sends a "verifyotp" message, and
 * verifyOtp parses the reply that arrives on "spa". Each listener posts its work to the UI thread,
 * and the reply, disconnect and connect-error paths all remove the listeners and disconnect, so a
 * later tap starts over.
 */
package com.raltador.pdialer.dialer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raltador.pdialer.R;
import com.raltador.pdialer.controllers.Person;
import com.raltador.pdialer.sql.PDialDbAdapter;
import com.raltador.pdialer.utils.JSONHelper;
import com.raltador.pdialer.utils.Validation;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONObject;

public class OTPVerify extends AppCompatActivity  implements View.OnClickListener  {

    private AlertDialog.Builder mAlertDialog;
    private Button btnSendOtp;
    private EditText edtPin;
    private ProgressDialog mProgressDialog;
    /**
     * Shown when building the request or parsing the reply throws.
     */
    final String verifyError = "We were unable to verify your OTP.";
    private Socket mSocket;

    /**
     * Filled by setPersonInfo and sent as "msisdn". It is reset to empty if reading the person
     * fails.
     */
    String msisdn="";
    String countryPreFix="";
    long deviceId=0;

    public String getCountryPreFix() {
        return countryPreFix;
    }

    public void setCountryPreFix(String countryPreFix) {
        this.countryPreFix = countryPreFix;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public long getPersonDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        SocketContainer dialerApplication = ((SocketContainer)getApplication());

        btnSendOtp=(Button)this.findViewById(R.id.btnOtp);
        edtPin=(EditText)this.findViewById(R.id.edtOtp);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        btnSendOtp.setOnClickListener(this);

        mProgressDialog=new ProgressDialog(this);

        // Must run before the prompt is built, because getMsisdn is embedded in it.
        setPersonInfo();

        String verifyMessage="One Time Pin was sent to " + "<br><b>" + getMsisdn() + "</b></br>" +
                "<br></br>If you have not received your sms, you can go back and try to register again";

        TextView txtVerify=((TextView)this.findViewById(R.id.txtOtpPin));
        txtVerify.setText(Html.fromHtml(verifyMessage));
    }

    @Override
    public  boolean onOptionsItemSelected(MenuItem item){
        // Any option item, Up included, returns to Register and finishes this screen. Unlike
        // onBackPressed, it passes no msisdn extra.
        Intent intent = new Intent(this,Register.class);
        startActivity(intent);
        finish();

        return true;
    }

    @Override
    public void onClick(View v) {
        try{
            switch (v.getId()){
                case R.id.btnOtp:
                    verifyOtpRequest();
                    break;
            }
        }
        catch(Exception ex){

        }
    }

    private void setPersonInfo(){
        PDialDbAdapter dbHelper = new PDialDbAdapter(getApplicationContext());
        try {
            dbHelper.open();
            Person person=dbHelper.selectPerson();
            setMsisdn(person.getMsisdn());
            // If selectPerson returns null, the exception is thrown before either setter runs. The
            // catch then empties msisdn, and the country prefix keeps its previous value.
            setCountryPreFix(person.getCountryPreFix());
            dbHelper.close();

        } catch (Exception e) {
            dbHelper.close();
            setMsisdn("");
        }
    }

    private void verifyOtpRequest(){
        try{
            // No connection is made unless the pin field passes Validation.isValidText.
            if(Validation.isValidText(edtPin,"Not a valid OTP")){
                SocketContainer dialerApplication = ((SocketContainer)getApplication());

                mSocket = dialerApplication.getSocket();
                // The listeners are added before connect so the connect event is not missed. A
                // timeout shares the connect-error handler. Each tap adds the listeners again, and
                // disconnectSocket removes them.
                mSocket.on(Socket.EVENT_CONNECT, onConnect);
                mSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);
                mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
                mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
                mSocket.on("spa", onVerifyOtpMessage);
                mSocket.connect();
                // The progress dialog shows at once. sendVerifyOtpMessage later calls showProgress
                // again on the same dialog.
                showProgress();
            }
        }
        catch (Exception ex){

        }
    }

    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Socket.IO calls listeners off the main thread. This work touches dialogs and views,
            // so it is posted to the UI thread.
            OTPVerify.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendVerifyOtpMessage();
                }
            });
        }
    };

    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            OTPVerify.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Also runs after a reply has arrived. By then the listeners are already off,
                    // and the guard in dismissProgress skips a hidden dialog.
                    dismissProgress();
                    disconnectSocket();
                }
            });
        }
    };

    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            OTPVerify.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        displayMessage("Unable to connect, please check your internet connection.");
                        dismissProgress();
                        disconnectSocket();
                    }
                    catch(Exception ex){

                    }
                }
            });
        }
    };

    private Emitter.Listener onVerifyOtpMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            OTPVerify.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The first argument must be a JSONObject, otherwise this cast throws inside
                    // the runnable.
                    JSONObject data = (JSONObject) args[0];
                    Log.d("JSON",data.toString());
                    dismissProgress();
                    // The socket is released before parsing, so it is closed whatever verifyOtp
                    // decides.
                    disconnectSocket();
                    verifyOtp(data);
                }
            });
        }
    };

    private void sendVerifyOtpMessage() {
        try {
            JSONObject jsonMessage = new JSONObject();
            // The payload holds msisdn, country_code, the trimmed pin and the fixed channel
            // "ANDROID". For example, an entry of " 1234 " is sent as "1234".
            jsonMessage.put("msisdn", getMsisdn());
            jsonMessage.put("country_code",getCountryPreFix());
            jsonMessage.put("otp",edtPin.getText().toString().trim());
            jsonMessage.put("channel","ANDROID");

            // The reply is expected on the "spa" event registered in verifyOtpRequest.
            mSocket.emit("verifyotp", jsonMessage);

            showProgress();

        } catch (Exception ex) {
            Log.d("",ex.getMessage());
            displayMessage(verifyError);
        }
    }

    private void verifyOtp(JSONObject responseMessage){
        PDialDbAdapter dbHelper = new PDialDbAdapter(getApplicationContext());
        JSONHelper jsonHelper = new JSONHelper();

        try {
            Log.d("verify",responseMessage.toString());
            // Reads api_response.response.status_code. A missing key throws, and the catch shows
            // verifyError.
            int statusCode=jsonHelper.getJSONInteger(responseMessage.getJSONObject("api_response").getJSONObject("response"),"status_code");

            // Status 0 means failure, and the server's error_message is shown. Any other value,
            // such as 1, counts as success.
            if (statusCode==0){
                String message=jsonHelper.getJSONString(responseMessage.getJSONObject("api_response").getJSONObject("response"), "error_message");

                displayMessage(message);
            }
            else {
                dbHelper.open();
                // device_id is read from the top level of the reply, not from inside api_response.
                dbHelper.updatePerson(getMsisdn(), "ACTIVE",jsonHelper.getJSONLong(responseMessage,"device_id"));
                dbHelper.close();

                Intent launchIntent = new Intent(this,Welcome.class);

                startActivity(launchIntent);
                // finish removes this screen, so Back from Welcome does not return to pin entry.
                finish();
            }

        } catch (Exception ex) {
            // Closing here covers the case where open or updatePerson threw after the adapter was
            // created.
            dbHelper.close();
            Log.d("",ex.getMessage());
            displayMessage(verifyError);
        }
    }

    private void displayMessage(String message){
        mAlertDialog = new AlertDialog.Builder(this,R.style.DialogTheme);
        mAlertDialog.setMessage(message);
        mAlertDialog.setPositiveButton("OK", null);
        mAlertDialog.show();
    }

    private void showProgress(){
        // The dialog is not cancelable, so only dismissProgress can close it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Verifying");
        mProgressDialog.setTitle("Pdial");
        mProgressDialog.show();
    }

    private void dismissProgress(){
        // This guard makes repeated calls harmless, for example a disconnect arriving after the
        // reply.
        if(mProgressDialog!=null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

    private void disconnectSocket(){
        // off must be given the same listener instances that were passed to on, which is why the
        // listeners are kept as fields.
        mSocket.off(Socket.EVENT_CONNECT, onConnect);
        mSocket.off(Socket.EVENT_DISCONNECT, onDisconnect);
        mSocket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
        mSocket.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
        mSocket.off("spa", onVerifyOtpMessage);
        mSocket.disconnect();
    }

    @Override
    public void onBackPressed(){
        // Back returns to Register with the current number as the "msisdn" extra, then finishes
        // this screen.
        Intent intent = new Intent(this,Register.class);
        intent.putExtra("msisdn",getMsisdn());
        startActivity(intent);
        finish();
    }

}
