/*
 * Shows the pages of a printed Quran one image at a time, lets the reader turn pages by tapping,
 * swiping or pressing keys, and supports pinch zoom and pan. Navigation goes through _currentPage:
 * menus, taps, keys and bookmarks set it, then ShowPage loads the matching drawable and refits it
 * with CenterFitImage. A single Matrix, with a snapshot taken at each touch-down, carries the zoom
 * and pan state between touch events. Three bookmark slots are loaded in onResume, kept in step
 * with the shown page by ShowPage, and saved in onPause.
 */
package org.ah.holyqurandualpage.indopak;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.ah.holyqurandualpage.BookmarkPositionType;
import org.ah.holyqurandualpage.Bookmarks;
import org.ah.holyqurandualpage.Juz;
import org.ah.holyqurandualpage.Mushaf;
import org.ah.holyqurandualpage.MushafType;
import org.ah.holyqurandualpage.Surah;

public class MainActivity extends Activity implements View.OnTouchListener {
	private static final String TAG = "Touch";
	/**
	 * All ids derive from Menu.FIRST; MENU_BOOKMARK_GROUP_ID has the same value as MENU_HELP but
	 * serves as a group id, and Help is added under group Menu.NONE, so removing the bookmark
	 * group each time the menu is prepared leaves Help in place.
	 */
	private static final int MENU_HELP = Menu.FIRST;
	private static final int MENU_JUZ = Menu.FIRST + 4;
	private static final int MENU_SURAH_1_57 = Menu.FIRST + 5;
	private static final int MENU_SURAH_58_114 = Menu.FIRST + 6;
	private static final int MENU_BOOKMARK = Menu.FIRST + 9;
	private static final int MENU_BOOKMARK_GROUP_ID = Menu.FIRST;
	private static final int MENU_BOOKMARK_A = Menu.FIRST + 10;
	private static final int MENU_BOOKMARK_B = Menu.FIRST + 11;
	private static final int MENU_BOOKMARK_C = Menu.FIRST + 12;

	/**
	 * ShowPage maps this page to the right-hand page of a spread, and plain page turns step it by
	 * two.
	 */
	private int _currentPage = 0;

	private Vibrator _vibratorService;
	/**
	 * Sizes both the fit scale and the tap zones; the delayed check in onCreate may overwrite its
	 * width and height with the visible frame.
	 */
	private DisplayMetrics _displayInfo = new DisplayMetrics();
	Rect _visibleDisplayArea = new Rect();
	private ImageView _view;

	// pinch and pan
	TouchMode _mode = TouchMode.NONE;
	private Bookmarks _bookmarks;
	// Remember some things for zooming and panning

	Matrix _matrix = new Matrix();
	/**
	 * Captured at touch-down and at pinch start; each move rebuilds the matrix from it, so offsets
	 * measured from the touch-down point are not applied twice.
	 */
	Matrix _savedMatrix = new Matrix();
	/**
	 * Set by CenterFitImage to the area the fitted page covers; panning keeps the page edges
	 * against it.
	 */
	private RectF _viewRect;
	private PointF _singleFingerTouchDownPoint;
	private PointF _start = new PointF();
	private PointF _mid = new PointF();
	/**
	 * Finger spacing at pinch start; the scale ratio during a pinch is the new spacing divided by
	 * this.
	 */
	private float _oldDist = 1f;
	private float _currentScale = 1f;
	private static final float _maxZoom = 3f;
	/**
	 * Replaced by the fit scale on every CenterFitImage, so zooming out can never go below a
	 * fitted page.
	 */
	private float _minZoom = 1f;

	private Mushaf _mushaf;

	// pageimage
	private final static int _pageWidth = 1009;
	/**
	 * The page size in pixels that the code assumes for every page image; CenterFitImage fits
	 * _pageHeight to the display height, and the pan clamp rebuilds the page rectangle from both
	 * values.
	 */
	private final static int _pageHeight = 696;
	private final static MushafType PROJECT_MUSHAF_TYPE = MushafType.IndoPak;

