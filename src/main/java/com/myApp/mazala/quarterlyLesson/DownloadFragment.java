/*
 * Drives a download screen for quarterly lesson data. It keeps one download state code in the
 * "lessonData" shared preferences and animates the screen to match it. A connectivity broadcast
 * receiver, registered in onCreateView, reacts to network changes. With a connection it slides in
 * a loading bar, signs in anonymously with Firebase if no user exists and hands the
 * LessonDownloadTask to a ThreadExecutor; without one it moves a pending screen back to a
 * connection-lost message. The static methods updateUIProgressIfVisible and animateTerminalState
 * work from a Context plus the static fields taskId, progress and fragmentIsResumed, and they
 * touch views only through runOnUiThread. Retry snackbars reset the state to pending and call the
 * receiver's onReceive directly to start the flow again.
 */
package com.myApp.mazala.quarterlyLesson;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.transition.MaterialSharedAxis;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

public class DownloadFragment extends Fragment {
    public static final int devotionsSession = 222;

    public static final int firstTimeDownload = 444;
    public static final int continuousDownload = 333;
    public static final int lessonSession = 111;
    /**
     * The DOWNLOAD_ codes are the values saved under DOWNLOAD_STATE_KEY. performDownload moves
     * PENDING to RUNNING, the 100 % point in updateUIProgressIfVisible writes SUCCESS, and a
     * failed sign-in or the 20 s timeout writes FAILED. The retry paths write PENDING again.
     */
    public static final int DOWNLOAD_SUCCESS = 101;
    public static final int DOWNLOAD_FAILED = 102;
    public static final int DOWNLOAD_RUNNING = 103;
    public static final String DOWNLOAD_STATE_KEY = "downloadState";
    public static final int DOWNLOAD_PENDING = 104;
    private static final String TAG = "tag";
    private static int quarterForDownload;

    /**
     * These are static so the static getters and callbacks can read them; each onCreate with
     * arguments overwrites them, so they hold the values of the most recently created instance.
     */
    private static int mDownloadType;
    private static int requiredLessonQuarter;
    private static int totalItemsForDownload;
    /**
     * Set from the wall-clock time in milliseconds in onCreate and passed to the
     * LessonDownloadTask. updateUIProgressIfVisible ignores any report whose identifier differs
     * from this value, so a report carrying an identifier from an earlier onCreate changes
     * nothing.
     */
    private static long taskId;
    /**
     * Number of progress reports since the last reset. It is set to 0 in onCreateView and
     * performDownload, incremented once per updateUIProgressIfVisible call, and turned into a
     * percentage by dividing by 91.
     */
    public static int progress;
    /**
     * True between onResume and onStop. While it is false, animateTerminalState returns at once
     * and progress reports leave the percent text alone, and onResume later replays the saved
     * terminal state.
     */
    private static boolean fragmentIsResumed = false;
    private View layout;
    private LessonDownloadTask lessonDownloadTask;
    private TextView internetText;
    private Activity mActivity;
    /**
     * Created with the fragment, so the same receiver instance is registered in onCreateView,
     * unregistered in onDestroy and reached by the retry snackbars through findFragmentByTag.
     */
    private final NetworkReceiverDownload networkReceiver = new NetworkReceiverDownload();

    public static void setQuarterForDownload(int quarterForDownload) {
        DownloadFragment.quarterForDownload = quarterForDownload;
    }

    public static int getQuarterForDownload() {
        return quarterForDownload;
    }


    public DownloadFragment() {
    }

    /**
     * The arguments are stored under "downloadType" and "QuarterIndex", the keys onCreate reads
     * back; passing them through setArguments keeps them when the system recreates the fragment.
     */
    public static DownloadFragment newInstance(int downloadType, int referredQuarterLesson) {
        Bundle args = new Bundle();
        args.putInt("downloadType", downloadType);
        args.putInt("QuarterIndex", referredQuarterLesson);
        DownloadFragment fragment = new DownloadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEnterTransition(new MaterialSharedAxis(MaterialSharedAxis.Y, true));
        setReturnTransition(new MaterialSharedAxis(MaterialSharedAxis.Y, false));
        if (getActivity() != null) mActivity = getActivity();
        // Without arguments the static fields keep the values of the previous instance, and the
        // task below is built with that older quarter and identifier.
        if (getArguments() != null) {
            taskId = Calendar.getInstance().getTimeInMillis();
            requiredLessonQuarter = getArguments().getInt("QuarterIndex");
            mDownloadType = getArguments().getInt("downloadType");
        }
        // One task per fragment; every performDownload call, including retries, runs this same
        // instance.
        lessonDownloadTask = new LessonDownloadTask(requiredLessonQuarter, mActivity, taskId);

    }

