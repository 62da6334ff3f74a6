/*
 * Runs the launcher activity under Robolectric and drives it with synthetic taps, pinches, drags,
 * keys and menu choices, then checks which spread drawable is shown and where the image matrix
 * places it. spread(), scale() and bounds() read that state back. Calling start() again within a
 * test models a fresh run, which reads whatever the previous run or saveBookmarks() left in shared
 * preferences.
 */
package org.ah.holyqurandualpage.indopak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.android.internal.view.menu.MenuBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

// Robolectric's default screen is 320x470: the spread fits at 470/696 and its left half is x < 160
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Fitting the 1009x696 spread to the view height scales it by about 0.675 and makes it about
     * 681 wide, so FITTED overhangs the 320-wide view by about 181 on each side.
     */
    private static final float FIT = 470f / 696;
    private static final RectF FITTED = new RectF((320 - 1009 * FIT) / 2, 0, (320 + 1009 * FIT) / 2, 470);

    private ActivityController<? extends MainActivity> controller;
    private MainActivity activity;
    private ImageView image;

    /**
     * Takes the activity class from the manifest's launch intent, so whichever MainActivity
     * subclass the package launches is tested; setup() brings it to resumed and visible.
     */
    private void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends MainActivity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class);
        controller = Robolectric.buildActivity(launcher, launch).setup();
        activity = controller.get();
        image = activity.findViewById(R.id.image);
    }

    /**
     * commit() writes synchronously, so the next start() sees the value, malformed or not.
     */
    private void saveBookmarks(String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                .edit().putString("bookmarks", value).commit();
    }

    /**
     * Spread resources are named by their even page, so page 253 shows as p252.
     */
    private int spread() {
        return shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    /**
     * Each xy pair becomes a pointer with ids 0, 1 and so on; the event goes straight to the image
     * view with all times 0.
     */
    private void touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * The fingers straddle (160, 200) horizontally, the second going down as pointer index 1;
     * toSpacing / fromSpacing is the zoom asked for, so 100 to 200 asks for double.
     */
    private void pinch(float fromSpacing, float toSpacing) {
        touch(MotionEvent.ACTION_DOWN, 160 - fromSpacing / 2, 200);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160 - fromSpacing / 2, 200, 160 + fromSpacing / 2, 200);
        touch(MotionEvent.ACTION_MOVE, 160 - toSpacing / 2, 200, 160 + toSpacing / 2, 200);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160 - toSpacing / 2, 200, 160 + toSpacing / 2, 200);
        touch(MotionEvent.ACTION_UP, 160 - toSpacing / 2, 200);
    }

    /**
     * Returns the up event's result, which shows whether the activity consumed the key.
     */
    private boolean key(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private static MenuItem find(Menu menu, String title) {
        for (int i = 0; ; i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) return menu.getItem(i);
        }
    }

    // Opens the options menu afresh and walks down its submenus by the titles a user reads
    private Menu menu(String... submenus) {
        // Closing first means each call reads the menu as prepared now, which matters because
        // bookmark titles change between calls.
        activity.closeOptionsMenu();
        activity.openOptionsMenu();
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (String title : submenus) {
            menu = find(menu, title).getSubMenu();
        }
        return menu;
    }

    private void choose(String item, String... submenus) {
        Menu menu = menu(submenus);
        ((MenuBuilder) menu).performItemAction(find(menu, item), 0);
    }

    private float scale() {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Maps the whole spread through the image matrix to give its edges in view coordinates.
     */
    private RectF bounds() {
        RectF rect = new RectF(0, 0, 1009, 696);
        image.getImageMatrix().mapRect(rect);
        return rect;
    }

    @Test
    public void startsFromTheManifestOnTheFirstSpreadFittedOrOnTheSavedBookmark() throws Exception {
        start();
        assertEquals(R.drawable.p000, spread());
        assertEquals(FIT, scale(), 1e-4);
        assertEquals(FITTED.toString(), bounds().toString());

        // With this saved value the restart opens p252, where juz 10 begins on page 253.
        saveBookmarks("B,0.0,10.0,0.0");
        start();
        assertEquals(R.drawable.p252, spread());
    }

    @Test
    public void tapsAndKeysTurnSpreadsAndWrapAtTheEnds() throws Exception {
        start();
        // A left-half tap (x < 160) goes forward a spread and a right-half tap goes back; back
        // from the first spread wraps to p848, and forward from it wraps to p000.
        tap(40, 300);
        assertEquals(R.drawable.p002, spread());
        tap(280, 300);
        assertEquals(R.drawable.p000, spread());
        tap(280, 300);
        assertEquals(R.drawable.p848, spread());
        tap(40, 300);
        assertEquals(R.drawable.p000, spread());

        // DPAD_LEFT and volume up go forward, DPAD_RIGHT and volume down go back, and the volume
        // keys must be consumed.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(R.drawable.p002, spread());
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(R.drawable.p000, spread());
        assertTrue(key(KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(R.drawable.p002, spread());
        assertTrue(key(KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(R.drawable.p000, spread());
    }

    @Test
    public void topTapsAndUpDownKeysJumpToTheNearerJuzOrSurahStart() throws Exception {
        start();
        tap(40, 50); // juz 1 and surah 1 both start on page 2
        assertEquals(R.drawable.p002, spread());
        tap(40, 50); // surah 2 on page 3 comes before juz 2 on page 29
        tap(40, 50);
        assertEquals(R.drawable.p028, spread());
        key(KeyEvent.KEYCODE_DPAD_UP); // juz 3 on page 57 before surah 3 on page 68
        assertEquals(R.drawable.p056, spread());
        // Down jumps back to the nearer start behind, juz 2 on page 29 rather than surah 2 on page
        // 3.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(R.drawable.p028, spread());
        tap(280, 50); // surah 2 on page 3 comes after juz 1 on page 2
        assertEquals(R.drawable.p002, spread());
    }

    @Test
    public void juzAndSurahMenusOpenTheirSpreads() throws Exception {
        start();
        // Juz items are titled by bare number; surahs are split into submenus 1-57 and 58-114,
        // titled "number. name (meaning)".
        choose("10", "Juz");
        assertEquals(R.drawable.p252, spread());
        assertEquals("2. Al-Baqarah (The Cow)", menu("Surah 1-57").getItem(1).getTitle().toString());
        choose("18. Al-Kahf (The Cave)", "Surah 1-57");
        assertEquals(R.drawable.p408, spread());
        choose("114. An-Nas (Mankind)", "Surah 58-114");
        assertEquals(R.drawable.p848, spread());
    }

    @Test
    public void bookmarksKeepTheirOwnPlacesAcrossRuns() throws Exception {
        start();
        choose("10", "Juz");
        // Switching to B shows p000 while A's title keeps Juz 10; two forward taps then move B to
        // p004.
        choose("Position B", "Bookmark");
        assertEquals(R.drawable.p000, spread());
        assertEquals("Position A - Juz 10", menu("Bookmark").getItem(0).getTitle().toString());
        tap(40, 300);
        tap(40, 300);
        choose("Position A - Juz 10", "Bookmark");
        assertEquals(R.drawable.p252, spread());
        assertEquals("Position B - Juz 1", menu("Bookmark").getItem(1).getTitle().toString());
        assertTrue(find(menu("Bookmark"), "Position A - Juz 10").isChecked());

        // After teardown and a new start, A's spread and B's p004 are both restored.
        controller.pause().stop().destroy();
        start();
        assertEquals(R.drawable.p252, spread());
        choose("Position B - Juz 1", "Bookmark");
        assertEquals(R.drawable.p004, spread());

        // An unreadable saved value falls back to the first spread.
        saveBookmarks("damaged");
        start();
        assertEquals(R.drawable.p000, spread());
    }

    @Test
    public void helpShowsTheHelpText() throws Exception {
        start();
        choose("Help");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Help", shadowOf(dialog).getTitle().toString());
        TextView text = (TextView) ((ViewGroup) dialog.findViewById(R.id.help_layout_root)).getChildAt(0);
        assertEquals(activity.getString(R.string.help), text.getText().toString());
    }

    @Test
    public void pinchZoomsAroundTheMidpointWithinLimitsAndATapRefits() throws Exception {
        start();
        // Doubling the spacing doubles the fitted scale; the bitmap point under the midpoint,
        // found from FITTED and FIT, must still map to (160, 200).
        pinch(100, 200);
        assertEquals(2 * FIT, scale(), 1e-4);
        float[] mid = { (160 - FITTED.left) / FIT, 200 / FIT }; // the page point under the fingers' midpoint stays there
        image.getImageMatrix().mapPoints(mid);
        assertEquals(160, mid[0], 1e-2);
        assertEquals(200, mid[1], 1e-2);

        // A tenfold pinch stops at scale 3 and a fiftyfold shrink stops at FIT.
        pinch(100, 1000);
        assertEquals(3, scale(), 1e-4);
        pinch(1000, 20);
        assertEquals(FIT, scale(), 1e-4);

        // While zoomed, a left-half tap refits the spread without turning it.
        pinch(100, 150);
        tap(40, 300);
        assertEquals(R.drawable.p000, spread());
        assertEquals(FIT, scale(), 1e-4);
    }

    @Test
    public void dragMovesTheZoomedSpreadInsideTheViewAndAPullUpOpensTheMenu() throws Exception {
        start();
        pinch(100, 200);
        // At 2 * FIT around (160, 200) the spread sits about 521 left and 200 up; a drag of 500
        // right and down is clamped at the fitted left, about -181, and top 0.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 600, 600);
        touch(MotionEvent.ACTION_UP, 600, 600);
        assertEquals(FITTED.left, bounds().left, 1e-2);
        assertEquals(FITTED.top, bounds().top, 1e-2);
        // A drag of (-50, -20) stays within limits and moves the spread by exactly that, without
        // opening the menu.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 50, 80);
        touch(MotionEvent.ACTION_UP, 50, 80);
        assertEquals(FITTED.left - 50, bounds().left, 1e-2);
        assertEquals(FITTED.top - 20, bounds().top, 1e-2);
        assertNull(shadowOf(activity).getOptionsMenu());

        // At the fitted scale, a 20-pixel upward drag opens the options menu and leaves the spread
        // in place.
        start();
        touch(MotionEvent.ACTION_DOWN, 160, 300);
        touch(MotionEvent.ACTION_MOVE, 160, 280);
        touch(MotionEvent.ACTION_UP, 160, 280);
        assertNotNull(shadowOf(activity).getOptionsMenu());
        assertEquals(FITTED.toString(), bounds().toString());
    }
}
