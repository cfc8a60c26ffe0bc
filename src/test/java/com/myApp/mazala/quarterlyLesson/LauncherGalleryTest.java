/*
 * Runs LauncherActivity's wallpaper gallery under Robolectric against a media store served by
 * MediaProvider. setUp writes three single-colour PNGs into a temporary folder and registers each
 * as the stream behind its MediaStore image URI. It then installs MediaProvider under the "media"
 * authority, so album and image queries return rows built from PICTURES. The first test walks from
 * the permission screen to the album list. The second browses album, grid and pager, sets a
 * picture as wallpaper, and checks its colour both at once and after a fresh start. The gallery
 * and list helpers read whichever fragment fills the gallery frame at that moment, so each check
 * sees the screen now showing.
 */
package com.myApp.mazala.quarterlyLesson;

import static com.myApp.mazala.quarterlyLesson.LaunchSupport.centreColour;
import static com.myApp.mazala.quarterlyLesson.LaunchSupport.idle;
import static com.myApp.mazala.quarterlyLesson.LaunchSupport.near;
import static com.myApp.mazala.quarterlyLesson.LaunchSupport.prefs;
import static com.myApp.mazala.quarterlyLesson.LaunchSupport.render;
import static com.myApp.mazala.quarterlyLesson.LaunchSupport.start;
import static com.myApp.mazala.quarterlyLesson.LaunchSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** The wallpaper gallery of LauncherActivity, with the pictures and permission a device would hold. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherGalleryTest {

    /**
     * Both storage permissions: the request test expects the write permission first, and grants
     * are always made for the pair.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** The device's pictures: id, album, modified time (s), colour. */
    private static final Object[][] PICTURES = {{1L, "Camera", 300L, Color.RED}, {2L, "Camera", 200L, Color.YELLOW},
            {3L, "Downloads", 100L, Color.CYAN}};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws IOException {
        // Each test gets a fresh firestore.root folder from the rule, so nothing stored in one run
        // reaches the next.
        System.setProperty("firestore.root", folder.newFolder("firestore").getAbsolutePath());
        File pictures = folder.newFolder("pictures");
        for (Object[] picture : PICTURES) {
            // A 40 by 60 bitmap filled with one colour, so any pixel, including the centre sampled
            // later, identifies the picture.
            Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor((int) picture[3]);
            File file = new File(pictures, picture[0] + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The resolver hands out a new FileInputStream on every open of the picture's URI, so
            // repeated loads each read the file from its start; a missing file fails the test as
            // an AssertionError.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, (long) picture[0]), () -> {
                        try {
                            return new FileInputStream(file);
                        } catch (FileNotFoundException e) {
                            throw new AssertionError(e);
                        }
                    });
        }
        // MediaStore's authority is "media", so resolver queries on EXTERNAL_CONTENT_URI reach
        // MediaProvider once it is registered here.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    @After
    public void tearDown() {
        LaunchSupport.destroyAll();
    }

    @Test
    public void withoutPermissionThePermissionScreenAsksAndAGrantLoadsTheAlbums() {
        // No permission has been granted yet, so the gallery frame starts on the permission
        // screen.
        LauncherActivity activity = start();
        assertTrue(gallery(activity) instanceof LauncherActivity.wallPaperPermissions);

        activity.findViewById(R.id.permission).performClick();
        assertEquals(STORAGE[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Robolectric records a permission request but never answers it, so the grant is made on
        // the shadow application and the result callback is played by hand with the activity's own
        // request code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(LauncherActivity.REQUEST_PERMISSION_KEY, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> gallery(activity) instanceof LauncherActivity.GalleryFolders);
    }

    @Test
    public void albumsOpenTheirGridAndPagerBackReturnsAndAPictureSetAsWallpaperIsLoadedAtTheNextStart() {
        // Granted before start, so the gallery opens straight on the albums.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        LauncherActivity activity = start();
        // Two rows are expected: Camera and Downloads.
        waitFor(() -> gallery(activity) instanceof LauncherActivity.GalleryFolders && list(activity).getChildCount() == 2);
        RecyclerView albums = list(activity);
        assertEquals("Camera", ((TextView) albums.getChildAt(0).findViewById(R.id.albumName)).getText().toString());
        assertEquals("2 Photos", ((TextView) albums.getChildAt(0).findViewById(R.id.albumCount)).getText().toString());

        // Both bottom sheets are expanded, each given 1000 ms to settle, before any album row is
        // clicked.
        LauncherActivity.mainSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        render(activity, 1000);
        LauncherActivity.behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        render(activity, 1000);
        // Opens Camera; the later yellow checks need the grid's second cell to be the yellow
        // picture, so the grid is expected to list newest first (300, then 200).
        albums.getChildAt(0).performClick();
        waitFor(() -> gallery(activity) instanceof LauncherActivity.albumImages && list(activity).getChildCount() == 2);
        list(activity).getChildAt(1).performClick();
        waitFor(() -> gallery(activity) instanceof LauncherActivity.PagerImages);
        // Back from the pager must return to the same two-picture grid, which is then opened
        // again.
        activity.onBackPressed();
        waitFor(() -> gallery(activity) instanceof LauncherActivity.albumImages && list(activity).getChildCount() == 2);
        list(activity).getChildAt(1).performClick();
        waitFor(() -> gallery(activity) instanceof LauncherActivity.PagerImages);

        // The FAB sets the shown picture as wallpaper: the test expects its file path in the
        // "Settings" preferences, a foreground on the main frame and the gallery sheet collapsed.
        activity.findViewById(R.id.materialFAB).performClick();
        waitFor(() -> prefs("Settings").getString("wallpaperFilePath", null) != null);
        FrameLayout mainFrame = activity.findViewById(R.id.mainFrame);
        waitFor(() -> mainFrame.getForeground() != null);
        // Extra time for the foreground change to finish before its centre is sampled.
        idle(500);
        assertTrue(near(Color.YELLOW, centreColour(mainFrame.getForeground())));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, LauncherActivity.behavior.getState());
        assertTrue(new File(prefs("Settings").getString("wallpaperFilePath", null)).isFile());

        // A fresh start must read the stored path back and draw the same yellow as the main
        // frame's background.
        LauncherActivity next = start();
        assertTrue(near(Color.YELLOW, centreColour(next.findViewById(R.id.mainFrame).getBackground())));
    }

    /**
     * Whatever fragment the gallery frame holds at this moment; the screen checks compare its
     * class.
     */
    private static Fragment gallery(LauncherActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.galleryFrameLayout);
    }

    /**
     * The same id serves the album list and the picture grid, so this reads whichever the current
     * fragment shows; it needs that fragment's view to exist.
     */
    private static RecyclerView list(LauncherActivity activity) {
        return gallery(activity).getView().findViewById(R.id.gridRecyclerView);
    }

    /** The external image volume holds PICTURES (their bytes come from registered streams); other volumes and tables are empty. */
    public static class MediaProvider extends ContentProvider {

        /**
         * Nothing to prepare; returning true marks the provider as loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Rows carry only the requested columns, because RowBuilder.add by column name ignores
            // any column not in the projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any path other than the external images table gives an empty cursor, so other
            // volumes have no pictures.
            if (!uri.getPath().equals("/external/images/media"))
                return cursor;
            for (Object[] picture : PICTURES) {
                // A selection with arguments is treated as an album filter on its first argument,
                // and the selection text itself is never read; for "Camera" the rows are ids 1 and
                // 2.
                if (selectionArgs != null && !selectionArgs[0].equals(picture[1]))
                    continue;
                MatrixCursor.RowBuilder row = cursor.newRow();
                row.add(MediaStore.Images.Media._ID, picture[0]);
                row.add(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, picture[1]);
                row.add(MediaStore.Images.Media.DATE_MODIFIED, picture[2]);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert gives no URI, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
