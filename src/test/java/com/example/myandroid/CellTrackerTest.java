/*
 * Drives CellTracker under Robolectric: one test writes a station file, fakes the operator and GSM
 * cell through shadows and grants permission, then waits for the text view; the other starts the
 * activity with a dumpClass extra and checks the reflectClass log.
 */
package com.example.myandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CellTrackerTest {

    @Test
    public void showsTheServingCellsCoordinatesAndCount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This is the directory onCreate stores in appDir; the first row is a header.
        Files.writeString(new File(app.getExternalFilesDir(null), "basestations.csv").toPath(),
                "mcc,mnc,lac,cid,latitude,longitude\n"
                        + "310,260,7033,17812,1.0,2.0\n"
                        + "310,260,7033,17811,47.6,-122.3\n");
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setNetworkOperator("310260");
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(7033, 17811);
        shadowOf(telephony).setCellLocation(cell);
        // Granted before setup, so onCreate loads stations without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        CellTracker activity = Robolectric.buildActivity(CellTracker.class).setup().get();
        // setContentView made the text view the only child of the content frame.
        TextView text = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The file is read on a background thread; its result reaches the main looper.
        for (int i = 0; i < 500 && text.getText().length() == 0; i++) {
            // Up to 500 rounds of 10 ms, about five seconds; each idle runs any showCell call
            // posted to the main looper.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Cell 17811 matches the second data row, not 17812, and both data rows count.
        assertEquals("310:260 7033:17811\n47.6, -122.3\n2 known base stations", text.getText().toString());
    }

    @Test
    public void dumpClassExtraLogsTheClassAndItsInnerClasses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CellTracker.class)
                .putExtra("dumpClass", "com.example.myandroid.CellStation");

        Robolectric.buildActivity(CellTracker.class, intent).setup();

        List<String> logs = ShadowLog.getLogsForTag("reflectClass").stream()
                .map(item -> item.msg).collect(Collectors.toList());
        assertTrue(logs.contains("In reflection for com.example.myandroid.CellStation ****"));
        // Nested classes are logged under their binary name with a dollar sign.
        assertTrue(logs.contains("In reflection for com.example.myandroid.CellStation$BaseStationFile ****"));
    }
}
