package com.example.myandroid;

import android.util.Log;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/*
 * CellStation handles base station CID and LAC information.
 */

class CellStation {

    // Each base station (cell tower) instance has a Mobile Country Code (mcc),
    // Mobile Network Code (mnc), Location Area Code (lac) and Cell ID (cid).
    private int mcc;  // first part, the country code
    private int mnc;  // second part, the GSM provider code  
    private int lac;  // third part, the location area code
    private int cellId;  // fourth part, the cell id code
    private double latitude; // fifth part, location for this base station 
    private double longitude; // sixth part, location for this base station

    // Load diagnostics
    private static boolean logVerbose = false;
    private static boolean logInfo = false;

    private CellStation(int mcc, int mnc, int lac, int cellId, double latitude, double longitude) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cellId = cellId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    // Class to read and parse base station files 
    static class BaseStationFile {

        private CellStation[] stations;  // List of CellStation information
        private StationIndex index;  // Sort index for CellStation list
        private String fileName;
        private int count;

        BaseStationFile(String baseFileName) {
            this.stations = null;
            this.index = null;
            this.fileName = baseFileName;
            this.count = -1;
        }

        // Read the raw station information from the base station file
        private int readStations(String baseFileName) {
            if (logVerbose)
                Log.v("readBaseStations", "Trying to read base stations in file " + baseFileName);

            // The file is read twice: first to count entries for sizing the array, then to fill
            // it; a file changed between passes gives a count mismatch that is only logged.
            int nStations = readFile(false);
            if (nStations == 0) return 0; // nothing to read

            if (logVerbose) Log.v("readBaseStations", "Allocation for " + nStations + " base stations");
            this.stations = new CellStation[nStations];

            int nRead = readFile(true);
            if (nRead != nStations) Log.e("readBaseStations", "Bad file read of " + baseFileName + " " + nStations + " " + nRead);
            if (logVerbose) Log.v("readBaseStations", "Managed to read " + nRead + " base station entries");

            return nRead;
        }

        int getCount() {
            return this.count;
        }

        // Search for known base stations by mcc, mnc, lac, cell 
        Pair<Double,Double> findCoordinates(int mcc, int mnc, int lac, int cell) {
            // A count of -1 means not initialized, -2 means initialization started but yielded
            // nothing, and 0 means an empty file; all return the 0.0, 0.0 not-found pair.
            if (this.count <= 0) {
                return Pair.create(0.0, 0.0);
            }

			// Display scanned cell station
            if (logInfo) {
				if (mcc == 0)
					Log.i("findCoordinates", mnc + ":" + lac + ":" + cell);
				else 
					Log.i("findCoordinates", mcc + ":" + mnc + " " + lac + ":" + cell);
			}

            // Search across all cell station
            if (logInfo) Log.i("findCoordinates", " nBaseStations " + this.count + " baseFileName " + this.fileName);

            // Look for defined cell station
            if (mcc == 0 || mnc == 0 || lac == 0 || cell == 0)
                return Pair.create(0.0, 0.0);

            // Search for this entry in the known base station data files
            CellStation target = new CellStation(mcc, mnc, lac, cell, 0.0, 0.0);
            int iStation = this.index.indexOf(target);
            if (logInfo) Log.i("findCoordinates", "Search returns index " + iStation);
            if (iStation < 0)
                return Pair.create(0.0, 0.0);
            return this.index.getCoordinates(iStation);
        }

        // Initialize a BaseStationFile list of stations from the given base station file (only once)
        void initialize(String baseFileName) {
            // Initialization runs once; count is set to -2 first so a null name or failed read
            // leaves it non-retryable.
            if (count != -1)
				return;
            count = -2;

            // Skip if no base station file is available
            if (baseFileName == null) return;

			// Read raw list of stations from base station file
            int nBaseLoaded = readStations(baseFileName);
            if (nBaseLoaded == 0) {  // Empty base file -> flag no station
                count = 0;
                return;
            }
            if (logInfo) Log.i("setupBaseStations", "Read " + nBaseLoaded + " known base stations");

			// Sort stations read from requested base station file
            if (nBaseLoaded > 0) {
                // Sorting happens only when stations were read; indexOf relies on this order for
                // its binary search.
                this.index = new StationIndex(this.stations);
                this.index.sort(nBaseLoaded);
                if (logInfo) Log.i("setupBaseStations", "Sorted " + this.index.getSize() + " known base stations");
            }
            count = nBaseLoaded;
        }

