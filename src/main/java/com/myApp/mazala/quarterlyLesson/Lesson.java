/*
 * Shows one quarter's daily lessons in a swipeable pager. The quarter's rows are read from a
 * per-quarter SQLite table into a static Bundle keyed by row position, and the pager shows a cover
 * page, one page per stored day and a closing page. Today's quarter and page are found by
 * rebuilding each quarter's 91 date strings from the start dates stored in the "lessonData"
 * preferences and matching today's "Month, day, year" text. The fab dialogs, lesson info and
 * search are MotionLayout transitions, and static flags decide which of them a touch or the back
 * key closes first. The current day can also be copied to the clipboard or written to Firestore
 * after an anonymous sign-in, and an interstitial ad loaded at start may be shown on back.
 */
package com.myApp.mazala.quarterlyLesson;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.circularreveal.CircularRevealCompat;
import com.google.android.material.circularreveal.CircularRevealFrameLayout;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is also the Filterable source for the title search. Most of its state is held in
 * static fields so that static helpers such as dismissFabDialog, showSnackBar and
 * setUpContentForToday can reach it without an instance; that state therefore reflects whichever
 * instance last ran onCreate.
 */
public class Lesson extends AppCompatActivity implements Filterable {

    /**
     * QUARTER_TITLE and QUARTER_START_DATE serve as keys inside the lesson bundle and also, with
     * the quarter number appended, as preference keys in "lessonData"; quarter 3's start date, for
     * example, is read from "QuarterStartDate3". QUARTER_INDEX is the intent extra that picks the
     * quarter to open.
     */
    public static final String QUARTER_INDEX = "QuarterIndex";
    public static final String QUARTER_TITLE = "QuarterTitle";
    public static final String QUARTER_START_DATE = "QuarterStartDate";
    public static final String QUARTER_GENERATED_DATES = "QuarterGeneratedDates";
    public static final String NORMAL_EDITION = "normalEdition";
    public static final String TEACHERS_EDITION = "teachersEdition";
    public static final String LESSON_TYPE = "lessonType";
    public static final String QUARTER_DATA = "QuarterData";
    public static String currFinalText, currContentText;
    /**
     * contentBundle holds the opened quarter's normal edition as built by loadQuarterForIndex.
     * Keys "0", "1" and so on map to each day's string list, alongside four quarter-level entries.
     * The pager adapter, the info dialog, copying, uploading and the title list all read it.
     */
    public static Bundle contentBundle, oldTestament, newTestament;
    /**
     * Filled from a string-array resource and indexed by quarter minus one in FirstFragment, so it
     * needs at least four entries.
     */
    public static String[] quarterMonths;
    /**
     * Maps the same day keys as contentBundle to each day's title; TitlesFilter searches this map.
     */
    public static Bundle titlesBundle = new Bundle();
    /**
     * Holds the quarter whose generated dates include today, or -1 when no quarter does.
     * setUpContentForToday compares it with the opened quarter before jumping to today's page.
     */
    static int currentQuarter;
    /**
     * Holds the end constraint set of the open fab dialog: dialogSet2 for the options list,
     * dialogSet3 for the date dialog. dismissFabDialog runs the transition back from this set to
     * dialogSet1.
     */
    static int currConstraintSet;
    /**
     * The toolbar height in pixels, measured after layout; the toolbar is hidden by translating it
     * up by this amount.
     */
    static int toolbarDistance;
    /**
     * These three flags mark which overlay is open. The motion layout's touch listener and
     * onBackPressed test them in the order fab dialog, search, info to decide what to close.
     */
    static boolean fabIsActivated;
    static boolean searchIsActivated;
    static boolean infoIsActivated = false;
    static String TAG = "lessonTag";
    static int scrollState, translationY1, translationY2;
    /**
     * The quarter being shown, valid from 1 to 4. It picks the table for local writes and the
     * Firestore document for uploads, and onSaveInstanceState keeps it across recreation.
     */
    static int requiredLessonQuarter;
    /**
     * Kept so that onBackPressed can find the "bibleVerse" fragment and pop it before the activity
     * is left.
     */
    public static FragmentManager fManager;
    static boolean transitionIsDisrupted = false;
    /**
     * Snackbar display times in milliseconds, used as the delay before dismissSnackBar runs.
     */
    static int DURATION_LONG = 2500;
    static int DURATION_SHORT = 1500;
    /**
     * Month names from MethodUtils, indexed by month number minus one wherever date strings are
     * built.
     */
    public static List<String> months = new ArrayList<>();

    private Toolbar toolbar;
    private ViewPager viewPager;
    private FrameLayout fabFrame, transitFrame;
    private CardView fab1, fab2;
    /**
     * The pager's page count, set in onCreate. Index 0 is the cover page and index totalNoOfPages
     * - 1 is the closing page, and several listeners test against these two ends.
     */
    private static int totalNoOfPages;
    /**
     * FIRST_QUARTER is compared in getAppropriateYearForDate, where the early months of quarter 1
     * are moved into the next year.
     */
    static private int FIRST_QUARTER = 1, SECOND_QUARTER = 2, THIRD_QUARTER = 3, FOURTH_QUARTER = 4;
    /**
     * Opened writable in onCreate, written by addDocumentToLocalDatabase and closed in onDestroy.
     */
    private SQLiteDatabase localDatabase;
    private Activity mActivity;

    //title filter
    private TitlesFilter titlesFilter;
    private LessonSearchAdapter searchAdapter;

    public final static String REAL_AD_UNIT = "ca-app-pub-0000000000000000/0000000000";
    public final static String TEST_AD_UNIT = "ca-app-pub-3940256099942544/1033173712";
    /**
     * Set only between a successful load and the moment the ad is shown. While it is set,
     * onBackPressed shows the ad instead of leaving.
     */
    private static InterstitialAd lessonInterstitialAd;


    /**
     * Created in onCreate and reused by the static dismissFabDialog, so that method can only run
     * after onCreate.
     */
    private static Handler handler;

    public static int getCurrConstraintSet() {
        return currConstraintSet;
    }