	/**
	 * Reused on every move event to read the matrix without allocating.
	 */
	private float[] _matrixValues = new float[9];

	private enum TouchMode {
		NONE, FINGERDOWN, PINCH, PAN
	}

	@Override
	protected void onCreate(Bundle instance) {
		super.onCreate(instance);

		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		requestWindowFeature(Window.FEATURE_CONTEXT_MENU);
		requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
		requestWindowFeature(Window.FEATURE_RIGHT_ICON);

		getWindow()
				.getDecorView()
				.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_IMMERSIVE
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN);

		setContentView(R.layout.main);

		_mushaf = new Mushaf(PROJECT_MUSHAF_TYPE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// These metrics can still include system bars at this point; the delayed runnable below
		// corrects them once the visible frame is known.
		getWindowManager().getDefaultDisplay().getMetrics(_displayInfo);

		_vibratorService = (Vibrator) this
				.getSystemService(Context.VIBRATOR_SERVICE);

		_view = this.findViewById(R.id.image);
		_view.setOnTouchListener(this);

		// Re-fit the page once the visible display area is known
		_view.postDelayed(new Runnable() {

			@Override
			public void run() {
				getWindow().getDecorView().getWindowVisibleDisplayFrame(
						_visibleDisplayArea);

				// Refits only when the visible frame differs from the stored metrics;
				// ShowPageFromCurrentBookmark reads _bookmarks, which onResume loads.
				if (_displayInfo.widthPixels != _visibleDisplayArea.width()
						|| _displayInfo.heightPixels != _visibleDisplayArea
								.height()) {
					_displayInfo.widthPixels = _visibleDisplayArea.width();
					_displayInfo.heightPixels = _visibleDisplayArea.height();
					ShowPageFromCurrentBookmark();
				}

			}
		}, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Persists the slots, including the location ShowPage last stored for the current slot.
		this.SaveBookmarks(_bookmarks);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Must run before ShowPageFromCurrentBookmark, which reads the current slot's location.
		_bookmarks = this.LoadBookmarks();
		this.ShowPageFromCurrentBookmark();
	}

	private void SaveBookmarks(Bookmarks bookmarks) {
		try {
			// Stored in this activity's private preferences under the key "bookmarks"; any
			// exception is swallowed, so a failed save leaves the earlier value in place.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			editor.putString("bookmarks", bookmarks.Serialize());
			editor.commit();
		} catch (Exception e) {
		}
	}

	private Bookmarks LoadBookmarks() {
		Bookmarks b = new Bookmarks();
		try {
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			String bookmarksSerialized = settings.getString("bookmarks", "");
			// An empty or missing value keeps the default Bookmarks, and a failed parse falls
			// through the catch with that same default.
			if (bookmarksSerialized != null && bookmarksSerialized.length() > 0) {
				b = Bookmarks.Deserialize(bookmarksSerialized);
			}
		} catch (Exception e) {
		}
		return b;
	}

	private void ShowHelp() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.help,
				findViewById(R.id.help_layout_root));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Help").setCancelable(true)
				.setPositiveButton("OK", null).setView(layout).create();
		builder.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Each juz item uses the juz number as its item id and MENU_JUZ as its group, which is how
		// onMenuItemSelected finds the juz again.
		SubMenu menuJuz = menu.addSubMenu(MENU_JUZ, MENU_JUZ, 0, "Juz");

		for (Juz juz : _mushaf.JuzList) {
			menuJuz.add(MENU_JUZ, juz.Number, 0, juz.Number.toString());
		}

		SubMenu menuSurah1_57 = menu
				.addSubMenu(MENU_SURAH_1_57, MENU_SURAH_1_57, 0, "Surah 1-57");

