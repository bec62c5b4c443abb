/*
 * Builds one HTML string from six FAQ header and answer pairs and shows it in a scrollable
 * TextView, with an Up arrow in the action bar. Html.fromHtml turns the bold tags and breaks into
 * styled text.
 */
package com.raltador.pdialer.dialer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.raltador.pdialer.R;

public class Help extends AppCompatActivity {
    String mHelpMessage="";

    /**
     * Two of these go after every header and every answer, giving a blank line between blocks.
     */
    String mHtmlBrake="<br></br>";
    String mFAQHeader1="<b>Updating the app</b>";
    String mFAQHeader2="<b>Security and Policy</b>";
    String mFAQHeader3="<b>Does Pdial cost anything to install?</b>";
    String mFAQHeader4="<b>Does Pdial come with data charges when used?</b>";
    String mFAQHeader5="<b>Is a cellphone number required when registering an account with Pdial?</b>";
    String mFAQHeader6="<b>How do I use Pdial on my computer?</b>";
    String mFAQMessage1="You can easily update Pdial from your phone's applications store. (We encourage you to always use the latest available version of Pdial. Latest versions contain the newest features and bug fixes)";
    String mFAQMessage2="Pdial does not ask for a lot of information, making the app secure in preventing information from being leaked, sold or shared with 3rd parties";
    String mFAQMessage3="No. The Pdial software can be downloaded from the official website or google app store and installed on the user's device without any charge or fee. This means that it can be set up and activated completely for free.";
    String mFAQMessage4="Money-conscious users should be aware that, while the software is free to install, the process of using it may lead to data charges on occasion. This is worth baring in mind for anyone who is keeping an eye on their spending while using social media.";
    String mFAQMessage5="Yes, anybody registering an account to use the software will be required to provide a working cellphone number as part of the registration process. This additional security step may be off-putting for some, but most users should have little problem.";
    String mFAQMessage6="Pdial is accessible both on your phone and your compute browser. A PWA version of the app and the Web app are both easily accessable via your browser using data(internet) to connect.";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // The order runs header 1, answer 1, header 2, and so on up to 6, and each piece is
        // followed by two breaks. The text therefore ends with trailing blank space. A new FAQ
        // needs a header and answer pair added to this chain.
        mHelpMessage=mFAQHeader1 + mHtmlBrake + mHtmlBrake + mFAQMessage1 + mHtmlBrake + mHtmlBrake +
                mFAQHeader2 + mHtmlBrake + mHtmlBrake + mFAQMessage2 + mHtmlBrake + mHtmlBrake +
                mFAQHeader3 + mHtmlBrake + mHtmlBrake + mFAQMessage3 + mHtmlBrake + mHtmlBrake +
                mFAQHeader4 + mHtmlBrake + mHtmlBrake + mFAQMessage4 + mHtmlBrake + mHtmlBrake +
                mFAQHeader5 + mHtmlBrake + mHtmlBrake + mFAQMessage5 + mHtmlBrake + mHtmlBrake +
                mFAQHeader6 + mHtmlBrake + mHtmlBrake + mFAQMessage6 + mHtmlBrake+ mHtmlBrake;

        // This is the same R.id.txtHelp view that is looked up again below to enable scrolling.
        TextView txtFaq=((TextView)this.findViewById(R.id.txtHelp));
        txtFaq.setText(Html.fromHtml(mHelpMessage));

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvScrollableTextViewInsideScrollView= (TextView) findViewById(R.id.txtHelp);
        // ScrollingMovementMethod lets the TextView scroll its own text when it is taller than the
        // view.
        tvScrollableTextViewInsideScrollView.setMovementMethod(new ScrollingMovementMethod());
    }
}
