/*
 * Downloads one quarter of daily lessons from the Firestore collection ssLesson into a local
 * SQLite table. The quarter is either the one the caller names or, for index 0, one chosen from
 * the four quarter documents by comparing each quarter's year, start date and computed end date
 * with today. run() starts the quarter-document fetches; their callbacks count answers in a shared
 * counter, and the fourth answer picks a quarter and calls downloadTheQuarter. That method creates
 * the table and issues 91 day-document fetches, and each answer becomes a row only while the task
 * is not terminated and DownloadFragment still holds this task's identifier. A main-thread
 * watchdog fails the download when no day answer comes back within about twenty seconds, and
 * failures record DOWNLOAD_FAILED and show a terminal message through DownloadFragment.
 */
package com.myApp.mazala.quarterlyLesson;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeoutException;

import static java.util.Calendar.DATE;
import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.SECOND;
import static java.util.Calendar.YEAR;

/**
 * Implements Runnable so it can be handed to a thread or executor. run() returns as soon as its
 * requests are issued, and the rest of the work goes on in the Firestore listeners declared below.
 */
public class LessonDownloadTask implements Runnable {
    /**
     * Top-level collection with one document per quarter, named "Quarter " plus the number 1 to 4.
     * Each of these has a data subcollection of day documents.
     */
    private static final String LESSON_COLLECTION = "ssLesson";
    public static final String TAG = "downloadTask";
    /**
     * Compared with DownloadFragment.getTaskId() before every insert. Once another identifier is
     * current there, answers that still arrive for this task are dropped instead of stored.
     */
    private final long mTaskIdentifier;
    private final Context mContext;
    /**
     * Set in run() and read by EvaluateAndDownloadValidOldQuarter, so run() has to come first on
     * the old-quarter path. performLessonFetch gets its own local instance instead of reading this
     * field.
     */
    private FirebaseFirestore cloudDatabase;
    /**
     * Opened by downloadTheQuarter or proceedToPerformDownload before the day requests go out,
     * because every day callback inserts through it.
     */
    private SQLiteDatabase localDatabase;
    /**
     * Counts day responses received, not requests issued; it goes up as each answer arrives.
     */
    private int fetchedCount;
    /**
     * 0 means the quarter is chosen from the fetched quarter data. A value from 1 to 4 names the
     * quarter the caller wants; that quarter has to carry the current year and be older than the
     * quarter the data marks as current.
     */
    private int quarterIndex;
    /**
     * Raw fields of each quarter document, keyed by quarter number 1 to 4. A quarter whose
     * document does not exist still gets a QuarterData with all fields null, so the deciding
     * methods can read .state under every key.
     */
    private final SparseArray<QuarterData> quarterInfo = new SparseArray<>();
    /**
     * Quarters whose state matched the year being checked, keyed the same way. It is passed to
     * DownloadFragment.updateUIProgressIfVisible after each stored day and read by
     * calculateQuarter and proceedToPerformDownload.
     */
    private final SparseArray<QuarterData> quarterInfoForSaving = new SparseArray<>();
    /**
     * Counts quarter-document answers toward four on both quarter paths. It is raised before the
     * success check, so a failed answer counts too, and it goes back to 0 when it reaches four.
     */
    private int quarterFetchCount;
    /**
     * Set by the first failing day callback or by setTaskTerminated. After that, inserts are
     * skipped and no further terminal message is shown, until run() starts a retry.
     */
    private boolean taskTerminated;

    /**
     * Starts with every counter at zero and the terminated flag clear. The watchdog casts the
     * context to Activity, so the context passed here needs to be an Activity.
     */
    LessonDownloadTask(int quarterIndex, Context context, long identifier) {
        mTaskIdentifier = identifier;
        this.quarterIndex = quarterIndex;
        taskTerminated = false;
        quarterFetchCount = 0;
        fetchedCount = 0;
        mContext = context;
    }