    public static long getTaskId() {
        return taskId;
    }

    public static int getDownloadType() {
        return mDownloadType;
    }

    public static int getRequiredLessonQuarter() {
        return requiredLessonQuarter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.activity_lesson_download, container, false);

        layout.setPadding(0, LauncherActivity.statusBarHeight, 0, LauncherActivity.bottomBarHeight);
        internetText = layout.findViewById(R.id.internetText);
        TextView header = layout.findViewById(R.id.header);
        // A clickable root consumes touches, so they do not fall through to views beneath the
        // fragment.
        layout.setClickable(true);
        progress = 0;

        totalItemsForDownload = 156;
        header.setText(R.string.lesson);
        // Each new view starts from PENDING, which is the state executeNetworkOperation needs to
        // run the loading animation and authentication; a leftover RUNNING value would only
        // restore the progress display.
        saveDownloadState(mActivity, DOWNLOAD_PENDING);

        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // Paired with unregisterReceiver in onDestroy; every network change drives the flow
        // through NetworkReceiverDownload.onReceive.
        mActivity.registerReceiver(networkReceiver, intentFilter);

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        fragmentIsResumed = true;
        int state = getDownloadState(mActivity);
        Log.e("tag", "onResume: state == " + getStateString(state));
        // A non-zero translation means the loading layout was shown, because
        // executeNetworkOperation moves the text down by distanceY. Only then is there a finished
        // download to report, and the 1500 ms delay matches the one used at the 100 % point.
        if (internetText.getTranslationY() != 0) {
            if (state == DOWNLOAD_SUCCESS) {
                // The label may still hold the value from before the pause, so it is set to 100 %
                // directly before the success animation runs.
                String percentText = String.format(Locale.ENGLISH, "%d %%", 100);
                TextView percentTextView = layout.findViewById(R.id.percentText);
                percentTextView.setText(percentText);

//                if there is a download, regardless of its type, it should be animated out while signalling
//                the success of the download
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateTerminalState(mActivity, true, null);
                    }
                }, 1500);
            } else if (state == DOWNLOAD_FAILED) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateTerminalState(mActivity, false, null);
                    }
                }, 1500);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // From here until the next onResume the static animation paths skip their view work.
        fragmentIsResumed = false;
    }

    @Override
    public void onDestroy() {
        mActivity.getSharedPreferences("lessonData", Context.MODE_PRIVATE);
        mActivity.unregisterReceiver(networkReceiver);
        Log.e(TAG, "onDestroy: progress == " + progress);
        Log.e(TAG, "onDestroy: getDownloadState == " + getStateString(getDownloadState(mActivity)));
        // The shared task instance is flagged terminated before LauncherActivity runs its
        // consistency check, so the check runs after the flag is set.
        lessonDownloadTask.setTaskTerminated(true);
        LauncherActivity.checkForAnyLessonDownloadInconsistencies(mActivity);
        super.onDestroy();
    }

    public static void saveDownloadState(Context c, int state) {
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // a getDownloadState call right after already sees the new value.
        c.getSharedPreferences("lessonData", Context.MODE_PRIVATE).edit().putInt(DOWNLOAD_STATE_KEY, state).apply();
    }

    public static int getDownloadState(Context c) {
        // A missing key reads as DOWNLOAD_PENDING, so a fresh install behaves like a pending
        // download.
        return c.getSharedPreferences("lessonData", Context.MODE_PRIVATE).getInt(DOWNLOAD_STATE_KEY, DOWNLOAD_PENDING);
    }

    /**
     * Called once per progress report, possibly off the UI thread; the counter is incremented on
     * the calling thread before the UI work is posted. When the computed percentage is exactly
     * 100.0f, it saves each quarter's start date and title from dataForSaving, schedules the
     * success animation and writes DOWNLOAD_SUCCESS.
     */
    static void updateUIProgressIfVisible(long taskIdentifier, Context c, SparseArray<LessonDownloadTask.QuarterData> dataForSaving) {
        final Activity activity = (Activity) c;
        progress++;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A report whose identifier differs from the current taskId is ignored entirely,
                // including the completion handling below.
                if (taskId == taskIdentifier) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                    TextView t = activity.findViewById(R.id.percentText);
                    Log.e(TAG, "onChanged: increment value == " + progress);
                    // For example, progress 91 gives 91/91f * 100 = 100.0f exactly, the only value
                    // that passes the completion check below. Progress 90 gives 98.9, shown as "98
                    // %" because the int cast truncates.
                    float percentageProgress = (progress / 91f) * 100;
                    // The text is only set while the screen is shown; the end is saved either way,
                    // and onResume shows it.
                    if (fragmentIsResumed) t.setText(String.format(Locale.ENGLISH, "%d %%", (int) percentageProgress));
                    Log.d(TAG, "onChanged: progress value == " + percentageProgress);
                    if (percentageProgress == 100.0f) {
                        SharedPreferences sharedPreferences = c.getSharedPreferences("lessonData", Context.MODE_PRIVATE);
                        Log.e(TAG, "updateUIProgressIfVisible: dataForSaving size == " + dataForSaving.size());
                        // SparseArray.get returns null for a quarter from 1 to 4 that is absent,
                        // and that quarter keeps whatever start date was saved before. commit()
                        // writes synchronously on the UI thread.
                        for (int i = 1; i <= 4; i++) {
                            if (dataForSaving.get(i) != null) {
                                String quarterStartDate = dataForSaving.get(i).startDate;
                                Log.e(TAG, "updateUIProgressIfVisible: data saved for Quarter == " + i);
                                sharedPreferences.edit().putString("QuarterStartDate" + i, quarterStartDate).commit();
                            }
                        }

                        // When the current quarter index is 1, quarter 1's title goes under
                        // "firstQuarterTitle" instead of "QuarterTitle1". Every other present
                        // quarter uses "QuarterTitle" plus its index, so quarter 3 is saved under
                        // "QuarterTitle3".
                        int currentQuarterIndex = Lesson.getCurrentQuarterIndex(activity);
                        for (int i = 1; i <= 4; i++) {
                            if (dataForSaving.get(i) != null) {
                                String quarterTitle = dataForSaving.get(i).quarterTitle;
                                if (currentQuarterIndex == 1 && i == 1) {
                                    Log.e(TAG, "updateUIProgressIfVisible: first quarter  has been downloaded");
                                    Log.e(TAG, "updateUIProgressIfVisible: first quarter Title == " + quarterTitle);
                                    sharedPreferences.edit().putString("firstQuarterTitle", quarterTitle).commit();
                                } else {
                                    Log.e(TAG, "updateUIProgressIfVisible: QuarterTitle == " + quarterTitle);
                                    sharedPreferences.edit().putString("QuarterTitle" + i, quarterTitle).commit();
                                }
                            }
                        }
                        int delay;
                        delay = 1500;

                        // The animation waits 1500 ms but SUCCESS is saved at once. If the
                        // fragment stops in between, animateTerminalState returns early and
                        // onResume replays the animation from the saved state.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animateTerminalState(activity, true, null);
                            }
                        }, delay);
                        saveDownloadState(activity, DOWNLOAD_SUCCESS);
                    }
                }
            }
        });

    }

    /**
     * This method is also used for obtaining the UIx for failed downloads
     */
    static void animateTerminalState(Context context, final boolean downloadSuccessful, final String errorMessage) {
        final Activity activity = (Activity) context;
        Log.e("tag", "animateTerminalState: fragmentIsResumed == " + fragmentIsResumed);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is drawn while the fragment is not resumed; onResume replays SUCCESS or
                // FAILED from the saved state instead.
                if (!fragmentIsResumed) return;
                String text;
                if (!downloadSuccessful) {
                    text = errorMessage;
                    if (text == null) text = "An error has occurred during the download operation";

                } else {
                    text = errorMessage;
                    if (text == null) text = "The Quarter download is successful ";
                }
                final String terminalText = text;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This is the same density-scaled distance that executeNetworkOperation
                        // used to move the text down, so sliding by it returns the text to
                        // translation 0.
                        float distanceY = MethodUtils.screenDensityScale(activity) * 112;
                        ImageView check = activity.findViewById(R.id.check);
                        TextView internetText = activity.findViewById(R.id.internetText);
                        LinearLayout loadingBar = activity.findViewById(R.id.loadingBarLayout);

                        AnimatorSet animatorSet = new AnimatorSet();
                        AnimatorSet textAnimatorSet = new AnimatorSet();
                        ObjectAnimator hideText = ObjectAnimator.ofFloat(internetText, View.ALPHA, 1, 0);
                        ObjectAnimator showText = ObjectAnimator.ofFloat(internetText, View.ALPHA, 0, 1);
                        // The message is swapped while the text is fully transparent, between the
                        // fade-out and the fade-in, so the change is not seen.
                        hideText.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                internetText.setText(terminalText);
                            }
                        });
                        textAnimatorSet.play(hideText).before(showText);
                        textAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

                        // Runs first. As v goes from 0 to 1, the text slides from distanceY to 0
                        // and the loading bar fades out; at v = 0.5 the text sits at half of
                        // distanceY and the bar at alpha 0.5.
                        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float v = (float) animation.getAnimatedValue();
                                internetText.setTranslationY(distanceY - distanceY * v);
                                loadingBar.setAlpha(1 - v);
                            }
                        });
                        valueAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                loadingBar.setVisibility(View.GONE);
                            }
                        });
                        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

                        // The order is slide and fade, then text swap, then the icon in the end
                        // listener. setDuration(300) on the set applies to each child, so the icon
                        // appears after about 900 ms.
                        animatorSet.play(valueAnimator).before(textAnimatorSet);
                        animatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (downloadSuccessful) {
                                    check.setVisibility(View.VISIBLE);
                                    ObjectAnimator animator = ObjectAnimator.ofFloat(check, View.ALPHA, 0, 1);
                                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                                    animator.setDuration(300);
                                    animator.start();
                                } else {
                                    // The failure branch swaps the icon to ic_denial. The retry
                                    // handlers and executeNetworkOperationWithUIChanges set
                                    // ic_check_circle back before the icon is shown again.
                                    check.setVisibility(View.VISIBLE);
                                    check.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_denial));

                                    ObjectAnimator animator = ObjectAnimator.ofFloat(check, View.ALPHA, 0, 1);
                                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                                    animator.setDuration(300);
                                    animator.start();
                                }
                            }
                        });
                        animatorSet.setDuration(300);
                        animatorSet.start();

                    }
                });
            }
        });
    }

    /**
     * Shows an indefinite failure snackbar. Its retry fades the icon out, restores
     * ic_check_circle, deletes every row of the current quarter's table, saves PENDING and calls
     * the running fragment's receiver directly.
     */
    static void showRetrySnackBar(final Activity activity) {
        Snackbar snackBar = Snackbar.make(activity.findViewById(R.id.coordinatorLayout), "Download failed.", Snackbar.LENGTH_INDEFINITE);
        snackBar.setAction(activity.getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final ImageView check = activity.findViewById(R.id.check);
                ObjectAnimator animator = ObjectAnimator.ofFloat(check, View.ALPHA, 1, 0);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(300);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        check.setVisibility(View.GONE);
                        check.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_check_circle));
                        String name = Lesson.getQuarterTableName(Lesson.getCurrentQuarterIndex(activity));
                        databaseForLessonHelper dh = new databaseForLessonHelper(activity);
                        SQLiteDatabase dbase = dh.getWritableDatabase();
                        // A null whereClause removes all rows of that table before the state goes
                        // back to PENDING.
                        dbase.delete(name, null, null);
                        dh.close();
                        saveDownloadState(v.getContext(), DOWNLOAD_PENDING);
                        Fragment fragment = LauncherActivity.fm.findFragmentByTag("downloadFragment");
                        // onReceive reads nothing from its Intent, so passing null is accepted.
                        // The fragment is found by the "downloadFragment" tag in
                        // LauncherActivity.fm, and nothing is retried if it is absent.
                        if (fragment != null) {
                            ((DownloadFragment) fragment).networkReceiver.onReceive(activity, null);
                        }
                    }
                });
                animator.start();
            }
        });
        snackBar.show();
    }

    static void timeOutError(final Context context) {
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Snackbar.make needs a view to anchor on, so nothing is shown when no
                // fetcherLayout view is present.
                if (activity.findViewById(R.id.fetcherLayout) == null) return;
                Snackbar snackBar = Snackbar.make(activity.findViewById(R.id.fetcherLayout), "Internet connection is slow.", Snackbar.LENGTH_INDEFINITE);
                snackBar.setAction(activity.getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        ImageView check = activity.findViewById(R.id.check);
                        ObjectAnimator animator = ObjectAnimator.ofFloat(check, View.ALPHA, 1, 0);
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.setDuration(300);
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                check.setVisibility(View.GONE);
                                check.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_check_circle));
                                // Unlike showRetrySnackBar, this retry leaves the quarter table in
                                // place and runs LauncherActivity's consistency check before
                                // resetting to PENDING.
                                LauncherActivity.checkForAnyLessonDownloadInconsistencies(context);
                                saveDownloadState(v.getContext(), DOWNLOAD_PENDING);
                                Fragment fragment = LauncherActivity.fm.findFragmentByTag("downloadFragment");
                                if (fragment != null) {
                                    ((DownloadFragment) fragment).networkReceiver.onReceive(activity, null);
                                }
                            }
                        });
                        animator.start();
                    }
                });
                snackBar.show();

            }
        });

    }


    /**
     * RUNNING is saved before the task starts. A connectivity broadcast arriving mid-download then
     * only restores the progress display, and the authentication poll stops rescheduling.
     */
    private void performDownload(Context c) {
        saveDownloadState(c, DOWNLOAD_RUNNING);
        progress = 0;
        new ThreadExecutor().execute(lessonDownloadTask);
    }

    /**
     * An inner class, so it can use the fragment's internetText field and performDownload. The
     * retry snackbars also call it directly with a null Intent.
     */
    public class NetworkReceiverDownload extends BroadcastReceiver {
        /**
         * Set when sign-in succeeds or a user already exists, and the timeout poll stops once it
         * is true. It is only ever set to true here, so it stays true for the receiver's lifetime.
         */
        private boolean authenticationSuccessful = false;

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (MethodUtils.isNetworkConnected(context)) {

                // Any exception from the connected path is printed and otherwise ignored, and the
                // logging below still runs.
                try {
                    executeNetworkOperationWithUIChanges(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                noInternetDoUIChanges(context);
            }
            Log.e(TAG, "onReceive: receiver execution");
            Log.e(TAG, "onResume: state == " + getStateString(getDownloadState(context)));

        }

        /**
         * A visible icon means an earlier attempt ended. The icon is faded out and restored to
         * ic_check_circle, the consistency check runs, the state is reset to PENDING, and only
         * then does executeNetworkOperation run.
         */
        void executeNetworkOperationWithUIChanges(Context context) {
            final Activity activity = (Activity) context;
            final TextView internetText = activity.findViewById(R.id.internetText);
            final LinearLayout loadingBar = activity.findViewById(R.id.loadingBarLayout);
            ImageView connection = activity.findViewById(R.id.connection);
            final ImageView check = activity.findViewById(R.id.check);

            connection.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_phone_connection_on));
            float distanceY = MethodUtils.screenDensityScale(context) * 112;

//            if the check mark is still showing, fade it out and reset it to the pending state before starting again
            if (check.getVisibility() == View.VISIBLE) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(check, View.ALPHA, 1, 0);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(300);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        check.setVisibility(View.GONE);
                        check.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_circle));
                        LauncherActivity.checkForAnyLessonDownloadInconsistencies(context);
                        saveDownloadState(context, DOWNLOAD_PENDING);
                        executeNetworkOperation(context, loadingBar, distanceY);
                    }
                });
                animator.start();
            } else {
                executeNetworkOperation(context, loadingBar, distanceY);
            }
        }

        void executeNetworkOperation(final Context context, final LinearLayout loadingBar, final float distanceY) {
            // SUCCESS matches none of these states, so a finished download is not restarted by a
            // later connectivity change.
            if (getDownloadState(context) == DOWNLOAD_PENDING
                    || getDownloadState(context) == DOWNLOAD_FAILED
                    || getDownloadState(context) == DOWNLOAD_RUNNING) {
                // RUNNING means a download is already under way, so the layout is restored at once
                // with no animation and no second authentication.
                if (getDownloadState(context) == DOWNLOAD_RUNNING) {
                    loadingBar.setVisibility(View.VISIBLE);
                    internetText.setTranslationY(distanceY);
                    TextView percentTextView = ((Activity) context).findViewById(R.id.percentText);
                    // For example, progress 45 gives 45/91 = 0.49, shown as "49 %".
                    float percentageProgress = (progress / 91f) * 100;
                    String percentText = String.format(Locale.ENGLISH, "%d %%", (int) percentageProgress);
                    percentTextView.setText(percentText);
                } else {
                    // PENDING or FAILED: the text fades out, changes to the loading string and
                    // fades in, then slides down by distanceY. Each step takes 400 ms, so the
                    // loading bar is shown and authentication starts about 1200 ms later, only
                    // once the layout is in place.
                    AnimatorSet parentSet = new AnimatorSet();
                    AnimatorSet textAnimatorSet = new AnimatorSet();
                    ObjectAnimator hide = ObjectAnimator.ofFloat(internetText, View.ALPHA, 1, 0);
                    ObjectAnimator show = ObjectAnimator.ofFloat(internetText, View.ALPHA, 0, 1);
                    ObjectAnimator yAnimator = ObjectAnimator.ofFloat(internetText, View.TRANSLATION_Y, 0, distanceY);
                    hide.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            internetText.setText(context.getString(R.string.loading));
                        }
                    });
                    yAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            loadingBar.setVisibility(View.VISIBLE);
                            loadingBar.setAlpha(1);

                            AuthenticateAndInitiateDownload((Activity) context);
                        }
                    });
                    textAnimatorSet.play(hide).before(show);
                    textAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                    yAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

                    parentSet.play(textAnimatorSet).before(yAnimator);
                    parentSet.setDuration(400);
                    parentSet.start();
                }
            }
        }

        void noInternetDoUIChanges(Context context) {
            Activity activity = (Activity) context;
            final TextView internetText = activity.findViewById(R.id.internetText);
            LinearLayout loadingBar = activity.findViewById(R.id.loadingBarLayout);
            ImageView connection = activity.findViewById(R.id.connection);
            connection.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_phone_connection_lost));
            float distanceY = MethodUtils.screenDensityScale(context) * 112;
            Log.e(TAG, "onReceive: internetText.getTranslationY() == " + internetText.getTranslationY());
            // Only a screen that showed the loading layout but never left PENDING is changed back.
            // RUNNING, SUCCESS and FAILED screens stay as they are when the connection drops.
            if (getDownloadState(context) == DOWNLOAD_PENDING && internetText.getTranslationY() != 0) {
                AnimatorSet parentSet = new AnimatorSet();
                AnimatorSet textAnimatorSet = new AnimatorSet();
                ObjectAnimator hide = ObjectAnimator.ofFloat(internetText, View.ALPHA, 1, 0);
                ObjectAnimator show = ObjectAnimator.ofFloat(internetText, View.ALPHA, 0, 1);
                ObjectAnimator yAnimator = ObjectAnimator.ofFloat(internetText, View.TRANSLATION_Y, distanceY, 0);
                hide.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        internetText.setText(context.getString(R.string.lessonConnectionLost));
                    }
                });
                yAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        loadingBar.setVisibility(View.GONE);
                    }
                });
                textAnimatorSet.play(hide).before(show);
                textAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                yAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

                // The text slides back to 0 first and the loading bar is hidden when the slide
                // ends; then the text fades out, becomes the connection-lost message and fades in.
                parentSet.play(yAnimator).before(textAnimatorSet);
                parentSet.setDuration(400);
                parentSet.start();
            }
        }

        private void AuthenticateAndInitiateDownload(final Activity activity) {
            FirebaseUser currentUser = null;
            try {
                currentUser = FirebaseAuth.getInstance().getCurrentUser();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An exception from getCurrentUser also leaves currentUser null, which leads to
            // anonymous sign-in.
            if (currentUser == null) {
                FirebaseAuth.getInstance().signInAnonymously()
                        .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    authenticationSuccessful = true;
                                    // The download is skipped if the timeout poll has already
                                    // saved FAILED.
                                    if (getDownloadState(activity) != DOWNLOAD_FAILED) {
                                        performDownload(activity);
                                    }
                                } else {
                                    // The failure animation is also skipped when FAILED is already
                                    // saved, so a timeout and a failed sign-in do not both
                                    // animate.
                                    if (getDownloadState(activity) != DOWNLOAD_FAILED) {
                                        saveDownloadState(activity, DOWNLOAD_FAILED);
                                        animateTerminalState(activity, false, "Communication error has occurred " +
                                                "between the app and its servers.");
                                    }
                                }
                            }
                        });
            } else {
                // An existing user starts the download at once. performDownload saves RUNNING, so
                // the poll below stops at its first run.
                authenticationSuccessful = true;
                performDownload(activity);
            }
            // Polls every second while authentication is pending; warns at 10s and times out at 20s
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                // Counts elapsed milliseconds across runs. The count lives in the Runnable, so
                // each call of this method starts its own count at 0.
                int timeLapse = 0;

                @Override
                public void run() {
                    timeLapse += 1000;
                    Log.e(TAG, "run: " + timeLapse);
                    Log.e(TAG, "run: authenticationSuccessful == " + authenticationSuccessful);
                    Log.e(TAG, "run: download state == " + getStateString(getDownloadState(activity)));
                    // Rescheduling continues only while the state is PENDING and sign-in has not
                    // succeeded; any other state ends the chain without a message.
                    if (getDownloadState(activity) == DOWNLOAD_PENDING && !authenticationSuccessful) {
                        Log.e(TAG, "run: passed for scheduling");
                        try {
                            // Trace: the runs at 1000 to 9000 reschedule, 10000 shows the toast
                            // and reschedules, 11000 to 19000 reschedule, and 20000 throws.
                            if (timeLapse == 10000) {
                                Log.e(TAG, "run: passed for scheduling at line == 2");
                                Toast.makeText(activity, "The internet connection is slow, please wait...", Toast.LENGTH_LONG).show();
                                handler.postDelayed(this, 1000);
                            } else if (timeLapse == 20000) {
                                Log.e(TAG, "run: passed for scheduling at line == 3");
                                throw new TimeoutException("The process took too long to perform a network operation");
                            } else {
                                Log.e(TAG, "run: passed for scheduling at line == 1");
                                handler.postDelayed(this, 1000);
                            }
                        } catch (Exception e) {
                            // The thrown TimeoutException lands here. FAILED is saved, the failure
                            // animation runs, and 600 ms later the slow-connection snackbar with
                            // its retry appears.
                            saveDownloadState(activity, DOWNLOAD_FAILED);
                            animateTerminalState(activity, false, "The process took too long to connect with the servers. The internet connection is not so well established");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DownloadFragment.timeOutError(activity);
                                }
                            }, 600);
                        }
                    }

                }
            }, 1000);
        }
    }

    /**
     * Gives a readable name for logging. Any value other than the three checked codes, including
     * an unknown one, is reported as DOWNLOAD_PENDING.
     */
    static String getStateString(int state) {
        String stateString = "DOWNLOAD_PENDING";
        if (state == DOWNLOAD_SUCCESS) {
            stateString = "DOWNLOAD_SUCCESS";
        } else if (state == DOWNLOAD_FAILED) {
            stateString = "DOWNLOAD_FAILED";
        } else if (state == DOWNLOAD_RUNNING) {
            stateString = "DOWNLOAD_RUNNING";
        }
        return stateString;
    }


}
