/*
 * Covers the Dialer's options menu. The changeNumber helper stores an ACTIVE person with one
 * history row and one favourite for "100". It waits until the number shows in the action bar,
 * picks the number item and presses Continue on ChangeNumber, leaving its confirmation dialog
 * open. The tests then confirm or cancel that dialog and count what is left in the database. Help
 * is checked for its HTML-formatted FAQ, scrolling text and Up button.
 */
package com.raltador.pdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.raltador.pdialer.controllers.Favourite;
import com.raltador.pdialer.controllers.Recent;
import com.raltador.pdialer.dialer.ChangeNumber;
import com.raltador.pdialer.dialer.Help;
import com.raltador.pdialer.dialer.Welcome;
import com.raltador.pdialer.sql.PDialDbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private String msisdn;

    private Activity changeNumber() {
        msisdn = App.registered("ACTIVE");
        PDialDbAdapter db = App.db();
        Recent recent = new Recent();
        recent.setDialNumber("100");
        db.insertRecent(recent);
        Favourite favourite = new Favourite();
        favourite.setDialNumber("100");
        db.insertFavourite(favourite);
        db.close();
        Activity dialer = App.launch();
        // The number appearing in the action bar shows the Dialer has loaded the person, so the
        // menu item is clicked only after that.
        App.waitFor("the number in the action bar", () -> App.find(dialer.getWindow().getDecorView(),
                TextView.class, t -> msisdn.equals(t.getText().toString())) != null);
        shadowOf(dialer).clickMenuItem(R.id.mnuMsisdn);
        Activity changeNumber = App.next();
        assertTrue(changeNumber instanceof ChangeNumber);
        assertTrue(((TextView) changeNumber.findViewById(R.id.txtNumberChange)).getText().toString().contains(msisdn));
        changeNumber.findViewById(R.id.btnContinue).performClick();
        return changeNumber;
    }

    private static int stored() {
        PDialDbAdapter db = App.db();
        // The sum is 0 only when the msisdn is "" and both lists are empty. For example, an
        // 11-digit number plus one history row and one favourite gives 13, which is
        // msisdn.length() + 2.
        int rows = db.selectPerson().getMsisdn().length() + db.selectRecentList().size() + db.selectFavouriteList().size();
        db.close();
        return rows;
    }

    @Test
    public void changingTheNumberClearsPersonHistoryAndFavouritesAndRestartsAtWelcome() {
        changeNumber();
        // Confirming clears the person, history and favourites, and the app starts again at a
        // Welcome that stays open.
        App.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, stored());
        Activity welcome = App.next();
        assertTrue(welcome instanceof Welcome);
        assertFalse(welcome.isFinishing());
    }

    @Test
    public void cancellingTheChangeKeepsEverything() {
        Activity changeNumber = changeNumber();
        // Cancelling leaves all three stored and keeps ChangeNumber open.
        App.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(msisdn.length() + 2, stored());
        assertFalse(changeNumber.isFinishing());
    }

    @Test
    public void helpShowsTheFormattedFaqWithUp() {
        App.registered("ACTIVE");
        Activity dialer = App.launch();
        shadowOf(dialer).clickMenuItem(R.id.mnuHelp);
        Activity help = App.next();
        assertTrue(help instanceof Help);
        TextView faq = help.findViewById(R.id.txtHelp);
        assertTrue(faq.getText().toString().startsWith("Updating the app"));
        assertFalse(faq.getText().toString().contains("<b>"));
        // The FAQ text has no raw <b> tags and at least six style spans, so its markup was turned
        // into formatting.
        assertTrue(((Spanned) faq.getText()).getSpans(0, faq.length(), StyleSpan.class).length >= 6);
        assertTrue(faq.getMovementMethod() instanceof ScrollingMovementMethod);
        ActionBar bar = ((AppCompatActivity) help).getSupportActionBar();
        // Up is enabled through the action bar's DISPLAY_HOME_AS_UP flag.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }
}
