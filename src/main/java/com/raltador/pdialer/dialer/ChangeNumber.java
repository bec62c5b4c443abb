/*
 * Shows the registered cell number read from the local database. After the user confirms in a
 * dialog, it deletes the stored person, favourites and recent records and restarts at the Welcome
 * screen. The Continue button leads to confirmNumberChange, and only that dialog's Yes button
 * reaches performNumberChange.
 */
package com.raltador.pdialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltador.pdialer.R;
import com.raltador.pdialer.controllers.Person;
import com.raltador.pdialer.sql.PDialDbAdapter;

public class ChangeNumber extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled by setPersonInfo. It stays empty if the database read fails, so the message then
     * shows an empty bold number.
     */
    String mCellNo="";
    long mDeviceId=0;
    String mChangeNumberMessage="";
    private AlertDialog.Builder mAlertDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_number);

        // Must run before the message is built, because mCellNo is concatenated into it on the
        // next statement.
        setPersonInfo();

        // Html.fromHtml below renders this markup, so the number appears bold on the line after
        // the caption.
        mChangeNumberMessage="This is your current registered number<br></br>" + "<b>" + mCellNo + "</b>";

        TextView txtNumberChange=((TextView)this.findViewById(R.id.txtNumberChange));
        txtNumberChange.setText(Html.fromHtml(mChangeNumberMessage));

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Button btnContinue=(Button)this.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(this);
    }

    private void setPersonInfo(){
        // Each method opens its own adapter and closes it on both the success path and the failure
        // path.
        PDialDbAdapter dbHelper = new PDialDbAdapter(getApplicationContext());
        try {
            dbHelper.open();
            Person person=dbHelper.selectPerson();
            mCellNo=person.getMsisdn();
            mDeviceId=person.getDeviceId();
            dbHelper.close();
        } catch (Exception e) {
            dbHelper.close();
        }
    }

    @Override
    public void onClick(View v) {
        // In onCreate, only btnContinue is given this listener.
        switch (v.getId()){
            case R.id.btnContinue:
                confirmNumberChange();
                break;
        }
    }

    /**
     * A new builder is made on each tap. The Cancel listener is empty, so choosing it leaves all
     * stored data as it was.
     */
    private void confirmNumberChange(){
        mAlertDialog = new AlertDialog.Builder(this,R.style.DialogTheme);
        mAlertDialog.setMessage("This action will remove your history and favourites.Do you want to continue?");
        mAlertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                performNumberChange();
            }
        });
        mAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
            }
        });
        mAlertDialog.show();
    }

    private void performNumberChange(){
        PDialDbAdapter dbHelper = new PDialDbAdapter(getApplicationContext());

        try{
            dbHelper.open();
            // All three deletes run before any navigation. If any one throws, the catch only
            // closes the adapter and this screen stays open.
            dbHelper.deletePerson();
            dbHelper.deleteFavourite();
            dbHelper.deleteRecent();
            dbHelper.close();

            Intent launchIntent = new Intent(this,Welcome.class);

            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(launchIntent);
            // finishAffinity finishes this activity and those below it in the task with the same
            // affinity, so Back cannot return to a screen showing the old number.
            ActivityCompat.finishAffinity(ChangeNumber.this);
        }catch(Exception ex){
            if(dbHelper!=null){
                dbHelper.close();
            }
        }
    }
}