    /**
     * Watchdog started after the day requests have been issued. It posts a runnable on the main
     * thread, and that runnable posts itself again every second while the saved state is pending
     * or running and no day answer has arrived. The first answer, or any other state, ends the
     * chain because nothing posts it again. Trace: passes at roughly 1 s, 2 s and so on log 1000,
     * 2000 and so on; the tenth pass, at 10000, shows the slow-connection toast; the twentieth, at
     * 20000, fails the download.
     */
    private void executeTimerForDelays(){
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created inside runOnUiThread, so it binds to the main looper. The Handler made
                // later for the 600 ms follow-up is also created on that thread.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    // Lives inside this anonymous runnable, so each call to executeTimerForDelays
                    // starts its own count from zero.
                    private int timeLapse = 0;

                    @Override
                    public void run() {
                        // Raised before any check, so the first pass already reads 1000.
                        timeLapse = timeLapse + 1000;
                        Log.e(TAG, "run: "+timeLapse );
                        // The state is read twice from DownloadFragment. When neither value
                        // matches, the runnable returns without posting again, which stops the
                        // chain.
                        if(DownloadFragment.getDownloadState(mContext) == DownloadFragment.DOWNLOAD_PENDING ||
                                DownloadFragment.getDownloadState(mContext) == DownloadFragment.DOWNLOAD_RUNNING) {
                            // if fetched count has not progressed at all,
                            // it shows that there was no connection
                            if(fetchedCount == 0) {
                                try {
                                    // Exact equality works here because every pass adds 1000 to
                                    // the count, so 10000 and 20000 are each reached once.
                                    if(timeLapse == 10000) {
                                        Toast.makeText(mContext, "Connection is slow ....", Toast.LENGTH_LONG).show();
                                        handler.postDelayed(this,1000);
                                    } else if(timeLapse == 20000) {
                                        // Thrown only to reach the catch below, which holds the
                                        // failure steps. Nothing is posted at 20000, so the chain
                                        // ends on this pass.
                                        throw new TimeoutException("The process took too long to perform a network operation");
                                    } else {
                                        handler.postDelayed(this,1000);
                                    }
                                } catch (Exception e) {
                                    DownloadFragment.saveDownloadState(mContext,DownloadFragment.DOWNLOAD_FAILED);
                                    DownloadFragment.animateTerminalState(mContext, false,
                                            "The process took too long to perform a network operation. " +
                                                    "The internet connection is slow");

                                    // timeOutError runs 600 ms after the terminal animation has
                                    // been started, on the same main thread.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            DownloadFragment.timeOutError(mContext);
                                        }
                                    },600);

                                }
                            }
                        }
                    }
                },1000);
            }
        });

    }

    /**
     * Takes one of two paths. A nonzero quarterIndex first checks that quarter's own document and
     * then, through EvaluateAndDownloadValidOldQuarter, all four documents. A zero index fetches
     * all four documents at once, with one quarterDataFetchCompleteListener each. Listeners added
     * without an executor run on the main thread, so the shared counters change one callback at a
     * time.
     */
    @Override
    public void run() {

        // A retry runs this same task again, so a failure of the last run must not block inserts.
        taskTerminated = false;
        cloudDatabase = FirebaseFirestore.getInstance();

        if (quarterIndex != 0){
            final String quarter = "Quarter " + quarterIndex;

            Log.d(TAG, "onComplete: Quarter == " + quarterIndex);

            // Path is ssLesson / "Quarter N". The document is read for its state, QuarterStartDate
            // and QuarterTitle fields.
            DocumentReference docRef = cloudDatabase.collection(LESSON_COLLECTION).document(quarter);
            docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(Task<DocumentSnapshot> task) {
                    try {

                        if(task.isSuccessful()){
                            DocumentSnapshot dataSnapshot = task.getResult();

                            // A missing document throws the NullPointerException below, which is
                            // caught and reported as the quarter not being available.
                            if(dataSnapshot != null && dataSnapshot.exists()){

                                // getString gives null for a field the document lacks, and a null
                                // state or start date fails the check that follows.
                                String state = dataSnapshot.getString("state");
                                String quarterStartDate = dataSnapshot.getString("QuarterStartDate");
                                String quarterTitle = dataSnapshot.getString("QuarterTitle");

                                // This QuarterData is kept only when the year check passes.
                                // quarterInfo is not touched on this step; it is filled by the
                                // four-quarter fetch that follows.
                                QuarterData quarterData = new QuarterData();
                                quarterData.quarterTitle = quarterTitle;
                                quarterData.startDate = quarterStartDate;
                                quarterData.state = state;

                                Log.e(TAG, "onComplete: data added, quarterIndex == " + quarterIndex);
                                Log.e(TAG, "onComplete: quarterStartDate == " + quarterStartDate);
                                Log.e(TAG, "onComplete: quarterTitle == " + quarterTitle);
                                Log.e(TAG, "onComplete: docState == " + state);

                                // check if the current year is the quarter state
                                String currentYear = String.valueOf(MethodUtils.getCurrYear());

                                // The requested quarter needs a start date and a state equal to
                                // the current year as text, compared ignoring case, so a quarter
                                // of any other year is refused here. It is stored in
                                // quarterInfoForSaving before the four-quarter check, so progress
                                // updates and later reads can find it.
                                if(state != null && quarterStartDate != null && state.equalsIgnoreCase(currentYear)){
                                    quarterInfoForSaving.put(quarterIndex, quarterData);

                                    // Only issues four more requests. The decision and the
                                    // download happen in those callbacks, so an exception raised
                                    // there is not caught by the handlers below.
                                    EvaluateAndDownloadValidOldQuarter();

                                } else {

                                    throw new IllegalArgumentException("The quarter is not suitable for download");

                                }

                            } else {

                                throw new NullPointerException("The document requested does not exist");

                            }

                        } else {

                            throw new Exception("The fetch task for quarter data was not successful");

                        }

                    } catch (IllegalArgumentException e){

                        // The IllegalArgumentException and NullPointerException handlers show the
                        // same text. Any other exception, including the one thrown for an
                        // unsuccessful task, gets the server-connection text.
                        e.printStackTrace();
                        DownloadFragment.saveDownloadState(mContext,DownloadFragment.DOWNLOAD_FAILED);
                        DownloadFragment.animateTerminalState(mContext, false,
                                "The Quarter could not be downloaded. Old quarters can be downloaded provided they are made available on the web");

                    } catch (NullPointerException e){

                        e.printStackTrace();
                        DownloadFragment.saveDownloadState(mContext,DownloadFragment.DOWNLOAD_FAILED);
                        DownloadFragment.animateTerminalState(mContext, false,
                                "The Quarter could not be downloaded. Old quarters can be downloaded provided they are made available on the web");

                    } catch (Exception e) {

                        e.printStackTrace();
                        DownloadFragment.saveDownloadState(mContext,DownloadFragment.DOWNLOAD_FAILED);
                        DownloadFragment.animateTerminalState(mContext, false,
                                "The Quarter could not be downloaded. " +
                                        "The connection with the server could not be established. " +
                                        "It could be under maintenance, try again sometime later.");

                    }


                }
            });

        } else {


            // quarterNo is a fresh local on each pass, so each listener keeps its own quarter
            // number even though the answers can come back in any order.
            for (int i = 0; i < 4; i++) {

                int quarterNo = i + 1;
                final String quarter = "Quarter " + quarterNo;

                Log.d(TAG, "onComplete: Quarter == " + quarterNo);

                DocumentReference docRef = cloudDatabase.collection(LESSON_COLLECTION).document(quarter);
                docRef.get().addOnCompleteListener(new quarterDataFetchCompleteListener(quarterNo));

            }
        }


    }

    /**
     * Old-quarter check. Fetches all four quarter documents into quarterInfo, and on the fourth
     * answer asks determineLatestQuarterIndex for the current quarter. The requested quarterIndex
     * is downloaded only when that current quarter is strictly greater. Example: with current
     * quarter 3, a request for 2 downloads quarter 2; a request for 3 or 4 fails with the "not an
     * old quarter" text; a result of 0 fails as unavailable.
     */
    private void EvaluateAndDownloadValidOldQuarter(){

        for (int i = 0; i < 4; i++) {

            int quarterNo = i + 1;
            final String quarter = "Quarter " + quarterNo;

            Log.d(TAG, "onComplete: Quarter == " + quarterNo);

            DocumentReference docRef = cloudDatabase.collection(LESSON_COLLECTION).document(quarter);
            docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(Task<DocumentSnapshot> task) {

                    // Raised before the try, so an unsuccessful answer still counts toward four.
                    // The test for four sits only in the success branch.
                    quarterFetchCount = quarterFetchCount + 1;

                    try {

                        if(task.isSuccessful()){
                            DocumentSnapshot dataSnapshot = task.getResult();

                            // A document that does not exist still gets an empty QuarterData, so
                            // keys 1 to 4 all have an entry when the decision reads them.
                            if(dataSnapshot.exists()){


                                String state = dataSnapshot.getString("state");
                                String quarterStartDate = dataSnapshot.getString("QuarterStartDate");
                                String quarterTitle = dataSnapshot.getString("QuarterTitle");

                                QuarterData quarterData = new QuarterData();
                                quarterData.quarterTitle = quarterTitle;
                                quarterData.startDate = quarterStartDate;
                                quarterData.state = state;

                                // Keyed by quarterNo, so answers that arrive out of order still
                                // land under the right quarter.
                                quarterInfo.put(quarterNo,quarterData);
                                Log.e(TAG, "onComplete: data added, quarterIndex == " + quarterNo);
                                Log.e(TAG, "onComplete: quarterStartDate == " + quarterStartDate);
                                Log.e(TAG, "onComplete: quarterTitle == " + quarterTitle);
                                Log.e(TAG, "onComplete: docState == " + state);
                                Log.e(TAG, "onComplete: ========================================= ");

                            } else {

                                Log.e(TAG, "onComplete: no data obtained, quarterIndex == " + quarterNo);
                                QuarterData quarterData = new QuarterData();
                                quarterInfo.put(quarterNo,quarterData);

                            }

                            Log.e(TAG, "onComplete: quarterFetchCount == " + quarterFetchCount);

                            // All four answers are in. Setting the counter back to 0 lets a later
                            // round count again from zero.
                            if (quarterFetchCount == 4){
                                quarterFetchCount = 0;
                                int currQuarterForDownload = determineLatestQuarterIndex();

                                Log.e(TAG, "onComplete: currQuarterForDownload == " + currQuarterForDownload);

                                if(currQuarterForDownload != 0){

                                    if(currQuarterForDownload > quarterIndex){

                                        // The requested quarter is downloaded, not
                                        // currQuarterForDownload; the latter only serves as the
                                        // bound the request has to stay below.
                                        downloadTheQuarter(quarterIndex);

                                    } else {

                                        throw new IllegalArgumentException("The " +
                                                quarterIndex  + "nd Quarter is not an old quarter for download");

                                    }

                                } else {

                                    throw new NullPointerException("No quarter was found eligible for download");

                                }

                            }

                        } else {

                            throw new Exception("The fetch task for quarter data was not successful");

                        }

                    } catch (IllegalArgumentException e){

                        e.printStackTrace();
                        DownloadFragment.saveDownloadState(mContext,DownloadFragment.DOWNLOAD_FAILED);
                        DownloadFragment.animateTerminalState(mContext, false,
                                "This is not an old quarter. " +
                                        "The latest quarter can be downloaded on the Lesson's main page. ");

                    } catch (NullPointerException e) {

                        e.printStackTrace();
                        DownloadFragment.saveDownloadState(mContext,DownloadFragment.DOWNLOAD_FAILED);
                        DownloadFragment.animateTerminalState(mContext, false,
                                "The Quarter could not be downloaded. Old quarters " +
                                        "can be downloaded provided they are made available on the web");

                    } catch (Exception e) {

                        e.printStackTrace();
                        DownloadFragment.saveDownloadState(mContext,DownloadFragment.DOWNLOAD_FAILED);
                        DownloadFragment.animateTerminalState(mContext, false,
                                "The Quarter could not be downloaded. " +
                                        "The connection with the server could not be established. " +
                                        "It could be under maintenance, try again sometime later.");

                    }


                }
            });

        }

    }

    /**
     * Picks the current quarter from quarterInfo and, along the way, copies each quarter whose
     * state matches the year being checked into quarterInfoForSaving. A quarter ends on the 91st
     * date, index 90, of Lesson.generateDatesForThisQuarter at 23:59:59. If quarter 4 has data and
     * has ended, quarters 1 to 3 of the next year are checked; if it has not ended, quarters 1 to
     * 4 of the current year. Without quarter-4 data, every stored key of the current year is
     * checked. It returns the first running quarter, else the one after the last ended quarter,
     * else 1.
     */
    private int determineLatestQuarterAndSaveQuarterInfo(){

        Log.i(TAG, "determineLatestQuarterAndSaveQuarterInfo: successfully completed quarter data fetch task" +
                "we check if 4th quarter data is relevant");

        Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: quarter4 state is not null == "
                +(quarterInfo.get(4).state != null));

        Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: quarter4 startDate == "
                +(quarterInfo.get(4).startDate));

        Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: quarter4 state == "
                +(quarterInfo.get(4).state));

        // Reads quarterInfo.get(4) and then keys 1 to 3 directly, so it relies on all four
        // listeners having stored an entry. SparseArray.get returns null for a missing key, and
        // reading .state on that throws.
        if(quarterInfo.get(4).state != null && quarterInfo.get(4).startDate != null) {
            // The state is not null hence, the fourth quarter, exists

            Log.i(TAG, "determineLatestQuarterAndSaveQuarterInfo: quarter 4th data is checked" +
                    " and found valid and relevant i.e it was not found to be null. " +
                    "We check if according to data the 4th quarter is outdated");

            String startDateString4 = quarterInfo.get(4).startDate;
            int[] monthAndDate = MethodUtils.getMonthAndDateIndicesFromString(startDateString4);
            // Index 90 is the 91st generated date, which matches the 91 day documents that
            // performLessonFetch requests. The end date comes from quarter 4's own start date.
            String lastQuarterDate4 =
                    Lesson.generateDatesForThisQuarter(4,monthAndDate[0] + 1,
                            monthAndDate[1],monthAndDate[2]).get(90);

            Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: startDate4 == "+ startDateString4);
            Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: lastDate4 == "+ lastQuarterDate4);
            // Parsed into the same three parts as a start date: month, then day, then year.
            int[] lastQuarterMonthAndDate4 =
                    MethodUtils.getMonthAndDateIndicesFromString(lastQuarterDate4);

            // Set to the present moment, then given the month and day from MethodUtils. Year and
            // time of day stay as Calendar.getInstance set them, so currTime here is not midnight.
            Calendar rightCurrCalendar = Calendar.getInstance();

            int rightCurrMonth = MethodUtils.getCurrMonth();
            int rightCurrDate = MethodUtils.getCurrDate();
            rightCurrCalendar.set(MONTH,rightCurrMonth - 1); // The month index is zero based. January is 0, February is 1 and so on
            rightCurrCalendar.set(DATE,rightCurrDate);
            long currTime = rightCurrCalendar.getTimeInMillis();

            Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: currMonth == "+ rightCurrMonth);
            Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: currDate == "+ rightCurrDate);

            Calendar lastQuarterCalendar4 = Calendar.getInstance();

            lastQuarterCalendar4.set(MONTH,lastQuarterMonthAndDate4[0]); // The month index is zero based. January is 0, February is 1 and so on
            lastQuarterCalendar4.set(DATE,lastQuarterMonthAndDate4[1]);
            lastQuarterCalendar4.set(YEAR,lastQuarterMonthAndDate4[2]);
            // Setting 23:59:59 makes the whole last day count as inside the quarter. Milliseconds
            // keep whatever value they had when getInstance was called.
            lastQuarterCalendar4.set(HOUR_OF_DAY, 23);
            lastQuarterCalendar4.set(MINUTE, 59);
            lastQuarterCalendar4.set(SECOND, 59);

            long lastQuarterTime4 = lastQuarterCalendar4.getTimeInMillis();

            Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: lastQuarterMonth4 == "+ (lastQuarterMonthAndDate4[0] + 1));
            Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: lastQuarterDate4 == "+ lastQuarterMonthAndDate4[1]);

            Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: currTime == "+ currTime);
            Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: lastQuarterTime4 == "+ lastQuarterTime4);

            Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: (currTime > lastQuarterTime4), == "+
                    (currTime > lastQuarterTime4));

            // Quarter 4 has ended only when now is strictly later than its last second. Equal
            // times take the branch where it is still running.
            if(currTime > lastQuarterTime4){

                Log.i(TAG, "determineLatestQuarterAndSaveQuarterInfo: the fourth quarter time frame is over." +
                        "compared to current time. Hence outdated. We should now consider" +
                        "the next quarter data for next year i.e 1st quarter, if it is ready.");

                // the time frame for the fourth quarter is over compared to the present time
                // check the state of the next quarters
                int nextYear = lastQuarterCalendar4.get(YEAR) + 1;

                // Quarters 1 to 3 have to carry nextYear, the year after quarter 4's last day, as
                // their state to be considered. outdatedQuarterToToggle holds the highest of them
                // that has already ended.
                int outdatedQuarterToToggle = 0;
                Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: check for quarter which is latest from 1st to 3rd");

                int savedQuarterDataCount3 = 0;

                // Only keys 1 to 3 are read in this branch. Example: quarters 1 and 2 carry next
                // year, 1 has ended and 2 ends later, so 2 is returned on its pass. If both had
                // ended, the j == 3 pass returns 2 + 1 = 3. If none carried next year, it returns
                // 1.
                for (int j = 1; j < 4; j++) {
                    if(quarterInfo.get(j).state != null &&
                            quarterInfo.get(j).state.equalsIgnoreCase(String.valueOf(nextYear))){

                        String quarterStartDate = quarterInfo.get(j).startDate;
                        String quarterTitle = quarterInfo.get(j).quarterTitle;

                        Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: index found == " + j);
                        Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: QuarterTitle == " + quarterTitle);


                        // Copied before the end check, so a matching quarter that has already
                        // ended is kept for saving as well.
                        quarterInfoForSaving.put(j,quarterInfo.get(j));

                        savedQuarterDataCount3 = savedQuarterDataCount3 + 1;

                        monthAndDate = MethodUtils.getMonthAndDateIndicesFromString(quarterStartDate);

                        ArrayList<String> dates =
                                Lesson.generateDatesForThisQuarter(j,monthAndDate[0] + 1,
                                        monthAndDate[1],monthAndDate[2]);

                        int[] lastQuarterMonthAndDate =
                                MethodUtils.getMonthAndDateIndicesFromString(dates.get(90));

                        // clear() wipes every field, milliseconds included, before this quarter's
                        // end is set. The same Calendar object is reused for each candidate
                        // quarter.
                        lastQuarterCalendar4.clear();

                        lastQuarterCalendar4.set(MONTH,lastQuarterMonthAndDate[0]); // The month index is zero based. January is 0, February is 1 and so on
                        lastQuarterCalendar4.set(DATE,lastQuarterMonthAndDate[1]);
                        lastQuarterCalendar4.set(YEAR,lastQuarterMonthAndDate[2]);
                        lastQuarterCalendar4.set(HOUR_OF_DAY, 23);
                        lastQuarterCalendar4.set(MINUTE, 59);
                        lastQuarterCalendar4.set(SECOND, 59);


                        if(lastQuarterCalendar4.getTimeInMillis() > currTime){


                            Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: The saved quarter data count == " + savedQuarterDataCount3);
                            Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: the current quarter for download == " + j);

                            // Returns at the first running quarter in key order. Matching quarters
                            // after it are neither checked nor copied into quarterInfoForSaving.
                            return j;

                        } else {

                            // The quarter is found to end outdated when compared to the current time,
                            // Perhaps another one might be latest than this and valid
                            // check all to see that the last one can be found so that the next can be
                            // deduced and returned in the event that this now is the latest

                            outdatedQuarterToToggle = j;

                        }

                    }


                    Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: The saved quarter data count == " + savedQuarterDataCount3);

                    // The decision happens on the last pass whether or not quarter 3 matched, so
                    // this loop returns on every run and never falls through.
                    if(j == 3){

                        Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: No quarter was found with last quarter date " +
                                "greater than current time. They are all 3 of them outdated. " +
                                "We deduce quarter for download by getting the last outdated" +
                                " and incrementing the count to the next");

                        if(outdatedQuarterToToggle != 0){

                            outdatedQuarterToToggle = outdatedQuarterToToggle + 1;

                            return outdatedQuarterToToggle;

                        } else {

                            return 1;

                        }

                    }

                }


            } else {

                // the fourth quarter index is not outdated, check the quarter that is available and the earliest of the fourth
                String currentYear = String.valueOf(Calendar.getInstance().get(YEAR));

                Log.i(TAG, "determineLatestQuarterAndSaveQuarterInfo: The fourth quarter is not outdated," +
                        " we check which quarter is earliest from the 1st to the last, 4th quarter");

                // In this branch the year to match is the device calendar's current year, not
                // nextYear.
                int outdatedQuarterToToggle = 0;

                int savedQuarterDataCount = 0;

                // Keys 1 to 4 of the current year. Example: 1 and 2 have ended and 3 ends later,
                // so 3 is returned. If 1 to 3 have ended and 4 does not match, the result is 3 + 1
                // = 4. If nothing matches, the result is 1.
                for (int k = 1; k < 5; k++) {

                    if(quarterInfo.get(k).state != null &&
                            quarterInfo.get(k).state.equalsIgnoreCase(currentYear)){

                        String quarterStartDate = quarterInfo.get(k).startDate;

                        String quarterTitle = quarterInfo.get(k).quarterTitle;

                        Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: index found == " + k);
                        Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: QuarterTitle == " + quarterTitle);

                        // Copied before its end is checked, as in the loop above, so a quarter
                        // that has ended is saved too.
                        quarterInfoForSaving.put(k,quarterInfo.get(k));

                        savedQuarterDataCount = savedQuarterDataCount + 1;

                        monthAndDate = MethodUtils.getMonthAndDateIndicesFromString(quarterStartDate);

                        ArrayList<String> dates =
                                Lesson.generateDatesForThisQuarter(k,monthAndDate[0] + 1,
                                        monthAndDate[1],monthAndDate[2]);

                        int[] lastQuarterMonthAndDate =
                                MethodUtils.getMonthAndDateIndicesFromString(dates.get(90));

                        lastQuarterCalendar4.clear();

                        lastQuarterCalendar4.set(MONTH,lastQuarterMonthAndDate[0]); // The month index is zero based. January is 0, February is 1 and so on
                        lastQuarterCalendar4.set(DATE,lastQuarterMonthAndDate[1]);
                        lastQuarterCalendar4.set(YEAR,lastQuarterMonthAndDate[2]);
                        lastQuarterCalendar4.set(HOUR_OF_DAY, 23);
                        lastQuarterCalendar4.set(MINUTE, 59);
                        lastQuarterCalendar4.set(SECOND, 59);


                        // currTime still carries the present time of day, so a quarter whose last
                        // day is today counts as running until 23:59:59.
                        if(lastQuarterCalendar4.getTimeInMillis() > currTime){

                            Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: The saved quarter data count == " + savedQuarterDataCount);

                            Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: the current quarter for download == " + k);

                            return k;

                        } else {

                            outdatedQuarterToToggle = k;

                        }

                    }


                    Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: The saved quarter data count == " + savedQuarterDataCount);

                    if(k == 4){

                        Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: No quarter was found with last quarter date " +
                                "greater than current time. They are all outdated. " +
                                "We deduce quarter for download by getting the last outdated" +
                                " and incrementing the count to the next");

                        if(outdatedQuarterToToggle != 0){

                            return outdatedQuarterToToggle + 1;

                        } else {

                            return 1;

                        }

                    }

                }

            }


        } else {

            Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: The fourth quarter was not found");

            // check to see if any quarter has been created within this year to serve as the current quarter for download

            String currentYear = String.valueOf(Calendar.getInstance().get(YEAR));

            // Reached when quarter 4 lacks a state or a start date. Every stored key is then
            // matched against the current year, and the loop bound is quarterInfo.size(), which is
            // 4 once all four listeners have stored an entry.
            int savedQuarterDataCount = 0;
            int outdatedQuarterToToggle = 0;

            // j is zero based and the key read is j + 1. Example with four entries: 1 has ended
            // and 2 ends later, giving 2. If 1 and 2 have ended and 3 and 4 are empty, the pass
            // with j == 3 returns 3.
            for (int j = 0; j < quarterInfo.size(); j++) {

                if(quarterInfo.get(j+1).state != null &&
                        quarterInfo.get(j+1).state.equalsIgnoreCase(currentYear)){

                    String quarterStartDate = quarterInfo.get(j+1).startDate;
                    String quarterTitle = quarterInfo.get(j+1).quarterTitle;
                    // Copied before the end check, so every current-year quarter up to the first
                    // running one is saved.
                    quarterInfoForSaving.put(j+1,quarterInfo.get(j+1));

                    Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: j == " + j);
                    Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: QuarterTitle == " + quarterTitle);
                    Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: QuarterStartDate == " + quarterStartDate);

                    savedQuarterDataCount = savedQuarterDataCount + 1;

                    int[] monthAndDate = MethodUtils.getMonthAndDateIndicesFromString(quarterStartDate);

                    ArrayList<String> dates =
                            Lesson.generateDatesForThisQuarter(j+1,monthAndDate[0] + 1,
                                    monthAndDate[1],monthAndDate[2]);

                    String lastQuarterDate = dates.get(90);

                    int[] lastQuarterMonthAndDate =
                            MethodUtils.getMonthAndDateIndicesFromString(lastQuarterDate);

                    Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: lastQuarterDate == " + lastQuarterDate);

                    Calendar lastQuarterCalendar = Calendar.getInstance();

                    lastQuarterCalendar.set(MONTH,lastQuarterMonthAndDate[0]); // The month index is zero based. January is 0, February is 1 and so on
                    lastQuarterCalendar.set(DATE,lastQuarterMonthAndDate[1]);
                    lastQuarterCalendar.set(YEAR,lastQuarterMonthAndDate[2]);
                    lastQuarterCalendar.set(HOUR_OF_DAY, 23);
                    lastQuarterCalendar.set(MINUTE, 59);
                    lastQuarterCalendar.set(SECOND, 59);

                    long lastQuarterTime = lastQuarterCalendar.getTimeInMillis();

                    Calendar rightCurrCalendar = Calendar.getInstance();
                    // Cleared before the fields are set, so in this branch currTime is midnight at
                    // the start of today. A quarter ends only when its last day lies before today.
                    rightCurrCalendar.clear();

                    rightCurrCalendar.set(MONTH,MethodUtils.getCurrMonth() - 1); // The month index is zero based. January is 0, February is 1 and so on
                    rightCurrCalendar.set(DATE,MethodUtils.getCurrDate());
                    rightCurrCalendar.set(YEAR,MethodUtils.getCurrYear());

                    long currTime = rightCurrCalendar.getTimeInMillis();

                    if(lastQuarterTime > currTime ){

                        Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: the current quarter for download == " + (j+1));

                        return j+1;

                    } else {

                        // The quarter is found to end outdated when compared to the current time,
                        // Perhaps another one might be latest than this and valid
                        // check all to see that the last one can be found so that the next can be
                        // deduced and returned in the event that this now is the latest

                        outdatedQuarterToToggle = j+1;

                    }


                }

                Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: pass number - " + j + 1);

                // The last pass decides: the quarter after the highest ended one, or 1 if no key
                // matched the year.
                if(j == quarterInfo.size() - 1){

                    if(outdatedQuarterToToggle != 0){

                        Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: returned at 2");

                        return outdatedQuarterToToggle + 1;

                    } else {

                        Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: returned at 3");

                        return 1;

                    }

                }

            }

            Log.e(TAG, "determineLatestQuarterAndSaveQuarterInfo: The saved quarter data count == " + savedQuarterDataCount);

        }

        // Each loop above returns on its last pass, so this 0 is reached only when the last loop
        // makes no pass at all.
        return 0;

    }
    /**
     * Makes the same decision as determineLatestQuarterAndSaveQuarterInfo, step for step, except
     * that it never writes to quarterInfoForSaving. It serves the old-quarter path, where run()
     * has already stored the requested quarter there. A change to the rules in one of the two
     * methods needs the same change in the other, or the two download paths will disagree on which
     * quarter is current.
     */
    private int determineLatestQuarterIndex(){

        Log.i(TAG, "determineLatestQuarterIndex: successfully completed quarter data fetch task" +
                "we check if 4th quarter data is relevant");

        Log.e(TAG, "determineLatestQuarterIndex: quarter4 state is not null == "
                +(quarterInfo.get(4).state != null));

        Log.e(TAG, "determineLatestQuarterIndex: quarter4 startDate == "
                +(quarterInfo.get(4).startDate));

        Log.e(TAG, "determineLatestQuarterIndex: quarter4 state == "
                +(quarterInfo.get(4).state));

        // Same precondition as the other method: entries 1 to 4 of quarterInfo are read directly,
        // so all four callbacks need to have stored one.
        if(quarterInfo.get(4).state != null && quarterInfo.get(4).startDate != null) {
            // The state is not null hence, the fourth quarter, exists

            Log.i(TAG, "determineLatestQuarterIndex: quarter 4th data is checked" +
                    " and found valid and relevant i.e it was not found to be null. " +
                    "We check if according to data the 4th quarter is outdated");

            String startDateString4 = quarterInfo.get(4).startDate;
            int[] monthAndDate = MethodUtils.getMonthAndDateIndicesFromString(startDateString4);
            String lastQuarterDate4 =
                    Lesson.generateDatesForThisQuarter(4,monthAndDate[0] + 1,
                            monthAndDate[1],monthAndDate[2]).get(90);

            Log.e(TAG, "determineLatestQuarterIndex: startDate4 == "+ startDateString4);
            Log.e(TAG, "determineLatestQuarterIndex: lastDate4 == "+ lastQuarterDate4);
            int[] lastQuarterMonthAndDate4 =
                    MethodUtils.getMonthAndDateIndicesFromString(lastQuarterDate4);

            Calendar rightCurrCalendar = Calendar.getInstance();

            int rightCurrMonth = MethodUtils.getCurrMonth();
            int rightCurrDate = MethodUtils.getCurrDate();
            rightCurrCalendar.set(MONTH,rightCurrMonth - 1); // The month index is zero based. January is 0, February is 1 and so on
            rightCurrCalendar.set(DATE,rightCurrDate);
            // Present moment with month and day taken from MethodUtils, exactly as in the other
            // method. Year and time of day come from getInstance.
            long currTime = rightCurrCalendar.getTimeInMillis();

            Log.e(TAG, "determineLatestQuarterIndex: currMonth == "+ rightCurrMonth);
            Log.e(TAG, "determineLatestQuarterIndex: currDate == "+ rightCurrDate);

            Calendar lastQuarterCalendar4 = Calendar.getInstance();

            lastQuarterCalendar4.set(MONTH,lastQuarterMonthAndDate4[0]); // The month index is zero based. January is 0, February is 1 and so on
            lastQuarterCalendar4.set(DATE,lastQuarterMonthAndDate4[1]);
            lastQuarterCalendar4.set(YEAR,lastQuarterMonthAndDate4[2]);
            lastQuarterCalendar4.set(HOUR_OF_DAY, 23);
            lastQuarterCalendar4.set(MINUTE, 59);
            lastQuarterCalendar4.set(SECOND, 59);

            long lastQuarterTime4 = lastQuarterCalendar4.getTimeInMillis();

            Log.e(TAG, "determineLatestQuarterIndex: lastQuarterMonth4 == "+ (lastQuarterMonthAndDate4[0] + 1));
            Log.e(TAG, "determineLatestQuarterIndex: lastQuarterDate4 == "+ lastQuarterMonthAndDate4[1]);

            Log.e(TAG, "determineLatestQuarterIndex: currTime == "+ currTime);
            Log.e(TAG, "determineLatestQuarterIndex: lastQuarterTime4 == "+ lastQuarterTime4);

            Log.e(TAG, "determineLatestQuarterIndex: (currTime > lastQuarterTime4), == "+
                    (currTime > lastQuarterTime4));

            // Quarter 4 has ended only when now is strictly after its last second. On the
            // old-quarter path, the result then comes from quarters 1 to 3 of the following year.
            if(currTime > lastQuarterTime4){

                Log.i(TAG, "determineLatestQuarterIndex: the fourth quarter time frame is over." +
                        "compared to current time. Hence outdated. We should now consider" +
                        "the next quarter data for next year i.e 1st quarter, if it is ready.");

                // the time frame for the fourth quarter is over compared to the present time
                // check the state of the next quarters
                int nextYear = lastQuarterCalendar4.get(YEAR) + 1;

                int outdatedQuarterToToggle = 0;
                Log.e(TAG, "determineLatestQuarterIndex: check for quarter which is latest from 1st to 3rd");

                int savedQuarterDataCount3 = 0;

                // Quarters 1 to 3 that carry the year after quarter 4's last day. The result rules
                // match the loop in the other method: first running quarter, else last ended
                // quarter + 1, else 1.
                for (int j = 1; j < 4; j++) {
                    if(quarterInfo.get(j).state != null &&
                            quarterInfo.get(j).state.equalsIgnoreCase(String.valueOf(nextYear))){

                        String quarterStartDate = quarterInfo.get(j).startDate;
                        String quarterTitle = quarterInfo.get(j).quarterTitle;

                        Log.e(TAG, "determineLatestQuarterIndex: index found == " + j);
                        Log.e(TAG, "determineLatestQuarterIndex: QuarterTitle == " + quarterTitle);

                        // Counted only for the log. Nothing is saved by this method.
                        savedQuarterDataCount3 = savedQuarterDataCount3 + 1;

                        monthAndDate = MethodUtils.getMonthAndDateIndicesFromString(quarterStartDate);

                        ArrayList<String> dates =
                                Lesson.generateDatesForThisQuarter(j,monthAndDate[0] + 1,
                                        monthAndDate[1],monthAndDate[2]);

                        int[] lastQuarterMonthAndDate =
                                MethodUtils.getMonthAndDateIndicesFromString(dates.get(90));

                        lastQuarterCalendar4.clear();

                        lastQuarterCalendar4.set(MONTH,lastQuarterMonthAndDate[0]); // The month index is zero based. January is 0, February is 1 and so on
                        lastQuarterCalendar4.set(DATE,lastQuarterMonthAndDate[1]);
                        lastQuarterCalendar4.set(YEAR,lastQuarterMonthAndDate[2]);
                        lastQuarterCalendar4.set(HOUR_OF_DAY, 23);
                        lastQuarterCalendar4.set(MINUTE, 59);
                        lastQuarterCalendar4.set(SECOND, 59);


                        if(lastQuarterCalendar4.getTimeInMillis() > currTime){


                            Log.e(TAG, "determineLatestQuarterIndex: The saved quarter data count == " + savedQuarterDataCount3);
                            Log.e(TAG, "determineLatestQuarterIndex: the current quarter for download == " + j);

                            return j;

                        } else {

                            // The quarter is found to end outdated when compared to the current time,
                            // Perhaps another one might be latest than this and valid
                            // check all to see that the last one can be found so that the next can be
                            // deduced and returned in the event that this now is the latest

                            outdatedQuarterToToggle = j;

                        }

                    }


                    Log.e(TAG, "determineLatestQuarterIndex: The saved quarter data count == " + savedQuarterDataCount3);

                    if(j == 3){

                        Log.e(TAG, "determineLatestQuarterIndex: No quarter was found with last quarter date " +
                                "greater than current time. They are all 3 of them outdated. " +
                                "We deduce quarter for download by getting the last outdated" +
                                " and incrementing the count to the next");

                        if(outdatedQuarterToToggle != 0){

                            outdatedQuarterToToggle = outdatedQuarterToToggle + 1;

                            return outdatedQuarterToToggle;

                        } else {

                            return 1;

                        }

                    }

                }


            } else {

                // the fourth quarter index is not outdated, check the quarter that is available and the earliest of the fourth
                String currentYear = String.valueOf(Calendar.getInstance().get(YEAR));

                Log.i(TAG, "determineLatestQuarterIndex: The fourth quarter is not outdated," +
                        " we check which quarter is earliest from the 1st to the last, 4th quarter");

                int outdatedQuarterToToggle = 0;

                int savedQuarterDataCount = 0;

                // Keys 1 to 4 of the current year. For the old-quarter path, the returned value
                // becomes the bound in EvaluateAndDownloadValidOldQuarter: a request of 2 passes
                // when this returns 3 or 4.
                for (int k = 1; k < 5; k++) {

                    if(quarterInfo.get(k).state != null &&
                            quarterInfo.get(k).state.equalsIgnoreCase(currentYear)){

                        String quarterStartDate = quarterInfo.get(k).startDate;

                        String quarterTitle = quarterInfo.get(k).quarterTitle;

                        Log.e(TAG, "determineLatestQuarterIndex: index found == " + k);
                        Log.e(TAG, "determineLatestQuarterIndex: QuarterTitle == " + quarterTitle);

                        savedQuarterDataCount = savedQuarterDataCount + 1;

                        monthAndDate = MethodUtils.getMonthAndDateIndicesFromString(quarterStartDate);

                        ArrayList<String> dates =
                                Lesson.generateDatesForThisQuarter(k,monthAndDate[0] + 1,
                                        monthAndDate[1],monthAndDate[2]);

                        int[] lastQuarterMonthAndDate =
                                MethodUtils.getMonthAndDateIndicesFromString(dates.get(90));

                        lastQuarterCalendar4.clear();

                        lastQuarterCalendar4.set(MONTH,lastQuarterMonthAndDate[0]); // The month index is zero based. January is 0, February is 1 and so on
                        lastQuarterCalendar4.set(DATE,lastQuarterMonthAndDate[1]);
                        lastQuarterCalendar4.set(YEAR,lastQuarterMonthAndDate[2]);
                        lastQuarterCalendar4.set(HOUR_OF_DAY, 23);
                        lastQuarterCalendar4.set(MINUTE, 59);
                        lastQuarterCalendar4.set(SECOND, 59);


                        if(lastQuarterCalendar4.getTimeInMillis() > currTime){

                            Log.e(TAG, "determineLatestQuarterIndex: The saved quarter data count == " + savedQuarterDataCount);

                            Log.e(TAG, "determineLatestQuarterIndex: the current quarter for download == " + k);

                            return k;

                        } else {

                            outdatedQuarterToToggle = k;

                        }

                    }


                    Log.e(TAG, "determineLatestQuarterIndex: The saved quarter data count == " + savedQuarterDataCount);

                    if(k == 4){

                        Log.e(TAG, "determineLatestQuarterIndex: No quarter was found with last quarter date " +
                                "greater than current time. They are all outdated. " +
                                "We deduce quarter for download by getting the last outdated" +
                                " and incrementing the count to the next");

                        if(outdatedQuarterToToggle != 0){

                            return outdatedQuarterToToggle + 1;

                        } else {

                            return 1;

                        }

                    }

                }

            }


        } else {

            // check to see if any quarter has been created within this year to serve as the current quarter for download

            String currentYear = String.valueOf(Calendar.getInstance().get(YEAR));

            int savedQuarterDataCount = 0;
            int outdatedQuarterToToggle = 0;

            // The bound is quarterInfo.size(). With four stored entries, keys 1 to 4 are read.
            for (int j = 0; j < quarterInfo.size(); j++) {

                if(quarterInfo.get(j+1).state != null &&
                        quarterInfo.get(j+1).state.equalsIgnoreCase(currentYear)){

                    String quarterStartDate = quarterInfo.get(j+1).startDate;
                    String quarterTitle = quarterInfo.get(j+1).quarterTitle;

                    Log.e(TAG, "determineLatestQuarterIndex: j == " + j);
                    Log.e(TAG, "determineLatestQuarterIndex: QuarterTitle == " + quarterTitle);
                    Log.e(TAG, "determineLatestQuarterIndex: QuarterStartDate == " + quarterStartDate);

                    savedQuarterDataCount = savedQuarterDataCount + 1;

                    int[] monthAndDate = MethodUtils.getMonthAndDateIndicesFromString(quarterStartDate);

                    ArrayList<String> dates =
                            Lesson.generateDatesForThisQuarter(j+1,monthAndDate[0] + 1,
                                    monthAndDate[1],monthAndDate[2]);

                    String lastQuarterDate = dates.get(90);

                    int[] lastQuarterMonthAndDate =
                            MethodUtils.getMonthAndDateIndicesFromString(lastQuarterDate);

                    Log.e(TAG, "determineLatestQuarterIndex: lastQuarterDate == " + lastQuarterDate);

                    Calendar lastQuarterCalendar = Calendar.getInstance();

                    lastQuarterCalendar.set(MONTH,lastQuarterMonthAndDate[0]); // The month index is zero based. January is 0, February is 1 and so on
                    lastQuarterCalendar.set(DATE,lastQuarterMonthAndDate[1]);
                    lastQuarterCalendar.set(YEAR,lastQuarterMonthAndDate[2]);
                    lastQuarterCalendar.set(HOUR_OF_DAY, 23);
                    lastQuarterCalendar.set(MINUTE, 59);
                    lastQuarterCalendar.set(SECOND, 59);

                    long lastQuarterTime = lastQuarterCalendar.getTimeInMillis();

                    Log.e(TAG, "determineLatestQuarterIndex: lastQuarterTime == " + lastQuarterTime);

                    // Midnight of today, while the end calendar above keeps the milliseconds of
                    // the moment it was created.
                    Calendar rightCurrCalendar = Calendar.getInstance();
                    rightCurrCalendar.clear();

                    rightCurrCalendar.set(MONTH,MethodUtils.getCurrMonth() - 1); // The month index is zero based. January is 0, February is 1 and so on
                    rightCurrCalendar.set(DATE,MethodUtils.getCurrDate());
                    rightCurrCalendar.set(YEAR,MethodUtils.getCurrYear());

                    long currTime = rightCurrCalendar.getTimeInMillis();

                    Log.e(TAG, "determineLatestQuarterIndex: lastQuarterTime == " + lastQuarterTime);
                    Log.e(TAG, "determineLatestQuarterIndex: currTime == " + currTime);
                    Log.e(TAG, "determineLatestQuarterIndex: lastQuarterTime > currTime, == " + (lastQuarterTime > currTime));

                    if(lastQuarterTime > currTime ){

                        Log.e(TAG, "determineLatestQuarterIndex: the current quarter for download == " + (j+1));

                        return j+1;

                    } else {

                        // The quarter is found to end outdated when compared to the current time,
                        // Perhaps another one might be latest than this and valid
                        // check all to see that the last one can be found so that the next can be
                        // deduced and returned in the event that this now is the latest

                        outdatedQuarterToToggle = j+1;

                    }


                }

                Log.e(TAG, "determineLatestQuarterIndex: pass number - " + j + 1);

                // On the last pass the result is the quarter after the highest ended one, or 1
                // when no key matched the current year.
                if(j == quarterInfo.size() - 1){

                    if(outdatedQuarterToToggle != 0){

                        Log.e(TAG, "determineLatestQuarterIndex: returned at 2");

                        return outdatedQuarterToToggle + 1;

                    } else {

                        Log.e(TAG, "determineLatestQuarterIndex: returned at 3");

                        return 1;

                    }

                }

            }

            Log.e(TAG, "determineLatestQuarterIndex: The saved quarter data count == " + savedQuarterDataCount);

        }

        // Reached only when the last loop makes no pass, since each loop returns on its final
        // pass.
        return 0;

    }

    /**
     * Public so the owner can flip the flag from outside. Setting it only changes the field; it
     * starts no fetch and restores nothing already skipped.
     */
    public void setTaskTerminated(boolean taskTerminated) {
        this.taskTerminated = taskTerminated;
    }

    /**
     * Finds which saved quarter's 91 dates contain today by comparing text, ignoring case. If no
     * date matches but some quarters have a start date, the count of such quarters is returned,
     * not a key: saved keys 2 and 3 give 2. With nothing saved it returns -1.
     */
    private int calculateQuarter() {

        int currDate = MethodUtils.getCurrDate();
        int currMonth = MethodUtils.getCurrMonth();
        int currYear = MethodUtils.getCurrYear();
        /**
         * Java calendar indexes months starting from zero
         * i.e 0 for January and so on
         *
         * However, English calendar, which is well known, indexes months starting from 1,
         * with Jan as 1 and so on
         */
        Log.e(TAG, "getCurrentQuarterIndex: month == " + currMonth);
        Log.e(TAG, "getCurrentQuarterIndex: date == " + currDate);
        Log.e(TAG, "getCurrentQuarterIndex: year == " + currYear);

        String currentMonth = "";

        List<String> months = MethodUtils.getMonths();

        // Months are treated as one-based: month 1 picks months.get(0), and month 3 picks
        // months.get(2).
        for (int i = 0; i < months.size(); i++) {

            int monthIndex = i + 1;

            if(currMonth == monthIndex){

                currentMonth = months.get(i);

            }

        }

        // Example: month 3, day 5 and year Y produce the third entry of months, then ", 5, ", then
        // Y. The day has no padding.
        String currentDateForComparison = currentMonth + ", " + currDate + ", " + currYear;


        int latestQuarterAvailable = 0;
        int quarter = -1;

        for (int i = 0; i < 4; i++) {

            if(quarterInfoForSaving.get(i+1) != null){

                String startDateString = quarterInfoForSaving.get(i+1).startDate;

                Log.e(TAG, "getCurrentQuarterIndex: (startDateString != null) == " + (startDateString != null));

                Log.e(TAG, "getCurrentQuarterIndex: startDateString == " + startDateString);

                if(startDateString != null){

                    // Counts saved quarters that have a start date. This count, not the highest
                    // key, becomes the fallback below.
                    latestQuarterAvailable = latestQuarterAvailable + 1;

                    int[] monthAndDate = MethodUtils.getMonthAndDateIndicesFromString(startDateString);

                    ArrayList<String> APIDates =
                            Lesson.generateDatesForThisQuarter(i + 1,
                                    monthAndDate[0] + 1,monthAndDate[1],monthAndDate[2]);
                    /**
                     * The month passed for the dates is in the English calendar format,
                     * i.e January is number 1, while the parsed indices are zero based.
                     *
                     * The generated dates carry month names, so the current date is
                     * compared in the same named format.
                     */

                    for (String s: APIDates){

                        if(s.equalsIgnoreCase(currentDateForComparison)){

                            quarter = (i + 1);

                            // break leaves only the inner loop, so a later quarter whose dates
                            // also contain today overwrites quarter.
                            break;

                        }

                    }

                }

            }


        }

        Log.e(TAG, "getCurrentQuarterIndex: latestQuarterAvailable == " + latestQuarterAvailable);

        Log.e(TAG, "getCurrentQuarterIndex: quarter == " + quarter);

        // Fallback for when today lies in no saved quarter but at least one quarter has a start
        // date.
        if(latestQuarterAvailable != 0 && quarter == -1){

            quarter = latestQuarterAvailable;

        }

        Log.e(TAG, "getCurrentQuarterIndex: published quarter == " + quarter);

        return quarter;

    }

    /**
     * The steps run in a fixed order. localDatabase is opened and the table created before
     * performLessonFetch, because day answers insert into it. setQuarterForDownload tells
     * DownloadFragment which quarter is being stored. The watchdog starts last, while fetchedCount
     * is still 0 because the requests are asynchronous.
     */
    private void downloadTheQuarter(int quarterForDownload){

        String tableToUse = Lesson.getQuarterTableName(quarterForDownload);
        // A new helper on each call. SQLiteOpenHelper.getWritableDatabase opens the database,
        // creating it first if it does not exist yet.
        SQLiteOpenHelper dbHelper = new databaseForLessonHelper(mContext);
        localDatabase = dbHelper.getWritableDatabase();
        String SQL_TABLE_CREATE = databaseForLessonHelper.createLessonTableSqlStatement(tableToUse);

        localDatabase.execSQL(SQL_TABLE_CREATE);

        // Set before any day request is issued, so DownloadFragment already knows the quarter when
        // the first answer updates progress.
        DownloadFragment.setQuarterForDownload(quarterForDownload);

        performLessonFetch(quarterForDownload);

        // Started after the requests go out. The first day answer that arrives raises fetchedCount
        // and ends the watchdog chain on its next pass.
        executeTimerForDelays();

    }
    /**
     * Alternative start of the day download. With a nonzero quarterIndex it uses that quarter if
     * quarterInfoForSaving holds a start date for it; a missing key makes .startDate throw
     * NullPointerException, handled the same way as a null date. With index 0 it refuses a
     * quarterForDownload equal to Lesson.getCurrentQuarterIndex. Unlike downloadTheQuarter, it
     * does not call DownloadFragment.setQuarterForDownload.
     */
    private void proceedToPerformDownload(int quarterForDownload) {

        try {

            if(quarterIndex != 0){

                Log.i(TAG, "proceedToPerformDownload: quarterForDownload 1st == " + quarterIndex);

                /**
                 * The quarter info for saving holds information gotten when fetch for quarters was performed
                 *
                 */
                String quarterStartDate =
                        quarterInfoForSaving.get(quarterIndex).startDate;

                if (quarterStartDate == null) {

                    throw new NullPointerException("The quarter you are requesting a download is not available");

                } else {

                    quarterForDownload = quarterIndex;

                }


            } else {

                int latestQuarterIndex = Lesson.getCurrentQuarterIndex(mContext);

                // Example: current index 2 and quarterForDownload 2 throw, and the text names
                // quarter 3 as not available. Any other value goes on to the download.
                if(latestQuarterIndex == quarterForDownload){

                    throw new NullPointerException("The next quarter which is "
                            + (latestQuarterIndex + 1) + " is not available for download");

                } else {

                    Log.i(TAG, "proceedToPerformDownload: quarterForDownload 2nd == " + quarterForDownload);

                }

            }

            // Same steps as downloadTheQuarter: table name, writable database, create-table
            // statement, then the fetch and the watchdog.
            String tableToUse = Lesson.getQuarterTableName(quarterForDownload);
            SQLiteOpenHelper dbHelper = new databaseForLessonHelper(mContext);
            localDatabase = dbHelper.getWritableDatabase();
            String SQL_TABLE_CREATE = databaseForLessonHelper.createLessonTableSqlStatement(tableToUse);

            localDatabase.execSQL(SQL_TABLE_CREATE);

            performLessonFetch(quarterForDownload);

            executeTimerForDelays();


        } catch (NullPointerException e) {

            // Any NullPointerException from the block above, including one raised by the database
            // or fetch calls, ends with this same text.
            DownloadFragment.saveDownloadState(mContext,DownloadFragment.DOWNLOAD_FAILED);

            DownloadFragment.animateTerminalState(mContext, false,
                    "The latest lesson quarter is not available for download yet. ");

            e.printStackTrace();

        }

    }


    /**
     * Issues 91 requests at once, one per day document under ssLesson / "Quarter N" / data.
     * Nothing waits between them, so answers and inserts arrive in any order. The loop index, 0 to
     * 90, is passed on and stored in the number column, which is what orders the days later;
     * checkContentsInserted sorts by it.
     */
    private void performLessonFetch(int quarterForDownload) {
        // A local instance, so this method does not depend on run() having set the cloudDatabase
        // field.
        FirebaseFirestore cloudDatabase;
        cloudDatabase = FirebaseFirestore.getInstance();

        String tableToUse = Lesson.getQuarterTableName(quarterForDownload);
        Log.e(TAG, "performLessonFetch: quarterIndex == " + quarterForDownload);
        Log.e(TAG, "performLessonFetch: currentTableName == " + tableToUse);

        // using a for loop and referring to the particular document of each day,
        // we request the data of each day separately
        for (int index = 0; index < 91; index++) {

            String document;

            // Index 80 names its document directly instead of going through
            // convertIntegerToZeroPadded. Every other index uses dayNo = index + 1, padded by that
            // helper.
            if(index == 80){

                document = "day_81";

            } else {

                int dayNo = index + 1;

                document = "day_" + MethodUtils.convertIntegerToZeroPadded(dayNo);


            }


            DocumentReference documentReference = cloudDatabase.collection(LESSON_COLLECTION)
                    .document("Quarter " + quarterForDownload).collection("data")
                    .document(document);

            Log.d(TAG, "onComplete: day == " + document);
            Log.d(TAG, "onComplete: fetchedCount == " + index);

            // The listener gets the table name and the index by value, so each answer is stored in
            // this quarter's table with its own day number.
            documentReference.get().addOnCompleteListener(new completeListener(tableToUse, index));

        }


    }

    /**
     * Turns one day document into a row of mTableName. Two gates come first: the task is not
     * terminated, and DownloadFragment still holds this task's identifier. A document without a
     * date string is skipped with no insert. The weekday of the parsed date selects which keys
     * fill which columns, and every row gets dateToday and number.
     */
    private void addDocumentToLocalDatabase(DocumentSnapshot documentSnapshot, String mTableName, int finalIndex) {

        ContentValues completeValues;

        if(!taskTerminated){
            // before saving the file, we check that we have a valid task
            if(DownloadFragment.getTaskId() == mTaskIdentifier){

                Log.e(TAG, "addDocumentToLocalDatabase: DownloadFragment.getTaskId() == " + DownloadFragment.getTaskId());
                Log.e(TAG, "addDocumentToLocalDatabase: mTaskIdentifier == " + mTaskIdentifier);

                // getString gives null for a missing field. The day is then not stored, although
                // completeListener has already counted it as answered.
                String dateToUse = documentSnapshot.getString("date");

                if (dateToUse != null) {

                    int[] monthAndDate = MethodUtils.getMonthAndDateIndicesFromString(dateToUse);

                    // The result is compared with Calendar.SATURDAY and Calendar.FRIDAY, so
                    // getDayOfTheWeekIndex has to return Calendar's weekday constants for these
                    // branches to match.
                    int dayOfWeek = MethodUtils.getDayOfTheWeekIndex(monthAndDate[0], monthAndDate[1], monthAndDate[2]);

                    Log.d(TAG, "addDocumentToLocalDatabase: monthAndDate[0] == " + monthAndDate[0]);
                    Log.d(TAG, "addDocumentToLocalDatabase: monthAndDate[1] == " + monthAndDate[1]);
                    Log.d(TAG, "addDocumentToLocalDatabase: monthAndDate[2] == " + monthAndDate[2]);
                    Log.d(TAG, "addDocumentToLocalDatabase: dayOfWeek == " + dayOfWeek);

                    // Saturday rows fill sabbathText and memoryText; Friday and the other days
                    // fill finalText instead. Columns that are not put take the table's default.
                    if (dayOfWeek == Calendar.SATURDAY) {

                        completeValues = new ContentValues();
                        completeValues.put("title", documentSnapshot.getString("sKey1"));
                        completeValues.put("sabbathText", documentSnapshot.getString("sKey2"));
                        completeValues.put("memoryText", documentSnapshot.getString("sKey3"));
                        completeValues.put("content", documentSnapshot.getString("sKey4"));
                        completeValues.put("dateToday", dateToUse);
                        completeValues.put("number", finalIndex);

                    } else if (dayOfWeek == Calendar.FRIDAY) {

                        completeValues = new ContentValues();
                        completeValues.put("title", documentSnapshot.getString("fKey1"));
                        completeValues.put("content", documentSnapshot.getString("fKey2"));
                        completeValues.put("finalText", documentSnapshot.getString("fKey3"));
                        completeValues.put("dateToday", dateToUse);
                        completeValues.put("number", finalIndex);


                    } else {

                        completeValues = new ContentValues();
                        completeValues.put("title", documentSnapshot.getString("oKey1"));
                        completeValues.put("content", documentSnapshot.getString("oKey2"));
                        completeValues.put("finalText", documentSnapshot.getString("oKey3"));
                        completeValues.put("dateToday", dateToUse);
                        completeValues.put("number", finalIndex);

                    }

                    // Writes into the table created in downloadTheQuarter, using the database
                    // opened there. SQLiteDatabase.insert signals a failed insert by returning -1
                    // rather than throwing.
                    localDatabase.insert(mTableName, null, completeValues);

                }
            }

        }

    }


    /**
     * Logs every stored row in number order. Column indices for number, dateToday and title are
     * looked up once, on the first row, and reused for every row, since they do not change within
     * one cursor. The cursor is closed after the loop, and an empty table logs only the count.
     */
    private void checkContentsInserted(SQLiteDatabase database, String mTableName){

        Cursor cursor = database.query(mTableName,
                new String[]{"number","dateToday","title","sabbathText","memoryText","finalText","content"},
                null,
                null,
                null,
                null,
                "number ASC");

        List<Integer> arrayDataIDs = new ArrayList<>();

        Log.d(TAG, "onClick: cursor size == " + cursor.getCount());
        Log.d(TAG, "onClick: arrayDataIDs size == " + arrayDataIDs.size());

        for (int i = 0; i < arrayDataIDs.size(); i++) {
            Log.d(TAG, "onClick: ID == " + arrayDataIDs.get(i));
        }

        while (cursor.moveToNext()){

            // Position 0 is the first row. The three indices are added once, in the order number,
            // dateToday, title, and the reads below rely on that order.
            if(cursor.getPosition() == 0){

                arrayDataIDs.add(cursor.getColumnIndexOrThrow("number"));
                arrayDataIDs.add(cursor.getColumnIndexOrThrow("dateToday"));
                arrayDataIDs.add(cursor.getColumnIndexOrThrow("title"));

            }

            int INDEX_NO_ = cursor.getInt(arrayDataIDs.get(0));
            String DATE_TODAY_ = cursor.getString(arrayDataIDs.get(1));
            String TITLE_ = cursor.getString(arrayDataIDs.get(2));

            Log.d(TAG, "checkContentsInserted: INDEX_NO == " + INDEX_NO_);
            Log.d(TAG, "checkContentsInserted: DATE_TODAY == " + DATE_TODAY_);
            Log.d(TAG, "checkContentsInserted: TITLE == " + TITLE_);
            Log.d(TAG,"checkContentsInserted:  ===================== ");

        }

        cursor.close();


    }

    /**
     * Listener for the index-0 path. Each answer stores a QuarterData under its own quarter
     * number; the fourth answer runs determineLatestQuarterAndSaveQuarterInfo and downloads the
     * quarter it returns, or fails when it returns 0. Its quarterIndex field is the quarter this
     * single request is for, not the outer field, which is 0 on this path.
     */
    class quarterDataFetchCompleteListener implements OnCompleteListener<DocumentSnapshot> {

        // the constructor below gets the quarter required to fetch data for
        private final int quarterIndex;

        quarterDataFetchCompleteListener(int quarterIndex) {
            this.quarterIndex = quarterIndex;
        }

        @Override
        public void onComplete(Task<DocumentSnapshot> task) {

            mContext.getSharedPreferences("lessonData", Context.MODE_PRIVATE);

            // Raised before the try, so a failed answer counts toward the four as well.
            quarterFetchCount = quarterFetchCount + 1;

            try {


                if(task.isSuccessful()){
                    DocumentSnapshot dataSnapshot = task.getResult();

                    Log.d(TAG, "onComplete: The document != null, " + (dataSnapshot != null));

                    if(dataSnapshot != null && dataSnapshot.exists()){


                        String state = dataSnapshot.getString("state");
                        String quarterStartDate = dataSnapshot.getString("QuarterStartDate");
                        String quarterTitle = dataSnapshot.getString("QuarterTitle");

                        QuarterData quarterData = new QuarterData();
                        quarterData.quarterTitle = quarterTitle;
                        quarterData.startDate = quarterStartDate;
                        quarterData.state = state;

                        quarterInfo.put(quarterIndex,quarterData);
                        Log.e(TAG, "onComplete: data added, quarterIndex == " + quarterIndex);
                        Log.e(TAG, "onComplete: quarterStartDate == " + quarterStartDate);
                        Log.e(TAG, "onComplete: quarterTitle == " + quarterTitle);
                        Log.e(TAG, "onComplete: docState == " + state);

                    } else {

                        Log.e(TAG, "onComplete: no data obtained, quarterIndex == " + quarterIndex);
                        QuarterData quarterData = new QuarterData();
                        quarterInfo.put(quarterIndex,quarterData);

                    }

                    // Only the answer that brings the count to four makes the decision; earlier
                    // answers only store their quarter.
                    if (quarterFetchCount == 4){
                        quarterFetchCount = 0;

                        int currQuarterForDownload = determineLatestQuarterAndSaveQuarterInfo();

                        Log.e(TAG, "onComplete: currQuarterForDownload == " + currQuarterForDownload);

                        if (currQuarterForDownload != 0) {

                            downloadTheQuarter(currQuarterForDownload);

                        } else {

                            // Caught below with the "no quarter valid" text. A
                            // NullPointerException raised inside the decision or the download ends
                            // up in the same catch.
                            throw new NullPointerException("No quarter was found eligible for download");

                        }

                    }

                } else {

                    throw new Exception("The fetch task for quarter data was not successful");

                }

            } catch (NullPointerException e){

                e.printStackTrace();
                DownloadFragment.saveDownloadState(mContext,DownloadFragment.DOWNLOAD_FAILED);
                DownloadFragment.animateTerminalState(mContext, false,
                        "No quarter was found valid for download. " +
                                "Only those quarters made available for download are accessible for download");

            } catch (Exception e) {

                e.printStackTrace();
                DownloadFragment.saveDownloadState(mContext,DownloadFragment.DOWNLOAD_FAILED);
                DownloadFragment.animateTerminalState(mContext, false,
                        "The information required to determine which quarter is current for download could not be fetched." +
                                " A network error has occurred and the servers and couldn't return any relevant data.");

            }
        }
    }

    /**
     * One per day request; it carries the table name and the day's index. A day that exists is
     * stored and progress is updated. A missing day, or any exception in the callback, marks the
     * task terminated and shows the terminal state with a null message. An unsuccessful fetch
     * marks it terminated with the connection text.
     */
    class completeListener implements OnCompleteListener<DocumentSnapshot> {
        String mTableName;
        private final int docIndex;

        completeListener(String mTableName, int index) {
            this.mTableName = mTableName;
            docIndex = index;
        }

        @Override
        public void onComplete(Task<DocumentSnapshot> task) {

            // Counts answers, not requests: the watchdog reads 0 as no connection.
            fetchedCount = fetchedCount + 1;

            Log.d(TAG, "onComplete: fetch was successful == " + task.isSuccessful());

            try {

                if(task.isSuccessful()){
                    DocumentSnapshot document = task.getResult();


                    Log.d(TAG, "onComplete: The document exists == " + document.exists());

                    Log.d(TAG, "onComplete: ============ no." + docIndex);
                    // exists() being false throws the NullPointerException below, which the
                    // general catch handles.
                    if (document.exists()) {

                        addDocumentToLocalDatabase(document,mTableName,docIndex);

                        // A terminated task's days are not stored, so they are not counted either:
                        // the end is saved even while the screen is away.
                        if (!taskTerminated) DownloadFragment.updateUIProgressIfVisible(mTaskIdentifier,
                                mContext,
                                quarterInfoForSaving);

                    } else {

                        throw new NullPointerException("The document referred for, day - " + docIndex
                                + "was not found at fireBase cloud");

                    }

                } else {
                    Log.d("tag", "get failed with ", task.getException());

                    // The flag is tested and set in one callback. Listeners run one at a time on
                    // the main thread, so only one failing answer per run gets past this test.
                    if(!taskTerminated){
                        taskTerminated = true;
                        DownloadFragment.saveDownloadState(mContext,DownloadFragment.DOWNLOAD_FAILED);
                        DownloadFragment.animateTerminalState(mContext, false,
                                "An error has occured. The connection with the server could not be established." +
                                        " Try again sometime later");

                        // If the task is unsuccessful, the whole download is dropped and the user has to retry
                    }


                }

            } catch (Exception e) {

                // Reached for a day document that does not exist and for any other exception in
                // this callback, including one thrown while building or inserting the row.
                if(!taskTerminated){
                    taskTerminated = true;
                    DownloadFragment.saveDownloadState(mContext,DownloadFragment.DOWNLOAD_FAILED);
                    DownloadFragment.animateTerminalState(mContext, false, null);
                }

                e.printStackTrace();

            }

        }
    }


    /**
     * Holder for one quarter document's fields. A fresh instance with all three fields null marks
     * a quarter without a document, and the deciding methods treat it as matching no year.
     */
    class QuarterData {
        String quarterTitle = null;
        String startDate = null;
        String state = null;

    }

}
