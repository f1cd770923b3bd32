/*
 * Tests how BaseStationFile parses and looks up a base station file written into a JUnit temporary
 * folder, which CellTracker.appDir points at before each test. Robolectric supplies a working
 * android.util.Pair for the equality checks.
 */
package com.example.myandroid;

import static org.junit.Assert.assertEquals;

import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseStationFileTest {

    private static final String NAME = "basestations.csv";
    /**
     * The pair these tests expect from findCoordinates for a cell with no match.
     */
    private static final Pair<Double, Double> NOT_FOUND = Pair.create(0.0, 0.0);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void pointAtFolder() {
        CellTracker.appDir = folder.getRoot();
    }

    private void write(String contents) throws IOException {
        Files.writeString(new File(folder.getRoot(), NAME).toPath(), contents);
    }

    private CellStation.BaseStationFile load(String contents) throws IOException {
        write(contents);
        CellStation.BaseStationFile stations = new CellStation.BaseStationFile(NAME);
        stations.initialize(NAME);
        return stations;
    }

    @Test
    public void headerCommentBlankShortAndNonNumericLinesAreSkipped() throws IOException {
        // The first line is taken as a header even though it is data, so cell 1 is not found;
        // comment, blank, four-field and non-numeric lines are dropped, leaving a count of 1.
        CellStation.BaseStationFile stations = load("310,260,1,1,9.0,9.0\n"
                + "; comment\n# comment\n% comment\n// comment\n\n"
                + "310,260,1,2\n"
                + "310,x,1,3,1.0,1.0\n"
                + "310,260,1,4,4.5,-4.5\n");

        assertEquals(1, stations.getCount());
        assertEquals(Pair.create(4.5, -4.5), stations.findCoordinates(310, 260, 1, 4));
        assertEquals(NOT_FOUND, stations.findCoordinates(310, 260, 1, 1));
    }

    @Test
    public void cidStepAndCountStandForThatManyCells() throws IOException {
        // The last two columns act as a cid step and count: 100 stepping 10 for 3 cells gives 100,
        // 110 and 120, while the zero-step row counts once, for a total of 4. Spaces after commas
        // are accepted.
        CellStation.BaseStationFile stations = load("header\n"
                + "310, 260, 5, 100, 1.5, 2.5, 10, 3\n"
                + "310, 260, 6, 200, 3.5, 4.5, 0, 5\n");

        assertEquals(4, stations.getCount());
        assertEquals(Pair.create(1.5, 2.5), stations.findCoordinates(310, 260, 5, 100));
        assertEquals(Pair.create(1.5, 2.5), stations.findCoordinates(310, 260, 5, 120));
        assertEquals(NOT_FOUND, stations.findCoordinates(310, 260, 5, 130));
        assertEquals(Pair.create(3.5, 4.5), stations.findCoordinates(310, 260, 6, 200));
        assertEquals(NOT_FOUND, stations.findCoordinates(310, 260, 6, 201));
    }

    @Test
    public void unsortedFileWithRepeatedKeyIsSearchedRight() throws IOException {
        StringBuilder file = new StringBuilder("header\n");
        for (int i = 0; i < 40; i++) {
            // 17 and 40 share no factor, so i*17 mod 40 visits 0 to 39 once each: 0, 17, 34, 11
            // and so on.
            int key = (i * 17) % 40; // every key once, out of order
            file.append(300 + key % 3).append(',').append(1 + key % 2).append(',')
                    .append(1 + key % 5).append(',').append(key + 1).append(',')
                    .append(key).append(',').append(key + 100).append('\n');
        }
        // Key 0 becomes 300,1,1,1 with 0.0,100.0, so this repeat is identical to an earlier row
        // and still counts, giving 41.
        file.append("300,1,1,1,0.0,100.0\n"); // repeats key 0 with its coordinates
        CellStation.BaseStationFile stations = load(file.toString());

        assertEquals(41, stations.getCount());
        // Every key must be found despite the shuffled order and the duplicate.
        for (int key = 0; key < 40; key++) {
            assertEquals(Pair.create((double) key, (double) key + 100),
                    stations.findCoordinates(300 + key % 3, 1 + key % 2, 1 + key % 5, key + 1));
        }
    }

    @Test
    public void zeroFieldOrUnknownCellGivesNotFound() throws IOException {
        // A query with a 0 field gives the not-found pair, even for lac 0 which a row holds; cid 6
        // has no row at all.
        CellStation.BaseStationFile stations = load("header\n310,260,0,5,3.0,3.0\n310,260,7,5,6.0,6.0\n");

        assertEquals(NOT_FOUND, stations.findCoordinates(310, 260, 0, 5));
        assertEquals(NOT_FOUND, stations.findCoordinates(0, 260, 7, 5));
        assertEquals(NOT_FOUND, stations.findCoordinates(310, 260, 7, 6));
        assertEquals(Pair.create(6.0, 6.0), stations.findCoordinates(310, 260, 7, 5));
    }

    @Test
    public void missingFileGivesCountZero() {
        // No file is written, so loading finds nothing.
        CellStation.BaseStationFile stations = new CellStation.BaseStationFile(NAME);
        stations.initialize(NAME);

        assertEquals(0, stations.getCount());
        assertEquals(NOT_FOUND, stations.findCoordinates(310, 260, 7, 5));
    }

    @Test
    public void initializeRunsOnlyOnce() throws IOException {
        CellStation.BaseStationFile stations = load("header\n310,260,7,5,6.0,6.0\n");
        // The rewritten file gains a row, but a second initialize keeps the first load.
        write("header\n310,260,7,5,6.0,6.0\n310,260,7,6,7.0,7.0\n");
        stations.initialize(NAME);

        assertEquals(1, stations.getCount());
        assertEquals(NOT_FOUND, stations.findCoordinates(310, 260, 7, 6));
    }
}
