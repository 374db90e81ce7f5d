/*
 * Runs the app's main screen: a drawer of menu entries, a company spinner in the footer, and
 * header filter, search and refresh actions around one current BaseFragment page. Drawer clicks
 * pass through onMenuItemClick and menuClick to openPage, which records the page in curFargment,
 * sets the header, footer, orientation and home icon, and puts the page in the main or back-stack
 * container; backPage undoes a stacked page and re-applies the flags the page stored. Choosing a
 * company reloads its society list and tells the page. The profile picture flow starts a camera or
 * gallery app, decodes a reduced, EXIF-rotated bitmap and saves its path per user in
 * PreferenceHelper. The static isMpinRequire decides whether onResume shows the MPIN screen, and a
 * counter kept in preferences feeds the notification badge.
 */
package com.Renvenix.MuApp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.Renvenix.MuApp.classes.CompanyData;
import com.Renvenix.MuApp.classes.Menus;
import com.Renvenix.MuApp.frg.BaseFragment;
import com.Renvenix.MuApp.frg.Frg_AboutUs;
import com.Renvenix.MuApp.frg.Frg_Attendance;
import com.Renvenix.MuApp.frg.Frg_Dashboard;
import com.Renvenix.MuApp.frg.Frg_Farmer_Ledger;
import com.Renvenix.MuApp.frg.Frg_Live_Milk_Colletion;
import com.Renvenix.MuApp.frg.Frg_Locate_Farmer;
import com.Renvenix.MuApp.frg.Frg_Locate_VDCS;
import com.Renvenix.MuApp.frg.Frg_Notification;
import com.Renvenix.MuApp.frg.Frg_Service_Calls;
import com.Renvenix.MuApp.frg.Frg_SocietyClosingCash;
import com.Renvenix.MuApp.frg.Frg_SocietyClosingStock;
import com.Renvenix.MuApp.frg.Frg_SocietyWiseEditMilkCollection;
import com.Renvenix.MuApp.frg.Frg_SocietyWiseLocalSale;
import com.Renvenix.MuApp.frg.Frg_SocietyWiseMilkCollection;
import com.Renvenix.MuApp.frg.Frg_SocietyWisePendingTrucksheet;
import com.Renvenix.MuApp.frg.Frg_Society_Info;
import com.Renvenix.MuApp.frg.Frg_Ticket_List;
import com.Renvenix.MuApp.frg.Frg_UnregisteredFarmers;
import com.Renvenix.MuApp.listener.onCommonListener;
import com.Renvenix.MuApp.listener.onPermisionChecked;
import com.Renvenix.MuApp.service.LocationService;
import com.Renvenix.MuApp.utils.AppText;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.Internet;
import com.Renvenix.MuApp.utils.PSDialogUtils;
import com.Renvenix.MuApp.utils.PreferenceHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the company footer, the notification bell and the profile frame;
 * onClick sorts them by view id.
 */