		// Splits the surah list by index into entries 0 to 56 and 57 to 113, so the list must hold
		// at least 114 entries.
		for (Surah surah : _mushaf.SurahList.subList(0, 57)) {
			String surahMenuText = surah.Number.toString() + ". " + surah.Name;
			if (surah.NameEnglish != null && surah.NameEnglish.length() > 0) {
				surahMenuText += " (" + surah.NameEnglish + ")";
			}
			menuSurah1_57.add(MENU_SURAH_1_57, surah.Number, 0, surahMenuText);
		}

		SubMenu menuSurah58_114 = menu.addSubMenu(MENU_SURAH_58_114,
				MENU_SURAH_58_114, 0, "Surah 58-114");

		for (Surah surah : _mushaf.SurahList.subList(57, 114)) {
			String surahMenuText = surah.Number.toString() + ". " + surah.Name;
			if (surah.NameEnglish != null && surah.NameEnglish.length() > 0) {
				surahMenuText += " (" + surah.NameEnglish + ")";
			}
			menuSurah58_114.add(MENU_SURAH_58_114, surah.Number, 0, surahMenuText);
		}

		menu.add(Menu.NONE, MENU_HELP, Menu.NONE, "Help");

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The bookmark submenu is rebuilt each time the menu opens so its labels show the current
		// juz of each slot; removing it first keeps the items from piling up.
		menu.removeGroup(MENU_BOOKMARK_GROUP_ID);

		String bookmarkMenuTextA = "Position A"
				+ (_bookmarks.PositionA.getLocationJuzOnly() > 0 ? " - Juz "
						+ _bookmarks.PositionA.getLocationJuzOnly() : "");
		String bookmarkMenuTextB = "Position B"
				+ (_bookmarks.PositionB.getLocationJuzOnly() > 0 ? " - Juz "
						+ _bookmarks.PositionB.getLocationJuzOnly() : "");
		String bookmarkMenuTextC = "Position C"
				+ (_bookmarks.PositionC.getLocationJuzOnly() > 0 ? " - Juz "
						+ _bookmarks.PositionC.getLocationJuzOnly() : "");

		SubMenu bookmarkMenu = menu.addSubMenu(MENU_BOOKMARK_GROUP_ID,
				MENU_BOOKMARK, 0, "Bookmark");

		bookmarkMenu
				.add(MENU_BOOKMARK_GROUP_ID, MENU_BOOKMARK_A, 0,
						bookmarkMenuTextA).setCheckable(true)
				.setChecked(_bookmarks.CurrentPositionType == BookmarkPositionType.A);

		bookmarkMenu
				.add(MENU_BOOKMARK_GROUP_ID, MENU_BOOKMARK_B, 0,
						bookmarkMenuTextB).setCheckable(true)
				.setChecked(_bookmarks.CurrentPositionType == BookmarkPositionType.B);
		bookmarkMenu
				.add(MENU_BOOKMARK_GROUP_ID, MENU_BOOKMARK_C, 0,
						bookmarkMenuTextC).setCheckable(true)
				.setChecked(_bookmarks.CurrentPositionType == BookmarkPositionType.C);