    public static void setCurrConstraintSet(int currConstraintSet) {
        Lesson.currConstraintSet = currConstraintSet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // The database is opened before the early finish() below, so onDestroy has a database to
        // close on every path.
        localDatabase = new databaseForLessonHelper(this).getWritableDatabase();

        // The fabs slide down by 136 dp, converted to pixels, when they are hidden on the cover
        // and closing pages; at a density scale of 3 this is 408 px.
        translationY1 = (int) (MethodUtils.screenDensityScale(Lesson.this) * 136);
        translationY2 = (int) (MethodUtils.screenDensityScale(Lesson.this) * 136);

        quarterMonths = getResources().getStringArray(R.array.quarterMonths);
        months = MethodUtils.getMonths();

        fManager = getSupportFragmentManager();
        handler = new Handler();
        mActivity = this;

        ThreadExecutor threadExecutor = new ThreadExecutor();

        // Both testaments are loaded on a background executor so that onCreate does not wait for
        // them; the results land in the static newTestament and oldTestament fields.
        threadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                newTestament = BibleActivity.loadNewTestament(Lesson.this);
                oldTestament = BibleActivity.loadOldTestament(Lesson.this);
            }
        });

        if (Build.VERSION.SDK_INT >= 21)
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));

        Intent intent = getIntent();
        Bundle data = intent.getExtras();

        // Computed before the branches below so that setUpContentForToday can later compare it
        // with the quarter actually opened.
        currentQuarter = getCurrentQuarterIndex(this);

        //Actual building stage of the activity
        if (savedInstanceState != null) {
            //saved instance..Recreation
            requiredLessonQuarter = savedInstanceState.getInt("requiredLessonQuarter", 0);

        } else if (data != null) {

            //quarter index passed by the caller
            requiredLessonQuarter = data.getInt(QUARTER_INDEX);
        } else {
            // To load the current quarter
            requiredLessonQuarter = getCurrentQuarterIndex(this);
        }

        Log.e(TAG, "onCreate: requiredLessonQuarter == " + requiredLessonQuarter);
        Log.e(TAG, "onCreate: currentQuarter == " + currentQuarter);

        //Compute the max number of visible fragments that would be in here.
        contentBundle = getAppropriateLessonBundle(requiredLessonQuarter, this);
        // No quarter given and none stored for today: there is no lesson to show.
        if (contentBundle == null) {
            finish();
            return;
        }
        // The bundle holds four entries that are not days (generated dates, start date, title and
        // index), and the pager adds two fixed pages, the cover and the closing page. The page
        // count is therefore the bundle size minus four plus two.
        final int WITHOUT_FIRST_FRAG_NO_OF_FRAGS = 2;
        final int FIRST_FRAG = 2;
        final int TOTAL_FIXED_FRAGS = WITHOUT_FIRST_FRAG_NO_OF_FRAGS + FIRST_FRAG;

        // With 91 day rows the bundle has 95 entries and the pager gets 93 pages: page 0 is the
        // cover, pages 1 to 91 show days 0 to 90, and page 92 closes the quarter.
        totalNoOfPages = (contentBundle.size() - TOTAL_FIXED_FRAGS) + FIRST_FRAG;

        Log.e("tag", "onCreate: contentBundle.size() == " + contentBundle.size());
        Log.e("tag", "onCreate: bundle name == " + contentBundle.getString("lessonType"));

        // An ad is requested only when a network is available and LauncherActivity does not report
        // Sabbath hours.
        boolean isLessonLaunchTime = !LauncherActivity.itIsSabbathHours();
        boolean isNetworkAvailable = MethodUtils.isNetworkConnected(this);

        if (isLessonLaunchTime && isNetworkAvailable) {
            loadLessonInterstitialAd();
        }

        //layout components
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Posted so that it runs after layout, when the toolbar has a height and the pager already
        // shows its start page. If that page is the cover or the closing page, the toolbar starts
        // hidden, matching what the page listener does when a scroll settles there.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                toolbarDistance = toolbar.getHeight();
                int currPageIndex = viewPager.getCurrentItem();
                if (currPageIndex == 0 || currPageIndex == totalNoOfPages - 1) {
                    toolbar.setTranslationY(-toolbarDistance);

                }
            }
        });


        transitFrame = findViewById(R.id.transitFrame);

        //Setting up the custom pagerAdapter and the viewpager widget
        pagerAdapter adapter = new pagerAdapter(getSupportFragmentManager(), this);
        viewPager = findViewById(R.id.viewPager);
        // The adapter must be set before setUpContentForToday, because ViewPager ignores
        // setCurrentItem while it has no adapter.
        viewPager.setAdapter(adapter);
        setUpContentForToday(viewPager, requiredLessonQuarter);

        //Structural components
        final MotionLayout motionLayout = findViewById(R.id.motionParent);
        final FrameLayout fabFrame = findViewById(R.id.fabFrame);
        this.fabFrame = fabFrame;
        fab1 = findViewById(R.id.fabLayout1);
        fab2 = findViewById(R.id.fabLayout2);

        // fab1 opens the lesson info dialog through showLessonInfo.
        fab1.setOnClickListener(new showLessonInfo());

        // fab2 opens the options dialog. The motion layout expands from dialogSet1 to dialogSet2
        // in 400 ms, and the options view is added only after that.
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The frame is made transparent first so that the options view added later fades
                // in from zero through animateFabContentIn.
                fabFrame.setAlpha(0);

                Log.d("tag", "onClick: fab 2 is clicked");
                //i just want a delay on this operation.
                motionLayout.setTransition(R.id.dialogSet1, R.id.dialogSet2);
                // Recorded so that dismissFabDialog later reverses from dialogSet2.
                setCurrConstraintSet(R.id.dialogSet2);
                motionLayout.setTransitionListener(new TransitionFab(mActivity));
                motionLayout.setTransitionDuration(400);
                motionLayout.transitionToEnd();

                // The 400 ms delay equals the transition duration, so the options appear once the
                // card has expanded. fabIsActivated is set only at that point, so a touch during
                // the expansion does not dismiss the dialog yet.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View option = View.inflate(mActivity, R.layout.lesson_dialog_options, null);
                        View findDate = option.findViewById(R.id.findDate);
                        View copy = option.findViewById(R.id.copy);

                        findDate.setOnClickListener(new searchDate());
                        copy.setOnClickListener(new copyLessonToday());
                        fabFrame.addView(option);
                        animateFabContentIn(fabFrame);

                        fabIsActivated = true;

                        handler.removeCallbacks(this);
                    }
                }, 400);

                // Both fabs stay disabled until dismissFabDialog re-enables them, which prevents a
                // second dialog from opening over the first.
                fab2.setEnabled(false);
                fab1.setEnabled(false);
            }
        });

        // Default listener for the motion layout; each fab, search and dismiss path sets its own
        // listener before starting a transition.
        motionLayout.setTransitionListener(new TransitionFab(Lesson.this));


        // While an overlay is open, this listener consumes every touch on the motion layout and
        // closes the overlay when the finger lifts. With no overlay open it returns false, so
        // touches reach the pager.
        motionLayout.setOnTouchListener(new View.OnTouchListener() {
            int event;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.d("tag", "onTouch: motionLayout.getProgress() == " + motionLayout.getProgress());

                if (fabIsActivated) {

                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        Log.d("tag", "onTouch: transitionIsDisrupted, " + String.valueOf(transitionIsDisrupted));


                        dismissFabDialog(mActivity);
                    }

                    Log.d("tag", "onTouch: layout touch is executed");

                    return true;
                } else if (infoIsActivated) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        Log.d("tag", "onTouch: transitionIsDisrupted, " + String.valueOf(transitionIsDisrupted));
                        dismissLessonInfo();
                    }

                    return true;
                } else
                    return false;
            }
        });


        // Moves the toolbar and fabs out of view as the user swipes onto the cover or closing
        // page.
        viewPager.addOnPageChangeListener(new lessonPageChangeListener(this));

        //Search components
        final RecyclerView recyclerView = findViewById(R.id.searchRecycler);
        final EditText searchText = findViewById(R.id.inputText);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke re-runs TitlesFilter with the whole current text.
                getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //to make the keyboard stop showing once the editText lose focus
        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean selected) {
                // Losing focus hides the keyboard. The scroll listener below clears focus when the
                // results are dragged, which also ends up here.
                if (!selected) {

                    InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(view.getWindowToken(), 0);

                }
            }
        });

        // Must run after contentBundle is loaded, because the titles are read from it.
        titlesBundle = getTitlesForQuarter();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        searchAdapter = new LessonSearchAdapter(this, titlesBundle);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(searchAdapter);

        // A click on the results list itself goes through onBackPressed, which closes the search
        // while searchIsActivated is set.
        recyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Only the start of a drag clears focus, so flings and settling do not repeat it.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    searchText.clearFocus();
            }
        });
    }

    /**
     * Returns the quarter, 1 to 4, whose 91 generated dates contain today, or -1 when none does.
     * Quarters without a stored start date are skipped.
     */
    static int getCurrentQuarterIndex(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("lessonData", MODE_PRIVATE);

        String monthString = "";
        int month = MethodUtils.getCurrMonth(),
                date = MethodUtils.getCurrDate(),
                year = MethodUtils.getCurrYear();

        Log.e(TAG, "getCurrentQuarterIndex: month == " + month);
        Log.e(TAG, "getCurrentQuarterIndex: date == " + date);
        Log.e(TAG, "getCurrentQuarterIndex: year == " + year);

        //Build today's date string in the "Month, date, year" form used by the generated dates.
        List<String> months = MethodUtils.getMonths();
        // The name at month - 1 is picked; a month outside 1 to 12 leaves monthString empty, and
        // then nothing matches.
        for (int i = 0; i < months.size(); i++) {
            if (month == i + 1) {
                monthString = months.get(i);
            }
        }
        String textForDate = monthString + ", " + date + ", " + year;

        // Stays -1 when no quarter contains today.
        int publishedQuarter = -1;

        // The inner break leaves only the date loop, so when two quarters both contain today the
        // higher-numbered one is returned.
        for (int quarterIndex = 0; quarterIndex < 4; quarterIndex++) {
            int quarter = quarterIndex + 1;
            String startDateStr = preferences.getString(QUARTER_START_DATE + quarter, null);
            Log.e(TAG, "getCurrentQuarterIndex: (startDateString != null) == " + (startDateStr != null));
            Log.e(TAG, "getCurrentQuarterIndex: " + "startDateString == " + startDateStr);

            if (startDateStr != null) {

                final int[] startDate = MethodUtils.getMonthAndDateIndicesFromString(startDateStr);

                // One is added to the parsed month element because generateDatesForThisQuarter
                // takes month numbers that start at 1 for January.
                ArrayList<String> dates = generateDatesForThisQuarter(quarter, startDate[0] + 1, startDate[1], startDate[2]);

                for (String dateStr : dates) {
                    Log.e(TAG, "getCurrentQuarterIndex: " + "dateString == " + dateStr);
                    if (dateStr.equalsIgnoreCase(textForDate)) {
                        publishedQuarter = quarterIndex + 1;
                        break;
                    }
                }
            }
        }
        Log.e(TAG, "getCurrentQuarterIndex: quarter == " + publishedQuarter);
        Log.e(TAG, "getCurrentQuarterIndex: published quarter == " + publishedQuarter);

        return publishedQuarter;
    }

    /**
     * Returns a week number only when pageNo + 5 is a multiple of 7, and 0 otherwise. Page 2 gives
     * (2 + 5) / 7 = 1, page 9 gives 2, and page 3 gives 0. The context argument is not read.
     */
    static int getWeekForSaturdays(Context context, int pageNo) {
        final int DAY_INDEX = 6;
        int week, countRemainder;
        countRemainder = (pageNo + DAY_INDEX - 1) % 7;

        if (countRemainder == 0) {
            week = (pageNo + DAY_INDEX - 1) / 7;
        } else {
            //nothing took place
            week = 0;
        }
        Log.e(TAG, "getWeek: == " + week);
        return week;
    }

    /**
     * Opens its own readable connection and closes it before returning. It returns null when
     * loadQuarterForIndex produced no normal edition, which happens for a quarter of 0 or less or
     * for a quarter with no stored start date; onCreate then finishes.
     */
    static Bundle getAppropriateLessonBundle(int quarter, Context context) {
        SQLiteDatabase database = new databaseForLessonHelper(context).getReadableDatabase();
        Bundle quarterBundle = loadQuarterForIndex(database, context, quarter);
        database.close();
        return quarterBundle.getBundle(NORMAL_EDITION);
    }

    /**
     * The first message appears only when the quarter containing today is marked as bought and the
     * teachersEdition preference is true; every other case shows the second message.
     */
    void showToastForLessonType() {
        if (isTeachersLessonBought(this)) {
            if (getSharedPreferences("lessonData", MODE_PRIVATE).getBoolean(TEACHERS_EDITION, false)) {
                Toast.makeText(this, "Umefungua Lesoni ya walimu", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Umefungua Lesoni ya kawaida", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Umefungua Lesoni ya kawaida", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps quarters 1 to 4 onto their table names. Any other value throws
     * IllegalArgumentException, which loadQuarterForIndex catches.
     */
    static String getQuarterTableName(int quarter) {
        switch (quarter) {
            case 1:
                return "quarter1";
            case 2:
                return "quarter2";
            case 3:
                return "quarter3";
            case 4:
                return "quarter4";
            default:
                throw new IllegalArgumentException("Quarter index is invalid. There are only 4 quarters in a year, not more or less.The quarter index should therefore be between or either 1 and 4.");
        }
    }

    /**
     * Rounds pageNo / 7 up: page 7 is week 1, page 8 is week 2 and page 14 is week 2, while page 0
     * gives 0.
     */
    static int getCurrentWeek(Context context, int pageNo) {
        int week = pageNo / 7;
        int remainder = pageNo % 7;
        Log.e(TAG, "getWeek: 2nd remainder == " + remainder);
        if (remainder != 0) {
            week++;
            Log.e(TAG, "getWeek: 2nd week == " + week);
        }
        return week;
    }

    /**
     * Returns the 1-based position of the given date among the quarter's 91 generated dates, which
     * is also the pager index of that day's page. It returns 0 when no start date is stored or the
     * date falls outside the quarter.
     */
    static int getLessonPageIndexForDate(Context context, int quarter, int month, int date, int year) {
        int pageIndex = 0;
        String startDateStr = context.getSharedPreferences("lessonData", MODE_PRIVATE).getString(QUARTER_START_DATE + quarter, null);
        if (startDateStr != null) {
            int[] startDate = MethodUtils.getMonthAndDateIndicesFromString(startDateStr);
            ArrayList<String> dates = generateDatesForThisQuarter(quarter, startDate[0] + 1, startDate[1], startDate[2]);
            Log.e(TAG, "getLessonPageIndexForDate: 2nd: dates is null ==" + (dates == null));
            pageIndex = performIndexSearch(dates, context, month, date, year);
        }
        return pageIndex;
    }

    /**
     * dates must hold at least 91 entries. The search returns i + 1 at the first match, so the
     * quarter's first day gives 1 and its last day gives 91.
     */
    static int performIndexSearch(ArrayList<String> dates, Context context, int month, int date, int year) {
        if (dates != null) {
            List<String> months = MethodUtils.getMonths();
            String monthString = "";
            for (int i = 0; i < months.size(); i++) {
                if (month == i + 1) {
                    monthString = months.get(i);
                }
            }
            String textForDate = monthString + ", " + date + ", " + year;
            Log.d(TAG, "onCreateView: textForDate == " + textForDate);

            // The bound is fixed at 91, the length that generateDatesForThisQuarter produces.
            for (int i = 0; i < 91; i++) {
                Log.d(TAG, "onCreateView: dates generated == " + dates.get(i));
                if (textForDate.equalsIgnoreCase(dates.get(i))) {
                    int dateIndex = i + 1;
                    Log.d(TAG, "onCreateView: date Index computed == " + dateIndex);
                    return dateIndex;
                }
            }
        }
        return 0;
    }

    /**
     * For a quarter of 0 or less, the "downloadedQuarter" preference is returned instead, unless
     * it equals 0. A missing preference yields -1, and a positive quarter is returned unchanged.
     */
    static int counterCheckedQuarterIndex(Context context, int quarter) {
        SharedPreferences preferences = context.getSharedPreferences("lessonData", MODE_PRIVATE);
        if (quarter <= 0) {
            Log.e(TAG, "fetchLessonDataFromDatabase: downloadedQuarter == " + preferences.getInt("downloadedQuarter", -1));
            int downloadedQuarter = preferences.getInt("downloadedQuarter", -1);
            if (downloadedQuarter != 0) {
                quarter = downloadedQuarter;
            }
        }
        return quarter;
    }

    /**
     * Builds a Bundle whose only entry, NORMAL_EDITION, holds the quarter's day lists and
     * quarter-level values. The Bundle stays empty when quarter is 0 or less, when no start date
     * is stored, or when the query throws, for example on a missing table or column.
     */
    static Bundle loadQuarterForIndex(SQLiteDatabase database, Context context, int quarter) {
        SharedPreferences preferences = context.getSharedPreferences("lessonData", MODE_PRIVATE);
        Bundle dataBundle = new Bundle();

        if (quarter > 0) {
            try {
                Log.e(TAG, "loadQuarterForIndex: is executed");
                String tableName = getQuarterTableName(quarter);
                Bundle normalEdition = new Bundle();

                // Rows are sorted by "number", so key "0" is the lowest-numbered row. The keys
                // count rows rather than copying the stored number, so any gaps in the numbering
                // close up.
                Cursor cursor = database.query(tableName,
                        new String[]{"number", "dateToday", "title", "sabbathText", "memoryText", "finalText", "content"},
                        null, null, null, null, "number ASC");
                Log.d(TAG, "loadQuarterForIndex: cursor size == " + cursor.getCount());

                List<Integer> columnIndices = new ArrayList<>();
                int dayIndex = 0;
                while (cursor.moveToNext()) {
                    // Column positions are looked up once, on the first row, and then reused. The
                    // list order is number, dateToday, title, sabbathText, memoryText, finalText,
                    // content, so get(5) is finalText and get(6) is content.
                    if (cursor.getPosition() == 0) {
                        columnIndices.add(cursor.getColumnIndexOrThrow("number"));
                        columnIndices.add(cursor.getColumnIndexOrThrow("dateToday"));
                        columnIndices.add(cursor.getColumnIndexOrThrow("title"));
                        columnIndices.add(cursor.getColumnIndexOrThrow("sabbathText"));
                        columnIndices.add(cursor.getColumnIndexOrThrow("memoryText"));
                        columnIndices.add(cursor.getColumnIndexOrThrow("finalText"));
                        columnIndices.add(cursor.getColumnIndexOrThrow("content"));
                        cursor.getString(columnIndices.get(1));
                    }

                    String dateToday = cursor.getString(columnIndices.get(1));
                    ArrayList<String> dayContent = new ArrayList<>();
                    // Each day list's layout depends on the weekday computed from that row's own
                    // date: index 7 gives five items and any other weekday gives four.
                    int[] monthAndDate = MethodUtils.getMonthAndDateIndicesFromString(dateToday);
                    int dayOfWeek = MethodUtils.getDayOfTheWeekIndex(monthAndDate[0], monthAndDate[1], monthAndDate[2]);

                    dayContent.add(dateToday);
                    if (dayOfWeek == 7) {
                        //Sabbath: title, sabbath text, memory text, content
                        dayContent.add(cursor.getString(columnIndices.get(2)));
                        dayContent.add(cursor.getString(columnIndices.get(3)));
                        dayContent.add(cursor.getString(columnIndices.get(4)));
                        dayContent.add(cursor.getString(columnIndices.get(6)));
                    } else {
                        //Other days: title, content, final text
                        dayContent.add(cursor.getString(columnIndices.get(2)));
                        dayContent.add(cursor.getString(columnIndices.get(6)));
                        dayContent.add(cursor.getString(columnIndices.get(5)));
                    }
                    // For example, a Sabbath row stored as "0" becomes [date, title, sabbathText,
                    // memoryText, content], and a weekday row "1" becomes [date, title, content,
                    // finalText]; every reader of contentBundle relies on these positions.
                    normalEdition.putStringArrayList(String.valueOf(dayIndex), dayContent);
                    dayIndex++;
                }
                cursor.close();

                // The title falls back to the "notYet" string resource when none is stored.
                String startDateStr = preferences.getString(QUARTER_START_DATE + quarter, null);
                String quarterTitle = preferences.getString(QUARTER_TITLE + quarter, context.getString(R.string.notYet));

                // The quarter-level entries and the NORMAL_EDITION bundle are added only when a
                // start date is stored, so without one the caller gets no lesson bundle even
                // though the day rows were read.
                if (startDateStr != null) {
                    int[] startDate = MethodUtils.getMonthAndDateIndicesFromString(startDateStr);
                    normalEdition.putStringArrayList(QUARTER_GENERATED_DATES,
                            generateDatesForThisQuarter(quarter, startDate[0] + 1, startDate[1], startDate[2]));
                    normalEdition.putString(QUARTER_START_DATE, startDateStr);
                    normalEdition.putString(QUARTER_TITLE, quarterTitle);
                    normalEdition.putInt(QUARTER_INDEX, quarter);
                    dataBundle.putBundle(NORMAL_EDITION, normalEdition);
                }
            } catch (Exception e) {
                // On any exception the stack trace is printed and the bundle built so far is
                // returned. Because NORMAL_EDITION is put last, such a bundle is empty.
                e.printStackTrace();
            }
        }
        Log.i(TAG, "loadQuarterForIndex: dataBUndle size == " + dataBundle.size());
        return dataBundle;
    }


    /**
     * Fades the frame from transparent to opaque over 300 ms; callers add the frame's content
     * first.
     */
    public static void animateFabContentIn(FrameLayout child) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(child, View.ALPHA, 0, 1);
        alpha.setInterpolator(new DecelerateInterpolator());
        alpha.setDuration(300);
        alpha.start();
    }

    /**
     * Grows the view from half size to full size while fading it in over 200 ms; at an animated
     * value of 0.5 the scale is 0.75 and the alpha 0.5.
     */
    void animateBounce(final View view) {
        //Bounce animation
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float floatValue = (float) valueAnimator.getAnimatedValue();
                view.setScaleX(0.5F * floatValue + 0.5F);
                view.setScaleY(0.5F * floatValue + 0.5F);
                view.setAlpha(floatValue);
            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Reads the flag "isTeachersLessonBoughtN" for the quarter containing today; when no quarter
     * contains today (-1) it returns false.
     */
    static boolean isTeachersLessonBought(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("lessonData", MODE_PRIVATE);
        int currQuarter = getCurrentQuarterIndex(context);

        switch (currQuarter) {
            case 1:
                return preferences.getBoolean("isTeachersLessonBought1", false);
            case 2:
                return preferences.getBoolean("isTeachersLessonBought2", false);
            case 3:
                return preferences.getBoolean("isTeachersLessonBought3", false);
            case 4:
                return preferences.getBoolean("isTeachersLessonBought4", false);
            default:
                return false;
        }
    }

    /**
     * Fades the frame out over 300 ms and, when the fade ends, removes all of its children,
     * including any added during the fade.
     */
    public static void animateFabContentOut(final FrameLayout child) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(child, View.ALPHA, 1, 0);
        alpha.setInterpolator(new DecelerateInterpolator());
        alpha.setDuration(300);
        alpha.start();

        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                child.removeAllViews();
            }
        });
    }

    /**
     * Jumps to today's page only when the opened quarter is the one containing today. Otherwise,
     * or when today is the quarter's first day or is not found (index 1 or 0), the cover page is
     * shown. No jump is animated.
     */
    public static void setUpContentForToday(ViewPager pager, int quarter) {
        int date = MethodUtils.getCurrDate();
        int month = MethodUtils.getCurrMonth();
        int year = MethodUtils.getCurrYear();

        if (currentQuarter == quarter) {
            int pageIndex = getLessonPageIndexForDate(pager.getContext(), quarter, month, date, year);
            if (pageIndex != 1 && pageIndex != 0) {
                pager.setCurrentItem(pageIndex, false);
            } else {
                pager.setCurrentItem(0, false);
            }
        } else {
            pager.setCurrentItem(0, false);
        }
    }


    /**
     * Writes edited text into the row of the opened quarter's table whose number equals index. The
     * columns changed depend on the weekday of date, and a row with no matching number is left
     * unchanged.
     */
    private void addDocumentToLocalDatabase(String sabbathAfternoonText, String content, String furtherData, String date, String index) {

        String tableName = getQuarterTableName(requiredLessonQuarter);

        String[] whereArgs = new String[]{index};
        final int[] monthAndDate = MethodUtils.getMonthAndDateIndicesFromString(date);

        final int dayOfWeek = MethodUtils.getDayOfTheWeekIndex(monthAndDate[0], monthAndDate[1], monthAndDate[2]);

        Log.d(TAG, "addDocumentToLocalDatabase: monthAndDate[0] == " + monthAndDate[0]);
        Log.d(TAG, "addDocumentToLocalDatabase: monthAndDate[1] == " + monthAndDate[1]);
        Log.d(TAG, "addDocumentToLocalDatabase: monthAndDate[2] == " + monthAndDate[2]);
        Log.d(TAG, "addDocumentToLocalDatabase: dayOfWeek == " + dayOfWeek);

        Log.d(TAG, "addDocumentToLocalDatabase: index == " + index);

        ContentValues contentValues = new ContentValues();

        // Index 7 updates sabbathText and content. Index 6 updates content and writes finalText
        // even when furtherData is null. Other weekdays write finalText only when furtherData is
        // non-null.
        if (dayOfWeek == 7) {
            contentValues.put("sabbathText", sabbathAfternoonText);
            contentValues.put("content", content);
        } else if (dayOfWeek == 6) {
            contentValues.put("content", content);
            contentValues.put("finalText", furtherData);
        } else {
            contentValues.put("content", content);
            if (furtherData != null)
                contentValues.put("finalText", furtherData);
        }

        localDatabase.update(tableName, contentValues, "number=?", whereArgs);
    }

    /**
     * Returns four consecutive month numbers starting at startMonth, wrapping past 12; a start of
     * 11 gives 11, 12, 1, 2.
     */
    static int[] computeMonthsIndices(int startMonth) {

        int[] computedIndices = new int[4];
        //Month indices start from 1 for january.
        for (int i = 0; i < computedIndices.length; i++)
            computedIndices[i] = startMonth + i;

        for (int i = 0; i < computedIndices.length; i++) {
            if (computedIndices[i] > 12) {
                //wrap around into the next year
                computedIndices[i] = computedIndices[i] - 12;
            }
        }
        return computedIndices;
    }


    /**
     * Builds the quarter's day strings in "Month, day, year" form, counting 91 days from the start
     * day across up to four months. The month lengths are worked out first, and the strings are
     * then emitted month by month.
     */
    static ArrayList<String> generateDatesForThisQuarter(int quarterIndex, int startMonth, int startDate, int year) {

        int accumulatedDays;
        List<Integer> noOfDaysForEachMonth = new ArrayList<>();
        ArrayList<String> dates = new ArrayList<>();

        int[] monthsIndices = computeMonthsIndices(startMonth);

        List<String> months = MethodUtils.getMonths();

        accumulatedDays = 0;
        //A quarter always spans 91 days
        for (int quarterMonthIndex = 0; quarterMonthIndex < 4; quarterMonthIndex++) {
            if (quarterMonthIndex == 0) {
                //First month counts from the start date.

                int appropriateYear = getAppropriateYearForDate(quarterIndex, monthsIndices[0], year);

                // The first month contributes its days from startDate onward; a 31-day month
                // starting on the 30th gives 31 - 30 + 1 = 2 days.
                int noOfDays = MethodUtils.getNoOfDays(monthsIndices[quarterMonthIndex], appropriateYear);
                noOfDaysForEachMonth.add((noOfDays - startDate + 1));
                accumulatedDays = noOfDaysForEachMonth.get(0);

            } else if (quarterMonthIndex == 1) {
                int appropriateYear = getAppropriateYearForDate(quarterIndex, monthsIndices[quarterMonthIndex], year);
                noOfDaysForEachMonth.add(MethodUtils.getNoOfDays(monthsIndices[quarterMonthIndex], appropriateYear));
                accumulatedDays += noOfDaysForEachMonth.get(1);

            } else if (quarterMonthIndex == 2) {
                int appropriateYear = getAppropriateYearForDate(quarterIndex, monthsIndices[quarterMonthIndex], year);
                int noOfDays = MethodUtils.getNoOfDays(monthsIndices[quarterMonthIndex], appropriateYear);
                // The third month is taken whole only if more than its length is still needed;
                // otherwise it supplies exactly the remainder and the loop stops. Starting on the
                // 1st of a 30-day month followed by months of 31 and 30 days gives 30 + 31 = 61,
                // so the third month needs 91 - 61 = 30, which is not more than 30, and the
                // quarter ends there.
                if ((91 - accumulatedDays) > noOfDays) {
                    noOfDaysForEachMonth.add(MethodUtils.getNoOfDays(monthsIndices[quarterMonthIndex], appropriateYear));
                    accumulatedDays += noOfDaysForEachMonth.get(2);
                } else {
                    noOfDaysForEachMonth.add((91 - accumulatedDays));
                    accumulatedDays += noOfDaysForEachMonth.get(2);
                    break;
                }

            } else {
                //this means we are at the last index
                noOfDaysForEachMonth.add((91 - accumulatedDays));
                // The fourth month takes whatever is left. Starting on the 30th of a 31-day month,
                // followed by months of 30, 31 and 30 days, gives 2 + 30 + 31 = 63, so the fourth
                // month contributes 28 days.
                accumulatedDays += noOfDaysForEachMonth.get(3);
            }
        }

        String monthString, yearString, date;
        // The counts sum to 91 whenever startDate falls within the first month, so the list then
        // has exactly 91 entries.
        for (int i = 0; i < noOfDaysForEachMonth.size(); i++) {
            int appropriateYear = getAppropriateYearForDate(quarterIndex, monthsIndices[i], year);

            monthString = months.get(monthsIndices[i] - 1);
            int noOfDays = noOfDaysForEachMonth.get(i);
            Log.d(TAG, "generateDatesForThisQuarter: index for month  == " + (monthsIndices[i] - 1));
            Log.d(TAG, "generateDatesForThisQuarter: monthString == " + monthString);
            Log.d(TAG, "generateDatesForThisQuarter: yearString == " + appropriateYear);
            for (int dateIndex = 0; dateIndex < noOfDays; dateIndex++) {
                yearString = String.valueOf(appropriateYear);
                // Only the first month counts from startDate; later months start at day 1. A start
                // on the 30th gives days 30 and 31 in the first month.
                if (i == 0) {
                    date = monthString + ", " + (dateIndex + startDate) + ", " + yearString;

                } else {
                    date = monthString + ", " + (dateIndex + 1) + ", " + yearString;
                }
                dates.add(date);
            }
        }

        return dates;
    }

    /**
     * Returns year + 1 for months 1 to 3 of quarter 1 and returns year in every other case. For
     * example, a quarter 1 that starts in December keeps the given year for December and uses the
     * following year for January to March.
     */
    static int getAppropriateYearForDate(int quarterIndex, int monthIndex, int year) {

        if (!(monthIndex < 4 && quarterIndex == FIRST_QUARTER)) {
            return year;
        } else {
            return ++year;
        }

    }

    /**
     * week is 0-based. The target page is week * 7 + 1, the first day page of that
     * week: week 0 goes to page 1, week 2 to page 15. A bitmap of the drawer is set as its
     * background while the pager jumps, and it is cleared when the reveal ends.
     */
    public static void navigateWeeklyLesson(final Activity activity, final int week) {
        //jump to the selected week and reveal it with a circular animation


        final CircularRevealFrameLayout circularRevealFrameLayout = activity.findViewById(R.id.revealFrame);
        final DrawerLayout headerDrawer = activity.findViewById(R.id.drawer_layout);
        final ViewPager viewPager = activity.findViewById(R.id.viewPager);

        Bitmap bitmap = MethodUtils.getViewBitmap(headerDrawer);

        BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
        int scrimColor = ContextCompat.getColor(activity, R.color.headerBackground);
        final int red = Color.red(scrimColor);
        final int green = Color.green(scrimColor);
        final int blue = Color.blue(scrimColor);

        headerDrawer.setBackground(drawable);

        // Hidden until the reveal starts; the animator listener then makes it visible with the
        // opaque scrim colour.
        circularRevealFrameLayout.setVisibility(View.INVISIBLE);
        final Handler handler = new Handler();

        final int firstFragNo = 2;
        final int totalLayouts = 7;

        int toPage = (week * totalLayouts) + firstFragNo - 1;

        Log.d("tag", "navigateMonth: navigate pager week == " + week);

        viewPager.setCurrentItem(toPage, false);

        // The reveal is built 300 ms after the jump and uses the pager's size at that moment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("tag", "navigateMonth: handler is executed");


                int ctrX, ctrY;
                float revealRadius;
                //To calculate for the circular reveal clipRadius
                int width = viewPager.getWidth();
                int height = viewPager.getHeight();

                // The centre is the top-right corner (x = width, y = 0), and the radius is the
                // diagonal, so the circle reaches the opposite corner. A 1080 × 1920 px pager
                // gives sqrt(1080² + 1920²) ≈ 2203 px.
                ctrY = 0;
                ctrX = width;
                revealRadius = (float) Math.sqrt((width * width) + (height * height));

                // The scrim alpha runs from 255 to 0 in the header background colour, fading the
                // tint off the revealed content.
                ValueAnimator valueAnimator =  ValueAnimator.ofInt(0xFF, 0);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int animatedValue = (int) valueAnimator.getAnimatedValue();
                        int color = Color.argb(animatedValue, red, green, blue);
                        circularRevealFrameLayout.setCircularRevealScrimColor(color);
                    }
                });

                AnimatorSet animatorSet = new AnimatorSet();
                Animator circularRevealAnim = CircularRevealCompat.createCircularReveal(circularRevealFrameLayout, ctrX, ctrY, 0, revealRadius);

                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        headerDrawer.setBackground(null);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        circularRevealFrameLayout.setCircularRevealScrimColor(scrimColor);
                        circularRevealFrameLayout.setVisibility(View.VISIBLE);
                    }
                });

                // after() makes the scrim fade start only once the reveal has finished.
                animatorSet.play(valueAnimator).after(circularRevealAnim);

                animatorSet.setInterpolator(new AccelerateInterpolator());
                // The set's duration applies to each child animation, so the reveal and the fade
                // take 300 ms each, about 600 ms in total after the 300 ms delay.
                animatorSet.setDuration(300);
                animatorSet.start();
            }
        }, 300);
    }

    /**
     * Swaps the options dialog for the date dialog in steps. First the card collapses from the
     * recorded set to dialogCollapse while the options fade out. After 350 ms it expands to
     * dialogSet3, and 350 ms after that the date view is added and faded in.
     */
    public void searchDate(View v) {

        MotionLayout motionLayout = findViewById(R.id.motionParent);

        final View layout = LessonDialogDate.getDialogView(this);

        // The listener is cleared, so no transition callbacks run for these intermediate steps.
        motionLayout.setTransition(getCurrConstraintSet(), R.id.dialogCollapse);
        motionLayout.setTransitionListener(null);
        motionLayout.setTransitionDuration(350);

        animateFabContentOut(fabFrame);
        motionLayout.transitionToEnd();


        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Recorded so that dismissFabDialog later reverses from dialogSet3 to dialogSet1.
                setCurrConstraintSet(R.id.dialogSet3);
                motionLayout.setTransition(R.id.dialogCollapse, R.id.dialogSet3);
                motionLayout.setTransitionDuration(350);
                motionLayout.transitionToEnd();

                handler.removeCallbacks(this);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fabFrame.addView(layout);
                        animateFabContentIn(fabFrame);
                    }
                }, 350);
            }
        }, 350);
    }

    /**
     * Returns {lesson number text, memory text with its label, week title} for pager page
     * pageIndex + 1. All three stay null when no list is found for the week's first day.
     */
    String[] getLessonInfoForPage(int pageIndex) {

        // For example, page 10 gives a lesson number of ceil(10 / 7) = 2. Of the numbers 10 to 16,
        // only 14 is a multiple of 7, so the week's first day key is 14 - 7 = 7, which is the day
        // shown on page 8.
        int correctIndex = pageIndex + 1;

        int currentLessonNo = getCurrentWeek(this, correctIndex);
        int containerSize = 7;
        String[] lessonInfo = new String[3];
        ArrayList<String> weekContent = null;

        //find the first page of the week the page belongs to
        for (int i = 0; i < containerSize; i++) {
            int dayIndex = correctIndex + i;
            if (dayIndex % 7 == 0) {
                dayIndex = dayIndex - 7;
                weekContent = contentBundle.getStringArrayList(String.valueOf(dayIndex));
            }
        }

        if (weekContent != null) {
            // Index 3 is memoryText only in the five-item Sabbath layout, so the week's first day
            // is expected to use that layout; in the four-item layout, index 3 would be finalText.
            String memoryQText = getString(R.string.memoryText) + " " + weekContent.get(3);
            String dailyLessonTitle = weekContent.get(1);
            Log.e(TAG, "onCreateView: headerText == " + weekContent.get(1));
            Log.e(TAG, "onCreateView: data size == " + weekContent.size());

            lessonInfo[0] = "Lesson no. " + currentLessonNo;
            lessonInfo[1] = memoryQText;
            lessonInfo[2] = dailyLessonTitle;
        }

        return lessonInfo;
    }

    /**
     * Opens the info dialog in three 250 ms steps. It first expands set1 to set2, then fills and
     * adds the dialog and expands to set3, and finally sets infoIsActivated so that a touch or
     * back closes the dialog.
     */
    public void showLessonInfo(View v) {

        MotionLayout motionLayout = findViewById(R.id.motionParent);
        final FrameLayout layout = findViewById(R.id.mfabLayout);

        motionLayout.setTransition(R.id.set1, R.id.set2);
        motionLayout.setTransitionListener(null);
        motionLayout.setTransitionDuration(250);

        fab2.setEnabled(false);
        fab1.setEnabled(false);

        motionLayout.transitionToEnd();

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                //lesson info dialog
                View dialog = View.inflate(mActivity, R.layout.lesson_text_info, null);
                TextView info = dialog.findViewById(R.id.infoText1);
                TextView lessonNo = dialog.findViewById(R.id.ltext);
                TextView textValue = dialog.findViewById(R.id.qText);

                // The current item minus one is passed, and getLessonInfoForPage adds the one
                // back.
                String[] lessonInfoForPage = getLessonInfoForPage(viewPager.getCurrentItem() - 1);

                String moduleHelp = "The Weekly Lesson for the current page is titled : " +
                        lessonInfoForPage[2] + "\n\n" + "The current page is within :";

                SpannableString span = new SpannableString(moduleHelp);
                // Only the first occurrence of the title inside the message is made bold, spanning
                // from its start for the title's length.
                span.setSpan(new StyleSpan(Typeface.BOLD), moduleHelp.indexOf(lessonInfoForPage[2]),
                        moduleHelp.indexOf(lessonInfoForPage[2]) + lessonInfoForPage[2].length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
                info.setText(span);

                lessonNo.setText(lessonInfoForPage[0]);
                textValue.setText(lessonInfoForPage[1]);

                layout.addView(dialog);

                motionLayout.setTransition(R.id.set2, R.id.set3);
                motionLayout.setTransitionListener(new TransitionInfo(Lesson.this));
                motionLayout.setTransitionDuration(250);
                motionLayout.transitionToEnd();

                handler.removeCallbacks(this);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        infoIsActivated = true;
                    }
                }, 250);
            }
        }, 250);

    }

    /**
     * Reverses showLessonInfo. It runs set3 back to set2 from a forced progress of 1, then after
     * 250 ms removes the dialog and returns to set1. The flag and the fabs are reset at once,
     * before the animation ends.
     */
    public void dismissLessonInfo() {
        MotionLayout motionLayout = findViewById(R.id.motionParent);
        final FrameLayout layout = findViewById(R.id.mfabLayout);
        final Handler handler = new Handler();

        motionLayout.setTransition(R.id.set2, R.id.set3);
        motionLayout.setTransitionDuration(250);
        // The progress is forced to 1 because setTransition starts a transition at progress 0, and
        // transitionToStart animates from the current progress.
        motionLayout.setProgress(1);
        motionLayout.transitionToStart();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Removes the child at index 1, the position where the dialog added by
                // showLessonInfo is expected to sit.
                layout.removeView(layout.getChildAt(1));
                motionLayout.setTransition(R.id.set2, R.id.set1);
                motionLayout.setTransitionListener(null);
                motionLayout.setTransitionDuration(250);
                motionLayout.transitionToEnd();

                handler.removeCallbacks(this);
            }
        }, 250);

        infoIsActivated = false;

        fab2.setEnabled(true);
        fab1.setEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lesson_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.search) {
            performLessonSearch();
            return true;
        } else if (item.getItemId() == R.id.overFlowMenu) {
            showPopUpWindow();
            return true;
        } else if (item.getItemId() == R.id.upload) {
            // Calls the uploader's click handler directly, with the toolbar as the view, so the
            // same sign-in check runs as for a button.
            new uploader().onClick(toolbar);
            return true;
        } else {


            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows the week list in a popup half as wide as the main layout, placed near the top-right
     * corner just below the status bar.
     */
    private void showPopUpWindow() {

        PopupWindow popupWindow = new PopupWindow(this);
        View convertView = mActivity.getLayoutInflater().inflate(R.layout.overflow_popup_window, null);
        ColorDrawable drawable = new ColorDrawable(ContextCompat.getColor(mActivity, R.color.transparent));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        ConstraintLayout majorLayout = findViewById(R.id.majorLayout);
        // For example, a 1080 px wide layout at density 3 gives width 540, inset 30 and x = 1080 -
        // 540 - 30 = 510, so the popup's right edge sits 30 px in from the layout's edge.
        int width = majorLayout.getWidth() / 2;
        int startInset = (int) (MethodUtils.screenDensityScale(this) * 10);
        int x = majorLayout.getWidth() - width - startInset;
        final int y = LauncherActivity.statusBarHeight + startInset;

        RecyclerView recyclerView = convertView.findViewById(R.id.recycler);
        recyclerView.setAdapter(new lessonAdapter(popupWindow, this));
        recyclerView.setLayoutManager(layoutManager);

        popupWindow.setBackgroundDrawable(drawable);
        popupWindow.setAnimationStyle(R.style.popupAnimation);
        popupWindow.setWidth(width);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(convertView);
        popupWindow.setFocusable(true);

        // Touches outside the popup dismiss it and are consumed; all other touches pass through to
        // the list.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View View, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        popupWindow.showAtLocation(majorLayout, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Lays a blurred snapshot of the current page over transitFrame, plays the search transition
     * in 200 ms and marks the search as open for back handling.
     */
    public void performLessonSearch() {
        MotionLayout motionLayout = findViewById(R.id.motionParent);

        Bitmap bitmap = MethodUtils.getViewBitmap(viewPager);
        BitmapDrawable drawable = MethodUtils.BlurProcessor(this, bitmap, 15);
        transitFrame.setForeground(drawable);

        motionLayout.setTransition(R.id.startSearch, R.id.dismissSearch);
        motionLayout.setTransitionListener(new TransitionSearch(this));
        motionLayout.setTransitionDuration(200);
        motionLayout.transitionToEnd();
        searchIsActivated = true;
    }

    /**
     * The context must be this activity, because it is cast to Activity. The method hides the
     * keyboard and clears the query at once, and collapses the search 200 ms later. A non-null
     * result is shown as a snackbar a further 400 ms after that.
     */
    public static void dismissLessonSearch(Context context, String result) {

        final InputMethodManager manager = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        final MotionLayout motionLayout = ((Activity) context).findViewById(R.id.motionParent);
        final EditText searchText = ((Activity) context).findViewById(R.id.inputText);
        final Handler handler = new Handler();

        // The keyboard is hidden only while it is serving the search field.
        if (manager != null && manager.isActive(searchText))
            manager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                motionLayout.transitionToStart();

                handler.removeCallbacks(this);

                if (result != null) {

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSnackBar(context, result, DURATION_SHORT);
                            handler.removeCallbacks(this);
                        }
                    }, 400);
                }
            }
        }, 200);

        // Clearing the text fires the TextWatcher, so the filter runs once more on empty text and
        // the result list is set to null.
        searchText.setText(null, TextView.BufferType.EDITABLE);
        searchText.clearFocus();

        searchIsActivated = false;
    }

    /**
     * Slides a message up from the bottom of the snackBar frame, pushes both fabs up by the same
     * distance and schedules dismissSnackBar after duration ms. The frame stays invisible until
     * its height is read inside the posted runnable.
     */
    static void showSnackBar(Context context, String text, int duration) {
        final Activity activity = (Activity) context;
        final FrameLayout snackBar = activity.findViewById(R.id.snackBar);

        LinearLayout snackView = (LinearLayout) View.inflate(context, R.layout.snackbar_lesson_layout, null);
        View fab1 = activity.findViewById(R.id.fabLayout1);
        View fab2 = activity.findViewById(R.id.fabLayout2);
        TextView textView = (TextView) snackView.getChildAt(0);
        textView.setText(text);

        snackBar.setVisibility(View.INVISIBLE);
        snackBar.addView(snackView);

        final View[] anchors;
        final Handler handler = new Handler();

        // Both fabs stay disabled until dismissSnackBar re-enables them.
        fab2.setEnabled(false);
        fab1.setEnabled(false);
        anchors = new View[]{fab1, fab2};

        snackBar.post(new Runnable() {
            @Override
            public void run() {
                // For example, a 150 px bar starts at translation 150 with the fabs at 0; at the
                // end the bar sits at 0 and the fabs at -150, just above it.
                final float translationY = snackBar.getHeight();
                snackBar.setTranslationY(translationY);
                Log.e(TAG, "run: translation == " + snackBar.getHeight());
                ValueAnimator animator = ValueAnimator.ofFloat(translationY, 0);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float animatedValue = (float) valueAnimator.getAnimatedValue();
                        fab1.setTranslationY(animatedValue - translationY);
                        fab2.setTranslationY(animatedValue - translationY);
                        snackBar.setTranslationY(animatedValue);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        snackBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                        // The bar stays fully shown for duration ms before it slides away.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissSnackBar(snackBar, anchors);
                                handler.removeCallbacks(this);
                            }
                        }, duration);
                    }
                });
                animator.setDuration(200);
                animator.start();
            }
        });
    }

    /**
     * Reverses showSnackBar over 200 ms: the bar moves down by its height while the anchors move
     * from minus that height back to 0. anchors must hold at least two views, because the end
     * listener uses indices 0 and 1.
     */
    static void dismissSnackBar(final View mSnackBar, final View[] anchors) {
        final float translationY = mSnackBar.getHeight();
        ValueAnimator animator = ValueAnimator.ofFloat(0, translationY);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float translation = (float) valueAnimator.getAnimatedValue();
                mSnackBar.setTranslationY(translation);
                for (View normalAnchor : anchors)
                    normalAnchor.setTranslationY(translation - translationY);
            }
        });
        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                ((FrameLayout) mSnackBar).removeAllViews();
                // The fabs are re-enabled on every page except the closing page, where they stay
                // hidden and disabled.
                anchors[0].setEnabled(true);
                anchors[1].setEnabled(true);

                ViewPager pager = ((Activity) mSnackBar.getContext()).findViewById(R.id.viewPager);

                if (pager.getCurrentItem() == totalNoOfPages - 1) {
                    anchors[0].setEnabled(false);
                    anchors[1].setEnabled(false);
                }
            }
        });
        animator.start();
    }

    /**
     * Closes the fab dialog by running the transition from dialogSet1 to the recorded set in
     * reverse, from progress 1. After 350 ms the frame is emptied, the flag is cleared and the
     * fabs are re-enabled, so during that window touches still treat the dialog as open.
     */
    static void dismissFabDialog(final Activity activity) {

        final MotionLayout motionLayout = activity.findViewById(R.id.motionParent);
        final FrameLayout fabFrame = activity.findViewById(R.id.fabFrame);
        final CardView fab1 = activity.findViewById(R.id.fabLayout1);
        final CardView fab2 = activity.findViewById(R.id.fabLayout2);

        motionLayout.setTransition(R.id.dialogSet1, getCurrConstraintSet());
        motionLayout.setTransitionListener(new TransitionFab(activity));
        motionLayout.setTransitionDuration(350);
        // setTransition starts the transition at progress 0, so the progress is set to 1 before
        // running back to the start.
        motionLayout.setProgress(1);
        motionLayout.transitionToStart();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fabFrame.removeAllViews();
                fabIsActivated = false;
                fab2.setEnabled(true);
                fab1.setEnabled(true);
            }
        }, 350);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate's savedInstanceState branch, which defaults to 0 when the value is
        // absent.
        outState.putInt("requiredLessonQuarter", requiredLessonQuarter);
    }

    /**
     * Back closes the innermost thing first: the fab dialog, then the search, then the info
     * dialog, then a visible "bibleVerse" fragment. Only after these does it show a loaded ad or
     * leave. The ad field is cleared when the ad is shown, so the next back press after the ad
     * leaves normally.
     */
    @Override
    public void onBackPressed() {

        Fragment fragment = fManager.findFragmentByTag("bibleVerse");

        boolean visible;
        if (fragment != null) {
            visible = fragment.isVisible();
        } else
            visible = false;

        if (fabIsActivated) {
            dismissFabDialog(this);
        } else if (searchIsActivated) {
            //hide keyboard if active.
            dismissLessonSearch(this, null);
        } else if (infoIsActivated) {
            dismissLessonInfo();
        } else {
            if (visible) {
                fManager.popBackStack();
            } else if (lessonInterstitialAd != null) {
                lessonInterstitialAd.show(Lesson.this);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Requests an interstitial ad. On success the ad is stored through setUpInterstitialAd; on
     * failure the field is cleared, so back falls through to the default.
     */
    void loadLessonInterstitialAd() {
        InterstitialAd.load(this, REAL_AD_UNIT, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                Log.e(TAG, "onAdLoaded: bibleInterstitialAd is loaded");
                lessonInterstitialAd = setUpInterstitialAd(interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.e(TAG, "onAdFailedToLoad: bible InterstitialAd, " + loadAdError.getCause());
                Log.e(TAG, "onAdFailedToLoad: bible InterstitialAd, " + loadAdError.getMessage());

                lessonInterstitialAd = null;
            }
        });
    }

    /**
     * Clears lessonInterstitialAd as soon as the ad is displayed, so onBackPressed never shows the
     * same ad twice.
     */
    InterstitialAd setUpInterstitialAd(InterstitialAd bibleInterstitialAd) {
        bibleInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                //an ad can only be shown once
                lessonInterstitialAd = null;
            }
        });

        return bibleInterstitialAd;
    }

    @Override
    protected void onDestroy() {
        // Closes the writable database that onCreate opened.
        localDatabase.close();
        super.onDestroy();
    }

    /**
     * Builds pages on demand; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the fragment of the
     * current page is resumed.
     */
    class pagerAdapter extends FragmentStatePagerAdapter {

        private Activity mActivity;

        pagerAdapter(FragmentManager fm, Activity activity) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            mActivity = activity;
        }

        @Override
        public Fragment getItem(int position) {

            if (position == 0) {
                return FirstFragment.newInstance(requiredLessonQuarter);
            } else if (position == totalNoOfPages - 1) {
                return LastFragment.newInstance(getString(R.string.endLesson));
            } else {
                // Page p shows day key p - 1, so page 1 shows the first day; position + 1 is
                // passed as LessonFragment's second argument.
                return LessonFragment.newInstance(contentBundle.getStringArrayList(String.valueOf(position - 1)), position + 1);
            }
        }

        @Override
        public int getCount() {
            return totalNoOfPages;
        }
    }

    /**
     * Moves the toolbar and fabs only while the pager travels between the cover and page 1, or
     * between the last two pages; between day pages they stay where they are.
     */
    class lessonPageChangeListener implements ViewPager.OnPageChangeListener {

        private float currentTotalOffset = 0;

        lessonPageChangeListener(Context context) {
        }


        @Override
        public void onPageScrolled(int currPageIndex, float positionOffset, int pxOffset) {
            //Only the first two and last two pages move the toolbar and the fabs
            if (currPageIndex == totalNoOfPages - 2 || currPageIndex == totalNoOfPages - 1 || currPageIndex == 0 || currPageIndex == 1) {
                Log.d("tag", "onPageScrolled: case 1 == " + (currPageIndex == totalNoOfPages - 2));
                Log.d("tag", "onPageScrolled: position == " + currPageIndex);
                Log.d("tag", "onPageScrolled: positionOffset == " + positionOffset);
                // Page index plus offset gives a continuous position; a quarter of the way from
                // page 0 to page 1 gives 0.25.
                currentTotalOffset = currPageIndex + positionOffset;

                // When swiping toward the closing page, the fabs drop and the toolbar rises in
                // proportion to the offset. At offset 0.5, a 408 px fab slide has moved 204 px.
                if (totalNoOfPages - 2 < currentTotalOffset && currentTotalOffset < totalNoOfPages - 1) {

                    fab2.setTranslationY(translationY2 * positionOffset);
                    fab1.setTranslationY(translationY1 * positionOffset);
                    toolbar.setTranslationY(-toolbarDistance * positionOffset);
                    Log.d("tag", "onPageScrolled: passed in btn left page and focal page ");
                } else if (1 > currentTotalOffset && currentTotalOffset > 0) {
                    fab2.setTranslationY(translationY2 - (translationY2 * positionOffset));
                    fab1.setTranslationY(translationY1 - (translationY1 * positionOffset));
                    toolbar.setTranslationY((-toolbarDistance) - ((-toolbarDistance) * positionOffset));
                    Log.d("tag", "onPageScrolled: passed in btn focal page and right page ");
                }

                // An offset of 0 means the scroll has settled. The controls are then snapped fully
                // hidden and disabled on the cover or closing page, or fully shown and enabled on
                // the pages next to them.
                if (positionOffset == 0) {
                    Log.d("tag", "onPageScrolled: fab translationY == " + fab2.getTranslationY());
                    currentTotalOffset = 0;

                    if (currPageIndex == 0 || currPageIndex == totalNoOfPages - 1) {
                        toolbar.setTranslationY(-toolbarDistance);
                        fab2.setTranslationY(translationY2);
                        fab1.setTranslationY(translationY1);
                        fab2.setEnabled(false);
                        fab1.setEnabled(false);
                    } else if (currPageIndex == 1 || currPageIndex == totalNoOfPages - 2) {
                        toolbar.setTranslationY(0);
                        fab2.setTranslationY(0);
                        fab1.setTranslationY(0);
                        fab2.setEnabled(true);
                        fab1.setEnabled(true);
                    }
                }
            }
        }

        @Override
        public void onPageSelected(int i) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }
    }

    /**
     * Uploads the current page's day list, choosing the field set by the weekday of its date. The
     * cover page maps to key "-1" and the closing page to a key past the last day, so neither
     * finds a list and both show the failure toast.
     */
    public void executeUpload() {

        final int currItem = viewPager.getCurrentItem();
        ArrayList<String> content = contentBundle.getStringArrayList(String.valueOf(currItem - 1));
        if (content != null) {
            int[] monthAndDate = MethodUtils.getMonthAndDateIndicesFromString(content.get(0));
            final int dayOfWeek = MethodUtils.getDayOfTheWeekIndex(monthAndDate[0], monthAndDate[1], monthAndDate[2]);

            if (dayOfWeek == 7) {
                uploadSabbathContent(currItem, content);
            } else if (dayOfWeek == 6) {
                uploadFriday(currItem, content);
            } else {
                uploadDay(currItem, content);
            }
        } else {
            Toast.makeText(mActivity, "Content is null, Upload failed.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the five Sabbath items as date plus sKey1 to sKey4 (title, sabbathText, memoryText,
     * content). set() replaces any existing document at the same path.
     */
    public void uploadSabbathContent(int indexSelectedDay, ArrayList<String> content) {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();

        Map<String, String> data = new HashMap<>();
        data.put("date", content.get(0));
        data.put("sKey1", content.get(1));
        data.put("sKey2", content.get(2));
        data.put("sKey3", content.get(3));
        data.put("sKey4", content.get(4));

        String path;
        // Pages below 10 get a leading zero, so page 7 becomes "day_07" and page 23 becomes
        // "day_23".
        if (indexSelectedDay < 10) {
            path = "day_0" + indexSelectedDay;
        }else
            path = "day_" + indexSelectedDay;

        Log.d(TAG, "onClick: path == " + path);

        // The path is collection "ssLesson", then document "Quarter N" for the opened quarter,
        // then sub-collection "data", then one document per page.
        firestore.collection("ssLesson").document("Quarter " + requiredLessonQuarter).collection("data")
                .document(path).set(data).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {

                // On success, a snackbar is shown 300 ms later through a new handler; on failure,
                // the error is only logged and a toast is shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSnackBar(mActivity, "upload successful", DURATION_SHORT);
                    }
                }, 300);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d(TAG, "onFailure: " + e.getMessage());
                e.printStackTrace();
                Toast.makeText(mActivity, "Upload failed.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same as uploadSabbathContent, but for the four-item layout: fKey1 to fKey3 hold the title,
     * content and finalText.
     */
    public void uploadFriday(int indexSelectedDay, ArrayList<String> content) {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();

        Map<String, String> data = new HashMap<>();
        data.put("date", content.get(0));
        data.put("fKey1", content.get(1));
        data.put("fKey2", content.get(2));
        data.put("fKey3", content.get(3));

        String path;
        if (indexSelectedDay < 10) {
            path = "day_0" + indexSelectedDay;
        }else
            path = "day_" + indexSelectedDay;

        Log.d(TAG, "onClick: path == " + path);

        firestore.collection("ssLesson").document("Quarter " + requiredLessonQuarter).collection("data")
                .document(path).set(data).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSnackBar(mActivity, " upload successful", DURATION_SHORT);
                    }
                }, 300);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d(TAG, "onFailure: " + e.getMessage());
                e.printStackTrace();
                Toast.makeText(mActivity, "Upload failed.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same four-item layout as uploadFriday, but stored under oKey1 to oKey3; it is used for
     * weekday indices other than 6 and 7.
     */
    public void uploadDay(int indexSelectedDay, ArrayList<String> content) {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();

        Map<String, String> data = new HashMap<>();
        data.put("date", content.get(0));
        data.put("oKey1", content.get(1));
        data.put("oKey2", content.get(2));
        data.put("oKey3", content.get(3));

        String path;
        if (indexSelectedDay < 10) {
            path = "day_0" + indexSelectedDay;
        }else
            path = "day_" + indexSelectedDay;

        Log.d(TAG, "onClick: path == " + path);

        firestore.collection("ssLesson").document("Quarter " + requiredLessonQuarter).collection("data")
                .document(path).set(data).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSnackBar(mActivity, " upload successful", DURATION_SHORT);
                    }
                }, 300);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d(TAG, "onFailure: " + e.getMessage());
                e.printStackTrace();
                Toast.makeText(mActivity, "Upload failed.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The cover page, which shows its quarter's stored title and the quarter's month label.
     */
    public static class FirstFragment extends Fragment {
        private int mQuarter;
        private Activity mActivity;

        /**
         * The quarter travels as a fragment argument, so it is restored when the fragment is
         * recreated.
         */
        static FirstFragment newInstance(int quarterIndex) {
            FirstFragment instance = new FirstFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("quarterIndex", quarterIndex);
            instance.setArguments(bundle);
            return instance;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            if (getActivity() != null)
                mActivity = getActivity();

            if (getArguments() != null)
                mQuarter = getArguments().getInt("quarterIndex");
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.lesson_fragment_quarter_layout, container, false);
            // The title comes from the preference QUARTER_TITLE + quarter; when that preference is
            // missing, the text is set to null.
            String headText = mActivity.getSharedPreferences("lessonData", MODE_PRIVATE).getString(QUARTER_TITLE + mQuarter, null);

            TextView quarterTitle = view.findViewById(R.id.quarterTitle);
            TextView mText = view.findViewById(R.id.mText);

            // mQuarter must be between 1 and 4 here, because it indexes the static quarterMonths
            // array, filled in the activity's onCreate, at mQuarter - 1.
            String month = quarterMonths[mQuarter - 1];
            mText.setText(month);
            quarterTitle.setText(headText);

            return view;
        }
    }

    /**
     * Lists 13 rows, "Lesson 1" to "Lesson 13", in the overflow popup. Tapping a row dismisses the
     * popup and moves the pager to the first day page of that week.
     */
    static class lessonAdapter extends RecyclerView.Adapter<lessonAdapter.mholder> implements View.OnClickListener {
        String data = "Lesson ";
        Context mContext;
        PopupWindow window;

        lessonAdapter(PopupWindow window, Context context) {
            this.mContext = context;
            this.window = window;
        }

        @NonNull
        @Override
        public mholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are full width and 45 dp tall.
            View view = View.inflate(mContext, R.layout.popup_item, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (MethodUtils.screenDensityScale(mContext) * 45)));
            return new mholder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull mholder holder, int position) {
            // The 0-based row position is stored as the text view's tag and read back as the week
            // index on click.
            holder.textView.setText(data.concat(String.valueOf(position + 1)));
            holder.textView.setTag(position);
        }

        @Override
        public void onClick(View view) {
            final ViewPager pager = ((Activity) mContext).findViewById(R.id.viewPager);
            final FrameLayout container = ((Activity) mContext).findViewById(R.id.revealFrame);
            int weekIndex = (int) view.findViewById(R.id.text).getTag();

            final int firstFragNo = 2;
            final int totalLayouts = 7;
            // Week w leads to page w * 7 + 1; the row "Lesson 3" has tag 2 and leads to page 15,
            // the first day of the third week.
            final int toPage = (weekIndex * totalLayouts) + firstFragNo - 1;

            window.dismiss();
            Log.d("monthWindow", "onClick: tag == " + weekIndex);

            // After 300 ms, the page change runs through MethodUtils' back transition when the
            // target page comes before the current page, and through the forward transition
            // otherwise.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pager.getCurrentItem() > toPage) {
                        MethodUtils.layoutPagerBackTransition(container, pager, toPage);
                    } else {
                        MethodUtils.layoutPagerTransition(container, pager, toPage);
                    }
                }
            }, 300);
        }

        @Override
        public int getItemCount() {
            return 13;
        }

        class mholder extends RecyclerView.ViewHolder {
            TextView textView;

            private mholder(View view) {
                super(view);
                textView = view.findViewById(R.id.text);
                view.setOnClickListener(lessonAdapter.this);
            }
        }
    }

    /**
     * Wraps showLessonInfo(View) so that it can be set as a click listener; searchDate below does
     * the same for searchDate(View).
     */
    class showLessonInfo implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showLessonInfo(view);
        }
    }

    class searchDate implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            searchDate(view);
        }
    }

    /**
     * Copies today's lesson from the opened quarter to the clipboard as plain text with a header,
     * title, article and closing note. It then jumps to today's page, closes the options dialog
     * and reports the result in a snackbar.
     */
    class copyLessonToday implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            final int dayOfMonth = MethodUtils.getCurrDate();
            final int month = MethodUtils.getCurrMonth();
            final int year = MethodUtils.getCurrYear();
            final int monthIndex = month - 1;
            // The weekday helper receives the 0-based month index, as elsewhere in this class,
            // while getLessonPageIndexForDate takes the 1-based month.
            final int dayOfWeek = MethodUtils.getDayOfTheWeekIndex(monthIndex, dayOfMonth, year);


            // Searches the opened quarter, so when a quarter other than today's is shown, today is
            // not among its dates and dayIndex is 0.
            int dayIndex = getLessonPageIndexForDate(view.getContext(), requiredLessonQuarter, month, dayOfMonth, year);


            String articleText, finalText = "";
            String monthName;

            final Handler handler = new Handler();
            if (dayIndex != 0) {

                monthName = LauncherActivity.getMonth(month);
                monthName = monthName + " " + dayOfMonth;

                Log.e(TAG, "copyLesson: dayIndex today == " + dayIndex);

                // dayIndex is a page number, so the key of the day list is one less.
                ArrayList<String> content = contentBundle.getStringArrayList(String.valueOf(dayIndex - 1));

                String title;
                if (content != null) {
                    title = content.get(1);
                    // In the Sabbath layout, items 2, 3 and 4 are sabbathText, memoryText and
                    // content.
                    if (dayOfWeek == 7) {

                        String sabbathAfternoon = getString(R.string.sabbathAfternoon);
                        String readForThisWeek = getString(R.string.ReadForThisWeek);
                        String memoryTextLabel = getString(R.string.memoryText);
                        String verse = content.get(2);
                        String memoryText = content.get(3);
                        Log.d("tag", "onCreateView: content[2] == " + content.get(2));
                        title = "TITLE: ".concat(title);
                        articleText = sabbathAfternoon + "\n\n\n" + readForThisWeek + " " + verse + "\n\n\n" + memoryTextLabel + " " + memoryText
                                + "\n\n\n\n" + content.get(4);

                    } else if (dayOfWeek == 6) {

                        // The title is replaced by the upper-cased "furtherStudy" string.
                        title = getString(R.string.furtherStudy).toUpperCase();
                        articleText = "";
                        // Each "/#illustration#" marker splits the text, and every piece except
                        // the last is followed by a notice about the illustration; two markers
                        // give three pieces and two notices.
                        if (content.get(2).contains("/#illustration#")) {
                            String[] paragraphs = content.get(2).split("/#illustration#");
                            for (int i = 0; i < paragraphs.length; i++) {
                                if (i != paragraphs.length - 1) {
                                    articleText = articleText.concat(paragraphs[i])
                                            .concat("\n\n").concat("The Illustration can be viewed from SDA Quarterly Lesson App." +
                                                    " If the app is not installed, the link for download is available at the end of this article.") + "\n\n\n\n";
                                } else {
                                    articleText = articleText.concat(paragraphs[paragraphs.length - 1]).concat("\n\n\n\n");
                                }
                            }
                        } else {
                            articleText = "".concat(content.get(2)).concat("\n\n\n\n");
                        }


                        // The last item is finalText; a value equal to the "nulled" string
                        // resource means there are no questions.
                        String finalData = content.get(content.size() - 1);

                        if (!finalData.equals(getString(R.string.nulled))) {
                            String[] questions = content.get(content.size() - 1).split("@@@");

                            Log.d(TAG, "copyLesson: questionsArray.length == 1), " + (questions.length == 1));
                            // Questions are separated by "@@@". A single question gets the
                            // singular heading; more than one gets the plural heading.
                            String questionsData = questions.length == 1 ? getString(R.string.discussionQuestion) : getString(R.string.discussionQuestions);
                            Log.d(TAG, "copyLesson: furtherData == " + questionsData);

                            finalText = "";
                            // For example, "a@@@b@@@c" becomes "a\n\n\nb\n\nc": the first question
                            // is followed by three newlines and the rest are joined by two.
                            for (int i = 0; i < questions.length; i++) {

                                if (i == 0) {
                                    finalText = questions[i] + "\n\n\n";
                                } else {

                                    if (i != questions.length - 1) {
                                        finalText = finalText.concat(questions[i]);
                                        finalText += "\n\n";
                                    } else {
                                        finalText = finalText.concat(questions[i]);
                                    }
                                }
                            }
                            articleText = articleText.concat(questionsData).concat("\n\n").concat(finalText);
                        }

                    } else {
                        // Other weekdays handle the marker the same way, except that each notice
                        // follows its piece with no blank line. finalText is appended as it is,
                        // unless it equals the "nulled" string.
                        title = "TITLE: ".concat(title);

                        articleText = "";
                        if (content.get(2).contains("/#illustration#")) {
                            String[] paragraphs = content.get(2).split("/#illustration#");
                            for (int i = 0; i < paragraphs.length; i++) {
                                if (i != paragraphs.length - 1) {
                                    articleText = articleText.concat(paragraphs[i]).concat("The Illustration can be viewed from SDA Quarterly Lesson App." +
                                            " If the app is not installed, the link for download is available at the end of this article.") + "\n\n\n\n";
                                } else {
                                    articleText = articleText.concat(paragraphs[paragraphs.length - 1]).concat("\n\n\n\n");
                                }
                            }
                        } else {
                            articleText = "".concat(content.get(2)).concat("\n\n\n\n");
                        }

                        finalText = content.get(content.size() - 1);
                        if (!finalText.equals(getString(R.string.nulled)))
                            articleText = articleText.concat(finalText);
                    }
                } else {
                    articleText = "";
                    title = "";
                }

                // Bold markers and every "#" are stripped, so the clipboard text carries no
                // markup.
                articleText = MethodUtils.removeTextBoldMarkers(articleText);
                articleText = articleText.replaceAll("#", "");

                String appLink = "https://play.google.com/store/apps/details?id=" + getPackageName();

                // The text is "LESSON, " followed by the upper-cased month name and day, the
                // upper-cased title, the article, and a closing note that ends with a link built
                // from this package name.
                final String text = "LESSON, " + monthName.toUpperCase() + "\n\n" + title.toUpperCase() + "\n\n\n\n"
                        + articleText.concat("\n\n\n\n This lesson article is obtained as a copy from the SDA Quarterly Lesson app." +
                        " The app can be found on google play store through the link: ").concat(appLink);

                Log.d("tag", "onClick: info == " + articleText);

                ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText(monthName, text);

                // When the clipboard service is null, only a toast is shown; the pager jump and
                // the dialog close still happen.
                if (manager != null) {
                    manager.setPrimaryClip(clipData);
                } else {
                    Toast.makeText(view.getContext(), "The content couldn't be copied due to an error", Toast.LENGTH_SHORT).show();
                }

                viewPager.setCurrentItem(dayIndex, false);

                // animateFabContentOut fades the dialog content while dismissFabDialog reverses
                // the card. The 600 ms delay lets the 350 ms dismissal finish before the snackbar
                // starts.
                animateFabContentOut(fabFrame);
                dismissFabDialog(mActivity);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSnackBar(mActivity, "Content copied to clipboard", DURATION_SHORT);
                        handler.removeCallbacks(this);
                    }
                }, 600);
            } else {
                // When today is not found, the dialog closes the same way and the snackbar uses
                // the longer 2500 ms display time.
                animateFabContentOut(fabFrame);
                dismissFabDialog(mActivity);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSnackBar(mActivity, "Today's lesson study was not found in this quarter", DURATION_LONG);
                        handler.removeCallbacks(this);
                    }
                }, 600);
            }
        }
    }

    /**
     * Fades the frame's foreground from transparent to opaque over 300 ms and clears the
     * background at the end. The frame must already have a foreground, and mutate() stops the
     * alpha change from reaching other drawables that share its state.
     */
    static void animateForegroundOn(final FrameLayout frameLayout) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 255);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int alpha = (int) valueAnimator.getAnimatedValue();

                frameLayout.getForeground().mutate().setAlpha(alpha);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                frameLayout.setBackground(null);
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    /**
     * The reverse of animateForegroundOn: it fades the foreground out and removes it when the fade
     * ends.
     */
    static void animateForegroundOff(final FrameLayout frameLayout) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(255, 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int alpha = (int) valueAnimator.getAnimatedValue();

                frameLayout.getForeground().mutate().setAlpha(alpha);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                frameLayout.setForeground(null);
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    /**
     * Creates the filter on first use and reuses it afterwards.
     */
    @Override
    public Filter getFilter() {
        if (titlesFilter == null)
            titlesFilter = new TitlesFilter();

        return titlesFilter;
    }

    /**
     * Collects each day's title (item 1) under that day's key, skipping lists of exactly two
     * items. Keys are tried from 0 to the bundle size minus one, which covers every day key
     * because the bundle also holds four entries that are not days.
     */
    Bundle getTitlesForQuarter() {

        Bundle titlesBundle = new Bundle();

        for (int i = 0; i < contentBundle.size(); i++) {
            ArrayList<String> dayContent = contentBundle.getStringArrayList(String.valueOf(i));
            if (dayContent != null) {
                if (dayContent.size() != 2) {
                    String title = dayContent.get(1);
                    titlesBundle.putString(String.valueOf(i), title);
                }
            }
        }

        for (int i = 0; i < 156; i++) {
            Log.e(TAG, "getTitlesForQuarter: title == " + Lesson.titlesBundle.getString(String.valueOf(i)));
            Log.e(TAG, "getTitlesForQuarter: key == " + i);
            Log.e(TAG, "getTitlesForQuarter: ===============");
        }

        return titlesBundle;
    }

    /**
     * As with android.widget.Filter, the filtering runs on a worker thread and the results are
     * published on the main thread. Titles containing the query, ignoring case, become the
     * adapter's data.
     */
    private class TitlesFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            FilterResults filterResults = new FilterResults();
            // The adapter receives the raw query, even when it is empty.
            searchAdapter.setSearchText(charSequence.toString());
            String[] filterTitles;

            if (charSequence != null && charSequence.length() != 0) {

                List<String> matchingTitles = new ArrayList<>();

                // Keys 0 to 155 are scanned. The matches keep day order and carry only the title
                // strings, not their keys.
                for (int i = 0; i < 156; i++) {
                    String title = titlesBundle.getString(String.valueOf(i));
                    if (title != null) {
                        if (title.toUpperCase().contains(charSequence.toString().toUpperCase())) {
                            matchingTitles.add(title);
                            Log.d("tag", "performFiltering: title == " + title);
                        }
                    }
                }

                filterTitles = new String[matchingTitles.size()];
                for (int i = 0; i < matchingTitles.size(); i++)
                    filterTitles[i] = matchingTitles.get(i);

                filterResults.values = filterTitles;
                filterResults.count = matchingTitles.size();

            } else {
                // An empty query yields null values, which publishResults turns into a null
                // adapter list.
                filterResults.values = null;
                filterResults.count = 0;
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            if ((filterResults.values != null)) {
                Log.d("tag", "publishResults: filterResults.count == " + filterResults.count);
                if (filterResults.values instanceof String[]) {
                    searchAdapter.mData = (String[]) filterResults.values;
                }
            } else {
                searchAdapter.mData = null;
            }

            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Makes sure a user is signed in, signing in anonymously when there is none, before calling
     * executeUpload. A failed sign-in only shows a toast and logs the reason.
     */
    public class uploader implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            //check for authentication before storing content to database
            FirebaseUser account;
            // Any exception while reading the current user is treated as having no user.
            try {
                account = FirebaseAuth.getInstance().getCurrentUser();
            }catch (Exception exception){
                exception.printStackTrace();
                account = null;
            }

            if (account == null) {
                //Sign in anonymously
                FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(mActivity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        // The listener is tied to mActivity; under the Tasks API such a listener
                        // is removed when the activity stops.
                        if (task.isSuccessful()) {
                            executeUpload();
                        } else {
                            //when the authentication is failed.
                            Toast.makeText(mActivity, "Authentication failed.", Toast.LENGTH_LONG).show();
                            if (task.getException() != null)
                                Log.e(TAG, "onComplete: " + task.getException().getMessage());
                        }
                    }
                });
            } else {
                executeUpload();
            }
        }
    }

}
