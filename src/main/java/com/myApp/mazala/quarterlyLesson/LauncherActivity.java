/*
 * Runs the launcher screen: a wallpaper sits behind two nested bottom sheets, a picker sets that
 * wallpaper from seven bundled images or from device photos, and the main content fragment is
 * tagged "main". Background threads decode bitmaps and query the media store, then hand the
 * results to the main thread, which updates the views. Much state is static and shared with the
 * nested fragments, adapters and holders: the fragment manager, both sheet behaviors, the album
 * lists, the chosen image position and the blur drawable. loadAlbums must fill the album lists
 * before GalleryFolders or any images adapter reads them. The screen also loads an interstitial ad
 * outside Sabbath hours, clears partly stored lesson quarters and sets up reminder notifications.
 */
package com.myApp.mazala.quarterlyLesson;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.transition.MaterialSharedAxis;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;

/**
 * Also serves as a View.OnClickListener. Its onClick only closes the drawer, after two chained
 * delays that add up to 500 ms.
 */
public class LauncherActivity extends AppCompatActivity implements View.OnClickListener {

    private static final float MIN_SCALE = 0.35f;

    /**
     * Ad unit identifier that loadMainInterstitialAd passes to every InterstitialAd.load call.
     */
    public static final String REAL_AD_UNIT = "YOUR_AD_UNIT_ID";

    /**
     * Holds the ready interstitial, or null when none is loaded. A successful load sets it, and it
     * is cleared on load failure and again as soon as the ad is shown, so onBackPressed can show
     * each loaded ad at most once.
     */
    public static InterstitialAd mainInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // Lets vector drawables that are referenced from resources inflate through the compat path
        // on older platform levels.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        settingsPreferences = getSharedPreferences("Settings", MODE_PRIVATE);
        // Index of the last chosen bundled wallpaper, defaulting to 5, which decodeWallpaperId
        // maps to the sixth bundled image. The background loader below uses it only when no
        // wallpaper file path is saved.
        previousIndex = settingsPreferences.getInt("wallpaperIndex", 5);

        fm = getSupportFragmentManager();
        // blurDrawableAlpha is static, so a value from an earlier instance would otherwise carry
        // over. It starts at 0, which means the blur is hidden, and is replaced only from the
        // saved state further down.
        blurDrawableAlpha = 0;
        mActivity = LauncherActivity.this;
        // Runs on the main thread before any fragment is committed, so partly stored quarters are
        // already cleared when later screens open.
        checkForAnyLessonDownloadInconsistencies(this);

        // With storage permission the device albums load in the background. Without it, the
        // initial progress bar is hidden and the gallery frame shows wallPaperPermissions, whose
        // buttons request access and can start loadAlbums later.
        if(Function.hasPermissions(mActivity,PERMISSIONS)) {
            loadAlbums(mActivity);
        }else {
            findViewById(R.id.initialProgressBar).setVisibility(View.GONE);

            FragmentTransaction ft = fm.beginTransaction();

            ft.replace(R.id.galleryFrameLayout, new wallPaperPermissions());
            ft.commit();
        }