		bookmarkMenu.setGroupEnabled(MENU_BOOKMARK_GROUP_ID, true);
		// Exclusive checking makes the three slots act as radio items, with the active slot
		// checked.
		bookmarkMenu.setGroupCheckable(MENU_BOOKMARK_GROUP_ID, true, true);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The group test matters because juz and surah items use plain numbers as ids, and juz 11
		// would otherwise match MENU_BOOKMARK_A.
		if (item.getGroupId() == Menu.NONE
				|| item.getGroupId() == MENU_BOOKMARK_GROUP_ID) {
			switch (item.getItemId()) {
			case MENU_BOOKMARK_A:
				ChangeBookmarkPosition(BookmarkPositionType.A);
				break;

			case MENU_BOOKMARK_B:
				ChangeBookmarkPosition(BookmarkPositionType.B);
				break;

			case MENU_BOOKMARK_C:
				ChangeBookmarkPosition(BookmarkPositionType.C);
				break;

			case MENU_HELP:
				ShowHelp();
				break;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Dispatches on the group id, since item ids here are juz or surah numbers; submenu
		// headers are skipped.
		if (!item.hasSubMenu()) {
			switch (item.getGroupId()) {
			case MENU_JUZ:
				_currentPage = _mushaf.JuzList.Find(item.getItemId()).StartPage;
				ShowPage();
				break;

			case MENU_SURAH_1_57:
				_currentPage = _mushaf.SurahList.Find(item.getItemId()).StartPage;
				ShowPage();
				break;

			case MENU_SURAH_58_114:
				_currentPage = _mushaf.SurahList.Find(item.getItemId()).StartPage;
				ShowPage();
				break;
			}
		}

		return super.onMenuItemSelected(featureId, item);
	}

	private void ChangeBookmarkPosition(BookmarkPositionType newPositionType) {
		// figure out which juz we are at
		_bookmarks.getCurrentPosition().Location = _mushaf
				.GetJuzLocationOfPage(_currentPage);
		// The current page is stored into the outgoing slot before switching, so each slot keeps
		// its own place.
		_bookmarks.CurrentPositionType = newPositionType;
		this.ShowPageFromCurrentBookmark();
	}

	/**
	 * Keeps the last juz start before the current page, which is the nearest one only when the
	 * list is in ascending page order; returns 0 when none is earlier.
	 */
	private int FindPreviousJuz() {
		int returnPage = 0;

		for (Juz juz : _mushaf.JuzList) {
			if (_currentPage > juz.StartPage) {
				returnPage = juz.StartPage;
			}
		}

		return returnPage;
	}

	/**
	 * Returns the first juz start after the current page, or 0 when none follows.
	 */
	private int FindNextJuz() {
		int returnPage = 0;

		for (Juz juz : _mushaf.JuzList) {
			if (_currentPage < juz.StartPage) {
				returnPage = juz.StartPage;
				break;
			}
		}

		return returnPage;
	}

	/**
	 * Same scan as FindPreviousJuz, over surah starts.
	 */
	private int FindPreviousSurah() {
		int returnPage = 0;

		for (Surah surah : _mushaf.SurahList) {
			if (_currentPage > surah.StartPage) {
				returnPage = surah.StartPage;
			}
		}

		return returnPage;
	}

	/**
	 * Same scan as FindNextJuz, over surah starts.
	 */
	private int FindNextSurah() {
		int returnPage = 0;

		for (Surah surah : _mushaf.SurahList) {
			if (_currentPage < surah.StartPage) {
				returnPage = surah.StartPage;
				break;
			}
		}

		return returnPage;
	}

	/**
	 * A chapter jump lands on whichever juz or surah start is nearer; a plain move steps one
	 * spread of two pages and wraps between the first and last page.
	 */
	private void MoveTo(boolean next, boolean chapter) {
		if (chapter) {
			VibrateDouble();
		} else {
			Vibrate();
		}
		if (chapter && next) {
			int nextJuz = FindNextJuz();
			int nextSurah = FindNextSurah();

			// A juz start of 0 means none was found, so the surah start is used. With juz 42 and
			// surah 50 ahead, the page becomes 42; if no surah follows, nextSurah is 0, the
			// comparison fails and the page becomes 0.
			if (nextJuz > 0 && nextJuz < nextSurah) {
				_currentPage = nextJuz;
			} else {
				_currentPage = nextSurah;
			}

			ShowPage();

		} else if (chapter && !next) {
			int previousJuz = FindPreviousJuz();
			int previousSurah = FindPreviousSurah();

			// From page 50, with the previous juz at 42 and the previous surah at 10, the page
			// becomes 42.
			if (previousJuz > 0 && previousJuz > previousSurah) {
				_currentPage = previousJuz;
			} else {
				_currentPage = previousSurah;
			}

			ShowPage();

		} else if (next) {
			_currentPage += 2;
			if (_currentPage > _mushaf.LastPage) {
				_currentPage = _mushaf.FirstPage;
			}
			ShowPage();
		} else {
			_currentPage -= 2;
			if (_currentPage < _mushaf.FirstPage) {
				_currentPage = _mushaf.LastPage;
			}
			ShowPage();
		}

	}

	private void ShowPageFromCurrentBookmark() {
		// Keeps a stored location that maps past the end on the last page.
		this._currentPage = this._mushaf.GetPageNumberOfLocation(_bookmarks
				.getCurrentPosition().Location);
		if (this._currentPage > this._mushaf.LastPage) {
			this._currentPage = this._mushaf.LastPage;
		}
		ShowPage();
	}

	private void ShowToast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.show();

	}

