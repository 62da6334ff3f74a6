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
    private static final float FIT = 470f / 696;

    private ActivityController<? extends MainActivity> controller;
    private MainActivity activity;
    private ImageView image;

    private void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends MainActivity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class);
        controller = Robolectric.buildActivity(launcher, launch).setup();
        activity = controller.get();
        image = activity.findViewById(R.id.image);
    }

    private void saveBookmarks(String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                .edit().putString("bookmarks", value).commit();
    }

    private int spread() {
        return shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId();
    }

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

    private void pinch(float fromSpacing, float toSpacing) {
        touch(MotionEvent.ACTION_DOWN, 160 - fromSpacing / 2, 200);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160 - fromSpacing / 2, 200, 160 + fromSpacing / 2, 200);
        touch(MotionEvent.ACTION_MOVE, 160 - toSpacing / 2, 200, 160 + toSpacing / 2, 200);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160 - toSpacing / 2, 200, 160 + toSpacing / 2, 200);
        touch(MotionEvent.ACTION_UP, 160 - toSpacing / 2, 200);
    }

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

    private float[] values() {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values;
    }

    private RectF bounds() {
        RectF rect = new RectF(0, 0, 1009, 696);
        image.getImageMatrix().mapRect(rect);
        return rect;
    }

    @Test
    public void startsFromTheManifestOnTheFirstSpreadFittedOrOnTheSavedBookmark() throws Exception {
        start();
        assertEquals(R.drawable.p000, spread());
        assertEquals(FIT, values()[Matrix.MSCALE_X], 1e-4);
        assertEquals(new RectF((320 - 1009 * FIT) / 2, 0, (320 + 1009 * FIT) / 2, 470).toString(), bounds().toString());

        saveBookmarks("B,0.0,10.0,0.0");
        start();
        assertEquals(R.drawable.p252, spread());
    }
}