        // Count the stations in the base station file; optionally store them into stations
        private int readFile(boolean getStations) {
            // Memory error if saving stations without allocated storage
            if (getStations && this.stations == null)
                return 0;

            // no stations if app directory is not defined
            if (CellTracker.appDir == null)
                return 0;

            if (logVerbose) Log.v("readBaseStationFile", "fAppDir " + CellTracker.appDir + " baseFileName " + this.fileName);
            File baseFile = new File(CellTracker.appDir, this.fileName);

            // Open the base station file and iterate through the entries
            int nLoaded = 0;
            try (InputStream IS = new FileInputStream(baseFile)) {
                try (InputStreamReader IR = new InputStreamReader(IS)) {
                    try (BufferedReader BR = new BufferedReader(IR)) {
                        // The first line is treated as a header and never parsed.
                        String line = BR.readLine();   // the first line is skipped
                        int k = 0;
                        while (line != null) {
                            line = BR.readLine();
                            if (line != null && line.length() > 0) {  // empty lines are skipped and not counted
                                // nLoaded is both the running count and the write offset, so
                                // expanded ranges fill consecutive slots.
                                nLoaded += parseLine(line, nLoaded, k, getStations);
                                k++;
                            }
                        }
                    } 
                } catch (IOException X) {
                    Log.e("readBaseStationFile", "File " + this.fileName + " I/O exception " + X);
                }
            } catch (FileNotFoundException X) {
                if (logVerbose) Log.v("readBaseStationFile", "File " + this.fileName + " not found ");
                return 0;
            } catch (IOException X) {
                if (logVerbose) Log.w("readBaseStationFile", "File " + this.fileName + " I/O exception " + X);
                return 0;
            }

            return nLoaded;
        }

        // Parse the next line of the basestation file
        // Parse a single line into six numbers mcc, mnc, lac, cid, latitude, longitude  
        // Read the six numbers into the next row of stations[]  
        // Return number of entries saved
        private int parseLine(String line, int nLoaded, int nLine, boolean saveStation) {
            if (line.length() < 1) return 0;

            // check for script comment character  
            char c = line.charAt(0);
            // Lines starting with ;, #, % or / are treated as comments.
            if (c == ';' || c == '#' || c == '%' || c == '/')
                return 0;

            // This delimiter regex splits the line on comma,
            // collapsing any whitespace on either side.
            String[] pieces = line.split("\\s*,\\s*");
            int nStations = 1;

            // If this line is short on arguments then skip it
            if (pieces.length < 6) {
                Log.e("scanBaseStationLine", "ERROR: fewer than 6 parameters (" + pieces.length + ") in line " + nLine + ": " + line);
                return 0;
            }

            try {
				// Parse the required mcc, mnc, lac, cid, latitude, longitude fields
                int mcc = Integer.parseInt(pieces[0]);
                int mnc = Integer.parseInt(pieces[1]);
                int lac = Integer.parseInt(pieces[2]);
                int cellId = Integer.parseInt(pieces[3]);
                double latitude = Double.parseDouble(pieces[4]);
                double longitude = Double.parseDouble(pieces[5]);

				// Parse the optional multiple entry step count
                int cellidStep = 0;
				if (pieces.length > 6) {
                    try {
                        cellidStep = Integer.parseInt(pieces[6]);
                    } catch (NumberFormatException X) {
                        Log.e("scanBaseStationLine", "bad argument " + pieces[6] + " line " + nLine + " " + X);
                    }
                }

				// Parse the optional multiple entry count
                int cellidCount = 1;
				if (pieces.length > 7) {
                    try {
                        cellidCount = Integer.parseInt(pieces[7]);
                    } catch (NumberFormatException X) {
                        Log.e("scanBaseStationLine", "bad argument " + pieces[7] + " line " + nLine + " " + X);
						cellidCount = 1;
                    }
                }

				// If cellidStep is 0, only save one entry
                if (cellidStep == 0) cellidCount = 1;

                // Return the number of stations added
                nStations = cellidCount;

                // if saving, process the number of stations indicated
                if (saveStation) {
                    try {

						// Create a station and save into CellStation array
                        for (int k = 0; k < cellidCount; k++) {
                            // Writing past the array end throws, and the line then returns 0 even
                            // if some of its entries were already stored.
                            this.stations[nLoaded+k] = new CellStation(mcc, mnc, lac, cellId + (k*cellidStep), latitude, longitude);
                        }
                    } catch (NumberFormatException X2) {
                        Log.e("scanBaseStationLine", "Unable to parse " + line + " " + nLine + " " + X2);
                        return 0;
                    } catch (ArrayIndexOutOfBoundsException X1) {
                        Log.e("scanBaseStationLine", "ArrayIndexOutOfBounds " + line + " " + nLine + " " + X1);
                        return 0;
                    }
                }
            } catch (NumberFormatException X) {
                Log.e("scanBaseStationLine", "Unable to parse " + line + " " + nLine + " " + X);
                return 0;
            } catch (ArrayIndexOutOfBoundsException X) {
                Log.e("scanBaseStationLine", "ArrayIndexOutOfBounds " + line + " " + nLine + " " + X);
                return 0;
            }

            // Return the number of stations found in this line
            return nStations;
        }

    }