        // Ads are set up only outside Sabbath hours and while a network is connected. The
        // interstitial is requested only after the SDK reports that initialization is complete,
        // once each adapter's status has been logged.
        if (!itIsSabbathHours() && MethodUtils.isNetworkConnected(LauncherActivity.this)){

            AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID");
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {

                    Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                    for (String adapterClass : statusMap.keySet()) {
                        AdapterStatus status = statusMap.get(adapterClass);
                        Log.d("MyApp", String.format(
                                "Adapter name: %s, Description: %s, Latency: %d",
                                adapterClass, status.getDescription(), status.getLatency()));
                    }

                    loadMainInterstitialAd();
                }
            });

        }

        // The wallpaper is decoded off the main thread because Glide's submit().get() blocks the
        // calling thread until the bitmap is ready.
        new ThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Real metrics report the whole display, including the areas under the system
                // bars, so both decodes below are sized to the full screen.
                screenWidth = getScreenWidth(LauncherActivity.this);
                screenHeight = getScreenHeight(LauncherActivity.this);

                settingsPreferences = mActivity.getSharedPreferences("Settings", MODE_PRIVATE);

                Log.i(TAG, "run: lesson Quarters are being loaded");
                try {


                    Bitmap bitmap = null;

                    // A saved wallpaper file path takes priority over the bundled index. A null
                    // path means no custom photo has been chosen.
                    String path = settingsPreferences.getString("wallpaperFilePath", null);

                    Log.e(TAG, "saveWallpaperBitmap: saved path == "+path);

                    if(path != null){

                        // A signature built from the current time gives this request a new cache
                        // key on every launch. Glide therefore decodes the file again instead of
                        // reusing a cached copy made from older contents at the same path.
                        ObjectKey cacheKey = new ObjectKey(System.currentTimeMillis());

                        RequestOptions wallpaperRequestOptions = new RequestOptions()
                                .signature(cacheKey)
                                .override(screenWidth,screenHeight)
                                .centerCrop();

                        BitmapDrawable drawable = (BitmapDrawable) Glide.with(mActivity).asDrawable()
                                .load(path)
                                .apply(wallpaperRequestOptions)
                                .submit().get();

                        bitmap = drawable.getBitmap();
                    }else {
                         // Without a saved path, the bundled image for previousIndex is decoded at
                         // screen size and center-cropped, the same way as a custom photo.
                         bitmap = ((BitmapDrawable)  Glide.with(mActivity).asDrawable()
                                .load(decodeWallpaperId(previousIndex))
                                .apply(new RequestOptions()
                                        .override(screenWidth,screenHeight)
                                        .centerCrop())
                                .submit().get()).getBitmap();

                    }

                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),bitmap);

                    // From this worker thread, runOnUiThread posts the runnable, and the main
                    // thread stays busy in onCreate until it returns. mainFrame, which is assigned
                    // later in onCreate, is therefore set when this runs. The background must be
                    // set before setUpWallpaperEnvironment, because that method reads it back as a
                    // BitmapDrawable.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainFrame.setBackground(bitmapDrawable);
                            setUpWallpaperEnvironment();
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        FrameLayout majorFrame = findViewById(R.id.majorFrame);
        contentFrame = findViewById(R.id.contentFrame);
        mainFrame = findViewById(R.id.mainFrame);
        hostFrame = findViewById(R.id.hostFrame);
        holderFrame = findViewById(R.id.holderFrame);
        insetsFrame = findViewById(R.id.insetsFrame);
        motionLayout = findViewById(R.id.headerMotionLayout);
        wallScrollParent = findViewById(R.id.wallScrollParent);
        previewText = findViewById(R.id.previewText);
        sheet = findViewById(R.id.bottom_sheet);
        hideView = findViewById(R.id.hideView);
        mainSheet = findViewById(R.id.main_bottom_sheet);
        // The main sheet's layout behavior must be a SheetBehavior or this cast throws. That type
        // supplies the touch restriction and touch disabling used by the callbacks and by the
        // saved state.
        mainSheetBehavior = (SheetBehavior<View>) BottomSheetBehavior.from(mainSheet);
        behavior = BottomSheetBehavior.from(sheet);

        AppRater.appLaunched(this);

        FrameLayout snackBarFrame = findViewById(R.id.snackBarFrame);
        transitionFrame = findViewById(R.id.transitionFrame);
        galleryFrame = findViewById(R.id.galleryFrameLayout);
        line = findViewById(R.id.line);

        // These flags let the content draw behind the status and navigation bars. The insets
        // listener below then pads the frames so their content stays clear of the bars.
        majorFrame.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        mainFrame.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        ColorDrawable insetsColor = new ColorDrawable(Color.BLACK);
        ColorDrawable hostColor = new ColorDrawable(Color.BLACK);

        // An alpha of 102 out of 255 gives a 40% black scrim behind the status bar area. The host
        // frame's foreground starts fully transparent.
        insetsColor.setAlpha(102);
        hostColor.setAlpha(0);

        insetsFrame.setBackground(insetsColor);
        hostFrame.setForeground(hostColor);

        if(Build.VERSION.SDK_INT >= 21) {
            // The navigation bar color can only be set from API 21 on.
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black_overlay));
        }

        createLessonNotificationChannel();

        // First-launch work runs once: the flag is cleared, lesson alarms are switched on in
        // preferences, and the repeating notification and boot receiver are set up through
        // Settings.
        boolean isAppFirstLaunch = settingsPreferences.getBoolean("isAppFirstLaunch",true);

        Log.e(TAG, "onCreate: isAppFirstLaunch == "+isAppFirstLaunch);

        if(isAppFirstLaunch){
            settingsPreferences.edit()
                    .putBoolean("isAppFirstLaunch",false)
                    .apply();

            settingsPreferences.edit()
                    .putBoolean("alarmLesson",true)
                    .apply();

            Settings.scheduleRepeatingRTCNotification(this);
            Settings.enableBootReceiver(this);
        }

        ViewCompat.setOnApplyWindowInsetsListener(mainFrame, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {

                // The top inset pads the frame behind the status bar and the bottom inset pads the
                // holder frame. Both values are also kept in static fields. Consuming the insets
                // keeps them from being applied again further down the view tree.
                insetsFrame.setPadding( 0, insets.getSystemWindowInsetTop(), 0, 0);
                holderFrame.setPadding( 0, 0, 0, insets.getSystemWindowInsetBottom());

                statusBarHeight = insets.getSystemWindowInsetTop();
                bottomBarHeight = insets.getSystemWindowInsetBottom();

                return insets.consumeSystemWindowInsets();
            }
        });

        // Both branches add IntroFragmentMain under the tag "main", which onBackPressed looks up.
        // On recreation, the view state written by onSaveInstanceState is replayed as well.
        if (savedInstanceState != null){
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.contentFrame, new IntroFragmentMain(),"main");
            ft.commit();

            // "alphaInUI" holds the gallery frame's alpha. It is applied to both the gallery frame
            // and the divider line, which the inner sheet's onSlide always keeps equal.
            float alpha = savedInstanceState.getFloat("alphaInUI");
            previewText.setAlpha(savedInstanceState.getFloat("previewTextAlpha"));
            // Restores the static blur alpha that was saved from the inner sheet's offset.
            // setUpWallpaperEnvironment applies it to the newly built blur drawable.
            blurDrawableAlpha = savedInstanceState.getInt("blurDrawableAlpha");
            wallScrollParent.setVisibility(savedInstanceState.getInt("scrollerVisibility"));
            motionLayout.setProgress(savedInstanceState.getFloat("motionProgress"));
            contentFrame.setAlpha(savedInstanceState.getFloat("mainAlpha"));
            // The main sheet's touch flags and its last slide offset come back under the keys
            // onSaveInstanceState wrote. The state callback's checks on mainSheetSlideOffset
            // therefore see the offset from before recreation.
            mainSheetBehavior.applyTouchRestriction(savedInstanceState.getBoolean("mainSheetTouchRestrictionState"));
            mainSheetBehavior.setTouchDisabled(savedInstanceState.getBoolean("mainSheetTouchState"));
            mainSheetSlideOffset = savedInstanceState.getFloat("mainSheetSlideOffset");
            // The inner sheet's peek height and translation are restored together because the main
            // sheet callback always switches them as a pair: either peek transY with translation
            // 0, or peek 0 with translation -transY.
            behavior.setPeekHeight(savedInstanceState.getInt("peekHeight"));
            sheet.setTranslationY(savedInstanceState.getFloat("translationY"));
            galleryFrame.setAlpha(alpha);
            line.setAlpha(alpha);

            Log.e(TAG, "onCreate: fabScaleY"+savedInstanceState.getFloat("fabScaleY"));
            Log.e(TAG, "onCreate: fabScaleX"+savedInstanceState.getFloat("fabScaleX"));
            Log.e(TAG, "onCreate: fabAlpha"+savedInstanceState.getFloat("fabAlpha"));
            Log.e(TAG, "onCreate: peekHeight"+savedInstanceState.getInt("peekHeight"));
            Log.e(TAG, "onCreate: sheet translationY"+savedInstanceState.getFloat("translationY"));
        }else {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.contentFrame, new IntroFragmentMain(),"main");
            ft.commit();
        }

        // Posting to snackBarFrame defers the splash until the frame is attached. The splash then
        // waits 2000 ms, fades out over 500 ms and is set GONE, since a view at alpha 0 would
        // still take touches.
        snackBarFrame.post(new Runnable() {
            @Override
            public void run() {

                final FrameLayout splash = mActivity.findViewById(R.id.splash);

                final Handler handler = new Handler();

                final ObjectAnimator splashAnimator = ObjectAnimator.ofFloat(splash,View.ALPHA, 1,0);
                splashAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                splashAnimator.setDuration(500);

                splashAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        splash.setVisibility(View.GONE);
                    }
                });

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        splashAnimator.start();
                    }
                },2000);
            }
        });

        // transY is 200 density-scaled units in pixels; with a scale of 2 it is 400. It is both
        // the distance the inner sheet is lifted and its peek height when it is shown.
        transY = ((int) ((MethodUtils.screenDensityScale(mActivity))*200));

        final TextView headerText = mainSheet.findViewById(R.id.title);

        mainSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            boolean shouldDismiss;

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                // hideView is made unclickable on every state change. Only the settling branch
                // below turns it back on.
                hideView.setClickable(false);
                mState = newState;

                // Only a full expansion, at offset exactly 1, restores the inner sheet: its peek
                // returns to transY, its lift returns to 0, and the main sheet's touch restriction
                // is lifted.
                if(mainSheetSlideOffset == 1 && newState == BottomSheetBehavior.STATE_EXPANDED) {
                    behavior.setPeekHeight(transY);
                    sheet.setTranslationY(0);
                    mainSheetBehavior.applyTouchRestriction(false);
                }

                else if(newState == BottomSheetBehavior.STATE_COLLAPSED){
                    // On collapse, the dismissing flag set by onBackPressed is cleared and the
                    // header is hidden. Any album or image pager fragments are popped together:
                    // POP_BACK_STACK_INCLUSIVE removes the albumImages entry and every entry above
                    // it, including the pager.
                    mainSheetIsDismissing = false;
                    headerText.setAlpha(0);
                    if (fm.findFragmentByTag(pagerImages) != null || fm.findFragmentByTag(mAlbumImages) != null) {
                        fm.popBackStack(mAlbumImages, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    mainSheetBehavior.applyTouchRestriction(true);
                }

                else if((newState == BottomSheetBehavior.STATE_DRAGGING || mainSheetIsDismissing)){
                    Log.e(TAG, "onStateChanged: mainSheetSlideOffset === "+mainSheetSlideOffset);
                    // During a drag, or during a collapse started by onBackPressed, the inner
                    // sheet is hidden once the main sheet is more than half open: it is lifted by
                    // transY and given peek 0. The check on translation and peek keeps this from
                    // repeating on every later callback.
                    if(mainSheetSlideOffset > 0.5f ){

                        if(sheet.getTranslationY() != -transY && behavior.getPeekHeight() != 0){

                            Log.e(TAG, "onStateChanged: behavior PeekHeight === "+behavior.getPeekHeight());
                            Log.e(TAG, "onStateChanged: sheet translationY === "+sheet.getTranslationY());
                            sheet.setTranslationY(-transY);
                            behavior.setPeekHeight(0);
                        }
                    }
                }

                else if (newState == BottomSheetBehavior.STATE_SETTLING){
                    // While the main sheet settles, hideView takes clicks. The next state change
                    // resets it.
                    hideView.setClickable(true);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                // The slide offset runs from 0 when collapsed to 1 when expanded. The header
                // motion follows it while the content frame fades and shrinks toward half size. At
                // 0.5, for example, the content alpha is 0.5, its scale is 0.75, and the inner
                // sheet is lifted by half of transY.
                mainSheetSlideOffset = slideOffset;
                motionLayout.setProgress(slideOffset);
                contentFrame.setAlpha(1-slideOffset);
                contentFrame.setScaleX((float) (1-(0.5*slideOffset)));
                contentFrame.setScaleY((float) (1-(0.5*slideOffset)));
                sheet.setTranslationY(-transY * slideOffset);

                // Slide the header title in once the main sheet is fully expanded
                if (slideOffset == 1 && headerText.getAlpha() == 0) {
                    // The header slides in from 100 scaled units to the right while it fades in
                    // over 500 ms. Its alpha of 0, checked above, keeps repeated offset-1
                    // callbacks from restarting the animation, and the inner sheet is disabled
                    // while it runs.
                    float transX = MethodUtils.screenDensityScale(mActivity) * 100;

                    ObjectAnimator transAnimator = ObjectAnimator.ofFloat(headerText, View.TRANSLATION_X, transX, 0);
                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(headerText, View.ALPHA, 0, 1);

                    AnimatorSet set = new AnimatorSet();
                    set.setInterpolator(new DecelerateInterpolator());
                    set.playTogether(transAnimator, alphaAnimator);
                    set.setDuration(500);
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            sheet.setEnabled(false);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            sheet.setEnabled(true);
                        }
                    });
                    set.start();
                }
            }

        });
    }

    /**
     * Swaps two children of group with a forward shared-axis Y transition. beginDelayedTransition
     * must come before the visibility changes, because it captures the current state and animates
     * toward the state laid out in the next frame.
     */
    void performForwardLayoutTransition(ViewGroup group, View show, View hide){
        TransitionManager.beginDelayedTransition(group,new MaterialSharedAxis(MaterialSharedAxis.Y,true));

        hide.setVisibility(View.GONE);
        show.setVisibility(View.VISIBLE);
    }

    /**
     * Hand-built forward swap: show rises into place from 100 scaled units below, hide moves the
     * same distance up, and the two cross-fade over 250 ms. hide becomes GONE only at the end so
     * it stays drawn during the fade. This method never changes show's visibility, so show must
     * already be visible.
     */
    void performForwardTransition(final View show, final View hide){

        float scale = MethodUtils.screenDensityScale(show.getContext());
        final float transY = scale * 100;

        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(show, View.TRANSLATION_Y, transY, 0);
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(hide, View.TRANSLATION_Y, 0, -transY);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0,1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = ((float) animation.getAnimatedValue());
                hide.setAlpha(1-value);
                show.setAlpha(value);
            }
        });

        AnimatorSet set = new AnimatorSet();

        set.setInterpolator(new DecelerateInterpolator());
        set.playTogether(showAnimator,hideAnimator,valueAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hide.setVisibility(View.GONE);
            }
        });
        set.setDuration(250);

        set.start();
    }

    /**
     * Mirror of performForwardTransition: hide moves down while show comes from above. show is
     * made visible when the animation starts, and the end pops the fragment back stack, so the
     * screen being left must be a back-stack entry.
     */
    void performReverseTransition(final View show, final View hide){

        float scale = MethodUtils.screenDensityScale(show.getContext());
        final float transY = scale * 100;

        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(hide, View.TRANSLATION_Y, 0,transY);
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(show, View.TRANSLATION_Y, -transY,0);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0,1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = ((float) animation.getAnimatedValue());
                hide.setAlpha(1-value);
                show.setAlpha(value);
            }
        });

        AnimatorSet set = new AnimatorSet();

        set.setInterpolator(new DecelerateInterpolator());
        set.playTogether(hideAnimator,showAnimator,valueAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                show.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                fm.popBackStack();
            }
        });
        set.setDuration(250);

        set.start();
    }


    /**
     * Backward shared-axis version of performForwardLayoutTransition. The back stack is popped
     * only when the transition ends, not when it is cancelled, paused or resumed.
     */
    void performReverseLayoutTransition(final ViewGroup main, final View show, ViewGroup hide){

        MaterialSharedAxis mSharedAxis = new MaterialSharedAxis(MaterialSharedAxis.Y,false);

        mSharedAxis.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(@NonNull Transition transition) {

            }

            @Override
            public void onTransitionEnd(@NonNull Transition transition) {
                fm.popBackStack();
            }

            @Override
            public void onTransitionCancel(@NonNull Transition transition) {

            }

            @Override
            public void onTransitionPause(@NonNull Transition transition) {

            }

            @Override
            public void onTransitionResume(@NonNull Transition transition) {

            }
        });
        TransitionManager.beginDelayedTransition(main, mSharedAxis);

        hide.setVisibility(View.GONE);
        show.setVisibility(View.VISIBLE);
    }


    /**
     * Requests one interstitial. The result arrives later in the callback, so mainInterstitialAd
     * keeps its current value until then.
     */
    void loadMainInterstitialAd(){
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        InterstitialAd.load(
                this,
                REAL_AD_UNIT,
                adRequestBuilder.build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded( InterstitialAd interstitialAd) {

                        Log.e(TAG, "onAdLoaded: main InterstitialAd is loaded" );
                        // The content callbacks are attached before the ad is published in the
                        // static field, so any later show already has its null-out and reload
                        // hooks in place.
                        mainInterstitialAd = setUpInterstitialAd(interstitialAd);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        Log.e(TAG, "onAdFailedToLoad: main InterstitialAd, "+loadAdError.getCause() );
                        Log.e(TAG, "onAdFailedToLoad: main InterstitialAd, "+loadAdError.getMessage() );
                        mainInterstitialAd = null;
                    }
                });
    }

    /**
     * Wires the full-screen callbacks and returns the same ad object. Showing the ad clears the
     * static field at once. Dismissal schedules the next load 10 seconds later on the static
     * handler.
     */
    InterstitialAd setUpInterstitialAd(InterstitialAd interstitialAd){


        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                mainInterstitialAd = null;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMainInterstitialAd();
                    }
                },10000);
            }
        });

        return interstitialAd;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * Grows view from half size to full while fading it in over 300 ms. It is made visible at the
     * start and enabled only at the end, which pairs with dismissByScale disabling it.
     */
    public void revealByScale(final View view){
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.5f,1);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.5f,1);
        ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofFloat(view, View.ALPHA, 0f,1);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.playTogether(objectAnimatorX,objectAnimatorY,objectAnimatorAlpha);
        animatorSet.setDuration(300);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setEnabled(true);
            }
        });
        animatorSet.start();
    }

    /**
     * Disables the view at once so it takes no taps during the exit, then shrinks it to half size
     * and fades it out over 300 ms. It stays VISIBLE at alpha 0 afterwards.
     */
    public void dismissByScale(final View view){
        view.setEnabled(false);
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1,0.5f);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1,0.5f);
        ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofFloat(view, View.ALPHA, 1,0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.playTogether(objectAnimatorX,objectAnimatorY,objectAnimatorAlpha);
        animatorSet.setDuration(300);

        animatorSet.start();
    }

    /**
     * Below Lollipop, vector resources are inflated through VectorDrawableCompat. From Lollipop
     * on, the platform's themed getDrawable handles them.
     */
    public static Drawable setVectorForPreLollipop(int resourceId, Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return VectorDrawableCompat.create(context.getResources(), resourceId, context.getTheme());
        } else {
            return context.getResources().getDrawable(resourceId, context.getTheme());
        }
    }

    /**
     * Bundled wallpaper resource ids, filled by setUpWallpaperEnvironment. Index i names the same
     * image as decodeWallpaperId(i) and the stored "wallpaperIndex".
     */
    private static final int[] wallPapersIDs = new int[7];
    /**
     * Static handler shared by the ad reload and the delayed drawer and share actions. It uses the
     * looper of the thread that initializes this class.
     */
    private static final Handler handler = new Handler();
    private Activity mActivity;
    private LinearLayout imageContainer;
    private FrameLayout contentFrame,mainFrame,hostFrame,holderFrame,insetsFrame,transitionFrame;
    private DrawerLayout drawerLayout;
    private LinearLayout wallScrollParent;
    TextView previewText;
    private MotionLayout motionLayout;
    /**
     * Static so that the nested static fragments, adapters and holders can reach the sheets and
     * the fragment manager. Each onCreate assigns them again.
     */
    static BottomSheetBehavior<View> behavior;
    static SheetBehavior<View> mainSheetBehavior;
    static FragmentManager fm;
    private static Drawable blurDrawable;
    private static int screenWidth,screenHeight;
    private static int imagePosition;
    /**
     * Blur opacity from 0 to 255, tracking the inner sheet's slide offset. It is static and saved
     * across recreation.
     */
    private static int blurDrawableAlpha;
    private static int mState;
    View mainSheet,sheet,hideView,line, galleryFrame;
    CoordinatorLayout coordinatorLayout;
    ConstraintLayout constraintLayout;
    private float mainSheetSlideOffset;
    private float sheetSlideOffset;
    private static int dimen;
    /**
     * Set by onBackPressed when it collapses the main sheet, so that the state callback lifts the
     * inner sheet as it does during a drag. The collapsed state clears it.
     */
    private static boolean mainSheetIsDismissing;
    /**
     * The current wallpaper cross-fade. While it runs, setWallpaper and thumbnail taps do nothing.
     */
    private static ValueAnimator transitWallpaperAnimator;
    /**
     * Index 1, the read permission, is the one wallPaperPermissions checks for a rationale.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private int previousIndex;
    private int transY;
    public static SharedPreferences settingsPreferences;
    public static int bottomBarHeight;
    public static int statusBarHeight;
    /**
     * Request code shared by the permission fragment's requests and by onRequestPermissionsResult.
     */
    static final int REQUEST_PERMISSION_KEY = 1;
    static final String pagerImages = "PagerImages";
    /**
     * Maps an album name to that album's image maps, newest first. loadAlbumImages fills it, and
     * the grid and pager adapters look albums up by name.
     */
    static HashMap<String,ArrayList<HashMap<String,Object>>> imagesPerAlbumList = new HashMap<>();
    /**
     * One map per album: name, cover URI, raw timestamp, formatted date and count text. Each
     * loadAlbums run clears and refills it.
     */
    static ArrayList<HashMap<String,Object>> albumList = new ArrayList<>();
    static String TAG = "tag";



    /**
     * Signs the current Firebase user out when one is signed in. Failures are printed and
     * ignored.
     */
    void signOutTheUser(){

        try {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            FirebaseUser user = auth.getCurrentUser();
            if (user != null){
                Log.d(TAG, "signOutTheUser: user is signed out");
                auth.signOut();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Uses the default calendar, so the device's time zone decides. Sabbath runs from Friday 18:00
     * to Saturday 17:59: Friday 19:00 and Saturday 17:59 give true, while Saturday 18:00 and
     * Friday 17:00 give false.
     */
    static boolean itIsSabbathHours(){

        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        boolean isSabbath = (day == Calendar.FRIDAY && hour >= 18 ) || (hour < 18 && day == Calendar.SATURDAY);

        Log.d(TAG, "itIsSabbathHours: value  == "+isSabbath);

        return isSabbath;
    }

    /**
     * context must be an Activity or the cast throws. getRealMetrics reports the full display,
     * including the areas under the system bars.
     */
    static int getScreenWidth(Context context) {
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getRealMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * Height counterpart of getScreenWidth, with the same Activity requirement and real metrics.
     */
    static int getScreenHeight(Context context) {
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getRealMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * Handles back in priority order, and the first match wins: a visible messages fragment, an
     * open drawer, an expanded main sheet, a visible download fragment, the main fragment, then
     * the default behaviour.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = contentFrame.findViewById(R.id.drawer);
        RecyclerView recyclerView = galleryFrame.findViewById(R.id.gridRecyclerView);

        fm.findFragmentByTag("bible");
        Fragment downloadFragment = fm.findFragmentByTag("downloadFragment");
        Fragment messagesFragment = fm.findFragmentByTag("messagesContent");
        Fragment mainFragment = fm.findFragmentByTag("main");


        final InputMethodManager manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        Log.e(TAG, "onAnimationEnd: input manager is null == " + (manager == null));

        // A visible messages fragment is a back-stack entry, so it is popped.
        if (messagesFragment != null && messagesFragment.isVisible()){
            fm.popBackStack();
        }

        else if(drawer != null && drawer.isDrawerOpen(GravityCompat.START)){
            drawer.closeDrawer(GravityCompat.START);
        }

        else if(mainSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
            // With the inner sheet expanded, back first leaves an album or image pager, then
            // scrolls the grid to its top, and only then collapses the inner sheet. With the inner
            // sheet not expanded, back collapses the main sheet instead.
            if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED){

                    Fragment imagesFragment = fm.findFragmentByTag(mAlbumImages);
                    Fragment currentImageFragment = fm.findFragmentByTag(pagerImages);

                    if (imagesFragment != null && imagesFragment.isVisible() || (currentImageFragment != null && currentImageFragment.isVisible())) {
                        fm.popBackStack();
                    } else if (recyclerView != null) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                        // The adapter position of the first attached child shows whether the list
                        // is scrolled. If it is not 0, a smooth scroll snaps item 0 to the top
                        // instead of closing the sheet.
                        if (layoutManager != null && layoutManager.getPosition(recyclerView.getChildAt(0)) != 0) {
                            RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(this) {
                                @Override
                                protected int getVerticalSnapPreference() {
                                    return LinearSmoothScroller.SNAP_TO_START;
                                }
                            };
                            scroller.setTargetPosition(0);
                            layoutManager.startSmoothScroll(scroller);
                        } else {
                            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                    } else {
                        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }

            }else{
                // The flag makes the main sheet callback lift the inner sheet during this
                // programmatic collapse, as it would during a drag.
                mainSheetIsDismissing = true;
                mainSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }

        else if (downloadFragment != null && downloadFragment.isVisible()){

            // After a successful download, a ready ad is shown and the fragment stays. In every
            // other case, including success with no ad loaded and a failed download, the fragment
            // is popped.
            int state =  DownloadFragment.getDownloadState(this);

            if(mainInterstitialAd != null && state == DownloadFragment.DOWNLOAD_SUCCESS) {
                mainInterstitialAd.show(this);
            }else if (state != DownloadFragment.DOWNLOAD_SUCCESS && state != DownloadFragment.DOWNLOAD_FAILED){
                Log.e(TAG, "onBackPressed: fragment is here removed");
                fm.popBackStack();
            } else {
                fm.popBackStack();
            }
        }

        else if (mainFragment != null && mainFragment.isVisible()){

            // On the main screen, a ready ad is shown instead of leaving. Showing clears
            // mainInterstitialAd, so the next back press signs the user out and runs the default
            // back handling, unless a new ad has loaded since.
            if(mainInterstitialAd != null) {
                mainInterstitialAd.show(this);
            }else {
                signOutTheUser();
                super.onBackPressed();
            }

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Pager adapter over fragments added in order through addFrag. Only the current page is
     * resumed; its neighbours stay started.
     */
    class OurPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        OurPagerAdapter(@NonNull FragmentManager fm) {
            super(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        /**
         * The title and fragment are appended together, so a position indexes both lists.
         */
        void addFrag(Fragment fragment, String title) {
            mFragmentTitleList.add(title);
            mFragmentList.add(fragment);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }
    }

    /**
     * Click handler for a drawer's share entry. It closes the drawer, builds a plain-text send
     * intent carrying a store link for this package, and opens it through a chooser 200 ms later.
     */
    class openShare implements View.OnClickListener{

        private DrawerLayout mDrawer;

        openShare(DrawerLayout drawer) {
            mDrawer = drawer;
        }

        @Override
        public void onClick(View view) {
            // Close drawer
            mDrawer.closeDrawer(GravityCompat.START);
            // share app
            final String appPackageName = getPackageName();
            String app_url = "https://play.google.com/store/apps/details?id=" + appPackageName;


            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "Bofya linki ifuatayo kuweza kupakua programu tumishi ya Kua Kiroho: "+app_url);
            intent.setType("text/plain");
            // With a null title, the chooser shows its default title.
            final Intent shareIntent = Intent.createChooser(intent,null);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(this);
                    startActivity(shareIntent);
                }
            },200);
        }
    }

    @Override
    public void onClick(View view) {

        // Handle navigation view item clicks here.
        DrawerLayout drawer = findViewById(R.id.drawer);

        // The drawer closes after the 300 ms delay plus the nested 200 ms delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(this);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawer.closeDrawer(GravityCompat.START);
                    }
                },200);
            }
        },300);
    }

    /**
     * For each quarter from 1 to 4, a table whose row count is neither 0 nor 91 counts as a
     * partial download. Its rows are deleted, the stored start date for that quarter is cleared,
     * and its title is reset to the notYet string. For example, 40 rows are deleted, while 0 or 91
     * rows are left alone.
     */
    static void checkForAnyLessonDownloadInconsistencies(Context context){

        databaseForLessonHelper helper = new databaseForLessonHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        SharedPreferences sharedPreferences = context.getSharedPreferences("lessonData",MODE_PRIVATE);

        for (int i = 0; i < 4; i++) {
            Log.e(TAG, "checkForAnyLessonDownloadInconsistencies: quarter =========== "+(i+1) );
            // Each quarter has its own try, so a failing query only skips that quarter and the
            // loop goes on.
            try {


                String quarterTableName = Lesson.getQuarterTableName(i+1);

                // Only the row count is used, so two columns are enough.
                Cursor cursor =  db.query(quarterTableName,
                        new String[]{"number",
                                "dateToday"},null, null,null, null, null);

                // a fully downloaded quarter has 91 lessons
                if (cursor.getCount() > 0 && cursor.getCount() != 91){

                    db.delete(quarterTableName,null,null);
                    sharedPreferences.edit().putString("QuarterStartDate"+(i+1),null).apply();
                    sharedPreferences.edit().putString("QuarterTitle"+(i+1),context.getString(R.string.notYet)).apply();
                    Log.e(TAG, "checkForAnyLessonDownloadInconsistencies: Quarter "+(i+1)+"has been deleted");

                    Log.e(TAG, "checkForAnyLessonDownloadInconsistencies: Teachers notes for quarter "+(i+1)+" has been deleted");
                }
                cursor.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        db.close();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only grantResults[0] is checked, which is the result for the first entry of PERMISSIONS.
        // On a grant, the progress views fade in while the permission text drops 40 scaled units
        // and fades out, over 350 ms. Album loading starts as the animation starts.
        if (requestCode == REQUEST_PERMISSION_KEY) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                final ProgressBar progressBar = sheet.findViewById(R.id.progressBar);
                final TextView permissionText = sheet.findViewById(R.id.permission);
                final TextView loadingText = sheet.findViewById(R.id.loadingText);

                final float trans = MethodUtils.screenDensityScale(mActivity) * 40;

                ValueAnimator animator = ValueAnimator.ofFloat(0,1);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        progressBar.setAlpha(value);
                        loadingText.setAlpha(value);
                        permissionText.setTranslationY(trans*value);
                        permissionText.setAlpha(1-value);
                    }
                });
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        progressBar.setVisibility(View.VISIBLE);
                        loadingText.setVisibility(View.VISIBLE);
                        loadAlbums(mActivity);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        permissionText.setVisibility(View.GONE);
                    }
                });
                animator.setDuration(350);
                animator.start();
            } else {
                // On denial, the snackbar is anchored to the constraint layout inside the gallery
                // frame.
                Snackbar.make(galleryFrame.findViewById(R.id.constraintLayout),
                        "Permission denied", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Maps a 1-based month number to its list entry: 3 gives the third entry of
     * MethodUtils.getMonths(). A number outside the list, such as 0 or 13 for a twelve-entry list,
     * leaves the empty string.
     */
    static String getMonth(int month){

        String descr = "";

        List<String> months = MethodUtils.getMonths();

        for (int i = 0; i < months.size(); i++) {


            if (month == i+1){
                descr = months.get(i);
            }

        }
        return descr;
    }

    /**
     * Static helpers for the gallery: the permission check, map building, album counting and unit
     * conversions.
     */
    static class Function {

        /**
         * Keys of the album and image maps. KEY_TIME_STAMP holds the raw DATE_MODIFIED string used
         * for sorting; KEY_TIME holds the formatted date.
         */
        static final String KEY_ALBUM = "album_name";
        static final String KEY_URI = "uri";
        static final String KEY_COUNT = "count";
        static final String KEY_TIME = "date";
        static final String KEY_TIME_STAMP = "timestamp";



        /**
         * Runtime permissions only exist from API 23, so below that the method returns true. It
         * also returns true for a null context or a null array. Otherwise it returns false at the
         * first permission not granted.
         */
        public static boolean hasPermissions(Context context, String... permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
                for (String permission : permissions) {
                    if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * count is null for single-image maps and a text such as "12 Photos" for album maps.
         */
        public static HashMap<String, Object> buildImageMap(String album, Uri uri, String timestamp
                ,String time,String count) {

            HashMap<String, Object> map = new HashMap<>();
            map.put(KEY_TIME_STAMP, timestamp);
            map.put(KEY_ALBUM, album);
            map.put(KEY_URI, uri);
            map.put(KEY_TIME, time);
            map.put(KEY_COUNT, count);
            return map;
        }

        /**
         * Counts the images whose bucket name equals name exactly, in external and internal
         * storage together. The merged cursor's count is read before the cursors are closed, and
         * the result reads like "7 Photos".
         */
        public static String getCount(Context context, String name){
            Uri imagesInternalUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;

            Uri imagesExternalUri;

            // From Q, the external collection URI is built from its volume name; before Q, the
            // older constant is used.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){

                 imagesExternalUri = MediaStore.Images.Media.getContentUri("external");
            }else {

             imagesExternalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            String[] columns = new String[]{MediaStore.Images.Media._ID};

            Cursor cursorExternal = context.getContentResolver().query(imagesExternalUri, columns,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?",
                    new String[]{name}, null);

            Cursor cursorInternal = context.getContentResolver().query(imagesInternalUri,
                    columns, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?",
                    new String[]{name}, null);

            Cursor cursor = new MergeCursor(new Cursor[]{cursorExternal, cursorInternal}); // Arraying the cursors
            int count = cursor.getCount();
            if (cursorInternal != null){
                cursorInternal.close();
            }if (cursorExternal != null){
                cursorExternal.close();
            }
            cursor.close();
            return count+" Photos";
        }

        /**
         * Reads the value as epoch seconds, as the media store keeps it, and formats it as a medium
         * date. A null or non-numeric input returns "0".
         */
        public static String convertToTime(String timeStamp) {
            try {
                long time = Long.parseLong(timeStamp);

                Date date = new Date(time * 1000);
                return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "0";
        }

        /**
         * Scales by density dpi over the 160 baseline: 10 dp at 480 dpi gives 10 × 3 = 30 px.
         */
        public static float convertDpToPixel(float dp ,Context context){
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            float px = dp * (metrics.densityDpi / 160f);
            return px;
        }

    }

    /**
     * Blends the two colors linearly, channel by channel: ratio 0 gives color1 and ratio 1 gives
     * color2. For red channels of 0 and 200 at ratio 0.25, the result is 0 × 0.75 + 200 × 0.25 =
     * 50. Fractions are truncated by the int casts.
     */
    static int colorTransition(int color1,int color2, float ratio){

        float oppositeRatio = 1-ratio;

        float a = Color.alpha(color1)*oppositeRatio + Color.alpha(color2)*ratio;
        float r = Color.red(color1)*oppositeRatio + Color.red(color2)*ratio;
        float g = Color.green(color1)*oppositeRatio + Color.green(color2)*ratio;
        float b = Color.blue(color1)*oppositeRatio + Color.blue(color2)*ratio;

        return Color.argb((int) a,(int) r,(int) g,(int) b);

    }

    /**
     * Tag and back-stack name of the album images fragment. A collapse of the main sheet pops down
     * through this entry.
     */
    static final String mAlbumImages = "albumImages";

    /**
     * Builds the wallpaper picker and the blur layer once the wallpaper bitmap is on mainFrame. It
     * blurs that bitmap into hostFrame's background, adds one thumbnail per bundled wallpaper to
     * the horizontal scroller, and links the blur, gallery and header to the inner sheet's slide.
     */
    void setUpWallpaperEnvironment(){
        // Thumbnails are 80 scaled units square, for example 160 px at a scale of 2.
        dimen = (int) (MethodUtils.screenDensityScale(mActivity) * 80);
        settingsPreferences = mActivity.getSharedPreferences("Settings",MODE_PRIVATE);


        wallPapersIDs[0] = R.drawable.hd_wallpaper_01;
        wallPapersIDs[1] = R.drawable.hd_wallpaper_02;
        wallPapersIDs[2] = R.drawable.hd_wallpaper_03;
        wallPapersIDs[3] = R.drawable.hd_wallpaper_04;
        wallPapersIDs[4] = R.drawable.hd_wallpaper_05;
        wallPapersIDs[5] = R.drawable.hd_wallpaper_06;
        wallPapersIDs[6] = R.drawable.hd_wallpaper_07;

        final HorizontalScrollView scroller = findViewById(R.id.wallScroller);

        final FrameLayout.LayoutParams imageContainerParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);

        imageContainer = new LinearLayout(mActivity);
        imageContainer.setOrientation(LinearLayout.HORIZONTAL);
        imageContainer.setLayoutParams(imageContainerParams);

        // mainFrame's background must be a BitmapDrawable, as set just before this method is
        // called.
        Bitmap wallpaperbitmap = ((BitmapDrawable) mainFrame.getBackground()).getBitmap();

        // The blur uses radius 15. mutate() gives this drawable its own state, so changing its
        // alpha leaves other drawables alone. The alpha comes from blurDrawableAlpha, so a
        // recreated screen opens with the blur as it was.
        blurDrawable = MethodUtils.BlurProcessor(mActivity,wallpaperbitmap,15);
        blurDrawable.mutate().setAlpha(blurDrawableAlpha);
        hostFrame.setBackground(blurDrawable);

        for (int i = 0; i < wallPapersIDs.length; i++) {

            View view = createImageView(mActivity,i,dimen,imageContainer);
            imageContainer.addView(view);

            boolean isGone = view.getVisibility() == View.GONE;
            Log.d("tag", "onPostExecute: imageView is gone == " + isGone);
            boolean isInvisible = view.getVisibility() == View.INVISIBLE;
            Log.d("tag", "onPostExecute: imageView is not visible == " + isInvisible);
        }

        // A horizontal scroll view holds one child, so all thumbnails go into a single row
        // container.
        scroller.addView(imageContainer);
        scroller.setHorizontalScrollBarEnabled(false);

        final LinearLayout mainSheet = findViewById(R.id.main_bottom_sheet);
        final ConstraintLayout sheet = findViewById(R.id.bottom_sheet);
        final TextView headerText = mainSheet.findViewById(R.id.title);

        final float translation = MethodUtils.screenDensityScale(mActivity)*100;

        // Callback for the inner sheet. It switches touch handling between the two sheets and
        // drives the blur, gallery, header and wallpaper strip from the slide offset.
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                // hideView takes clicks only while the inner sheet is dragging or settling.
                if(newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_EXPANDED) {
                hideView.setClickable(false);
                } else {
                    hideView.setClickable(true);
                }

                // While the inner sheet settles or is expanded, the main sheet is asked not to
                // intercept touches, so gestures reach the inner sheet instead of dragging the
                // outer one. The inner sheet itself stops intercepting only when it is expanded.
                mainSheet.requestDisallowInterceptTouchEvent(newState == BottomSheetBehavior.STATE_SETTLING ||
                        newState == BottomSheetBehavior.STATE_EXPANDED);

                sheet.requestDisallowInterceptTouchEvent(newState == BottomSheetBehavior.STATE_EXPANDED);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                galleryFrame.setAlpha(slideOffset);
                line.setAlpha(slideOffset);
                sheetSlideOffset = slideOffset;

                // Below 0.7, the header's progress is the offset scaled by 10/7, so it reaches
                // full movement and zero alpha exactly at 0.7. At 0.35, for example, the header
                // has moved half of translation and is half transparent.
                if (slideOffset < 0.7f) {
                    headerText.setTranslationX(translation * (slideOffset * (10 / 7f)));
                    headerText.setAlpha(1 - (slideOffset * (10 / 7f)));
                }else {
                    headerText.setTranslationX(translation);
                    headerText.setAlpha(0);
                }

                // The wallpaper strip is GONE when the inner sheet is fully open and visible
                // otherwise. While visible, it fades as 1 minus the offset, together with the
                // preview text.
                if(slideOffset == 1){
                    wallScrollParent.setVisibility(View.GONE);
                }else if (wallScrollParent.getVisibility() == View.GONE){
                    wallScrollParent.setVisibility(View.VISIBLE);
                }

                if(wallScrollParent.getVisibility() == View.VISIBLE){
                    wallScrollParent.setAlpha(1-slideOffset);
                    previewText.setAlpha(1-slideOffset);
                }

                // Blur opacity rises from 0 to 255 with the offset; 0.5 gives 127. The value is
                // kept in blurDrawableAlpha for saving.
                Drawable drawable = hostFrame.getBackground().mutate();
                int alpha = (int) (slideOffset * 255);
                drawable.setAlpha(alpha);
                blurDrawableAlpha = alpha;
            }
        });

    }

    /**
     * Builds one thumbnail cell: a dimen-square RelativeLayout tagged with its position, holding
     * the image with a selector frame on top. The selector is shown, at alpha 1, only on the cell
     * whose position equals the saved "wallpaperIndex", default 5.
     */
    public View createImageView(final Context context, final int position, int dimen, LinearLayout imageContainer){

        final RelativeLayout.LayoutParams selectorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        final RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        final LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(dimen,dimen);

        // The margins are raw pixels, not scaled units.
        containerParams.setMargins(5,0,5,0);

        final selector mSelector = new selector(context);
        mSelector.setLayoutParams(selectorParams);
        mSelector.setId(R.id.selector);

        int selectedIndex = settingsPreferences.getInt("wallpaperIndex",5);

        if (position != selectedIndex){
            mSelector.setAlpha(0);
        }

        final ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(containerParams);
        image.setId(R.id.imageView);

        final RequestOptions options = new RequestOptions()
                .override(dimen,dimen)
                .centerCrop();

        try {
            Glide.with(imageContainer.getContext())
                    .load(wallPapersIDs[position])
                    .transition(withCrossFade(200))
                    .apply(options)
                    .into(image);
        }catch (Exception e){
            e.printStackTrace();
        }

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Taps are ignored while a wallpaper cross-fade runs.
                if(transitWallpaperAnimator == null || !transitWallpaperAnimator.isRunning()) {
                    final FrameLayout blurFrame = ((Activity)context).findViewById(R.id.hostFrame);

                    ViewGroup container = ((ViewGroup) image.getParent());

                    // The index is read from the parent cell's tag, which createImageView set to
                    // this cell's position.
                    int wallpaperIndex = (int) container.getTag();
                    final int drawable = wallPapersIDs[wallpaperIndex];

                    // The saved custom wallpaper is removed through MethodUtils before the new
                    // bundled index is stored.
                    MethodUtils.deleteWallpaperBitmap(mActivity);

                    settingsPreferences.edit().putInt("wallpaperIndex",wallpaperIndex).apply();

                    // Clears the highlight from the previously chosen cell. Only one cell is
                    // highlighted at a time, so the loop stops at the first highlighted cell that
                    // is not this one.
                    for (int i = 0; i < imageContainer.getChildCount(); i++) {
                        View view = imageContainer.getChildAt(i).findViewById(R.id.selector);

                        View imageView = imageContainer.getChildAt(i).findViewById(R.id.imageView);

                        if (view.getAlpha() == 1 && imageView != v) {
                            view.setAlpha(0);
                            break;
                        }
                    }

                    // Only a tap on an unhighlighted cell changes the wallpaper; tapping the
                    // current one again does nothing further. The full-size bitmap is decoded on a
                    // new thread because submit().get() blocks. The blur is built there and starts
                    // fully transparent.
                    if (mSelector.getAlpha() == 0) {
                        mSelector.setAlpha(1);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Bitmap bitmap = ((BitmapDrawable) Glide.with(mActivity).asDrawable().load(drawable)
                                            .apply(new RequestOptions()
                                                    .override(screenWidth,screenHeight)
                                                    .centerCrop())
                                            .submit().get()).getBitmap();

                                    final BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),bitmap);
                                    blurDrawable = MethodUtils.BlurProcessor(context,bitmap,15);
                                    blurDrawable.mutate().setAlpha(0);

                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setWallpaper(mainFrame,bitmapDrawable);
                                            blurFrame.setBackground(blurDrawable);
                                        }
                                    });

                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            }
        });

        final RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(imageParams);
        layout.addView(image);
        layout.addView(mSelector);
        layout.setTag(position);

        return layout;
    }

    /**
     * Cross-fades between the two layers of photoFrame, alternating which one receives the new
     * image. With no foreground, the new drawable becomes the foreground and fades in from 0 to
     * 255, then the old background is dropped. Otherwise the new drawable becomes the opaque
     * background while the old foreground fades out and is dropped. Either way one layer is left
     * for the next call, and a call made during a running fade is ignored.
     */
    static void setWallpaper(final FrameLayout photoFrame, final Drawable drawable){
        if (transitWallpaperAnimator == null || !transitWallpaperAnimator.isRunning()){
            transitWallpaperAnimator = ValueAnimator.ofInt(0,255);
            if (photoFrame.getForeground() == null) {
                drawable.setAlpha(0);
                photoFrame.setForeground(drawable);
                transitWallpaperAnimator.addUpdateListener(animation -> {
                    int value = (int) animation.getAnimatedValue();
                    photoFrame.getForeground().mutate().setAlpha(value);
                });
                transitWallpaperAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        photoFrame.setBackground(null);
                    }
                });
            } else {
                drawable.setAlpha(255);
                photoFrame.setBackground(drawable);
                transitWallpaperAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        photoFrame.getForeground().mutate().setAlpha(255 - value);
                    }
                });
                transitWallpaperAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        photoFrame.setForeground(null);
                    }
                });
            }
            transitWallpaperAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            transitWallpaperAnimator.setDuration(400);
            transitWallpaperAnimator.start();
        }
    }

    /**
     * Loads albums on a single-thread executor. It clears albumList, scans the external and then
     * the internal image collections newest first, and fills albumList and imagesPerAlbumList.
     * Back on the main thread, it either shows the no-images text or sorts the albums newest first
     * and shows GalleryFolders.
     */
    private static void loadAlbums(Activity activity){

        ExecutorService executorService =  Executors.newSingleThreadExecutor();
        // The handler is bound to the main looper, so the final view updates run on the main
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());

        Log.e(TAG, "loadAlbums: loading Albums ....");

        executorService.execute(new Runnable() {
            @Override
            public void run() {

                // Clearing first keeps a repeated run from the permission fragment from listing
                // albums twice.
                albumList.clear();

                Uri imagesInternalUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;

                Uri imagesExternalUri;
                String[] columns;

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    imagesExternalUri = MediaStore.Images.Media.getContentUri("external");
                    columns = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED};
                }else {
                    imagesExternalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    columns = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED };
                }

                try {

                    // Each collection has its own try, so a failing query, including a null
                    // cursor, still lets the other scan run.
                    Cursor cursorExternal = activity.getContentResolver().query(imagesExternalUri, columns, null, null,
                            MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                    Log.e(TAG, "run: album cursorExternal count == " + cursorExternal.getCount());

                    // The EXTERNAL_CONTENT_URI constant serves as the base for item URIs on every
                    // platform level.
                    analyseAlbumCursor(cursorExternal,MediaStore.Images.Media.EXTERNAL_CONTENT_URI,activity);


                }catch (Exception e){
                    e.printStackTrace();
                }

                try {


                    Cursor cursorInternal = activity.getContentResolver().query(imagesInternalUri, columns, null,
                            null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                    Log.e(TAG, "run: album cursorInternal count == " + cursorInternal.getCount());

                    analyseAlbumCursor(cursorInternal,MediaStore.Images.Media.INTERNAL_CONTENT_URI,activity);

                }catch (Exception e){
                    e.printStackTrace();
                }

                Log.e(TAG, "run: albumList.size == "+albumList.size());

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        final ProgressBar bar = activity.findViewById(R.id.initialProgressBar);

                       if (albumList.isEmpty()){
                           activity.findViewById(R.id.noImagesText).setVisibility(View.VISIBLE);
                           bar.setVisibility(View.GONE);
                           return;
                       }

                        // Sorting the ArrayList according to time
                        Collections.sort(albumList,new MapComparator(Function.KEY_TIME_STAMP,"dsc"));
                        bar.setVisibility(View.GONE);
                        Log.e(TAG, "run: GalleryFolders is mounted");

                        FragmentTransaction ft = fm.beginTransaction();

                        ft.replace(R.id.galleryFrameLayout, new GalleryFolders());
                        // commitAllowingStateLoss lets the gallery swap go through even if the
                        // activity's state was saved while the scan ran. A plain commit would
                        // throw in that case.
                        ft.commitAllowingStateLoss();

                    }
                });
            }
        });
        // The one task runs to its end; the thread then stops.
        executorService.shutdown();

    }

    /**
     * Walks the rows newest first and keeps the first row of each album name as its entry, so the
     * album's cover and date come from its newest image. Each new album's images are then loaded.
     * Names are compared ignoring case, and rows without a name are skipped. For rows "Camera",
     * "camera", "Screenshots", two albums result. The seen list lasts only for this cursor.
     */
    private static void analyseAlbumCursor(Cursor cursor, Uri externalUri, Context context){

        List<String> seenAlbums = new ArrayList<>();

        while (cursor.moveToNext()) { //input cursor

            String album;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                 album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
            } else {
                 album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
            }

            if (seenAlbums.isEmpty()){
                if (album != null) {
                    seenAlbums.add(album);
                    addAlbumToList(cursor, externalUri, context, album);
                    loadAlbumImages(context,album);
                }
                continue;
            }

            if (album != null) {
                // The album is added only when the loop reaches the last seen name without finding
                // a match.
                for (int i = 0; i < seenAlbums.size(); i++) {
                    if (seenAlbums.get(i).equalsIgnoreCase(album)) {
                        break;
                    }else if (i == seenAlbums.size() - 1){
                        seenAlbums.add(album);
                        addAlbumToList(cursor, externalUri, context, album);
                        loadAlbumImages(context,album);

                        Log.d(TAG, "doInBackground: addAlbumToList is passed");
                    }
                }
            }
        }
        cursor.close();
    }

    /**
     * Reads DATE_MODIFIED and _ID from the current row, so the caller must pass the cursor
     * positioned on the album's chosen row.
     */
    private static void addAlbumToList(Cursor cursor, Uri externalUri, Context context, String album){
        String time = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
        String count = Function.getCount(context, album);

        try {
            // The item URI is the collection URI with the row's _ID appended.
            Uri uri = ContentUris.withAppendedId(externalUri, cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
            albumList.add(Function.buildImageMap(album, uri, time
                    , Function.convertToTime(time), count));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Draws bitmap at 1:1 from its top-left corner into a new width-by-height bitmap, clipped to a
     * rounded rectangle of the given corner radius. With CLAMP, edge pixels are repeated where the
     * source is smaller than the output. The output uses the source's bitmap config.
     */
    static Bitmap roundTheBitmap(final Bitmap bitmap, final int width, final int height, float radius) {

        Bitmap output = Bitmap.createBitmap(width, height, bitmap.getConfig()
        );
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);

        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);

        return output;
    }

    /**
     * Queries both collections for images whose bucket is exactly mAlbum. Each cursor goes to
     * analyseImagesCursor, which stores the resulting list.
     */
    private static void loadAlbumImages(Context context, String mAlbum){
        Uri imagesInternalUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;

        Uri imagesExternalUri;
        String[] columns;
        String Name;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            imagesExternalUri = MediaStore.Images.Media.getContentUri("external");
            columns = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED};
            Name = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
        }else {
            imagesExternalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            columns = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED };
            Name = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
        }

        try {

            Cursor cursorExternal = context.getContentResolver().query(imagesExternalUri, columns, Name+" = ?", new String[]{mAlbum}, null);
            Log.e(TAG, "run: album cursorExternal count == " + cursorExternal.getCount());

            analyseImagesCursor(cursorExternal,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);


        }catch (Exception e){
            e.printStackTrace();
        }

        try {

            Cursor cursorInternal = context.getContentResolver().query(imagesInternalUri, columns, Name+" = ?", new String[]{mAlbum}, null);
            Log.e(TAG, "run: album cursorInternal count == " + cursorInternal.getCount());

            analyseImagesCursor(cursorInternal,MediaStore.Images.Media.INTERNAL_CONTENT_URI);


        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Builds one map per row with a null count, sorts the maps newest first by raw timestamp, and
     * stores the list under the album name of the last row read. A later call for the same name
     * replaces the stored list. With no rows, the empty list is stored under a null key.
     */
    private static void analyseImagesCursor(Cursor cursor, Uri uri){
        ArrayList<HashMap<String,Object>> mList = new ArrayList<>();

        String album = null;

        Log.d(TAG, "doInBackground: images count == " + cursor.getCount());

        while (cursor.moveToNext()) { //input cursor

            String time = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));

              String field;
              if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                  field = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
              } else {
                  field = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
              }

              album = cursor.getString(cursor.getColumnIndexOrThrow(field));

            Uri imageUri = ContentUris.withAppendedId(uri, cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
            mList.add(Function.buildImageMap(album,imageUri, time, Function.convertToTime(time),null));
        }

        // Sorting the ArrayList according to time
        Collections.sort(mList,new MapComparator(Function.KEY_TIME_STAMP,"dsc"));
        imagesPerAlbumList.put(album,mList);
    }

    /**
     * Saves, under the same keys, the values that onCreate reads back on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putFloat("alphaInUI", galleryFrame.getAlpha());
        outState.putFloat("previewTextAlpha", previewText.getAlpha());
        outState.putInt("blurDrawableAlpha", blurDrawableAlpha);
        outState.putInt("scrollerVisibility", wallScrollParent.getVisibility());
        outState.putFloat("motionProgress",motionLayout.getProgress());
        outState.putFloat("mainAlpha",contentFrame.getAlpha());
        outState.putInt("peekHeight",behavior.getPeekHeight());
        outState.putFloat("translationY",sheet.getTranslationY());
        outState.putFloat("mainSheetSlideOffset",mainSheetSlideOffset);
        outState.putBoolean("mainSheetTouchState",mainSheetBehavior.getTouchState());
        outState.putBoolean("mainSheetTouchRestrictionState",mainSheetBehavior.getTouchRestrictionState());

        Log.e(TAG, "onSaveInstanceState: peekHeight"+behavior.getPeekHeight());
        Log.e(TAG, "onSaveInstanceState: sheet translationY"+sheet.getTranslationY());
    }

    /**
     * Page transformer in which position 0 is centred, -1 is one page to the left and 1 is one
     * page to the right. A page leaving to the left is shifted back by half its offset, so it
     * moves at half speed: at -0.5 it sits a quarter page left instead of half. Pages on the right
     * move normally, and pages further than one away are hidden.
     */
    public static class stackedTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(@NonNull View page, float position) {
            int pageWidth = page.getWidth();
            int pageHeight = page.getHeight();

            page.setPivotX(pageWidth * 0.5f);
            page.setPivotY(pageHeight * 0.5f);

            if (position < -1) {
                page.setAlpha(0);
                page.setTranslationX(position * (-pageWidth * 0.5f));
            } else if (position <= 0) {
                Log.d("tag", "transformPage: alpha == " + (1 + position));
                page.setTranslationX(position * (-pageWidth * 0.5f));
            } else if (position <= 1) {
                page.setTranslationX(0);
            } else {
                page.setAlpha(0);
            }
        }
    }

    /**
     * A page coming from the right gets translation -width × position, which cancels its normal
     * offset, so it stays in place under the current page. The current page slides off to the left
     * and reveals it. Pages more than one away get alpha 0.
     */
    public static class stackTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(@NonNull View page, float position) {
            int pageWidth = page.getWidth();
            int pageHeight = page.getHeight();

            page.setPivotX(pageWidth * 0.5f);
            page.setPivotY(pageHeight * 0.5f);

            if (position < -1) {
                page.setAlpha(0);
            } else if (position <= 0) {
                page.setAlpha(1);
                page.setTranslationX(0);
                page.setScaleX(1);
                page.setScaleY(1);
            } else if (position <= 1) {
                page.setAlpha(1);
                page.setTranslationX(pageWidth * -position);
                Math.abs(position);
                page.setScaleX(1);
                page.setScaleY(1);
            } else {
                page.setAlpha(0);
            }
        }
    }

    /**
     * Fragment shown in the gallery frame while storage access is missing. It offers a permission
     * request, the app's system settings page, and a retry that loads albums once access exists.
     */
    public static class wallPaperPermissions extends Fragment{

        private Activity mActivity;

        public wallPaperPermissions() {
            // Required empty public constructor
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if(getActivity() != null){
                mActivity = getActivity();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflate the layout for this fragment

            final View rootView =  inflater.inflate(R.layout.fragment_wallpaper_permissions, container, false);

            final TextView textButton = rootView.findViewById(R.id.permission);
            final TextView textInfo = rootView.findViewById(R.id.openAppInfoTab);
            final TextView textReserved = rootView.findViewById(R.id.openPhotosTab);

            final ProgressBar progressBar = rootView.findViewById(R.id.loadingBar);

            // Opens the system application details screen for this package, where permissions can
            // be granted by hand.
            textInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //open app info
                    preventMultipleTouches(v);
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
                    mActivity.startActivity(intent);
                }
            });

            textReserved.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preventMultipleTouches(v);
                    // A GONE progress bar means no load from this fragment is running yet.
                    // Permission is checked again because it may have been granted in system
                    // settings.
                    if (progressBar.getVisibility() == View.GONE){
                        if (Function.hasPermissions(mActivity, PERMISSIONS)){
                            progressBar.setVisibility(View.VISIBLE);
                             loadAlbums(mActivity);
                       }else {
                           Snackbar.make(rootView,"Permission to device storage is not granted.",Snackbar.LENGTH_SHORT).show();
                       }

                    }
                }
            });

            textButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preventMultipleTouches(v);
                    // The first press always requests and records that it asked. Later presses
                    // request again only when the platform says a rationale should be shown. That
                    // check returns false once the user has chosen not to be asked again, and the
                    // fragment then reveals the alternative options instead.
                    boolean askedBefore = settingsPreferences.getBoolean("isPermissionAskedBefore",false);
                    if (!askedBefore){
                        ActivityCompat.requestPermissions(mActivity, PERMISSIONS, REQUEST_PERMISSION_KEY);
                        settingsPreferences.edit().putBoolean("isPermissionAskedBefore",true).apply();
                    }else if (shouldShowRequestPermissionRationale(PERMISSIONS[1])){
                        ActivityCompat.requestPermissions(mActivity, PERMISSIONS, REQUEST_PERMISSION_KEY);
                    }else {

                        float scale = MethodUtils.screenDensityScale(mActivity);
                        final float trans = scale*100;

                        final ConstraintLayout constraintLayout = rootView.findViewById(R.id.buttons);
                        final TextView text0 = rootView.findViewById(R.id.text0);
                        final TextView text1 = rootView.findViewById(R.id.text1);

                        // The two animators run one after the other: first the button and text1
                        // drop 100 scaled units and fade out, then the button group and text0 grow
                        // from 0.75 to full size and fade in. setDuration on the set gives each
                        // step 300 ms, 600 ms in all.
                        ValueAnimator transAnimator = ValueAnimator.ofFloat(0,1);
                        transAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float value = (float) animation.getAnimatedValue();
                                textButton.setTranslationY(trans*value);
                                text1.setTranslationY(trans*value);

                                textButton.setAlpha(1-value);
                                text1.setAlpha(1-value);
                            }
                        });

                        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0,1);
                        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float value = (float) animation.getAnimatedValue();
                                constraintLayout.setScaleX((float) (0.75+(0.25*value)));
                                constraintLayout.setScaleY((float) (0.75+(0.25*value)));

                                text0.setScaleX((float) (0.75+(0.25*value)));
                                text0.setScaleY((float) (0.75+(0.25*value)));

                                constraintLayout.setAlpha(value);
                                text0.setAlpha(value);

                            }
                        });
                        AnimatorSet set = new AnimatorSet();
                        set.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                constraintLayout.setVisibility(View.VISIBLE);
                                text0.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                textButton.setVisibility(View.INVISIBLE);
                                text1.setVisibility(View.INVISIBLE);
                            }
                        });
                        set.playSequentially(transAnimator,scaleAnimator);
                        set.setInterpolator(new AccelerateDecelerateInterpolator());
                        set.setDuration(300);
                        set.start();
                    }
                }
            });

            return rootView;
        }
    }

    // For custom Order and sorting
    static class MapComparator implements Comparator<HashMap<String, Object>> {
        /**
         * Compares the string form of each map's value for key lexically, ascending for "asc" and
         * descending for any other order. DATE_MODIFIED seconds strings of equal length sort like
         * numbers: descending puts "1700000000" before "1600000000". If either value is "0" the
         * result is 1, and a missing key makes toString throw, which gives 0.
         */
        private final String key;
        private final String order;

        MapComparator(String key, String order) {
            this.key = key;
            this.order = order;
        }

        @Override
        public int compare(HashMap<String, Object> first,
                           HashMap<String, Object> second) {
            try {
                String firstValue = first.get(key).toString();
                String secondValue = second.get(key).toString();

                if (firstValue.equalsIgnoreCase("0") || secondValue.equalsIgnoreCase("0")) {
                    // unparsable dates fall through to the fixed result below
                } else if (order.toLowerCase().contentEquals("asc")) {
                    return firstValue.compareTo(secondValue);
                } else {
                    return secondValue.compareTo(firstValue);
                }
            }catch (Exception e){
                e.printStackTrace();
                return 0;
            }
            return 1;
        }
    }

    // *********************************** Albums related methods ***********************************

    static class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ImageHolder>{
        /**
         * The album's image list is looked up once, at construction.
         */
        ArrayList<HashMap<String, Object>> imageList;
        Context context;
        Fragment mFragment;
        String mAlbumName;

        ImagesAdapter(Fragment fragment,String albumName){
            imageList = imagesPerAlbumList.get(albumName) ;
            context = fragment.getActivity();
            mFragment = fragment;
            mAlbumName = albumName;
        }

        @NonNull
        @Override
        public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = View.inflate(context, R.layout.gallery_image_layout, null);
            // Each cell is one third of the display width high, which makes cells about square in
            // a three-column grid.
            RecyclerView.LayoutParams rp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, MethodUtils.getDisplayMetrics(context).widthPixels/3);
            rp.setMargins(5, 5, 5, 5);
            v.setLayoutParams(rp);
            return new ImageHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ImageHolder holder, int position) {

            Glide.with(mFragment)
                    .load((Uri) imageList.get(position).get(Function.KEY_URI))
                    .transition(withCrossFade(300))
                    .into(holder.galleryImage);
        }

        @Override
        public int getItemCount() {
            return imageList.size();
        }

        class ImageHolder extends RecyclerView.ViewHolder{
            ImageView galleryImage;

            public ImageHolder(@NonNull View itemView) {
                super(itemView);

                galleryImage = itemView.findViewById(R.id.galleryImage);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Records the tapped position for PagerImages to open at, then replaces
                        // the gallery with the pager under the tag and back-stack name
                        // pagerImages.
                        imagePosition = getAdapterPosition();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        ft.replace(R.id.galleryFrameLayout, PagerImages.newInstance(mAlbumName),pagerImages);
                        ft.addToBackStack(pagerImages);
                        ft.commit();
                    }
                });
            }
        }
    }

    /**
     * Shows a single image. The URI, album name and position travel in the arguments bundle, so
     * they survive when the framework recreates the fragment through its empty constructor.
     */
    public static class ImageFragment extends Fragment{

        private static final String positionKey = "position";
        private static final String imageUriKey = "imageUri";
        private static final String albumNameKey = "albumNameKey";
        private Uri imageUri;
        private int mPosition;
        private String albumName;
        Activity mActivity;

        public static ImageFragment newInstance(String mAlbumName, Uri uri,int position){
            Bundle args = new Bundle();
            args.putParcelable(imageUriKey,uri);
            args.putString(albumNameKey,mAlbumName);
            args.putInt(positionKey,position);

            ImageFragment fragment = new ImageFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public ImageFragment() {
            // Required empty public constructor
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            if(getArguments() != null){
                imageUri = getArguments().getParcelable(imageUriKey);
                albumName = getArguments().getString(albumNameKey);
                mPosition = getArguments().getInt(positionKey);
            }
            if(getActivity() != null){
                mActivity = getActivity();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflate the layout for this fragment
             View view = inflater.inflate(R.layout.gallery_image_preview_plain, container, false);

             final ImageView imageView = view.findViewById(R.id.galleryImage);

            Glide.with(this)
                    .load(imageUri)
                    .transition(withCrossFade(200))
                    .into(imageView);
            return view;
        }
    }

    /**
     * Maps 0 to 5 onto the first six bundled wallpapers. Anything else, including 6 or a negative
     * value, gives the seventh. This matches the order of wallPapersIDs.
     */
    static int decodeWallpaperId(int id){

        int drawable;

        switch (id){

            case 0:
                drawable = R.drawable.hd_wallpaper_01;
                break;

            case 1:
                drawable = R.drawable.hd_wallpaper_02;
                break;

            case 2:
                drawable = R.drawable.hd_wallpaper_03;
                break;

            case 3:
                drawable = R.drawable.hd_wallpaper_04;
                break;

            case 4:
                drawable = R.drawable.hd_wallpaper_05;
                break;

            case 5:
                drawable = R.drawable.hd_wallpaper_06;
                break;

            default:
                drawable = R.drawable.hd_wallpaper_07;
                break;
        }

        return drawable;
    }

    /**
     * State pager adapter over one album's images. Pages that move out of range are destroyed
     * while their saved state is kept. The list is looked up once by album name.
     */
    static class pagerAdapter extends FragmentStatePagerAdapter{

        private final String mAlbumName;
        private final ArrayList<HashMap<String, Object>> imageList;


        public pagerAdapter(@NonNull FragmentManager fm, String albumName) {
            super(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            imageList = imagesPerAlbumList.get(albumName);
            mAlbumName = albumName;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Records each created position in the shared imagePosition.
            imagePosition = position;
            return ImageFragment.newInstance(mAlbumName,(Uri) imageList.get(position).get(Function.KEY_URI),position);
        }

        @Override
        public int getCount() {
            return imageList.size();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    private void createLessonNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channelName);
            String description = getString(R.string.channelDescription);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel id "llChannel" is created on every launch. Creating a channel whose id
            // already exists keeps the existing channel and only updates its name and description.
            NotificationChannel channel = new NotificationChannel("llChannel", name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Disables the view for 3000 ms to ignore repeated taps. The handler uses the calling thread's
     * looper, so it must be called from a thread that has one, such as the main thread.
     */
    public static void preventMultipleTouches(final View view){
        view.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        },3000);
    }

    static class AlbumHolder extends RecyclerView.ViewHolder{

        ImageView albumPreview;
        TextView albumCount,albumName;
        Context mContext;

        private AlbumHolder(@NonNull final View itemView, Context context) {
            super(itemView);

            albumPreview = itemView.findViewById(R.id.albumPhoto);
            albumCount = itemView.findViewById(R.id.albumCount);
            albumName = itemView.findViewById(R.id.albumName);
            mContext = context;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the album name from albumList at the holder's current position and
                    // opens albumImages for it. The four custom animations cover enter, exit and
                    // their pop reversals, and the back-stack name is the one that collapsing the
                    // main sheet pops inclusively.
                    String album = albumList.get(getAdapterPosition()).get(Function.KEY_ALBUM).toString();
                    FragmentTransaction ft = fm.beginTransaction();

                ft.setCustomAnimations(R.anim.slide_left_enter,R.anim.slide_left_exit,R.anim.slide_right_enter,R.anim.slide_right_exit);
                    ft.replace(R.id.galleryFrameLayout, albumImages.newInstance(album),mAlbumImages);
                    ft.addToBackStack(mAlbumImages);
                    ft.commit();
                }
            });
        }
    }

    /**
     * List adapter over albumList, binding each album's name, count text and cover image from the
     * map at that position.
     */
    static class AlbumAdapter extends RecyclerView.Adapter<AlbumHolder>{

        Fragment mFragment;
        Context context;

        AlbumAdapter(Fragment mFragment,Context context){
            this.mFragment = mFragment;
            this.context = context;
        }

        @NonNull
        @Override
        public AlbumHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = View.inflate(context, R.layout.gallery_album, null);
            RecyclerView.LayoutParams rp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            // The margins are raw pixels.
            rp.setMargins(40, 20, 0, 20);
            v.setLayoutParams(rp);
            return new AlbumHolder(v,context);
        }

        @Override
        public void onBindViewHolder(@NonNull AlbumHolder holder, int position) {

            holder.albumName.setText(albumList.get(position).get(Function.KEY_ALBUM).toString());
            holder.albumCount.setText(albumList.get(position).get(Function.KEY_COUNT).toString());

            Glide.with(mFragment)
                    .load((Uri) albumList.get(position).get(Function.KEY_URI))
                    .transition(withCrossFade(200))
                    .into(holder.albumPreview);
        }

        @Override
        public int getItemCount() {
            return albumList.size();
        }
    }

    /**
     * Shows one album's images in a three-column grid. The album name comes from the arguments
     * bundle.
     */
    public static class albumImages extends Fragment{

        static final String albumNameKey = "albumName";
        String mAlbumName;
        Activity mActivity;

        public static albumImages newInstance(String mAlbumName) {

            Bundle args = new Bundle();
            args.putString(albumNameKey,mAlbumName);

            albumImages fragment = new albumImages();
            fragment.setArguments(args);
            return fragment;
        }

        public albumImages() {
            // Required empty public constructor
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if(getArguments() != null){
                mAlbumName = getArguments().getString(albumNameKey);
            }
            if(getActivity() != null){
                mActivity = getActivity();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            View view =  inflater.inflate(R.layout.gallery_wallpaper_layout, container, false);

            RecyclerView recyclerView = view.findViewById(R.id.gridRecyclerView);

            Log.d(TAG, "onCreateView: imagesPerAlbumList size = "+imagesPerAlbumList.size());
            // imagesPerAlbumList must hold an entry for mAlbumName; this log line and
            // ImagesAdapter both read it.
            Log.d(TAG, "onCreateView: mAlbumName images size = "+imagesPerAlbumList.get(mAlbumName).size());
            Log.d(TAG, "onCreateView: mAlbumName = "+mAlbumName);

            LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(mActivity,R.anim.grid_enter_animation);
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),3);
            ImagesAdapter adapter = new ImagesAdapter(this,mAlbumName);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutAnimation(animation);
            recyclerView.setHasFixedSize(true);

            return view;
        }
    }

    /**
     * Shows albumList as a vertical list. It is created by loadAlbums once the lists are filled.
     */
    public static class GalleryFolders extends Fragment {

        Activity mActivity;
        public GalleryFolders() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if(getActivity() != null){
                mActivity = getActivity();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            View view = inflater.inflate(R.layout.gallery_wallpaper_layout, container, false);
            final RecyclerView recyclerView = view.findViewById(R.id.gridRecyclerView);

            LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
            AlbumAdapter adapter = new AlbumAdapter(this,mActivity);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(false);

            return view;
        }
    }

    /**
     * Highlight frame drawn over the chosen thumbnail. Its visibility is switched only through
     * alpha, 0 or 1.
     */
    private static class selector extends View{

         Paint paint;
         int width,height;

        public selector(Context context) {
            super(context);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(ContextCompat.getColor(context,R.color.labelColor));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // The size from the last layout is stored for onDraw, which builds the frame path from
            // it.
            width = right - left;
            height = bottom - top;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            canvas.drawPath(makeHighlighter(width,height),paint);
        }

        // Outer rectangle with an inner cut-out, leaving a frame of 10% of the width
        public Path makeHighlighter(int width, int height){

            Path path = new Path();

            // The frame thickness is a tenth of the width, for example 16 px on a 160 px cell.
            float r = width * 0.1f;

            path.moveTo(0,0);
            path.lineTo(0,height);
            path.lineTo(width,height);
            path.lineTo(width,0);
            path.lineTo(0,0);

            path.lineTo(0,r);
            path.lineTo(width-r,r);
            path.lineTo(width-r, height-r);
            path.lineTo(r,height-r);
            path.lineTo(r,0);
            path.lineTo(0,0);
            path.close();

            return path;
        }
    }

    /**
     * Swipeable pager over one album's images, opened at the tapped position. Its button applies
     * the current image as the wallpaper.
     */
    public static class PagerImages extends Fragment{

        static final String albumNameKey = "albumName";
        String mAlbumName;
        Activity mActivity;

        public PagerImages() {
            // Required empty public constructor
        }

        public static PagerImages newInstance(String mAlbumName) {

            Bundle args = new Bundle();
            args.putString(albumNameKey,mAlbumName);

            PagerImages fragment = new PagerImages();
            fragment.setArguments(args);
            return fragment;
        }


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if(getArguments() != null){
                mAlbumName = getArguments().getString(albumNameKey);
            }

            if(getActivity() != null){
                mActivity = getActivity();
            }

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            View view = inflater.inflate(R.layout.view_pager_layout, container, false);

            // The pages are nested inside this fragment, so the adapter uses the child fragment
            // manager.
            final pagerAdapter adapter = new pagerAdapter(PagerImages.this.getChildFragmentManager(), mAlbumName);
            final ViewPager viewPager = view.findViewById(R.id.viewPager);
            viewPager.setAdapter(adapter);
            // Opens on the position recorded by the ImagesAdapter click.
            viewPager.setCurrentItem(imagePosition);

            final ExtendedFloatingActionButton fab = view.findViewById(R.id.materialFAB);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final Activity activity = (Activity) v.getContext();
                    final FrameLayout blurFrame = activity.findViewById(R.id.hostFrame);
                    final FrameLayout mainFrame = activity.findViewById(R.id.mainFrame);

                new ThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The URI of the page on screen is looked up by album name and page
                            // index, then decoded at screen size off the main thread.
                            Uri uri = (Uri) imagesPerAlbumList.get(mAlbumName).get(viewPager.getCurrentItem()).get(Function.KEY_URI);

                            RequestOptions options = new RequestOptions()
                                    .override(screenWidth,screenHeight)
                                    .centerCrop();

                            Bitmap bitmap = ((BitmapDrawable) Glide.with(mActivity).asDrawable()
                                    .load(uri)
                                    .apply(options)
                                    .submit().get()).getBitmap();

                            final BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),bitmap);

                            blurDrawable = MethodUtils.BlurProcessor(mActivity,bitmap,15);
                            // The new blur starts fully transparent, as in the thumbnail path.
                            blurDrawable.mutate().setAlpha(0);

                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The inner sheet is collapsed if expanded before the
                                    // cross-fade starts.
                                    if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
                                        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                    }
                                    setWallpaper(mainFrame,bitmapDrawable);
                                    blurFrame.setBackground(blurDrawable);
                                }
                            });

                            // After the bitmap is handed to the main thread, the previous saved
                            // wallpaper is deleted and this bitmap is saved, both through
                            // MethodUtils.
                            MethodUtils.deleteWallpaperBitmap(mActivity);
                            MethodUtils.saveWallpaperBitmap(bitmap,mActivity);

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                }
            });

            return view;
        }
    }

}
