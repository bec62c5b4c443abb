/*
 * First screen: it shows a Terms of Service link, makes sure the local database exists, then skips
 * ahead when a person is already stored. A stored number with status ACTIVE goes to Dialer and any
 * other status goes to OTPVerify. With no stored number the screen stays, and Continue opens
 * Register. Each route finishes this activity, so back does not return here.
 */
package com.raltador.pdialer.dialer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltador.pdialer.R;
import com.raltador.pdialer.controllers.Person;
import com.raltador.pdialer.sql.CreateDbAdapter;
import com.raltador.pdialer.sql.PDialDbAdapter;

public class Welcome extends AppCompatActivity implements View.OnClickListener {
    Button btnContinue;
    String mTerms = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        btnContinue = (Button) findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(this);
        mTerms = "<a href='http://dialer.example/terms.html' > Terms of Service</a>";
        ((TextView) findViewById(R.id.txtTandC)).setText(Html.fromHtml(mTerms));
        ((TextView) findViewById(R.id.txtTandC)).setMovementMethod(LinkMovementMethod.getInstance());
        // Database creation must come first because routing reads the stored person from it.
        createLocalDatabase();
        routeApplication();

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnContinue:
                Intent newActivity = new Intent(this, Register.class);
                startActivity(newActivity);
                finish();
                break;

        }
    }

    private void createLocalDatabase() {
        CreateDbAdapter pDialerDbAdapter = new CreateDbAdapter(getApplicationContext());
        pDialerDbAdapter.createDb();
    }
    private void routeApplication() {
        PDialDbAdapter pDialerDbAdapter = new PDialDbAdapter(getApplicationContext());
        pDialerDbAdapter.open();
        Person person = pDialerDbAdapter.selectPerson();
        pDialerDbAdapter.close();
        // An empty stored number means no registration yet. Only "ACTIVE", matched ignoring case,
        // reaches Dialer; e.g. "pending" goes to OTPVerify.
        if (person.getMsisdn().length() > 0) {
            String status = person.getStatus();
            if (status.equalsIgnoreCase("ACTIVE")) {
                Intent newActivity = new Intent(this, Dialer.class);
                startActivity(newActivity);
                finish();
            } else {
                Intent newActivity = new Intent(this, OTPVerify.class);
                startActivity(newActivity);
                finish();
            }
        }
    }
}