    // Class to sort CellStation list
    private static class StationIndex {
        private int size;
        private CellStation[] stations;

        StationIndex(CellStation[] stations) {
            this.stations = stations;
            this.size = 0;
        }

        int getSize() { return this.size; }

        /**
         * Only the first numStations entries are sorted and searched; size is set even when
         * stations is null.
         */
        void sort(int numStations) // quicksort of the first numStations entries
        {
            this.size = numStations;
            if (this.stations == null || this.size == 0) return;
            quickSort(0, numStations - 1);
        }


        int indexOf(CellStation target) { // binary search
            if (this.stations == null || size == 0)
                return -1;
            int lo = 0;
            int hi = size - 1;
            while (lo <= hi) {
                // Midpoint of non-negative indices below the array length; the sum stays within
                // int range.
                int mid = (lo + hi) / 2;
                if (compareStations(target, stations[mid]) > 0) {
                    lo = mid + 1; // Disregard the lower half
                } else if (compareStations(target, stations[mid]) < 0) {
                    hi = mid - 1; // Disregard the upper half
                } else {
                    return mid; // target found
                }
            }
            return -1; // target not found
        }

        // We swap two elements in the array
        private void swap(int i, int j) {
            CellStation temp = stations[i];
            stations[i] = stations[j];
            stations[j] = temp;
        }

        Pair<Double, Double> getCoordinates(int iStation) {
            return Pair.create(this.stations[iStation].latitude, this.stations[iStation].longitude);
        }

        /**
         * Order is mcc, then mnc, then lac, then cellId; coordinates do not take part, so
         * duplicate keys compare equal and indexOf returns any one of them.
         */
        private int compareStations(CellStation left, CellStation right) {

            // the most representative field first
            if (left.mcc < right.mcc)
                return -1;
            if (left.mcc > right.mcc)
                return 1;

            // use mnc
            if (left.mnc < right.mnc)
                return -1;
            if (left.mnc > right.mnc)
                return 1;

            // use lac
            if (left.lac < right.lac)
                return -1;
            if (left.lac > right.lac)
                return 1;

            // use cellid
            return Integer.compare(left.cellId, right.cellId);
        }

        void quickSort(int lower, int higher) {
            int i = lower;
            int j = higher;

            // take the middle element as pivot
            CellStation pivot = stations[lower + (higher - lower) / 2];

            // Partition around the pivot
            while (i < j) {
                // compare lexicographically the current element
                while (compareStations(stations[i], pivot) < 0) {
                    i++;
                }

                while (compareStations(stations[j], pivot) > 0) {
                    j--;
                }

                // Equal elements are swapped too, which keeps i and j moving and stops the scans
                // from looping forever on duplicates.
                if (i <= j) {
                    swap(i, j);
                    //move index to next position on both sides
                    i++;
                    j--;
                }
            }

            // calls quickSort() method recursively
            if (lower < j)
                quickSort(lower, j);

            if (i < higher)
                quickSort(i, higher);
        }
    }

}
