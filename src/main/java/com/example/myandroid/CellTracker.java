/*
 * Shows the serving cell and the coordinates a base station file holds for it. onCreate stores the
 * external files directory in the static appDir, may log reflection details, then loads stations
 * once fine location permission is held, requesting it if not. A new thread reads the file and
 * completes a TaskCompletionSource, whose success listener runs showCell on the main executor to
 * read the operator and GSM cell and fill the text view.
 */
package com.example.myandroid;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Pair;
import android.widget.TextView;

import java.io.File;

import tasks.TaskCompletionSource;

/*
 * CellTracker shows the serving cell and its coordinates from the base station file.
 */
public class CellTracker extends Activity {

    // Directory that holds the base station file
    static File appDir;

    private static final String BASE_STATION_FILE = "basestations.csv";
    private static final int LOCATION_REQUEST = 1;

    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textView = new TextView(this);
        setContentView(textView);

        // Set before loading starts; the tests point this static field at a temporary folder
        // holding the file.
        appDir = getExternalFilesDir(null);

        // Log reflection details of the class named in the start intent
        String className = getIntent().getStringExtra("dumpClass");
        if (className != null)
            ReflectionDumper.dumpClass(className);

        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            loadStations();
        else
            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array or a denial loads nothing and leaves the text blank.
        if (requestCode == LOCATION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            loadStations();
    }

    // Read the base station file off the main thread, then show the serving cell
    private void loadStations() {
        TaskCompletionSource<CellStation.BaseStationFile> source = new TaskCompletionSource<>();
        // Registered before the thread starts; the main executor keeps showCell and its view
        // update on the UI thread.
        source.getTask().addOnSuccessListener(getMainExecutor(), this::showCell);
        new Thread(() -> {
            CellStation.BaseStationFile stations = new CellStation.BaseStationFile(BASE_STATION_FILE);
            stations.initialize(BASE_STATION_FILE);
            source.setResult(stations);
        }).start();
    }

    // Look up the serving cell; any part that is not there stays 0
    private void showCell(CellStation.BaseStationFile stations) {
        TelephonyManager telephony = getSystemService(TelephonyManager.class);
        int mcc = 0, mnc = 0, lac = 0, cid = 0;
        String operator = telephony.getNetworkOperator();
        // A code such as "310260" splits into mcc 310 and mnc 260; three characters or fewer leave
        // both at 0.
        if (operator != null && operator.length() > 3) {
            mcc = Integer.parseInt(operator.substring(0, 3));
            mnc = Integer.parseInt(operator.substring(3));
        }
        CellLocation location = telephony.getCellLocation();
        // A null or non-GSM location fails this check, so lac and cid stay 0.
        if (location instanceof GsmCellLocation) {
            lac = ((GsmCellLocation) location).getLac();
            cid = ((GsmCellLocation) location).getCid();
        }

        Pair<Double, Double> coordinates = stations.findCoordinates(mcc, mnc, lac, cid);
        // For the test's cell this gives "310:260 7033:17811", then "47.6, -122.3", then the
        // station count.
        textView.setText(mcc + ":" + mnc + " " + lac + ":" + cid + "\n"
                + coordinates.first + ", " + coordinates.second + "\n"
                + stations.getCount() + " known base stations");
    }
}
