/*
 * Drives the Dialer screen end to end against the local engine that App starts. Each test
 * registers an ACTIVE person with a fresh number and launches the app, which must land on Dialer.
 * It then works the dial field, menu dialogs, history, favourites and notifications lists. Many
 * tests take the size of App.engine().received before acting, so only the requests sent by that
 * action are inspected. The helpers dial, checkBalance and subscribeToAlerts wrap the fixed
 * sequences of dialogs that the engine's menus produce.
 */
package com.raltador.pdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltador.pdialer.dialer.Dialer;
import com.raltador.pdialer.sql.PDialDbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class DialerTest {
    private Activity dialer;
    private String msisdn;

    /**
     * The engine is started before launch so the first dial can connect, and the ACTIVE status is
     * what the assertion below relies on to find Dialer.
     */
    @Before
    public void openDialer() {
        App.engine();
        msisdn = App.registered("ACTIVE");
        dialer = App.launch();
        assertTrue(dialer instanceof Dialer);
    }

    /**
     * Only fills the field and clicks; nothing here waits, so callers wait through App.dialog,
     * App.send or App.press.
     */
    private void dial(String number) {
        ((EditText) dialer.findViewById(R.id.raltador)).setText(number);
        dialer.findViewById(R.id.btnDial).performClick();
    }

    /** Dials the bank, asks for the balance and closes the answer. */
    private void checkBalance() {
        dial("100");
        // Reply "1" picks Balance from the menu "Sun Bank\n1. Balance\n2. Transfer"; the answer is
        // then closed with OK.
        App.send("1");
        App.press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Waits for exactly one row; repeated dials of the same number still give a single row, as
     * aRepeatedDialCountsUpItsSingleHistoryRow shows.
     */
    private ListView historyOfOne() {
        ListView history = dialer.findViewById(R.id.lvRecent);
        App.waitFor("the history row", () -> history.getCount() == 1);
        return history;
    }

    /** Switches to favourites and returns their list once it shows. */
    private ListView favourites() {
        dialer.findViewById(R.id.btnRecentFavourite).performClick();
        // lvFavourite is only found once the switch has taken effect, so the wait polls for the
        // view itself.
        App.waitFor("the favourites", () -> dialer.findViewById(R.id.lvFavourite) != null);
        return dialer.findViewById(R.id.lvFavourite);
    }

    private String field() {
        return ((EditText) dialer.findViewById(R.id.raltador)).getText().toString();
    }

    @Test
    public void aDialWalksTheTwoLevelMenuToItsEnd() {
        // Snapshot of the request count, so the joined text below holds only this test's requests.
        int from = App.engine().received.size();
        dial("100");
        // Each send returns the menu it answered: "2" picks Transfer from the first menu, "1"
        // picks Savings from the second.
        assertEquals("Sun Bank\n1. Balance\n2. Transfer", App.send("2"));
        assertEquals("Transfer to\n1. Savings\n2. Cheque", App.send("1"));
        AlertDialog end = App.dialog();
        assertEquals("R 100.00 moved to savings", App.message(end));
        // The final message has no Cancel button, only OK.
        assertEquals(View.GONE, end.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        App.press(DialogInterface.BUTTON_POSITIVE);
        // Requests are joined into one string so that contains() can match any of them and the
        // failure message shows them all.
        String sent = String.join("\n", App.engine().received.subList(from, App.engine().received.size()));
        assertTrue(sent, sent.contains("initdialer {raltador_number=100, request_type=1"));
        // A reply request carries request_type=2, the registered msisdn and the user's reply,
        // unlike the opening initdialer request with request_type=1.
        assertTrue(sent, sent.contains("dialer {raltador_number=100, request_type=2, msisdn=" + msisdn + ", user_reply=1"));
        assertTrue(dialer.findViewById(R.id.btnDial).isEnabled());
    }

    @Test
    public void aFinishedDialIsListedInHistoryAndATapPutsItsNumberInTheField() {
        checkBalance();
        ListView list = historyOfOne();
        // The row is built fresh from the adapter, so it does not depend on the list having been
        // laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("100", ((TextView) row.findViewById(R.id.list_item_number)).getText().toString());
        // The time label joins the service name with an MM/dd HH:mm stamp.
        assertTrue(((TextView) row.findViewById(R.id.list_item_time)).getText().toString()
                .matches("Sun Bank \\d\\d/\\d\\d \\d\\d:\\d\\d"));
        list.performItemClick(row, 0, 0);
        assertEquals("100", field());
    }

    @Test
    public void aHistoryRowAddedToFavouritesIsListedThereAndCountsItsDials() {
        checkBalance();
        App.choose(historyOfOne(), 0, "Add to favourites");
        ListView favourites = favourites();
        assertEquals("Pdial - Favourites", ((Dialer) dialer).getSupportActionBar().getTitle());
        // This second dial happens while favourites are shown, and the favourite row's label then
        // ends with its dial count " (2)".
        checkBalance();
        View row = favourites.getAdapter().getView(0, null, favourites);
        assertTrue(((TextView) row.findViewById(R.id.list_item_time)).getText().toString().endsWith(" (2)"));
        favourites.performItemClick(row, 0, 0);
        assertEquals("100", field());
    }

    private TextView badge() {
        return dialer.findViewById(R.id.txtNotifyCount);
    }

    /**
     * Dialling 200 and replying "2" subscribes; the engine then queues the two notifications that
     * twoNotifications waits for.
     */
    private void subscribeToAlerts() {
        dial("200");
        App.send("2");
        assertEquals("You are subscribed to weather alerts", App.press(DialogInterface.BUTTON_POSITIVE));
    }

    /** Waits for the notifications list to show the two that subscribing queued, and returns it. */
    private ListView twoNotifications() {
        // Counts laid-out children rather than adapter items, because the tests below read rows
        // with getChildAt.
        App.waitFor("the notifications", () -> dialer.findViewById(R.id.lvNotification) != null
                && ((ListView) dialer.findViewById(R.id.lvNotification)).getChildCount() == 2);
        return dialer.findViewById(R.id.lvNotification);
    }

    @Test
    public void aReplyWithWaitingNotificationsShowsTheirCountOnTheBadge() {
        subscribeToAlerts();
        assertEquals(View.VISIBLE, badge().getVisibility());
        assertEquals("2", badge().getText().toString());
    }

    @Test
    public void notificationsAreListedReadAndAnswered() {
        subscribeToAlerts();
        // Opening the notifications hides the badge straight away.
        dialer.findViewById(R.id.btnNotification).performClick();
        assertEquals(View.INVISIBLE, badge().getVisibility());
        ListView list = twoNotifications();
        assertEquals("Pdial - Notifications", ((Dialer) dialer).getSupportActionBar().getTitle());
        // The order of the two rows is not fixed, so the plain message row is found by its text
        // and the question row is 1 - info.
        int info = message(list, 0).equals("Storm warning for tonight") ? 0 : 1;
        TextView number = list.getChildAt(info).findViewById(R.id.list_item_number);
        assertEquals("200 (City Weather)", number.getText().toString());
        // Unread rows show their number in bold, and reading one clears the bold.
        assertTrue(bold(number));
        assertTrue(((TextView) list.getChildAt(info).findViewById(R.id.list_item_time)).getText().toString()
                .matches("\\d\\d/\\d\\d \\d\\d:\\d\\d"));

        list.performItemClick(list.getChildAt(info), info, 0);
        AlertDialog shown = App.dialog();
        assertEquals(View.GONE, shown.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("Storm warning for tonight", App.press(DialogInterface.BUTTON_POSITIVE));
        // The list is looked up again because the rows may be rebuilt after the row is marked
        // read.
        App.waitFor("the read row", () -> !bold(((ListView) dialer.findViewById(R.id.lvNotification))
                .getChildAt(info).findViewById(R.id.list_item_number)));

        int from = App.engine().received.size();
        ListView again = dialer.findViewById(R.id.lvNotification);
        again.performItemClick(again.getChildAt(1 - info), 1 - info, 0);
        assertEquals("Rate today's forecast from 1 to 5", App.send("5"));
        assertEquals("Your reply \"5\" to \"Rate today's forecast from 1 to 5\" was received",
                App.press(DialogInterface.BUTTON_POSITIVE));
        // Answering a notification opens with an initdialer request of request_type=4, which is
        // the first request sent after from.
        assertTrue(App.engine().received.get(from).startsWith("initdialer {raltador_number=200, request_type=4"));
    }

    @Test
    public void aReplyThatCouldNotConnectLeavesTheNextDialPlain() {
        subscribeToAlerts();
        dialer.findViewById(R.id.btnNotification).performClick();
        ListView list = twoNotifications();
        // Here the question row is picked, the opposite of info above.
        int reply = message(list, 0).equals("Storm warning for tonight") ? 1 : 0;
        // With the engine stopped, the reply cannot be sent and the connection message appears.
        App.stopEngine();
        list.performItemClick(list.getChildAt(reply), reply, 0);
        App.send("5");
        assertEquals("Unable to connect, please check your internet connection.", App.press(DialogInterface.BUTTON_POSITIVE));
        // A new engine starts with an empty received list, so get(0) below is the first request
        // after the restart.
        App.engine();
        dial("100");
        // The next dial shows the plain bank menu and opens with request_type=1, not 4, so the
        // failed reply is not carried into it.
        assertEquals("Sun Bank\n1. Balance\n2. Transfer", App.message(App.dialog()));
        assertTrue(App.engine().received.get(0).startsWith("initdialer {raltador_number=100, request_type=1"));
    }

    private static boolean bold(View text) {
        Typeface typeface = ((TextView) text).getTypeface();
        // A null typeface counts as not bold, and the style must be exactly BOLD, so BOLD_ITALIC
        // would also return false.
        return typeface != null && typeface.getStyle() == Typeface.BOLD;
    }

    private static String message(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.list_item_message)).getText().toString();
    }

    @Test
    public void anEmptyNumberIsRefusedWithoutAskingTheEngine() {
        int from = App.engine().received.size();
        dial("");
        // The refusal is shown as the field's error, the button stays enabled and no request
        // reaches the engine.
        assertEquals("Not a valid RALTADOR Number", ((EditText) dialer.findViewById(R.id.raltador)).getError().toString());
        assertTrue(dialer.findViewById(R.id.btnDial).isEnabled());
        assertEquals(from, App.engine().received.size());
    }

    @Test
    public void anUnknownServiceNumberEndsTheSession() {
        dial("999");
        // An unknown number still gets a dialog, but it ends the session with only OK.
        AlertDialog end = App.dialog();
        assertEquals(View.GONE, end.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("Unknown service number 999", App.press(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void cancelTellsTheEngineTheUserDisconnected() {
        dial("100");
        // Cancel on the first menu sends userdisconnect with the dialled number and msisdn. The
        // test polls for it, and the Dial button is enabled again afterwards.
        App.press(DialogInterface.BUTTON_NEGATIVE);
        App.waitFor("userdisconnect", () -> App.engine().received.stream()
                .anyMatch(e -> e.startsWith("userdisconnect {raltador_number=100, msisdn=" + msisdn)));
        assertTrue(dialer.findViewById(R.id.btnDial).isEnabled());
    }

    @Test
    public void withoutTheEngineTheDialSaysItCannotConnect() {
        App.stopEngine();
        dial("100");
        assertEquals("Unable to connect, please check your internet connection.", App.press(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void aRepeatedDialCountsUpItsSingleHistoryRow() {
        checkBalance();
        checkBalance();
        PDialDbAdapter db = App.db();
        assertEquals(1, db.selectRecentList().size());
        assertEquals(2, db.selectRecent("100").getDialTimes());
        db.close();
    }

    @Test
    public void removeFromListDeletesTheRowInEachList() {
        subscribeToAlerts();
        ListView history = historyOfOne();
        App.choose(history, 0, "Add to favourites");
        // Removing the history row leaves the favourite made from it; the wait below expects that
        // row to remain.
        App.choose(history, 0, "Remove from list");
        assertEquals(0, history.getCount());

        ListView favourites = favourites();
        App.waitFor("the favourite row", () -> favourites.getCount() == 1);
        App.choose(favourites, 0, "Remove from list");
        assertEquals(0, favourites.getCount());

        dialer.findViewById(R.id.btnNotification).performClick();
        ListView notifications = twoNotifications();
        // Removing one of the two notifications leaves one.
        App.choose(notifications, 0, "Remove from list");
        assertEquals(1, notifications.getCount());
    }

    @Test
    public void theBadgeIsHiddenAtZeroAndShowsNinePlusAboveNine() {
        // With no waiting notifications the badge is invisible.
        assertEquals(View.INVISIBLE, badge().getVisibility());
        PDialDbAdapter db = App.db();
        // Counts above nine are shown as "9+", so 12 is stored directly and the app is launched
        // again to read it.
        db.updatePersonNotification(12);
        db.close();
        dialer = App.launch();
        assertEquals(View.VISIBLE, badge().getVisibility());
        assertEquals("9+", badge().getText().toString());
    }
}