	private void ChangePage(float x, float y) {
		// Tapping the left half moves forward. On a 1920×1080 display, a tap at (300, 200) gives
		// 300 < 960, so forward, and 200 < 270, so a chapter jump.
		boolean goNext = x < this._displayInfo.widthPixels / 2;
		boolean shouldJumpChapter = y < this._displayInfo.heightPixels / 4;

		MoveTo(goNext, shouldJumpChapter);
	}

	private void VibrateDouble() {
		try {
			// The chapter-jump buzz is longer, at 55 ms against 30 ms, so the two moves feel
			// different.
			_vibratorService.vibrate(55);
		} catch (Exception e) {
		}
	}

	private void Vibrate() {
		try {
			_vibratorService.vibrate(30);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Left and right match the tap zones, left going forward; up and down jump by chapter.
		case KeyEvent.KEYCODE_DPAD_LEFT:
			MoveTo(true, false);
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			MoveTo(false, false);
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			MoveTo(true, false);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			MoveTo(false, false);
			return true;
		case KeyEvent.KEYCODE_DPAD_UP:
			MoveTo(true, true);
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			MoveTo(false, true);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Volume key releases are consumed here; other keys fall back to super.
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				|| (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	private void ShowPage() {

		int pageNumberRight;
		// Picks the right-hand page of the spread. With odd right-hand pages, 6 and 5 both give 5
		// and 0 stays 0; otherwise 7 and 6 both give 6.
		if (this._currentPage % 2 > 0) {
			if (this._mushaf.RightHandPageIsOdd) {
				pageNumberRight = this._currentPage;
			} else {
				pageNumberRight = this._currentPage - 1;
			}
		} else if (this._mushaf.RightHandPageIsOdd
				&& this._currentPage == 0) {
			pageNumberRight = 0;
		} else if (this._mushaf.RightHandPageIsOdd) {
			pageNumberRight = this._currentPage - 1;
		} else {
			pageNumberRight = this._currentPage;
		}

		// Zero-pads to three digits, so page 5 becomes the resource name p005.
		NumberFormat formatter = new DecimalFormat("000");
		String pageNumberRightFormatted = formatter.format(pageNumberRight);

		String indoPakPageImageNameRight = "p" + pageNumberRightFormatted;

		int indoPakPageResourceId = 0;

		try {
			// getIdentifier returns 0 when no drawable has that name, and then the old image and
			// matrix stay.
			indoPakPageResourceId = getResources().getIdentifier(
					"drawable/" + indoPakPageImageNameRight, null,
					this.getPackageName());
		} catch (Exception e) {
		}

		if (indoPakPageResourceId > 0) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					indoPakPageResourceId);
			_view.setImageBitmap(bitmap);
			// CenterFitImage composes onto the matrix with post operations, so it has to start
			// from identity.
			_matrix.reset();
			this.CenterFitImage();
			_mode = TouchMode.NONE;
		}

		// The current slot follows the page even when no image was found.
		this._bookmarks.getCurrentPosition().Location = this._mushaf
				.GetJuzLocationOfPage(this._currentPage);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Handle touch events here...

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// The snapshot and start point are the base that every later pan move is measured
			// from.
			_savedMatrix.set(_matrix);
			_start.set(event.getX(), event.getY());
			_mode = TouchMode.FINGERDOWN;
			_singleFingerTouchDownPoint = new PointF(event.getX(),
					event.getY());
			Log.d(TAG, "mode=" + _mode); // write to LogCat
			break;
		case MotionEvent.ACTION_UP:
			// A release within the touch tolerance with no pan or pinch is a tap. It turns the
			// page only at fit scale; when zoomed it refits the page instead.
			if (this.IsSameTouchPoint(_singleFingerTouchDownPoint, event)) {
				if (_mode == TouchMode.FINGERDOWN) {
					if (_currentScale == _minZoom) {
						this.ChangePage(event.getX(), event.getY());
					} else {
						this.ShowPage();
					}
				}
			}
			_mode = TouchMode.NONE;
			Log.d(TAG, "mode=" + _mode);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Pinch starts only when the fingers are more than 10 px apart, which avoids dividing
			// by a near-zero spacing later.
			_oldDist = this.CalculateSpacing(event);
			Log.d(TAG, "_oldDist=" + _oldDist);
			if (_oldDist > 10f) {
				_savedMatrix.set(_matrix);
				this.CalculateMidPoint(_mid, event);
				_mode = TouchMode.PINCH;
				Log.d(TAG, "mode=" + _mode);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (_mode == TouchMode.FINGERDOWN || _mode == TouchMode.PAN) {

				// Pan only once the finger has left the touch-down point
				if (!this.IsSameTouchPoint(_singleFingerTouchDownPoint,
						event)) {
					// Recomputes from the snapshot so dx and dy are the total offset from the
					// touch-down point.
					_matrix.set(_savedMatrix);
					_matrix.getValues(_matrixValues);

					float currentY = _matrixValues[Matrix.MTRANS_Y];
					float currentX = _matrixValues[Matrix.MTRANS_X];
					float currentScale = _matrixValues[Matrix.MSCALE_X];
					// The page's on-screen size comes from the snapshot's x scale, which is also
					// used for height since scaling is uniform.
					float currentHeight = _pageHeight * currentScale;
					float currentWidth = _pageWidth * currentScale;

					float dx = event.getX() - _start.x;
					float dy = event.getY() - _start.y;

					float newX = currentX + dx;
					float newY = currentY + dy;

					RectF drawingRect = new RectF(newX, newY, newX
							+ currentWidth, newY + currentHeight);

					// diffUp is positive only when both page edges moved above the view's edges,
					// and diffDown is negative only when both moved below; the smaller overshoot
					// is undone. At fit scale, a drag of 50 px up gives diffs of 50 and 50, so dy
					// returns to 0.
					float diffUp = Math.min(_viewRect.bottom
							- drawingRect.bottom, _viewRect.top
							- drawingRect.top);
					float diffDown = Math.max(_viewRect.bottom
							- drawingRect.bottom, _viewRect.top
							- drawingRect.top);
					float diffLeft = Math.min(_viewRect.left - drawingRect.left,
							_viewRect.right - drawingRect.right);
					float diffRight = Math.max(_viewRect.left - drawingRect.left,
							_viewRect.right - drawingRect.right);

					if (diffUp > 0) {
						dy += diffUp;
					}

					if (diffDown < 0) {
						dy += diffDown;
					}

					if (diffLeft > 0) {
						dx += diffLeft;
					}

					if (diffRight < 0) {
						dx += diffRight;
					}

					_matrix.postTranslate(dx, dy);

					// An upward swipe that starts a pan and is clamped by more than 10 px opens
					// the options menu, as happens when dragging up at fit scale.
					if (_mode == TouchMode.FINGERDOWN && diffUp > 10) {
						this.openOptionsMenu();
					}
					_mode = TouchMode.PAN;

					Log.d(TAG, "mode=" + _mode);
				}
			} else if (_mode == TouchMode.PINCH) {
				float newDist = this.CalculateSpacing(event);
				Log.d(TAG, "newDist=" + newDist);
				if (newDist > 10f) {
					_matrix.set(_savedMatrix);
					// Total scale is clamped to the range from _minZoom to _maxZoom. With a saved
					// scale of 1.55 and a ratio of 2.5, the total 3.875 exceeds 3, so the ratio
					// becomes 3 / 1.55, about 1.94.
					_currentScale = newDist / _oldDist;
					_matrix.getValues(_matrixValues);
					float savedScale = _matrixValues[Matrix.MSCALE_X];
					if (_currentScale * savedScale > _maxZoom) {
						_currentScale = _maxZoom / savedScale;
					} else if (_currentScale * savedScale < _minZoom) {
						_currentScale = _minZoom / savedScale;
					}
					_matrix.postScale(_currentScale, _currentScale, _mid.x,
							_mid.y);
				}
			}
			break;

		}

		// Applied after every event, including ones that leave the matrix unchanged.
		_view.setImageMatrix(_matrix);

		return true; // indicate event was handled
	}

	// Scale the page to the display height and center it in the view
	private void CenterFitImage() {
		RectF rect = new RectF(0, 0, _pageWidth, _pageHeight);
		// On a display 1080 px high, the scale is 1080 / 696, about 1.55, which makes the page
		// about 1566 px wide.
		float autofitScale = this._displayInfo.heightPixels / (float) _pageHeight;

		if (autofitScale != 1) {
			_matrix.postScale(autofitScale, autofitScale);
		}

		// Setting both values to the fit scale is what lets the tap check in onTouch see an
		// unzoomed page.
		_currentScale = autofitScale;
		_minZoom = autofitScale;

		_matrix.mapRect(rect);
		float height = rect.height(); // new height of the image
		float width = rect.width(); // new width of the image

		float deltaX = 0, deltaY = 0;

		int viewHeight = this._displayInfo.heightPixels;

		if (height != viewHeight) {
			// Centers the page. On a 1920×1080 display, deltaX is (1920 − 1566) / 2, about 177,
			// and deltaY is about 0.
			deltaY = (viewHeight - height) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = this._displayInfo.heightPixels - rect.bottom;
		}

		int viewWidth = this._displayInfo.widthPixels;

		if (width != viewWidth) {
			deltaX = (viewWidth - width) / 2 - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
		}
		_matrix.postTranslate(deltaX, deltaY);
		_view.setImageMatrix(_matrix);

		// For a centered page this matches its fitted bounds, for example (177, 0, 1743, 1080).
		_viewRect = new RectF(deltaX, deltaY, this._displayInfo.widthPixels
				- deltaX, this._displayInfo.heightPixels - deltaY);
	}

	// Find the distance between the two fingers
	private float CalculateSpacing(MotionEvent event) {
		// Returns 0 for a single pointer, which stays under the 10 px pinch threshold.
		if (event.getPointerCount() > 1) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		} else {
			return 0;
		}
	}

	// Find the midpoint between the two fingers
	private void CalculateMidPoint(PointF point, MotionEvent event) {
		if (event.getPointerCount() > 1) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		} else {
			// With one pointer the midpoint is that pointer itself.
			point.set(event.getX(0), event.getY(0));
		}
	}

	// Check if the two touch points are within a few pixels of each other
	private boolean IsSameTouchPoint(PointF downPoint, MotionEvent event) {
		float dx = event.getX() - downPoint.x;
		float dy = event.getY() - downPoint.y;
		float distance = (float) Math.sqrt(dx * dx + dy * dy);
		// The 11 px tolerance absorbs finger jitter so a tap is not taken as a pan.
		return distance < 11;
	}
}
