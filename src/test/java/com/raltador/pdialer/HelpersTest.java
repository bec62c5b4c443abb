/*
 * Unit checks for the helpers in Utils, JSONHelper and DeviceManager, run under Robolectric. The
 * default time zone is set to Africa/Johannesburg before each test and restored afterwards, so the
 * UTC conversions give fixed local times.
 */
package com.raltador.pdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raltador.pdialer.utils.DeviceManager;
import com.raltador.pdialer.utils.JSONHelper;
import com.raltador.pdialer.utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private TimeZone zone;

    @Before
    public void utcPlusTwo() {
        zone = TimeZone.getDefault();
        // Johannesburg is UTC+2 all year, so every UTC time in these tests moves by exactly two
        // hours.
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Johannesburg"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void datesAreFormattedParsedStrictlyAndMovedFromUtcToLocalTime() {
        Date date = Utils.getFormatDate("2026-12-17 09:05", "yyyy-MM-dd HH:mm");
        assertEquals("2026-12-17", Utils.toSimpleDate(date));
        assertEquals("2026-12-17 09:05:00", Utils.toDateTime(date));
        assertEquals("12/17 09:05", Utils.getFormatDateToStr(date, "MM/dd HH:mm"));
        // Single-digit month and day are padded: "2026-1-5" becomes "2026-01-05".
        assertEquals("2026-01-05", Utils.getFormatDateToStr("2026-1-5", "yyyy-MM-dd"));
        // Month 13 yields null rather than rolling over into the next year, so parsing is strict.
        assertNull(Utils.getFormatDate("2026-13-01", "yyyy-MM-dd"));
        assertNull(Utils.getFormatDate(null, "yyyy-MM-dd"));
        // 10:00 UTC becomes 12:00:00 local; the input must carry milliseconds, because the same
        // time without them yields "".
        assertEquals("2026-12-17 12:00:00", Utils.getTimeZoneDate("2026-12-17T10:00:00.000Z"));
        assertEquals("", Utils.getTimeZoneDate("2026-12-17T10:00:00Z"));
        assertTrue(Utils.getCurrentDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void msisdnsHashesAndNumbersAreFormatted() {
        // Surrounding spaces are trimmed, and the test expects " 0821234567 " to end up as the
        // same 27-prefixed number as "27821234567".
        assertEquals("27821234567", Utils.formatMsisdn(" 0821234567 "));
        assertEquals("27821234567", Utils.formatMsisdn("27821234567"));
        assertEquals("", Utils.formatMsisdn(" "));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.getEncrypted("abc"));
        assertNull(Utils.getEncrypted(null));
        assertEquals("1,234,567.89", Utils.formatFloatToPlainStr(1234567.891));
        // Tiny values are written out in full rather than in exponent form, and NaN becomes
        // "0.00".
        assertEquals("0.0000001", Utils.convertFloatToPlainStr(1e-7));
        assertEquals("0.00", Utils.convertFloatToPlainStr(Double.NaN));
        assertEquals("", Utils.convertNullToStr(null));
        assertEquals(5, Utils.convertNullToInt(5));
        // A Long argument yields 0, not 5; only an int 5 comes back as 5.
        assertEquals(0, Utils.convertNullToInt(5L));
        assertEquals(1.5f, Utils.convertNullToFloat(1.5f), 0);
    }

    @Test
    public void jsonGettersFallBackToDefaults() throws Exception {
        JSONHelper json = new JSONHelper();
        JSONObject data = new JSONObject("{\"flag\":1,\"two\":2,\"price\":\"2.5\",\"id\":12345678901}");
        assertEquals("", json.getJSONString(data, "missing"));
        assertEquals("2", json.getJSONValue(data, "two"));
        assertEquals(0, json.getJSONInteger(data, "missing"));
        // 12345678901 is beyond the int range, so this checks that the long getter keeps the full
        // value.
        assertEquals(12345678901L, json.getJSONLong(data, "id"));
        assertEquals(2.5, json.getJSONFloat(data, "price"), 0);
        assertEquals(0, json.getJSONFloat(data, "missing"), 0);
        // Only the value 1 reads as true; 2 and a missing key both give false.
        assertTrue(json.getJSONBoolean(data, "flag"));
        assertFalse(json.getJSONBoolean(data, "two"));
        assertFalse(json.getJSONBoolean(data, "missing"));
    }

    @Test
    public void deviceInformationIsStoredReadAndReset() {
        DeviceManager device = new DeviceManager(RuntimeEnvironment.getApplication());
        device.createDeviceInformation("1.0.1", "35", "abc", "maker", "model");
        // A second DeviceManager reads back what the first stored, so the values persist beyond
        // the instance that wrote them.
        HashMap<String, String> stored = new DeviceManager(RuntimeEnvironment.getApplication()).getDeviceInformation();
        assertEquals("1.0.1", stored.get(DeviceManager.KEY_APP_VERSION));
        assertEquals("model", stored.get(DeviceManager.KEY_DEVICE_MODEL));
        device.resetDeviceInfo();
        // After the reset the device id key reads as null.
        assertNull(device.getDeviceInformation().get(DeviceManager.KEY_DEVICE_ID));
    }
}
