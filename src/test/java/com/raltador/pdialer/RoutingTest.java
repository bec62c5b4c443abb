/*
 * Checks which activity the app opens at launch, depending on what its pdialer.db database holds.
 * Each test puts the database in a known state: absent, holding a stored person through
 * App.registered, or written as an old version 1 schema. It then calls App.launch and checks the
 * activity it returns. The helpers database and columns read the same file the app uses. They let
 * the tests check the schema directly instead of going through the app's own code.
 */
package com.raltador.pdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.raltador.pdialer.dialer.Dialer;
import com.raltador.pdialer.dialer.OTPVerify;
import com.raltador.pdialer.dialer.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RoutingTest {
    /**
     * getDatabasePath only gives the file's location under the application's databases directory,
     * so exists() on it shows whether something has written the file yet.
     */
    private static File database() {
        return RuntimeEnvironment.getApplication().getDatabasePath("pdialer.db");
    }

    /**
     * Column names come from the query's result, not from its rows, so an empty table still gives
     * the full list. A missing table makes rawQuery throw. The names keep the table's column
     * order, joined with commas, for example "notification_id,notification_ref,…".
     */
    private static String columns(String table) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database().getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("Select * From " + table, null);
        String names = String.join(",", cursor.getColumnNames());
        cursor.close();
        db.close();
        return names;
    }

    @Test
    public void theFirstStartCopiesTheDatabaseAndShowsWelcome() {
        // Checked before the launch, so the schema asserted below can only have come from the
        // app's own first start.
        assertFalse(database().exists());
        Activity welcome = App.launch();
        assertTrue(welcome instanceof Welcome);
        assertFalse(welcome.isFinishing());
        // The whole joined string is compared, so the column order matters as well as the names.
        assertEquals("notification_id,notification_ref,notification_type,notification_display,notification_number,"
                + "notification_message,notification_status,notification_dt", columns("notification"));
        // trim lets any whitespace around the text pass.
        assertEquals("Terms of Service", ((TextView) welcome.findViewById(R.id.txtTandC)).getText().toString().trim());
        assertEquals("Continue", ((TextView) welcome.findViewById(R.id.btnContinue)).getText().toString());
    }

    @Test
    public void aStoredPersonOpensTheDialerWhenActiveAndOtpVerifyOtherwise() {
        // Both launches run in one test with the status changed between them, which shows the
        // route follows the stored status: ACTIVE leads to Dialer and PENDING to OTPVerify.
        App.registered("ACTIVE");
        assertTrue(App.launch() instanceof Dialer);
        App.registered("PENDING");
        assertTrue(App.launch() instanceof OTPVerify);
    }

    @Test
    public void aVersionOneDatabaseIsUpgradedWithTheNotificationTableAndColumns() {
        // openOrCreateDatabase does not create missing parent directories.
        database().getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(database(), null);
        old.execSQL("CREATE TABLE person (country_prefix STRING, country_code STRING, country_number STRING, msisdn STRING, device_id INTEGER, status STRING)");
        old.execSQL("CREATE TABLE recent (dial_number STRING, last_access DATETIME, total_cnt INTEGER)");
        old.execSQL("CREATE TABLE favourite (dial_number STRING, last_access DATETIME, total_cnt INTEGER)");
        // The recorded schema version 1 is what marks this file as an older database that needs an
        // upgrade.
        old.setVersion(1);
        old.close();
        App.launch();
        assertTrue(columns("notification").startsWith("notification_id,"));
        // endsWith holds because SQLite's ADD COLUMN appends new columns after the existing ones.
        assertTrue(columns("recent").endsWith(",dial_display"));
        assertTrue(columns("favourite").endsWith(",dial_display"));
        assertTrue(columns("person").endsWith(",notification_cnt"));
    }
}