public class Act_Main extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int CROP_FROM_CAMERA = 2;
	private static final int PICK_FROM_FILE = 3;
	AlertDialog.Builder alertBuilder;
	private static final int MEGABYTE = 1024 * 1024;
	public DrawerLayout drawerLayout;
	private LinearLayout drawerContainer;
	private RelativeLayout rlProfile;
	RelativeLayout mainContainer, fragmentContainer, backStateContainer;
	private RelativeLayout companyFotter;
	Spinner companySpinner;
	ImageView profileImage;
	AppText userNameText, userMobileText;
	ListView menuList;

	/**
	 * Set to this in initVariable and cleared in onDestroy, so it is null before the first
	 * onCreate and after the activity is destroyed.
	 */
	public static Act_Main mainActivity;
	public Menu headerMenu;

	MenuAdapter menuAdapter;
	ArrayList<Menus> menus;
	/**
	 * Holds a Menus id, not a list index: MenuAdapter highlights the row whose getId() equals it,
	 * and -1 highlights no row.
	 */
	int selectedMenuItem = 0;
	int pendingIndex = 0;
	/**
	 * Id of the last entry handled by menuClick.
	 */
	public int selectedMenuId = 0;

	private FragmentTransaction transaction;
	private BaseFragment curFargment;

	/**
	 * Spinner positions; previousCompanyIndex lets the failure path of GetSocietyList put the
	 * spinner back on the company in use before the change.
	 */
	int selectedCompanyIndex = 0, previousCompanyIndex = 0;
	String[] profileDialogOptions;
	private AlertDialog profilrDialog, cropDialog;
	/**
	 * Alert types for showAlert; each type picks the message and what the two buttons do.
	 */
	public static final int ALERT_LOGOUT = 1;
	public static final int ALERT_EXIT = 2;
	public static final int ALERT_FORCE_EXIT = 3;
	/**
	 * Operations for setNotificationCounter, which keeps the unread count in the PREF_NOTI_COUNTER
	 * preference.
	 */
	public static final int NOTI_SET_COUNTER = 1;
	public static final int NOTI_SHOW_COUNTER = 2;
	public static final int NOTI_COUNTER_INCREMENT = 3;
	public static final int NOTI_COUNTER_DECREMENT = 4;

	/**
	 * Static flag cleared on every activity result and set true when the Dashboard entry is
	 * clicked in menuClick.
	 */
	public static boolean isRefresh = true;

	/**
	 * Drawable that openPage or backPage last set as the home indicator; onSupportNavigateUp
	 * compares it with the back icon to choose between going back and opening the drawer.
	 */
	private int homeIconId;
	public int pageOrientation = 0;
	Uri imageUri;
	String userPhotoPath = "";
	/**
	 * Path of the file the camera writes to. It is static, set in openCamare, and read after the
	 * result returns by saveCamaraPhoto and saveCropPhoto.
	 */
	public static String image_file_path = "";
	private RelativeLayout rlNotification;
	public AppText tvNotiCounter;
	FrameLayout profileFrame;
	boolean spinnerReady = false;
	/**
	 * Set by a failed society fetch so that the spinner callback caused by the revert skips
	 * GetSocietyList; that callback clears it again.
	 */
	public static boolean isNoSociety;
	boolean menuBusy = false;
	/**
	 * Picks the branch in loadPickedPhoto: when true, the camera file path; when false, the
	 * gallery Uri.
	 */
	boolean pickedFromCamera = false;
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	private MyBroadcastReceiver myBroadcastReceiver;
	private RelativeLayout rlmainFragmentContainer;
	/**
	 * True until the first onCreateOptionsMenu call, which is the only one that sets the
	 * change-shift icon on the filter action.
	 */
	boolean firstHeaderMenu = true;
	RelativeLayout companyFooterView;


	/**
	 * Returns true while the profile picker dialog or the crop dialog is showing, and false when
	 * both are null or hidden.
	 */
	public boolean isDialogOPen() {

		boolean isDailogShowing = false;

		if (profilrDialog != null && profilrDialog.isShowing()) {
			isDailogShowing = true;

		} else if (cropDialog != null && cropDialog.isShowing()) {
			isDailogShowing = true;
		}

		return isDailogShowing;

	}

	/**
	 * Dispatches on the request code given when the picker was started. Every path that reaches a
	 * picture ends in loadPickedPhoto or saveCropPhoto, which show the picture in profileImage and
	 * store its path for the current user.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result clears the static isRefresh; in this class only the Dashboard entry in
		// menuClick sets it back to true.
		isRefresh = false;

		switch (requestCode) {

		case PICK_FROM_CAMERA:
			// The flag is set even when the capture is cancelled, but loadPickedPhoto runs only on
			// RESULT_OK and then reads the file named by image_file_path.
			pickedFromCamera = true;
			if (resultCode == RESULT_OK) {
				loadPickedPhoto();
			}
			break;

		case CROP_FROM_CAMERA:

			// A crop result may carry the bitmap in the "data" extra. When the intent, its extras
			// or that bitmap is missing, or reading them throws, the picture is loaded instead
			// from the source that pickedFromCamera selects.
			if (data != null) {
				try {

					Bundle extras = data.getExtras();

					if (extras != null) {
						Bitmap bMap = (Bitmap) extras.getParcelable("data");
						if (bMap != null) {
							saveCropPhoto(bMap);
						} else {
							loadPickedPhoto();
						}
					} else {
						loadPickedPhoto();
					}

				} catch (Exception e) {
					loadPickedPhoto();
				}
			} else {
				loadPickedPhoto();
			}

			break;

		// The gallery result only carries a content Uri. loadPickedPhoto takes the gallery
		// branch because pickedFromCamera is false.
		case PICK_FROM_FILE:
			pickedFromCamera = false;
			if (data != null) {
				pickedFromCamera = false;
				imageUri = data.getData();
				loadPickedPhoto();
			}
			break;
		}
	}

	/**
	 * Any exception from the two save paths is logged here and shown as a toast, so a failed pick
	 * never ends the activity and the user can try again.
	 */
	private void loadPickedPhoto() {
		try {
			if (pickedFromCamera) {
				saveCamaraPhoto();
			} else {
				saveGalleryPhoto();
			}
		} catch (Exception e) {
			GlobalUtils.getInstance().logStackTrace(e);
			Toast.makeText(Act_Main.this, "Problem in selecting photo, Please try again.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Decodes the file the camera wrote at image_file_path into a reduced, rotated bitmap, shows
	 * it, then stores the path; a rethrown exception reaches loadPickedPhoto.
	 */
	private void saveCamaraPhoto() {

		Bitmap photo = null;

		try {

			photo = decodeFile(new File(image_file_path), image_file_path);
			profileImage.setImageBitmap(photo);
			setUserPic(image_file_path);

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Turns the picked content Uri into a file path through the MediaStore DATA column, stores
	 * that path first and then decodes it for display. A null cursor or a missing row throws, and
	 * loadPickedPhoto reports it.
	 */
	@SuppressWarnings("deprecation")
	private void saveGalleryPhoto() {
		String imgPath = "";
		Bitmap photo = null;

		Uri u = imageUri;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(u, projection, null, null, null);
		try {
			cursor.moveToFirst();

			int column_index_data = cursor.getColumnIndex(projection[0]);
			imgPath = cursor.getString(column_index_data);
		} finally {
			cursor.close();
		}

		setUserPic(imgPath);

		photo = decodeFile(new File(imgPath), imgPath);
		profileImage.setImageBitmap(photo);
	}

	/**
	 * Stores the path under the logged-in user's mobile number, so initVariable reloads the
	 * picture for the same user on the next start.
	 */
	public void setUserPic(String filepath) {
		PreferenceHelper.init(getApplicationContext());
		String userMobileNo = PreferenceHelper.getString("UserMobileNo", "");
		PreferenceHelper.addPhoto(userMobileNo, filepath);
	}

	/**
	 * Creates a timestamped file such as tmp_avatar_<millis>.jpg in the MuApp folder under the
	 * app's files directory, turns it into a Uri with getURI, and asks a camera app to write the
	 * picture there. The grant flags let the camera app write to that Uri. Without a Uri it shows
	 * a toast and stops; if no camera app exists, the launch exception is only printed.
	 */
	public void openCamare(boolean isCamara) {

		File file = null;

		try {
			File tmpDir = new File(getFilesDir().getPath() + "/MuApp");

			if (!tmpDir.exists()) {
				tmpDir.mkdirs();
			}

			file = new File(tmpDir, "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg");

			imageUri = getURI(file);

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (imageUri == null) {

			GlobalUtils.getInstance().showToast("Problem in saving photo.");
			return;
		}

		if (file != null) {
			// Kept because saveCamaraPhoto finds the captured picture by this path once the camera
			// returns.
			image_file_path = file.getPath();
		}

		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		try {
			intent.putExtra("return-data", true);

			startActivityForResult(intent, PICK_FROM_CAMERA);

		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes the cropped bitmap as PNG into image_file_path, then shows the bitmap and stores the
	 * path. When no path is set, it first creates a new timestamped file under the app's MuApp
	 * folder. Any existing file at the path is deleted before writing, and a write failure is
	 * logged without changing the shown picture.
	 */
	private void saveCropPhoto(Bitmap photo) {

		try {

			if (photo != null) {

				if (photo != null) {

					ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();

					if (photo != null) {

						photo.compress(Bitmap.CompressFormat.PNG, 80, byteArrayBitmapStream);

						byteArrayBitmapStream.toByteArray();

						try {

							ByteArrayOutputStream bos = new ByteArrayOutputStream();

							photo.compress(Bitmap.CompressFormat.PNG, 40, bos);
							File tmp_f = null;

							// An empty path means no camera file was prepared, so a new file and
							// Uri are made here and the path is remembered.
							if (image_file_path.length() <= 0) {
								File tmpDir = new File(getFilesDir().getPath(), "MuApp");

								if (!tmpDir.exists()) {
									tmpDir.mkdir();
								}
								tmp_f = new File(tmpDir, "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg");

								imageUri = getURI(tmp_f);
								image_file_path = tmp_f.getPath();

							} else {
								tmp_f = new File(image_file_path);
							}

							if (tmp_f.exists()) {
								tmp_f.delete();
							}

							FileOutputStream fos = new FileOutputStream(new File(image_file_path));

							fos.write(bos.toByteArray());
							fos.close();

							profileImage.setImageBitmap(photo);
							setUserPic(image_file_path);

						} catch (Exception e) {
							GlobalUtils.getInstance().logStackTrace(e);
						}
					}
				}
			}

		} catch (Exception e) {

		}

	}

	/**
	 * Decodes in two passes: first the bounds only, then the pixels with a power-of-two
	 * inSampleSize. It returns null when opening or reading the file throws an IOException.
	 */
	public static Bitmap decodeFile(File f, String imgPath) {

		try {

			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			try (FileInputStream in = new FileInputStream(f)) {
				BitmapFactory.decodeStream(in, null, o);
			}

			// Find the correct scale value. It should be the power of 2.
			int REQUIRED_SIZE = 70;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			// Example: a 4000 x 3000 photo keeps doubling the scale while both halved sides stay
			// at least 70. At scale 16 the halved sides are 125 and 93; at 32 the width gives 62,
			// so the loop stops at 32 and the decode is about 125 x 93. A picture with a side
			// under 140 keeps scale 1.
			int scale = 1;
			while (true) {
				if (width_tmp / scale / 2 < REQUIRED_SIZE || height_tmp / scale / 2 < REQUIRED_SIZE)
					break;
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;

			// Only IOException is caught here. Other failures, including a null bitmap
			// reaching rotateImage, propagate to the caller.
			try (FileInputStream in = new FileInputStream(f)) {
				Bitmap bmp = rotateImage(BitmapFactory.decodeStream(in, null, o2), 90, imgPath);
				return bmp;
			}

		} catch (IOException e) {

			Log.e("@File", e.getMessage());
		}

		return null;
	}

	/**
	 * Rotates by the angle the file's EXIF orientation tag calls for: 3 gives 180, 6 gives 90 and
	 * 8 gives 270 degrees, while any other value or an unreadable tag gives 0. createBitmap with
	 * filtering returns the rotated copy, so bitmap must not be null.
	 */
	public static Bitmap rotateImage(Bitmap bitmap, float angle, String photoPath) {

		int degree = 0;

		try {
			ExifInterface exif = new ExifInterface(photoPath);

			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

			Log.e("AAYYYYYYY", orientation + "");

			switch (orientation) {
			case 0:
				break;

			case 3: {
				Log.e("AA!!!!", "444");

				degree = 180;
			}
				break;
			case 6: {
				Log.e("AA!!!!", "2222");

				degree = 90;
			}

				break;

			case 8: {

				Log.e("AA!!!!", "5555");

				degree = 270;
				break;
			}
			}

		} catch (Exception e) {
			GlobalUtils.getInstance().logStackTrace(e);
		}

		Matrix matrix = new Matrix();

		matrix.postRotate(degree);

		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		return rotatedBitmap;
	}

	/**
	 * Order matters. initVariable creates menus and the adapter and loads the photo path that
	 * initView reads, addListener attaches that adapter, initProfileDialog must exist before a
	 * profile click, and openMain runs last to show the first page. When the killed-by-system flag
	 * is set, the splash activity replaces this screen before any layout is inflated.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GlobalUtils.getInstance().log("@AL", "onCreate()");

		if (isAppKilledBySystem()) {

			GlobalUtils.getInstance().log("@AL", "Act_Main - isAppKillBySystem");

			setAppKilledBySystem(false);
			Intent intent = new Intent(this, Act_SplashActivity.class);
			startActivity(intent);
			finish();
			return;
		}

		setContentView(R.layout.activity_main);

		initVariable();
		initView();
		addListener();
		initProfileDialog();

		setNotificationCounter(NOTI_SHOW_COUNTER, 0);

		openMain();

		GlobalUtils.getInstance().log("@FCM", GlobalUtils.getInstance().getFCMId());

	}

	/***
	 * Initialize class level variable
	 **/

	private void initVariable() {

		mainActivity = this;
		PreferenceHelper.init(this);

		// Cleared so the first onResume does not open the MPIN screen; onResume then sets it true
		// for later resumes.
		isMpinRequire = false;

		menuAdapter = new MenuAdapter(getApplicationContext());
		menus = new ArrayList<Menus>();
		try {
			String userMobileNo = PreferenceHelper.getString("UserMobileNo", "");
			this.userPhotoPath = PreferenceHelper.getPhotoPath(userMobileNo, "");
		} catch (Exception e) {
			userPhotoPath = "";
		}

	};

	/**
	 * Binds the views, fills the drawer header with the stored user name and mobile number, and
	 * shows the saved profile photo. It falls back to the default icon when there is no path or
	 * when decoding returns null or throws. It then attaches the company spinner and builds the
	 * menu list, so menus is filled before openMain reads it.
	 */
	private void initView() {

		setupToolbarWithIndicator(R.drawable.ic_home_menu);
		setHeaderTitle("Dashboard");

		tvNotiCounter = (AppText) findViewById(R.id.tvNotiCounter);
		rlNotification = (RelativeLayout) findViewById(R.id.rlNotification);

		menuList = (ListView) findViewById(R.id.drawer);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerContainer = (LinearLayout) findViewById(R.id.drawerContainer);
		companySpinner = (Spinner) findViewById(R.id.spCompanyName);
		companyFotter = (RelativeLayout) findViewById(R.id.companyFotter);
		rlProfile = (RelativeLayout) findViewById(R.id.rlProfile);

		// This field and mainContainer both point at the same mainContainer view.
		rlmainFragmentContainer = (RelativeLayout) findViewById(R.id.mainContainer);
		mainContainer = (RelativeLayout) findViewById(R.id.mainContainer);
		fragmentContainer = (RelativeLayout) findViewById(R.id.fragmentContainer);
		backStateContainer = (RelativeLayout) findViewById(R.id.fragmentContainerBackState);
		// Same view as companyFotter.
		companyFooterView = (RelativeLayout) findViewById(R.id.companyFotter);

		userMobileText = (AppText) findViewById(R.id.tvUserMobileNo);
		userNameText = (AppText) findViewById(R.id.tvUserName);
		profileImage = (ImageView) findViewById(R.id.imgProfile);
		profileFrame = (FrameLayout) findViewById(R.id.flProfile);

		userNameText.setText(PreferenceHelper.getString("UserName", "") + "");
		userMobileText.setText(PreferenceHelper.getString("UserMobileNo", "") + "");

		if (userPhotoPath != null && userPhotoPath.length() > 0) {

			Bitmap b = null;
			try {
				b = decodeFile(new File(userPhotoPath), userPhotoPath);

				if (b != null) {
					profileImage.setImageBitmap(b);
				} else {
					profileImage.setImageResource(R.drawable.user_icon_small_inner);
				}

			} catch (Exception e) {
				profileImage.setImageResource(R.drawable.user_icon_small_inner);
			}

		} else {
			profileImage.setImageResource(R.drawable.user_icon_small_inner);
		}

		try {
			openCompanySppiner();
			hideShowMenuForPromptOldUser();
		} catch (Exception e) {
			GlobalUtils.getInstance().logStackTrace(e);
		}

	}

	/**
	 * Both receivers are MyBroadcastReceiver instances, so a local "pushNotification" broadcast
	 * and a system broadcast with the refresh-counter action each add one to the badge count.
	 */
	private void addListener() {

		menuList.setAdapter(menuAdapter);

		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				onMenuItemClick(position);
			}

		});

		companyFotter.setOnClickListener(this);
		rlNotification.setOnClickListener(this);
		profileFrame.setOnClickListener(this);
		rlProfile.setOnClickListener(this);

		mRegistrationBroadcastReceiver = new MyBroadcastReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("pushNotification"));

		myBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter("com.Renvenix.MuApp.ACTION_NOTI_REFRESH_COUNTER");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		Act_Main.this.registerReceiver(myBroadcastReceiver, filter);

	}

	/**
	 * When the launch intent has EXTRA_KEY_OPEN_NPTIFICATION set to true, the notification or
	 * ticket page opens. Otherwise the Dashboard opens, titled with the first entry of menus,
	 * which hideShowMenuForPromptOldUser always puts at index 0.
	 */
	private void openMain() {

		Intent intent = getIntent();

		if (intent != null && intent.hasExtra("EXTRA_KEY_OPEN_NPTIFICATION")
				&& intent.getBooleanExtra("EXTRA_KEY_OPEN_NPTIFICATION", false)) {

			openNotification(intent);

		} else {

			setMenuSelected(Menus.Dashboard.getId());
			openDashboard(menus.get(0).getName());
			closeDrawer();

		}

	}

	private void openDrawer() {

		drawerLayout.openDrawer(drawerContainer);
	}

	private void closeDrawer() {

		drawerLayout.closeDrawer(drawerContainer);
	}

	/**
	 * Disables the list and runs the click 300 ms later, after the drawer has started closing.
	 * Taps that arrive while the list is disabled are dropped, so a double tap opens only one
	 * page. The runnable checks the network and then re-enables the list whether or not a page
	 * opened.
	 */
	private void onMenuItemClick(final int menuIndex) {

		closeDrawer();

		Runnable pendingRunnable = new Runnable() {

			@Override
			public void run() {
				if (!Internet.isNetworkConnected(Act_Main.this)) {
					GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
				} else {
					menuClick(menuIndex);
				}

				menuList.setEnabled(true);
				menuBusy = false;

			}
		};

		if (menuList.isEnabled()) {

			new Handler().postDelayed(pendingRunnable, 300);
			menuList.setEnabled(false);

		}

	}

	/**
	 * On the live milk collection page the picker is refused. Elsewhere, storage and camera
	 * permissions are requested. The callback clears the MPIN flags here and in two fragments so
	 * that this activity's resume after the permission prompt does not ask for the MPIN. It shows
	 * the picker when access is granted and closes the drawer when it is refused.
	 */
	private void onUserProfileClick() {

		if (curFargment instanceof Frg_Live_Milk_Colletion) {
			GlobalUtils.getInstance().showToast("Please try this task at another page.");
			closeDrawer();

		} else if (profilrDialog != null) {

			permisionListetener = new onPermisionChecked() {
				@Override
				public void onChecked(boolean allow) {

					isMpinRequire = false;
					Frg_Live_Milk_Colletion.isMpinRequire = false;
					Frg_Dashboard.isMpinRequire = false;

					if (allow) {
						profilrDialog.show();
					} else {
						closeDrawer();
					}

				}
			};
			checkRunTimePermission(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE },
					permisionListetener);

		}
	}

	/**
	 * Handles the footer, the profile frame and the notification bell; a footer click rebuilds the
	 * spinner adapter through openCompanySppiner.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.companyFotter:
			openCompanySppiner();
			break;

		case R.id.flProfile:
			onUserProfileClick();
			break;

		case R.id.rlNotification:
			openNotification(null);
			break;

		}

	}

	/**
	 * When openPage has set the back indicator for a stacked page, the up button acts as back.
	 * With the menu indicator, it rebuilds the drawer list for the current company and opens the
	 * drawer.
	 */
	@Override
	public boolean onSupportNavigateUp() {

		try {
			if (homeIconId == R.drawable.ic_home_back) {
				onBackPressed();
			} else {

				hideShowMenuForPromptOldUser();

				openDrawer();
			}
		} catch (Exception e) {
			GlobalUtils.getInstance().logStackTrace(e);
		}

		return super.onSupportNavigateUp();
	}

	/**
	 * Keeps the inflated menu in headerMenu; the show and hide helpers return early until this has
	 * run.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_both, menu);

		this.headerMenu = menu;

		// openDashboard in onCreate runs while headerMenu is still null, so its icon change is
		// applied here the first time the menu is built.
		if (firstHeaderMenu) {
			setHeaderMenuIcon(R.id.action_filter, R.drawable.ic_change_shift);

		}

		firstHeaderMenu = false;

		return true;
	}

	/**
	 * Passes the filter, search and refresh actions to the current page, and sends the home item
	 * to onSupportNavigateUp; it returns true for every item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.action_filter:

			getCurFargment().onFileterClick();

			break;

		case android.R.id.home:

			onSupportNavigateUp();

			break;

		case R.id.action_search:

			getCurFargment().onSearchClick();

			break;

		case R.id.action_refresh:

			getCurFargment().onRefreshClick();

			break;

		default:
			break;
		}

		return true;
	}

	/**
	 * Sets the flag that onCreate checks; when onCreate finds it set, it clears the flag and
	 * restarts at the splash screen.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		GlobalUtils.getInstance().log("@AL", "onStart()");

		setAppKilledBySystem(true);

	}

	/**
	 * When isMpinRequire is true, the MPIN screen opens unless the current page is the dashboard
	 * or live milk collection. When it is false, it is set to true so the next resume asks.
	 * openMpin and the PDF viewer launch clear the flag before leaving, so the return does not
	 * prompt. LocationService is started on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		GlobalUtils.getInstance().log("@AL", "onResume()");

		if (isMpinRequire()) {

			if (curFargment instanceof Frg_Dashboard || curFargment instanceof Frg_Live_Milk_Colletion) {
			} else {
				openMpin();
			}

		} else {
			setMpinRequire(true);
		}

		startService(new Intent(this, LocationService.class));
	}

	@Override
	protected void onPause() {
		super.onPause();
		GlobalUtils.getInstance().log("@AL", "onPause()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		GlobalUtils.getInstance().log("@AL", "onStop()");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		GlobalUtils.getInstance().log("@AL", "onRestart()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlobalUtils.getInstance().log("@AL", "onDestroy()");
		mainActivity = null;
		// Both are registered in addListener, which onCreate skips when it restarts the app.
		if (myBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
			unregisterReceiver(myBroadcastReceiver);
		}
	}

	/**
	 * A null intent means the bell was clicked: the badge is refreshed, no drawer entry stays
	 * highlighted, and the notification page opens without the footer. From a launch intent, type
	 * 5 opens the ticket list with the footer and any other type opens the notification page.
	 * toggelFooter comes after openPage because openPage always turns the footer on.
	 */
	private void openNotification(Intent intent) {

		if (intent == null) {
			setNotificationCounter(NOTI_SHOW_COUNTER, 0);
			selectedMenuItem = -1;
			menuAdapter.notifyDataSetChanged();
			openPage(new Frg_Notification(), Menus.Notifications.getName(), ORIENTATION_PORTRAIT, HEADER_MENU_NONE);

			toggelFooter(false);
			closeDrawer();

		} else {
			intent.getIntExtra("EXTRA_KEY_NOTIFICATION_ID", 0);
			int type = intent.getIntExtra("EXTRA_KEY_NOTIFICATION_TYPE", 0);
			intent.getIntExtra("EXTRA_KEY_NOTIFICATION_CATEGORY", 0);

			if (type == 5) { // ticket

				selectedMenuItem = -1;
				menuAdapter.notifyDataSetChanged();
				openPage(new Frg_Ticket_List(), Menus.Ticket.getName(), ORIENTATION_PORTRAIT, HEADER_MENU_SEARCH);

				toggelFooter(true);
			}

			else {
				setNotificationCounter(NOTI_SHOW_COUNTER, 0);
				selectedMenuItem = -1;
				menuAdapter.notifyDataSetChanged();
				openPage(new Frg_Notification(), Menus.Notifications.getName(), ORIENTATION_PORTRAIT, HEADER_MENU_NONE);

				toggelFooter(false);
			}

			closeDrawer();

		}

	}

	/**
	 * The filter icon is switched to the change-shift drawable after openPage, because
	 * handleHeaderMenu in openPage sets the plain filter icon.
	 */
	private void openDashboard(String name) {

		openPage(new Frg_Dashboard(), name, ORIENTATION_PORTRAIT, HEADER_MENU_FILTER);

		setHeaderMenuIcon(R.id.action_filter, R.drawable.ic_change_shift);

	}

	/**
	 * Also stores the flag in the current page so setCurrentFragmentStuff can restore it after
	 * backPage; curFargment must already be set.
	 */
	public void toggelFooter(boolean need) {

		if (need)
			companyFotter.setVisibility(View.VISIBLE);
		else
			companyFotter.setVisibility(View.GONE);

		getCurFargment().setNeedCompanyChangeFooter(need);
	}

	/**
	 * MenuAdapter compares this value with Menus ids, and the callers here pass getId(), not a
	 * list position.
	 */
	public void setMenuSelected(int position) {

		selectedMenuItem = position;
		menuAdapter.notifyDataSetChanged();

	}

	/**
	 * Looks up the entry at the clicked list position in menus, which must still match what the
	 * adapter showed, and opens its page by id. The collection, local sale, trucksheet and ledger
	 * pages ask for landscape and the rest for portrait. The manual opens in a browser only when
	 * online, and Logout asks for confirmation only when online.
	 */
	public void menuClick(int position) {
		Menus menu = menus.get(position);
		String menuName = menu.getName();
		int menuId = menu.getId();
		selectedMenuId = menuId;

		if (selectedMenuId == Menus.Dashboard.getId()) {

			isRefresh = true;
			setMenuSelected(selectedMenuId);
			openDashboard(menuName);

		} else if (selectedMenuId == Menus.LiveMilkCollection.getId()) {
			setMenuSelected(selectedMenuId);
			openPage(new Frg_Live_Milk_Colletion(), menuName, ORIENTATION_LANDSCAPE, HEADER_MENU_FILTER);

			setHeaderMenuIcon(R.id.action_search, R.drawable.ic_summary);

		} else if (selectedMenuId == Menus.SocietyInfo.getId()) {
			setMenuSelected(selectedMenuId);
			openPage(new Frg_Society_Info(), menuName, ORIENTATION_PORTRAIT, HEADER_MENU_SEARCH);

		} else if (selectedMenuId == Menus.Locate_VDCS.getId()) {

			setMenuSelected(selectedMenuId);
			// The title is a fixed string rather than the entry's name.
			openPage(new Frg_Locate_VDCS(), "Society Near Me", ORIENTATION_PORTRAIT, HEADER_MENU_FILTER);

		} else if (selectedMenuId == Menus.Locate_Farmer.getId()) {

			setMenuSelected(selectedMenuId);
			openPage(new Frg_Locate_Farmer(), "Farmer Near Me", ORIENTATION_PORTRAIT, HEADER_MENU_FILTER);

		} else if (selectedMenuId == Menus.ServiceCalls.getId()) {

			setMenuSelected(selectedMenuId);
			openPage(Frg_Service_Calls.getInstanse(null), menuName, ORIENTATION_PORTRAIT, HEADER_MENU_NONE);
		}

		// society reports //

		else if (selectedMenuId == Menus.SocietyWiseMilkCollection.getId()) {
			setMenuSelected(selectedMenuId);
			openPage(new Frg_SocietyWiseMilkCollection(), menuName, ORIENTATION_LANDSCAPE, HEADER_MENU_FILTER);

		}

		else if (selectedMenuId == Menus.SocietywiseEditWiseMilkCollection.getId()) {
			setMenuSelected(selectedMenuId);
			openPage(new Frg_SocietyWiseEditMilkCollection(), menuName, ORIENTATION_LANDSCAPE, HEADER_MENU_FILTER);

		}

		else if (selectedMenuId == Menus.SocietyWiseLocalSale.getId()) {
			setMenuSelected(selectedMenuId);
			openPage(new Frg_SocietyWiseLocalSale(), menuName, ORIENTATION_LANDSCAPE, HEADER_MENU_FILTER);

		}

		else if (selectedMenuId == Menus.SocietyWisePendingTrucksheet.getId()) {
			setMenuSelected(selectedMenuId);
			openPage(new Frg_SocietyWisePendingTrucksheet(), menuName, ORIENTATION_LANDSCAPE, HEADER_MENU_FILTER);

		}

		else if (selectedMenuId == Menus.SocietyClosingStock.getId()) {
			setMenuSelected(selectedMenuId);
			openPage(new Frg_SocietyClosingStock(), menuName, ORIENTATION_PORTRAIT, HEADER_MENU_ALL);

		}

		else if (selectedMenuId == Menus.SocietyClosingCash.getId()) {
			setMenuSelected(selectedMenuId);
			openPage(new Frg_SocietyClosingCash(), menuName, ORIENTATION_PORTRAIT, HEADER_MENU_ALL);

		}

		else if (selectedMenuId == Menus.Farmer_Ledger.getId()) {
			setMenuSelected(selectedMenuId);
			openPage(new Frg_Farmer_Ledger(), menuName, ORIENTATION_LANDSCAPE, HEADER_MENU_FILTER);

		}

		else if (selectedMenuId == Menus.Attendance.getId()) {
			setMenuSelected(selectedMenuId);
			openPage(new Frg_Attendance(), menuName, ORIENTATION_PORTRAIT, HEADER_MENU_NONE);

		}

		else if (selectedMenuId == Menus.Ticket.getId()) {
			setMenuSelected(selectedMenuId);
			openPage(new Frg_Ticket_List(), menuName, ORIENTATION_PORTRAIT, HEADER_MENU_SEARCH);

		}

		else if (selectedMenuId == Menus.UseeManual.getId()) {
			checkPDFTime();

		} else if (selectedMenuId == Menus.AboutUs.getId()) {
			setMenuSelected(selectedMenuId);
			openPage(new Frg_AboutUs(), menuName, ORIENTATION_PORTRAIT, HEADER_MENU_NONE);
			// openPage turns the footer on, so it is hidden afterwards for this page.
			toggelFooter(false);

		} else if (selectedMenuId == Menus.Logout.getId()) {

			if (Internet.isNetworkConnected(this)) {
				showAlert(ALERT_LOGOUT);
			} else {
				GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
			}

		} else if (selectedMenuId == Menus.UnregisteredFarmers.getId()) {
			setMenuSelected(selectedMenuId);
			openPage(new Frg_UnregisteredFarmers(), menuName, ORIENTATION_PORTRAIT, HEADER_MENU_FILTER);

		}

	}

	/**
	 * Builds a confirmation dialog that cannot be cancelled. Ok calls Logout for a logout,
	 * restarts through restartApplication for a forced exit, and otherwise finishes and ends the
	 * process. The negative button acts only for a forced exit, where it ends the process.
	 */
	public void showAlert(final int alertType) {

		alertBuilder = new AlertDialog.Builder(this);

		switch (alertType) {

		case ALERT_LOGOUT:

			alertBuilder.setMessage("Are you sure you want to Logout?");
			break;

		case ALERT_EXIT:

			alertBuilder.setMessage("Are you sure you want to exit?");
			break;

		case ALERT_FORCE_EXIT:

			alertBuilder.setMessage("Please, restart this application.");
			break;

		}

		String negativeButtonText = "Cancel";

		if (alertType == ALERT_FORCE_EXIT) {
			negativeButtonText = "Close App";
		}

		alertBuilder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (alertType == ALERT_FORCE_EXIT) {
					System.exit(0);
				}

			}
		});

		alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (alertType == ALERT_LOGOUT) {

					try {
						Logout(REQ_LOGOUT_FROM_MAINACTIVITY);
					} catch (Exception e) {
						GlobalUtils.getInstance().logStackTrace(e);
					}

				} else {

					if (alertType == ALERT_FORCE_EXIT) {
						restartApplication();
					} else {
						finish();
						System.exit(0);
					}

				}

			}
		});

		AlertDialog dialog = alertBuilder.create();

		// Outside touches and the back key cannot dismiss it, so the user must choose one of the
		// two buttons.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
	}

	/**
	 * NEW_TASK together with CLEAR_TASK removes every activity in the task, so the splash screen
	 * starts alone.
	 */
	public void restartApplication() {
		Intent i = new Intent(this, Act_SplashActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();

	}

	/**
	 * Opens the manual's web address in whichever app handles ACTION_VIEW; the address comes from
	 * GlobalUtils when its app check is true. A missing handler or any other failure becomes a
	 * toast.
	 */
	private void openPDFInBroweser() {

		try {
			String docUrl = "https://manuals.example/manual/UserManualEnglish.pdf";

			if (GlobalUtils.getInstance().isAmulApp()) {
				docUrl = GlobalUtils.getInstance().getUserManualUrl();
			}

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(docUrl));
			startActivity(intent);

		} catch (ActivityNotFoundException e) {
			Toast.makeText(Act_Main.this, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
			GlobalUtils.getInstance().logStackTrace(e);
		} catch (Exception e) {
			Toast.makeText(Act_Main.this, "Problem in opening usermanual", Toast.LENGTH_SHORT).show();
			GlobalUtils.getInstance().logStackTrace(e);

		}

	}

	/**
	 * Rebuilds menus for the selected company. A company flagged isDPU gets a short list; any
	 * other company, or no company, gets the full report list. In the full list, GlobalUtils' app
	 * check adds local sale and service calls or else the ticket entry, and adds unregistered
	 * farmers when PREF_IS_FROM_GUJARAT is also set. The adapter is notified because menuClick
	 * indexes this list.
	 */
	private void hideShowMenuForPromptOldUser() {

		boolean isDpu = false;

		CompanyData companyData = GlobalUtils.getInstance().getSelectedCompany();

		if (companyData != null) {
			isDpu = companyData.isDPU;
		}

		menus.clear();

		if (isDpu) {
			menus.add(Menus.Dashboard);
			menus.add(Menus.LiveMilkCollection);

			menus.add(Menus.SocietyWiseMilkCollection);
			menus.add(Menus.SocietywiseEditWiseMilkCollection);
			menus.add(Menus.SocietyInfo);

			menus.add(Menus.UseeManual);
			menus.add(Menus.AboutUs);
			menus.add(Menus.Logout);

		} else {

			menus.add(Menus.Dashboard);
			menus.add(Menus.LiveMilkCollection);

			menus.add(Menus.SocietyWiseMilkCollection);
			menus.add(Menus.SocietywiseEditWiseMilkCollection);

			if (GlobalUtils.getInstance().isAmulApp()) {
				menus.add(Menus.SocietyWiseLocalSale);
			}

			menus.add(Menus.SocietyWisePendingTrucksheet);
			menus.add(Menus.SocietyClosingCash);
			menus.add(Menus.SocietyClosingStock);

			menus.add(Menus.SocietyInfo);
			menus.add(Menus.Locate_VDCS);
			menus.add(Menus.Locate_Farmer);
			menus.add(Menus.Farmer_Ledger);
			menus.add(Menus.Attendance);
			if (!GlobalUtils.getInstance().isAmulApp()) {
				menus.add(Menus.Ticket);
			}

			if (GlobalUtils.getInstance().isAmulApp()) {
				menus.add(Menus.ServiceCalls);
			}

			if (GlobalUtils.getInstance().isAmulApp()) {
				boolean isFromGujarat = PreferenceHelper.getBoolean("PREF_IS_FROM_GUJARAT");
				if (isFromGujarat) {
					menus.add(Menus.UnregisteredFarmers);
				}
			}

			menus.add(Menus.UseeManual);

			menus.add(Menus.AboutUs);
			menus.add(Menus.Logout);

		}

		menuAdapter.notifyDataSetChanged();

	}

	private void showUserManual() {

		permisionListetener = new onPermisionChecked() {
			@Override
			public void onChecked(boolean allow) {

				if (allow) {
					PreferenceHelper.init(getApplicationContext());
					String path = Environment.getExternalStorageDirectory() + "/MuApp/" + "UserManualEnglish.pdf";
					openPDFfile(path);
				} else {
					isMpinRequire = false;
					Frg_Live_Milk_Colletion.isMpinRequire = false;
					Frg_Dashboard.isMpinRequire = false;
				}

			}
		};
		checkRunTimePermission(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permisionListetener);

	}

	/**
	 * Opens the online manual only when connected; offline it does nothing.
	 */
	private void checkPDFTime() {
		if (Internet.isNetworkConnected(this)) {
			openPDFInBroweser();
		}

	}

	/**
	 * There are three outcomes. When PREF_IS_USER_MANUAL_UPDATE is set, the local copy is deleted,
	 * a download starts and the flag is cleared. Otherwise a non-empty file opens in a PDF viewer.
	 * Otherwise an empty file is deleted and downloaded again. After a successful download,
	 * DownloadFile calls this method again, and with the flag cleared the file opens.
	 */
	private void openPDFfile(String path) {
		File file = new File(path);
		boolean isNewUpdate = PreferenceHelper.getBoolean("PREF_IS_USER_MANUAL_UPDATE");

		if (isNewUpdate) {
			if (file.exists()) {
				file.delete();
			}
			doweloadUserManualFile();
			PreferenceHelper.putBoolean("PREF_IS_USER_MANUAL_UPDATE", false);

		} else {
			if (file.exists() && file.length() > 0) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				try {
					Uri uri = null;
					// From N onward the file is shared through getURI with a read grant; on older
					// versions a file Uri is used.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						uri = getURI(file);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					} else {
						uri = Uri.fromFile(file);
					}

					intent.setDataAndType(uri, "application/pdf");
					// Cleared so that returning from the viewer does not bring up the MPIN screen.
					isMpinRequire = false;
					startActivity(intent);

				} catch (ActivityNotFoundException e) {
					Toast.makeText(Act_Main.this, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
					GlobalUtils.getInstance().logStackTrace(e);
				} catch (Exception e) {
					Toast.makeText(Act_Main.this, "Problem in opening usermanual", Toast.LENGTH_SHORT).show();
					GlobalUtils.getInstance().logStackTrace(e);

				}

			} else {
				if (file.exists()) {
					file.delete();
				}
				doweloadUserManualFile();
			}
		}

	}

	/**
	 * Attaches a new adapter over GlobalUtils' company list and re-selects selectedCompanyIndex.
	 * The listener changes the selected company and reloads its societies only for user picks made
	 * while online; otherwise it puts the spinner back.
	 */
	private void openCompanySppiner() {

		MySpinnerAdapter adapter = new MySpinnerAdapter(getApplicationContext(), R.layout.item_footer, GlobalUtils.getInstance().getCompanyList());

		adapter.setDropDownViewResource(R.layout.item_footer);
		companySpinner.setAdapter(adapter);
		// A new adapter starts at the first company; the one chosen stays selected, and the
		// callback of the attach is skipped again.
		companySpinner.setSelection(selectedCompanyIndex);
		spinnerReady = false;

		// Reads back the position the spinner accepted, so both indices agree with it.
		int selectedItem = companySpinner.getSelectedItemPosition();
		previousCompanyIndex = selectedCompanyIndex = selectedItem;

		companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// The first onItemSelected arrives when the adapter is attached, not from the
				// user, and this flag skips it. Each attach clears it, so only that callback is
				// ignored.
				if (spinnerReady) {

					if (Internet.isNetworkConnected(Act_Main.this)) {

						// Example: moving from company 0 to company 2 stores previous 0 and
						// selected 2, so a failed society fetch can return the spinner to 0.
						previousCompanyIndex = selectedCompanyIndex;
						selectedCompanyIndex = position;

						GlobalUtils.getInstance().setSelectedCompany(GlobalUtils.getInstance().getCompanyList().get(position));

						if (!isNoSociety)
							GetSocietyList();
						isNoSociety = false;

					} else {
						GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
						companySpinner.setSelection(selectedCompanyIndex);
					}

				}

				spinnerReady = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

	}

	/**
	 * Downloads from the URL stored under PREF_FILE_URL into UserManualEnglish.pdf, or shows a
	 * toast when offline.
	 */
	private void doweloadUserManualFile() {
		if (!Internet.isNetworkConnected(this)) {
			GlobalUtils.getInstance().showToast(getString(R.string.error_internet));
		} else {
			String fileurl = PreferenceHelper.getString("PREF_FILE_URL", "");
			DownloadFile downloadFile = new DownloadFile();
			downloadFile.execute(fileurl, "UserManualEnglish.pdf");
		}

	}

	/**
	 * Data is copied into the given file through a 1 MiB buffer until read returns -1. Any
	 * exception returns false, which leads the caller to delete the partial file.
	 */
	public boolean downloadFile(String fileUrl, File file) {
		try {

			URL url = new URL(fileUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();

			InputStream inputStream = urlConnection.getInputStream();
			FileOutputStream fileOutputStream = new FileOutputStream(file);

			byte[] buffer = new byte[MEGABYTE];
			int bufferLength = 0;
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, bufferLength);
			}
			fileOutputStream.close();
			return true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (MalformedURLException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Runs the download off the main thread behind a progress dialog. params[0] is the URL and
	 * params[1] the file name, saved in the MuApp folder of external storage. filePath is set
	 * before the transfer so onPostExecute can open or delete the file.
	 */
	private class DownloadFile extends AsyncTask<String, Void, Boolean> {
		String filePath = "";

		public DownloadFile() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				PSDialogUtils.getInstance().showProgressDialog(Act_Main.this, "Downloading..");
			} catch (Exception e) {

			}

		}

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				String fileUrl = params[0];
				String fileName = params[1];

				File file = null;
				File directory;

				String path = Environment.getExternalStorageDirectory().toString();

				directory = new File(path, "MuApp");
				directory.mkdir();

				file = new File(directory, fileName);

				try {
					file.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				filePath = file.getPath();
				boolean result = downloadFile(fileUrl, file);
				return result;

			} catch (Exception e) {
				return false;
			}

		}

		/**
		 * Runs on the main thread and hides the dialog. On success the file is reopened through
		 * openPDFfile; on failure the partial file is deleted and a toast is shown.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			PSDialogUtils.getInstance().hideProgressDialog();
			if (result) {
				openPDFfile(filePath);
			} else {
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
				GlobalUtils.getInstance().showToast("Problem in downloading file, Please try again.");
			}
		}

	}

	/**
	 * Shows each CompanyData by its name. The closed spinner uses the item_footer view from
	 * ArrayAdapter, while the drop-down inflates a new item_sppiner row every time. Both casts
	 * need an AppText root view.
	 */
	private static class MySpinnerAdapter extends ArrayAdapter<CompanyData> {
		Context context;
		List<CompanyData> items;
		LayoutInflater inflater;

		private MySpinnerAdapter(Context context, int textViewResourceId, List<CompanyData> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
			this.context = context;
			inflater = LayoutInflater.from(context);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppText label = (AppText) super.getView(position, convertView, parent);
			label.setText(items.get(position).name);

			return label;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {

			AppText text = (AppText) inflater.inflate(R.layout.item_sppiner, null);

			text.setText(items.get(position).name);

			return text;

		}
	}

	public class CropOption {
		public CharSequence title;
		public Drawable icon;
		public Intent appIntent;
	}

	/**
	 * Stores the chosen language name under the LanguageName preference.
	 */
	@Override
	protected void setLanguageName(String languageName) {
		PreferenceHelper.putString("LanguageName", languageName);

	}

	/**
	 * Shortcut for a normal page that replaces the current one instead of stacking on it.
	 */
	public void openPage(BaseFragment frg, String headerTitle, int pageMoode, int headerMenuType) {
		openPage(frg, headerTitle, pageMoode, headerMenuType, false);

	}

	/**
	 * Order matters. The old page receives onMenuChange(0) before curFargment is replaced, and the
	 * footer, header menu and title are set afterwards because each also stores its state in the
	 * new page through getCurFargment. A stacked page is added over the current one in the second
	 * container with a back indicator; a normal page replaces the main container's page and gets
	 * the menu indicator.
	 */
	public void openPage(BaseFragment frg, String headerTitle, int pageMoode, int headerMenuType, boolean isPopBackStack) {

		frg.setParent(this);

		if (getCurFargment() != null) {
			getCurFargment().onMenuChange(0);
		}

		setCurFargment(frg);

		toggelFooter(true);
		handleHeaderMenu(headerMenuType);
		setHeader(headerTitle);

		// ORIENTATION_LANDSCAPE requests sensor landscape; any other mode gives sensor portrait.
		pageOrientation = pageMoode;

		if (pageMoode == ORIENTATION_LANDSCAPE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		transaction = getSupportFragmentManager().beginTransaction();

		if (isPopBackStack) {

			homeIconId = setHomeIndicator(R.drawable.ic_home_back); // back
																	// button
			// Add the fragment to the back stack container
			transaction.add(R.id.fragmentContainerBackState, frg);

			transaction.addToBackStack(null);
			togglePopStactFragmentContainer(true);

		} else {
			homeIconId = setHomeIndicator(R.drawable.ic_home_menu); // menu button
			togglePopStactFragmentContainer(false);
			transaction.replace(R.id.fragmentContainer, frg);
		}

		transaction.commit();

	}

	/**
	 * Returns before touching the page while headerMenu is not yet inflated, so the page's refresh
	 * flag stays as it was. Otherwise it shows the refresh icon or hides and disables the item,
	 * and records the choice in the page.
	 */
	public void showHideHeaderRefreshMenu(boolean show) {
		try {

			if (headerMenu == null)
				return;

			MenuItem item = headerMenu.findItem(R.id.action_refresh);

			if (show) {
				item.setIcon(R.drawable.ic_refresh);
				item.setVisible(true);
				item.setEnabled(true);
			} else {
				item.setVisible(false);
				item.setEnabled(false);
			}

			getCurFargment().setNeedRefreshMenu(show);

		} catch (Exception e) {
			GlobalUtils.getInstance().logStackTrace(e);
		}
	}

	/**
	 * Same pattern as the refresh helper, applied to the filter action with the plain filter icon.
	 */
	public void showHideHeaderFilterMenu(boolean show) {
		try {
			if (headerMenu == null)
				return;
			MenuItem item = headerMenu.findItem(R.id.action_filter);

			if (show) {
				item.setIcon(R.drawable.ic_filter);
				item.setVisible(true);
				item.setEnabled(true);
			} else {
				item.setVisible(false);
				item.setEnabled(false);
			}

			getCurFargment().setNeedFilterMenu(show);

		} catch (Exception e) {
			GlobalUtils.getInstance().logStackTrace(e);
		}

	}

	/**
	 * Same pattern again, applied to the search action with the search icon.
	 */
	public void showHideHeaderSearchMenu(boolean show) {
		try {
			if (headerMenu == null)
				return;
			MenuItem item = headerMenu.findItem(R.id.action_search);
			if (show) {
				item.setIcon(R.drawable.ic_search);
				item.setVisible(true);
				item.setEnabled(true);
			} else {
				item.setVisible(false);
				item.setEnabled(false);
			}

			getCurFargment().setNeedSearchMenu(show);

		} catch (Exception e) {
			GlobalUtils.getInstance().logStackTrace(e);
		}
	}

	/**
	 * Sets the icon and also makes the item visible and enabled, even if handleHeaderMenu hid it;
	 * the page's stored flags are not changed.
	 */
	public void setHeaderMenuIcon(int itemId, int resourceId) {

		try {
			if (headerMenu == null)
				return;
			MenuItem item = headerMenu.findItem(itemId);
			if (item != null) {
				item.setIcon(resourceId);
				item.setVisible(true);
				item.setEnabled(true);
			}

		} catch (Exception e) {
			GlobalUtils.getInstance().logStackTrace(e);
		}

	}

	/**
	 * Header codes: 0 shows no actions, 1 shows filter and search, 2 shows filter, 3 shows search
	 * and 4 shows refresh. Each call stores its flag in the page, which backPage later restores.
	 */
	public void handleHeaderMenu(int headerMenuType) {

		switch (headerMenuType) {
		case HEADER_MENU_NONE:
			showHideHeaderFilterMenu(false);
			showHideHeaderSearchMenu(false);
			showHideHeaderRefreshMenu(false);
			break;

		case HEADER_MENU_ALL:
			showHideHeaderFilterMenu(true);
			showHideHeaderSearchMenu(true);
			showHideHeaderRefreshMenu(false);
			break;

		case HEADER_MENU_FILTER:
			showHideHeaderFilterMenu(true);
			showHideHeaderSearchMenu(false);
			showHideHeaderRefreshMenu(false);
			break;

		case HEADER_MENU_SEARCH:

			showHideHeaderFilterMenu(false);
			showHideHeaderRefreshMenu(false);
			showHideHeaderSearchMenu(true);
			break;

		case HEADER_MENU_REFRESH:

			showHideHeaderRefreshMenu(true);
			showHideHeaderFilterMenu(false);
			showHideHeaderSearchMenu(false);
			break;

		default:
			break;

		}

	}

	/**
	 * When the back stack has entries, it pops the top page, shows the main container again, takes
	 * the page found there as current, calls its onResume directly, and restores its title, footer
	 * and header actions from the flags that page stored. With an empty stack it does nothing.
	 */
	public void backPage() {
		final int count = getSupportFragmentManager().getBackStackEntryCount();
		if (count > 0) {

			getSupportFragmentManager().popBackStack();
			getSupportFragmentManager().beginTransaction().commit();
			togglePopStactFragmentContainer(false);

			setCurFargment((BaseFragment) (getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)));
			getCurFargment().onResume();
			homeIconId = setHomeIndicator(R.drawable.ic_home_menu);

			setCurrentFragmentStuff(getCurFargment());

		}

	}

	/**
	 * Only one container is visible at a time: the back-stack container for a stacked page, the
	 * main container otherwise.
	 */
	private void togglePopStactFragmentContainer(boolean isPopBackStack) {

		if (isPopBackStack) {
			fragmentContainer.setVisibility(View.GONE);
			backStateContainer.setVisibility(View.VISIBLE);
		} else {
			fragmentContainer.setVisibility(View.VISIBLE);
			backStateContainer.setVisibility(View.GONE);
		}

	}

	/**
	 * Re-applies what the page stored through setHeader, toggelFooter and the show and hide
	 * helpers.
	 */
	private void setCurrentFragmentStuff(BaseFragment frg) {

		if (curFargment != null) {
			setHeader(frg.getHeaderTitle());
			toggelFooter(frg.isNeedCompanyChangeFooter());
			showHideHeaderFilterMenu(frg.isNeedFilterMenu());
			showHideHeaderSearchMenu(frg.isNeedSearchMenu());
			showHideHeaderRefreshMenu(frg.isNeedRefreshMenu());
		}

	}

	public String getHeader() {
		return getHeaderTitle();
	}

	/**
	 * The title is also kept in the page, so backPage can restore it.
	 */
	public void setHeader(String title) {
		setHeaderTitle(title);
		getCurFargment().setHeaderTitle(title);
	}

	/**
	 * The count lives in the PREF_NOTI_COUNTER preference, and only NOTI_SHOW_COUNTER changes the
	 * badge; count is read only by NOTI_SET_COUNTER. Example: with 2 stored, a broadcast runs
	 * INCREMENT and then SHOW, storing 3 and showing "3". A stored value of 0 or less is written
	 * back as 0 and hides the badge.
	 */
	public void setNotificationCounter(int type, int count) {

		int unreadCount = PreferenceHelper.getInt("PREF_NOTI_COUNTER", 0);

		switch (type) {
		case NOTI_SET_COUNTER:
			PreferenceHelper.putInt("PREF_NOTI_COUNTER", count);
			break;

		case NOTI_SHOW_COUNTER:
			if (unreadCount > 0) {
				tvNotiCounter.setText(unreadCount + "");
				tvNotiCounter.setVisibility(View.VISIBLE);
			} else {
				unreadCount = 0;
				PreferenceHelper.putInt("PREF_NOTI_COUNTER", unreadCount);
				tvNotiCounter.setVisibility(View.GONE);
			}

			break;

		case NOTI_COUNTER_INCREMENT:

			PreferenceHelper.putInt("PREF_NOTI_COUNTER", unreadCount + 1);

			break;

		case NOTI_COUNTER_DECREMENT:

			unreadCount = unreadCount - 1;
			PreferenceHelper.putInt("PREF_NOTI_COUNTER", unreadCount);
			break;

		}

	}

	/**
	 * Each broadcast adds one unread notification and refreshes the badge, whichever filter
	 * matched.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			setNotificationCounter(NOTI_COUNTER_INCREMENT, 0);
			setNotificationCounter(NOTI_SHOW_COUNTER, 0);
		}
	}

	/**
	 * Reloads the society list for the newly chosen company. On success, the current page's
	 * filter, if it has one, switches to the first society, the drawer list is rebuilt for the
	 * company, and the page gets onCompanyChange. On failure, the previous company index is
	 * restored and the message is shown.
	 */
	private void GetSocietyList() {

		try {
			getSocietyList(new onCommonListener() {

				@Override
				public void onSuccess(Object msg, int code) {
					try {

						if (curFargment.filterData != null) {

							CompanyData data = GlobalUtils.getInstance().getSocietyList().get(0);

							curFargment.filterData.societyId = data.id;
							curFargment.filterData.societyName = data.name;
						}

						hideShowMenuForPromptOldUser();
						curFargment.onCompanyChange();

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailed(Object msg, int code) {

					selectedCompanyIndex = previousCompanyIndex;
					companySpinner.setSelection(selectedCompanyIndex);
					showMsg((String) msg);
					// The spinner callback caused by the revert above finds this flag set, skips
					// the fetch and clears it.
					isNoSociety = true;

				}

			});

		} catch (Exception e) {

			GlobalUtils.getInstance().logStackTrace(e);

		}

	}

	/**
	 * Returns the list index of the entry with the same id as menu. If menu is null or menus is
	 * empty, defautl is returned unchanged; if no entry matches, the loop ends at menus.size().
	 * Example: with 8 entries and no match, the result is 8.
	 */
	public int getMenuPosition(Menus menu, int defautl) {

		if (menu != null && menus != null && menus.size() > 0) {

			for (defautl = 0; defautl < menus.size(); defautl++) {

				if (menus.get(defautl).getId() == menu.getId()) {
					break;

				}

			}

		}
		return defautl;
	}

	public BaseFragment getCurFargment() {
		return curFargment;
	}

	public void setCurFargment(BaseFragment curFargment) {
		this.curFargment = curFargment;
	}

	/**
	 * The current page handles back first; when its onBack returns false, the exit confirmation
	 * opens.
	 */
	@Override
	public void onBackPressed() {

		if (!curFargment.onBack()) {
			showAlert(ALERT_EXIT);
		}

	}

	/**
	 * Draws the drawer from menus and reuses rows through MenuHolder tags. The row whose Menus id
	 * equals selectedMenuItem gets the marker and the selected background color.
	 */
	public class MenuAdapter extends BaseAdapter {

		int menuStyle = 1;
		LayoutInflater inflater;

		public MenuAdapter(Context context) {
			inflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return menus.size();
		}

		/**
		 * Clicks are handled by position in menuClick, so neither items nor ids are looked up
		 * through the adapter.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			MenuHolder holder = null;
			View vi = convertView;

			if (convertView == null) {

				holder = new MenuHolder();
				vi = inflater.inflate(R.layout.item_drawerlist, null);

				holder.icon = (ImageView) vi.findViewById(R.id.item_drawerImage);
				holder.name = (AppText) vi.findViewById(R.id.item_tvMenuName);
				holder.selectedMark = vi.findViewById(R.id.item_drawerSelected);
				holder.background = (RelativeLayout) vi.findViewById(R.id.item_bg);
				vi.setTag(holder);
			} else {

				holder = (MenuHolder) vi.getTag();

			}

			Menus menu = menus.get(position);

			holder.icon.setImageResource(menu.getIcon());
			holder.name.setText(menu.getName());

			if (menu.getId() == selectedMenuItem) {
				holder.selectedMark.setVisibility(View.VISIBLE);
				holder.background.setBackgroundColor(GlobalUtils.getInstance().getColorFromResource(getResources(), R.color.drawerMenuColor));
			} else {
				holder.selectedMark.setVisibility(View.INVISIBLE);
				holder.background.setBackgroundColor(GlobalUtils.getInstance().getColorFromResource(getResources(), R.color.drawerbgColor));
			}

			return vi;
		}

		class MenuHolder {

			ImageView icon;
			AppText name;
			View selectedMark;
			RelativeLayout background;
		}

	}

	/**
	 * Builds the photo-source dialog once. Choice 0 starts the camera, choice 1 starts the gallery
	 * picker with PICK_FROM_FILE, and choice 2 (Cancel) or cancelling the dialog closes the
	 * drawer.
	 */
	private void initProfileDialog() {
		profileDialogOptions = new String[] { "Take from camera", "Select from gallery", "Cancel" };

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, profileDialogOptions);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Select");

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {

				if (item == 0) {

					openCamare(true);

				} else if (item == 1) {

					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					photoPickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					photoPickerIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					startActivityForResult(photoPickerIntent, PICK_FROM_FILE);

				} else {

					closeDrawer();

				}

			}

		});

		profilrDialog = builder.create();

		profilrDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				closeDrawer();

			}
		});

	}

	/**
	 * Starts the MPIN screen unless Act_Mpin reports that it is already open. isMpinRequire is
	 * cleared first, so the next onResume re-arms it instead of prompting again.
	 */
	private void openMpin() {
		if (Act_Mpin.isOpen) {
		} else {
			isMpinRequire = false;
			Intent intent = new Intent(Act_Main.this, Act_Mpin.class);
			startActivity(intent);
		}
	}

	/**
	 * Static, so every instance shares it; onResume reads it and re-arms it.
	 */
	public static boolean isMpinRequire;

	public boolean isMpinRequire() {
		return isMpinRequire;
	}

	public void setMpinRequire(boolean isMpinRequire) {
		Act_Main.isMpinRequire = isMpinRequire;
	}

}
