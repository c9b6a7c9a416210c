/*
 * Shows the server leaderboards in three tabs (scanwords, time, diamonds), and lets the player
 * change their rating name and link or unlink a VK or Facebook avatar. onCreate sets up the screen
 * and posts GetRatingInfo, which sends local statistics and caches the reply in ratingResult.
 * BuildRatings then draws the tab chosen by pageNumber from that cache. Tab clicks, name changes
 * and social links change pageNumber or patch the cached rows and redraw without fetching again.
 * Back navigation returns either to the start screen or to the game, depending on fromStart.
 */
package com.garbevan.crossword;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;

import com.garbevan.crossword.dbClasses.RatingInfo;
import com.garbevan.crossword.dbClasses.RatingResult;
import com.garbevan.crossword.dbClasses.ScanwordSaveNameInfo;
import com.garbevan.crossword.dbClasses.ScanwordSocialInfo;
import com.garbevan.crossword.dbClasses.ScanwordSocialResult;
import com.garbevan.crossword.dbClasses.SimpleInfo;
import com.garbevan.crossword.dbClasses.SimpleResult;
import com.garbevan.crossword.dbClasses.UserRatings;
import com.appodeal.ads.Appodeal;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.requests.VKRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ActivityRating extends AppCompatActivity {

	/**
	 * Created in onCreate; every server call in this class goes through its getService().
	 */
	RestService restService;

	/**
	 * Last successful server reply. It stays null until GetRatingInfo succeeds, and BuildRatings
	 * and the two row updaters return early while it is null.
	 */
	RatingResult ratingResult = null;

	/**
	 * Selected tab: 1 is scanwords, 2 is time, 3 is diamonds. The only values assigned in this
	 * class are 1, 2 and 3.
	 */
	int pageNumber = 1;
	/**
	 * Defaults to true, so with no extras back navigation goes to the start screen. gameId and
	 * type are read only when the extras say false, and LoadGameActivity depends on type being
	 * set.
	 */
	boolean fromStart = true;
	int gameId; //если запущена не из мейна, а из меню
	Constant.crosswordType type;

	//faceBook--------
	CallbackManager callbackManager;
	/**
	 * Read permissions requested by ConnectFbClick; only the public profile is asked for.
	 */
	private List<String> facebookPermissions = Arrays.asList("public_profile");
	//faceBook--------

	//vk--------
	private static final VKScope[] sMyScope = {VKScope.PHOTOS};
	//vk--------

	boolean bundle_showYandex = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme is chosen before super.onCreate and setContentView, so the layout inflates
		// with the dark or light style.
		if (Constant.IsDarkMode(this))
			setTheme(R.style.CustomThemeDark);
		else
			setTheme(R.style.CustomTheme);

		super.onCreate(savedInstanceState);

		restService = new RestService();

		setContentView(R.layout.activity_rating);

		// Runs after setContentView because it looks up the status bar background and header
		// views.
		PrepareStatusBar();

		this.getWindow().getDecorView().setSystemUiVisibility(Constant.immersiveUiFlags);

		Bundle extras = getIntent().getExtras();
		// With no extras, the defaults remain: fromStart is true and no advert is shown.
		if(extras !=null)
		{
			bundle_showYandex = extras.getBoolean("showYandexAdvert");

			fromStart = extras.getBoolean("fromStart");
			if (!fromStart)
			{
				gameId = extras.getInt("gameId");
				// Requires "type" to be the exact name of a crosswordType constant; Enum.valueOf
				// throws on a null or unknown name.
				type = Constant.crosswordType.valueOf(extras.getString("type"));
			}
		}

		AddBackClickCallback();

		//faceBook
		callbackManager = CallbackManager.Factory.create();
		// Facebook login results reach this callback only through callbackManager, which
		// onActivityResult feeds. A successful login goes on to read the profile photo.
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						reedFacebookData(loginResult);
					}

					@Override
					public void onCancel() {

					}

					@Override
					public void onError(@NonNull FacebookException exception) {
						Toast.makeText(ActivityRating.this, "There was an error logging into Facebook, please try again later", Toast.LENGTH_SHORT).show();
					}
				});
		//faceBook

		LocaliseInterface();

		TakeDensity();

		// Hides Appodeal ads of the two given types on this activity.
		Appodeal.hide(this, 4);
		Appodeal.hide(this, 8);
		LinearLayout mainPanel = findViewById(R.id.rating_scroll_panel);
		// Deferred until the panel has been laid out. Row heights in BuildRatings come from the
		// scroll view height, which is 0 before layout.
		mainPanel.post(this::GetRatingInfo);

		// Colours the tabs for the initial pageNumber of 1 and sets the matching description.
		PreparePagesState();

		// The info message appears only when Constant reports the first start of this screen.
		if (Constant.IsFirstStartRatingActivity(this))
			Constant.ShowInfoMessage(this, GetLocale(Constant.GetLanguage(this), "rating_info"));

		if (bundle_showYandex) {
			Constant.ShowYandexAdvert(getApplicationContext(), this);
		}
	}

	/**
	 * Only acts on API 35 and above. It sizes the status bar background view to the display
	 * cutout's safe top inset, which is 0 when there is no cutout. The insets are returned
	 * unchanged so child views still receive them.
	 */
	private void PrepareStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			View statusBarBackground = findViewById(R.id.status_bar_background);
			View ratingHead = findViewById(R.id.rating_head);

			if (ratingHead != null && statusBarBackground != null) {
				// Обработка insets для Android 15+
				ViewCompat.setOnApplyWindowInsetsListener(ratingHead, (v, insets) -> {
					if (insets != null) {
						int topInset = 0;
						DisplayCutoutCompat displayCutout = insets.getDisplayCutout();
						if (displayCutout != null) {
							topInset = displayCutout.getSafeInsetTop();
						}

						// Устанавливаем высоту фона статус-бара
						if (statusBarBackground != null) {
							ViewGroup.LayoutParams layoutParams = statusBarBackground.getLayoutParams();
							if (layoutParams != null) {
								layoutParams.height = topInset;
								statusBarBackground.setLayoutParams(layoutParams);
							}
						}
					}
					return insets;
				});
			}
		}
	}

	private void reedFacebookData(LoginResult loginResult) {
		// Asks the Graph API only for id and picture. The callback ignores the returned object and
		// takes the photo from Profile.getCurrentProfile instead.
		GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
				(object, response) -> {
					try {
						Profile profile = Profile.getCurrentProfile();
						String photo = "";
						if (profile != null) {
							// Requests a 100x100 picture URI and converts it to a string; with no
							// current profile the photo stays empty.
							photo = profile.getProfilePictureUri(100, 100) + "";
						}
						// Any exception inside the callback is caught and ignored, so a failed
						// read saves no avatar and sends nothing.
						AfterConnectSocialEvent(photo);
					} catch (Exception ignored) {
					}

				});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,picture");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * Facebook path: the avatar is saved locally first and then sent with a vk_id of 1.
	 * SaveSocialId clears the avatar again if the link fails.
	 */
	private void AfterConnectSocialEvent(String photo) {

		Constant.SaveAvatar(this, photo);
		SaveSocialId(1, photo, false);
	}

	/**
	 * Sets the title and the placeholder place text before any ratings arrive; BuildRatings later
	 * replaces the place text.
	 */
	private void LocaliseInterface() {

		Constant.Languages lang = Constant.GetLanguage(this);

		AutoResizeTextView text = findViewById(R.id.rating_title);
		if (text != null)
		{
			text.setTextAutoSize(GetLocale(lang, "user_ratings"));
		}

		text = findViewById(R.id.ratingYourPlace);
		if (text != null)
		{
			text.setTextColor(Constant.GetDialogTextColor(this));
			text.setTextAutoSize(GetLocale(lang, "your_place_empty"));
		}
	}

	/**
	 * Resolves a string id in the given language through Constant.GetLocalization, using the
	 * application context.
	 */
	private String GetLocale(Constant.Languages lang, String id) {
		return Constant.GetLocalization(getApplicationContext(), id, lang);
	}

	/**
	 * Runs once per process, guarded by the static densityTaked flag. startDensity is heightPixels
	 * / 580, for example 2320 px gives 4.0. dialogPadding truncates before multiplying: 1920 px
	 * gives 3.31, then 3 * 15 = 45.
	 */
	private void TakeDensity() {

		if (!Constant.densityTaked) {
			Constant.densityTaked = true;
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			Constant.startDensity = (float)metrics.heightPixels/580;
			Constant.dialogPadding = (int)Constant.startDensity * 15;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// VK.onActivityResult returns true when it handled the result as a VK login. Only other
		// results go to super and then to the Facebook callbackManager.
		if (!VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
			@Override
			public void onLogin(@NonNull VKAccessToken vkAccessToken) {
				int VkId = vkAccessToken.getUserId();
				// The VK id is stored before the server confirms the link. It is reset to 0, and the
				// avatar to "", when the VK request or the link fails.
				Constant.SaveVkId(ActivityRating.this, VkId);
				VK.execute(new VKRequest<>("users.get", Constant.VKApiVersion).addParam("user_ids", VkId).addParam("fields", "id,photo_100").addParam("v", Constant.VKApiVersion), new VKApiCallback() {
					@Override
					public void success(Object o) {
						try {
							// Expects the users.get response as {"response":[{...}]} and reads the
							// first user. Any JSON shape mismatch resets the VK id, and nothing is
							// saved or sent.
							JSONObject obj = (JSONObject) ((JSONObject) o).getJSONArray("response").get(0);
							String photo = obj.getString("photo_100");
							Constant.SaveAvatar(ActivityRating.this, photo);
							SaveSocialId(VkId, photo, true);

						} catch (JSONException ignored) {
							Constant.SaveVkId(ActivityRating.this, 0);
						}
					}

					@Override
					public void fail(@NonNull Exception e) {
						Constant.SaveVkId(ActivityRating.this, 0);
					}
				});
			}

			@Override
			public void onLoginFailed(@NonNull VKAuthException e) {
			}
		})) {

			//faceBook
			super.onActivityResult(requestCode, resultCode, data);
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Without internet, the VK id and avatar are cleared so local state does not show a link the
	 * server never got. The progress shown here is closed in both callbacks. On success, the
	 * cached rows are patched and the current tab is redrawn.
	 */
	private void SaveSocialId(int VkId, String photo, boolean fromVk) {

		if (!Constant.CheckOnInet(getApplicationContext(), this, true)) {
			Constant.SaveVkId(this, 0);
			Constant.SaveAvatar(this, "");
			return;
		}

		Constant.createAndShowProgress(this);

		ScanwordSocialInfo info = new ScanwordSocialInfo();
		info.password = Constant.GetPassword(this);
		info.user_id = Constant.GetUserId(this);
		info.photo = photo;
		info.vk_id = VkId;

		restService.getService().ConnectSocial(info, new Callback<ScanwordSocialResult>() {
			@Override
			public void success(ScanwordSocialResult scanwordSocialResult, Response response) {
				Constant.closeProgress(ActivityRating.this);

				// When the server refuses the link, the local VK id and avatar are rolled back.
				if (!scanwordSocialResult.status) {
					Toast.makeText(ActivityRating.this, GetLocale(Constant.GetLanguage(ActivityRating.this), "link_error"), Toast.LENGTH_SHORT).show();
					Constant.SaveVkId(ActivityRating.this, 0);
					Constant.SaveAvatar(ActivityRating.this, "");
				}
				else {
					//Обновление аватара в списке рейтингов, что бы не перезагружать все
					//Берем свой индекс из рейтингов и меняем там аватарку на новую
					Toast.makeText(ActivityRating.this, GetLocale(Constant.GetLanguage(ActivityRating.this), "link_success"), Toast.LENGTH_SHORT).show();

					// Rows are patched before BuildRatings so the redrawn list shows the new
					// avatar without another fetch.
					UpdateImageInRatings();
					BuildRatings();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Constant.closeProgress(ActivityRating.this);
				Constant.SaveVkId(ActivityRating.this, 0);
				Constant.SaveAvatar(ActivityRating.this, "");
			}
		});
	}

	/**
	 * Reads the avatar back from Constant, so the caller must save it before calling this.
	 */
	private void UpdateImageInRatings() {
		// Returns when no ratings are loaded yet. Every row whose id equals the user id is updated
		// in the scanword, the time and the diamonds lists.
		if (ratingResult == null || ratingResult.user_places_scanword == null || ratingResult.user_places_time == null)
			return;

		int userId = Constant.GetUserId(this);
		String userPhoto = Constant.GetAvatar(this);

		for (int i = 0; i<ratingResult.user_places_scanword.size(); i++)
		{
			if (ratingResult.user_places_scanword.get(i).id == userId)
				ratingResult.user_places_scanword.get(i).photo = userPhoto;
		}
		for (int i = 0; i<ratingResult.user_places_time.size(); i++)
		{
			if (ratingResult.user_places_time.get(i).id == userId)
				ratingResult.user_places_time.get(i).photo = userPhoto;
		}
		for (int i = 0; i<ratingResult.user_places_diamonds.size(); i++)
		{
			if (ratingResult.user_places_diamonds.get(i).id == userId)
				ratingResult.user_places_diamonds.get(i).photo = userPhoto;
		}
	}

	/**
	 * The local VK id and avatar are cleared first, whether or not the device is online or the
	 * server call succeeds. Offline, the unlink therefore happens only on this device.
	 */
	public void ServerSocialLogout(View view) {

		Constant.SaveVkId(this, 0);
		Constant.SaveAvatar(this, "");

		if (!Constant.CheckOnInet(getApplicationContext(), this, true))
			return;

		Constant.createAndShowProgress(this);

		SimpleInfo info = new SimpleInfo();
		info.password = Constant.GetPassword(this);
		info.user_id = Constant.GetUserId(this);

		restService.getService().SocialLogout(info, new Callback<SimpleResult>() {
			@Override
			public void success(SimpleResult simpleResult, Response response) {
				Toast.makeText(ActivityRating.this, GetLocale(Constant.GetLanguage(ActivityRating.this), "link_unlinked"), Toast.LENGTH_SHORT).show();
				// GetAvatar now returns "", which getUserLinear draws as the default avatar,
				// because only strings starting with "http" are loaded.
				UpdateImageInRatings();
				BuildRatings();
				Constant.closeProgress(ActivityRating.this);
			}

			@Override
			public void failure(RetrofitError error) {
				Constant.closeProgress(ActivityRating.this);
			}
		});

	}

	/**
	 * The selected tab gets a dark red background and white text; the others get the header colour
	 * and the secondary text colour. The outer tabs use the left and right shape drawables, and
	 * the middle tab uses a plain colour.
	 */
	private void PreparePagesState() {

		//Перекраска вкладок: выбранная вкладка выделяется своим цветом
		Constant.Languages lang = Constant.GetLanguage(this);

		int color_diamonds = R.color.head_color;
		int color_time = R.color.head_color;
		int color_scanwords = R.color.head_color;

		if (pageNumber == 1)
			color_scanwords = R.color.my_dark_red_color;
		if (pageNumber == 2)
			color_time = R.color.my_dark_red_color;
		if (pageNumber == 3)
			color_diamonds = R.color.my_dark_red_color;

		AutoResizeTextView text = findViewById(R.id.rating_page1);
		if (text != null)
		{
			if (pageNumber == 1)
				text.setTextColor(ContextCompat.getColor(this, R.color.white));
			else
				text.setTextColor(ContextCompat.getColor(this, R.color.pages_scond_color));
			// Horizontal padding scales with startDensity, for example 4.0 gives 8 px on each
			// side.
			text.setPadding((int)(2*Constant.startDensity),0,(int)(2*Constant.startDensity),0);
			text.setTextSizeFull(17);
			text.setTextAutoSize(GetLocale(lang,"scanwords"));
			text.setBackground(Constant.GetPageShapeLeft(this, color_scanwords));
		}

		text = findViewById(R.id.rating_page2);
		if (text != null)
		{
			if (pageNumber == 2)
				text.setTextColor(ContextCompat.getColor(this, R.color.white));
			else
				text.setTextColor(ContextCompat.getColor(this, R.color.pages_scond_color));
			text.setPadding((int)(2*Constant.startDensity),0,(int)(2*Constant.startDensity),0);
			text.setTextSizeFull(17);
			text.setTextAutoSize(GetLocale(lang,"time"));
			text.setBackgroundColor(ContextCompat.getColor(this, color_time));
		}

		text = findViewById(R.id.rating_page3);
		if (text != null)
		{
			if (pageNumber == 3)
				text.setTextColor(ContextCompat.getColor(this, R.color.white));
			else
				text.setTextColor(ContextCompat.getColor(this, R.color.pages_scond_color));
			text.setPadding((int)(2*Constant.startDensity),0,(int)(2*Constant.startDensity),0);
			text.setTextSizeFull(17);
			text.setTextAutoSize(GetLocale(lang,"diamonds"));
			text.setBackground(Constant.GetPageShapeRight(this, color_diamonds));
		}

		//rating_more_info
		text = findViewById(R.id.rating_more_info);
		if (text != null)
		{
			text.setTextColor(Constant.GetDialogTextColor(this));
			String descr = "";
			// The description under the tabs follows pageNumber. Any value other than 1 to 3
			// leaves it empty.
			if (pageNumber == 1)
				descr = GetLocale(lang,"rating_scans");
			if (pageNumber == 2)
				descr = GetLocale(lang,"rating_time");
			if (pageNumber == 3)
				descr = GetLocale(lang,"rating_diamond");
			text.setTextSizeFull(10);
			text.setTextAutoSize(descr);
		}
	}

	/**
	 * FLAG_NOT_FOCUSABLE is set before show and cleared right after. This keeps the dialog from
	 * taking focus as it appears, so the system bars hidden by immersiveUiFlags stay hidden.
	 */
	public void ShowSettingsDialog(View view) {

		Constant.playSound(this, "dialog");

		final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_rating_settings);
		// Not cancelable, so only the close button or one of the actions closes it.
		dialog.setCancelable(false);

		Window window = dialog.getWindow();
		if (window != null) {
			window.setFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
			);
			window.getDecorView().setSystemUiVisibility(Constant.immersiveUiFlags);
		}

		LinearLayout layout = dialog.findViewById(R.id.ratingSetDialogBackLinear);
		if (layout != null) {
			layout.setPadding(Constant.dialogPadding, Constant.dialogPadding, Constant.dialogPadding, Constant.dialogPadding);
			layout.setBackground(Constant.GetShapeForDialog(this));
		}

		Constant.Languages lang = Constant.GetLanguage(this);

		AutoResizeTextView text = dialog.findViewById(R.id.dialog_rating_settings_header);
		if (text != null)
		{
			text.setTextColor(Constant.GetDialogTextColor(this));
			text.setTextSizeFull(20);
			text.setTextAutoSize(GetLocale(lang,"rating_settings"));
		}
		text = dialog.findViewById(R.id.dialog_rating_settings_info);
		if (text != null)
		{
			text.setTextColor(Constant.GetDialogTextColor(this));
			text.setTextSizeFull(20);
			text.setTextAutoSize(GetLocale(lang,"rating_link_info"));
		}

		text = dialog.findViewById(R.id.dialog_rating_settings_name);
		if (text != null)
		{
			UpdateButtonSettings(text, GetLocale(lang,"change_name"));
			text.setOnClickListener(v -> {
				ShowChangeNameDialog(v);
				dialog.cancel();
			});
		}
		text = dialog.findViewById(R.id.dialog_rating_settings_vkconnect);
		if (text != null)
		{
			// Styles the button; its label is set just below by language and link state.
			UpdateButtonSettings(text, GetLocale(lang,""));
			// Russian users link through VK, and link state is judged by a non-zero VK id. Every
			// other language links through Facebook, and link state is judged by a non-empty
			// avatar.
			if (lang == Constant.Languages.Russian) {
				if (Constant.GetVkId(this) == 0)
					text.setTextAutoSize(GetLocale(lang,"connect_fb"));
				else text.setTextAutoSize(GetLocale(lang,"logout_fb"));
			}
			else {
				if (Constant.GetAvatar(this).equals(""))
					text.setTextAutoSize(GetLocale(lang,"connect_fb"));
				else text.setTextAutoSize(GetLocale(lang,"logout_fb"));
			}
			// Link state is checked again at click time, not taken from the label drawn when the
			// dialog opened.
			text.setOnClickListener(v -> {
				if (lang == Constant.Languages.Russian) {
					if (Constant.GetVkId(this) == 0)
						ConnectVKClick(v);
					else ServerSocialLogout(v);
				}
				else {
					if (Constant.GetAvatar(this).equals(""))
						ConnectFbClick(v);
					else ServerSocialLogout(v);
				}
				dialog.cancel();
			});
		}
		ImageButton btn = dialog.findViewById(R.id.dialog_rating_settings_closebtn);
		if (btn != null)
		{
			btn.setOnClickListener(v -> {
				Constant.playSound(this, "button_click");
				dialog.cancel();
			});
		}

		dialog.show();

		if (window != null) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
	}

	/**
	 * Shared styling for dialog buttons: single-line auto-resize, the dialog button text size and
	 * shape, then the text.
	 */
	private void UpdateButtonSettings (AutoResizeTextView text, String inputString) {
		text.SetSigleLineAutoResize(true);
		text.setTextSizeFull(Constant.dialogBtnTextSize);
		text.setBackground(Constant.GetShapeForDialogBtn(this));
		text.setTextAutoSize(inputString);
	}

	/**
	 * The login result comes back through onActivityResult, which saves the VK id and fetches the
	 * photo.
	 */
	public void ConnectVKClick(View view) {

		Constant.playSound(this, "button_click");

		VK.login(this, Arrays.asList(sMyScope));
	}

	public void ConnectFbClick(View view) {

		// Ignores clicks within 2000 ms of the last accepted one, using the monotonic
		// elapsedRealtime. For example, if a click at 10000 is accepted, a click at 11500 returns
		// and one at 12100 proceeds.
		if (SystemClock.elapsedRealtime() - changeAvatarFb < 2000) {
			return;
		}
		changeAvatarFb = SystemClock.elapsedRealtime();

		Constant.playSound(this, "button_click");

		if (Constant.CheckOnInet(getApplicationContext(), this, true)) {
			// Logs out first so each accepted click starts a fresh Facebook login.
			LoginManager.getInstance().logOut();
			LoginManager.getInstance().logInWithReadPermissions(this, facebookPermissions);
		}
	}
	/**
	 * elapsedRealtime of the last accepted Facebook click; 0 until the first one.
	 */
	private long changeAvatarFb = 0;

	/**
	 * Save reads the edit field, or uses an empty string if it is missing, passes it to
	 * SaveRatingName and closes the dialog at once. The server result is reported afterwards by
	 * toast or message.
	 */
	public void ShowChangeNameDialog(View view) {

		Constant.playSound(this, "dialog");

		final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_newname);
		dialog.setCancelable(true);

		Window window = dialog.getWindow();
		if (window != null) {
			window.setFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
			);
			window.getDecorView().setSystemUiVisibility(Constant.immersiveUiFlags);
		}

		Constant.Languages lang = Constant.GetLanguage(this);

		LinearLayout layout = dialog.findViewById(R.id.dialogNameBackLinear);
		if (layout != null) {
			layout.setPadding(Constant.dialogPadding, Constant.dialogPadding, Constant.dialogPadding, Constant.dialogPadding);
			layout.setBackground(Constant.GetShapeForDialog(this));
		}

		AutoResizeTextView text = dialog.findViewById(R.id.newNameHeader);
		if (text != null)
		{
			text.setTextColor(Constant.GetDialogTextColor(this));
			text.setTextSizeFull(20);
			text.setTextAutoSize(GetLocale(lang,"new_name"));
		}

		text = dialog.findViewById(R.id.newname_save);
		if (text != null)
		{
			UpdateButtonSettings(text, GetLocale(lang,"save"));
			text.setOnClickListener(v -> {

				EditText ed = dialog.findViewById(R.id.newname_name_edit);
				String inputText = "";
				if (ed != null)
					inputText = ed.getText().toString();

				SaveRatingName(inputText);

				dialog.cancel();
			});
		}

		text = dialog.findViewById(R.id.newname_cancel);
		if (text != null)
		{
			UpdateButtonSettings(text, GetLocale(lang,"close"));
			text.setOnClickListener(v -> {
				Constant.playSound(this, "button_click");
				dialog.cancel();
			});
		}

		dialog.show();

		if (window != null) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}

	}

	/**
	 * Clicking the current tab only plays the sound. Switching tabs redraws from the cached
	 * ratingResult without a new request.
	 */
	public void RatingPage1Click(View view) {

		Constant.playSound(this, "button_click");

		if (pageNumber == 1)
			return;

		pageNumber = 1;
		PreparePagesState();
		BuildRatings();
	}
	public void RatingPage2Click(View view) {

		Constant.playSound(this, "button_click");

		if (pageNumber == 2)
			return;

		pageNumber = 2;
		PreparePagesState();
		BuildRatings();
	}
	public void RatingPage3Click(View view) {

		Constant.playSound(this, "button_click");

		if (pageNumber == 3)
			return;

		pageNumber = 3;
		PreparePagesState();
		BuildRatings();
	}

	/**
	 * The name is not checked here; the server decides, and its message is shown when status is
	 * false. Nothing is sent without internet.
	 */
	public void SaveRatingName(String name) {

		if (!Constant.CheckOnInet(getApplicationContext(), this, true))
			return;

		Constant.createAndShowProgress(this);

		final Constant.Languages lang = Constant.GetLanguage(this);

		ScanwordSaveNameInfo nameInfo = new ScanwordSaveNameInfo();
		nameInfo.user_id = Constant.GetUserId(this);
		nameInfo.password = Constant.GetPassword(this);
		nameInfo.name = name;
		nameInfo.language = GetServerLangParam(lang);

		restService.getService().SaveRatingName(nameInfo, new Callback<SimpleResult>() {
			@Override
			public void success(SimpleResult scanwordNameResult, Response response) {

				Constant.closeProgress(ActivityRating.this);
				if (scanwordNameResult.status) {
					// Saved before UpdateNameInRatings, because that method reads the name back
					// from Constant.
					Constant.SaveUserName(ActivityRating.this, name);
					UpdateNameInRatings(); // сразу же меняем своё имя в уже загруженном списке
					BuildRatings();
					Toast.makeText(ActivityRating.this, GetLocale(lang, "name_changed"), Toast.LENGTH_SHORT).show();
				}
				else
					Constant.ShowInfoMessage (ActivityRating.this, scanwordNameResult.message);
			}

			@Override
			public void failure(RetrofitError error) {
				Constant.closeProgress(ActivityRating.this);
				Constant.ShowInfoMessage (ActivityRating.this, GetLocale(lang, "connection_error"));
			}
		});
	}

	/**
	 * Maps five languages to the server's codes. Every other language, English included, falls
	 * back to "english".
	 */
	private String GetServerLangParam(Constant.Languages inLang) {
		if (inLang == Constant.Languages.Russian)
			return "russian";
		if (inLang == Constant.Languages.French)
			return "fr";
		if (inLang == Constant.Languages.Deutch)
			return "de";
		if (inLang == Constant.Languages.Italian)
			return "it";
		if (inLang == Constant.Languages.Spain)
			return "es";
		return "english";
	}

	/**
	 * Same patching as UpdateImageInRatings, but it writes the name Constant returns for the
	 * current language into every row with the user's id.
	 */
	private void UpdateNameInRatings() {

		if (ratingResult == null || ratingResult.user_places_scanword == null || ratingResult.user_places_time == null)
			return;

		int userId = Constant.GetUserId(this);
		String userName = Constant.GetUserName(getApplicationContext(), Constant.GetLanguage(this));

		for (int i = 0; i<ratingResult.user_places_scanword.size(); i++)
		{
			if (ratingResult.user_places_scanword.get(i).id == userId)
				ratingResult.user_places_scanword.get(i).name = userName;
		}
		for (int i = 0; i<ratingResult.user_places_time.size(); i++)
		{
			if (ratingResult.user_places_time.get(i).id == userId)
				ratingResult.user_places_time.get(i).name = userName;
		}
		for (int i = 0; i<ratingResult.user_places_diamonds.size(); i++)
		{
			if (ratingResult.user_places_diamonds.get(i).id == userId)
				ratingResult.user_places_diamonds.get(i).name = userName;
		}
	}

	/**
	 * Sends this device's statistics for the current language, chosen by its postfix, and receives
	 * all three leaderboards in one reply. A reply with status false or a network failure leaves
	 * any earlier ratingResult in place.
	 */
	public void GetRatingInfo() {

		if (!Constant.CheckOnInet(getApplicationContext(), this, true))
			return;

		Constant.createAndShowProgress(this);

		final Constant.Languages lang = Constant.GetLanguage(this);

		String lang_postfix = Constant.GetLangPostfix(lang);

		RatingInfo info = new RatingInfo();
		info.user_id = Constant.GetUserId(this);
		info.password = Constant.GetPassword(this);

		// The cast applies to the returned milliseconds before integer division, so 95999 ms
		// becomes 95 s.
		info.time = (int)Constant.GetAverageTime(this, lang_postfix)/1000;
		info.rating_scanword = Constant.GetStatRatingAnswered(this, lang_postfix);
		info.total_scanword = Constant.GetStatScanwordTotal(this, lang_postfix);
		info.daily_scanwords = Constant.GetLastDailyIdIndex(this, lang_postfix);
		info.diamonds = Constant.GetDiamondsCount(this, lang_postfix);
		info.gallery = Constant.GetTotalOpenedPictureLayersCount(this, lang_postfix);
		info.collections = Constant.GetCollectionOpenedCount(this, lang_postfix);
		info.stars = Constant.GetTotalStarsCount(this, lang_postfix);
		info.language = GetServerLangParam(lang);

		restService.getService().GetRatings(info, new Callback<RatingResult>() {
			@Override
			public void success(RatingResult ratingResultResponse, Response response) {

				Constant.closeProgress(ActivityRating.this);
				if (ratingResultResponse.status) {
					ratingResult = ratingResultResponse;
					BuildRatings();
				} else
					Constant.ShowInfoMessage (ActivityRating.this, GetLocale(lang, "connection_error"));
			}

			@Override
			public void failure(RetrofitError error) {
				Constant.closeProgress(ActivityRating.this);
				Constant.ShowInfoMessage (ActivityRating.this, GetLocale(lang, "connection_error"));
			}
		});
	}

	/**
	 * Picks the total and the list for pageNumber from the cache. A total of 0 or less shows the
	 * empty text; 37 shows the "your place" text followed by 37.
	 */
	private void BuildRatings() {

		if (ratingResult == null || ratingResult.user_places_scanword == null || ratingResult.user_places_time == null)
			return;

		Constant.Languages lang = Constant.GetLanguage(this);

		//текст Ваше место если оно не нулевое
		int myPlace = 0;
		if (pageNumber==1)
			myPlace = ratingResult.totalPlacesScanword;
		if (pageNumber==2)
			myPlace = ratingResult.totalPlacesTime;
		if (pageNumber==3)
			myPlace = ratingResult.totalPlacesDiamonds;

		AutoResizeTextView textView = findViewById(R.id.ratingYourPlace);
		if (textView !=null) {
			textView.setTextColor(Constant.GetDialogTextColor(this));
			if (myPlace>0)
			{
				textView.setTextSizeFull(20);
				textView.setTextAutoSize(GetLocale(lang,"your_place_in")+myPlace);
			}
			else
			{
				textView.setTextSizeFull(20);
				textView.setTextAutoSize(GetLocale(lang, "your_place_empty"));
			}
		}

		if (pageNumber == 1)
			BuildRatings (ratingResult.user_places_scanword, ratingResult.myPlaceScanword, ratingResult.myRatingScanword);
		if (pageNumber == 2)
			BuildRatings (ratingResult.user_places_time, ratingResult.myPlaceTime, ratingResult.myRatingTime);
		if (pageNumber == 3)
			BuildRatings (ratingResult.user_places_diamonds, ratingResult.myPlaceDiamonds, ratingResult.myRatingDiamonds);

	}

	/**
	 * Splits whole seconds into m:ss. For example, 125 gives 2:05, 60 gives 1:00, and 3725 gives
	 * 62:05, since minutes are not folded into hours.
	 */
	private String GenerateTimeText(int timeSec) {

		int minutes = timeSec / 60;
		int seconds = timeSec - minutes * 60;

		return minutes+":"+(seconds<10 ? "0"+seconds : ""+seconds);
	}

	//ЗДЕСЬ ГЕНЕРЯЦЯ ТАБЛИЦЫ
	private void BuildRatings (ArrayList<UserRatings> userRatings, int myPosition, int myRating)
	{

		// Both panels are cleared and rebuilt on every call. A row's position is its list index
		// plus one, so the list must arrive in rank order, and a row is highlighted when its id
		// equals the user id.
		LinearLayout panel = findViewById(R.id.rating_scroll_panel);
		if (panel==null)
			return;

		if (panel.getChildCount() > 0)
			panel.removeAllViews();

		Constant.Languages lang = Constant.GetLanguage(this);

		ScrollView scv = findViewById(R.id.rating_scroll);
		int scv_height = scv.getHeight();
		int childPortionsNumber = 7; // 7 строк отображаем, остальные в скролле
		// Sizes rows so seven fill the visible scroll area, for example a 1400 px view gives 200
		// px rows. A height of 0 gives 0-height rows.
		int maxHeight = scv_height/childPortionsNumber;

		for (int i = 0; i < userRatings.size(); i++) {

			String countText = String.valueOf(userRatings.get(i).level);
			if (pageNumber == 2)
				countText = GenerateTimeText(userRatings.get(i).level);

			panel.addView(getUserLinear(userRatings.get(i).photo, countText, userRatings.get(i).name, maxHeight, i+1, Constant.GetUserId(this) == userRatings.get(i).id, userRatings.get(i).id, false, lang));
		}

		FrameLayout frame = new FrameLayout(this);
		// A bottom spacer of 5% of a row height, so 200 px rows give a 10 px gap.
		FrameLayout.LayoutParams lpr = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)Math.round(maxHeight * 0.05));
		frame.setLayoutParams(lpr);

		panel.addView(frame);

		// A myRating of 0 means the player has no entry. The diamonds tab shows its own message
		// for that, and the other tabs share one. Otherwise the player's row is built from the
		// local avatar and name, with the position the server sent.
		panel = findViewById(R.id.rating_your_rating);
		if (panel.getChildCount() > 0)
			panel.removeAllViews();
		if (myRating == 0)
		{
			AutoResizeTextView textView = new AutoResizeTextView(this);
			textView.setTextSizeFull(15);
			if (pageNumber == 3)
				textView.setTextAutoSize(GetLocale(lang,"no_rating_diamonds"));
			else
				textView.setTextAutoSize(GetLocale(lang,"no_rating_scans"));

			textView.setTextColor(ContextCompat.getColor(this, R.color.white));
			textView.setGravity(Gravity.CENTER);

			panel.addView(textView);
		}
		else {

			String countText = String.valueOf(myRating);

			if (pageNumber == 2)
				countText = GenerateTimeText(myRating);

			panel.addView(
					getUserLinear(
							Constant.GetAvatar(this),
							countText,
							Constant.GetUserName(getApplicationContext(), lang),
							maxHeight,
							myPosition,
							true,
							Constant.GetUserId(this),
							true,
							lang)
			);
		}
	}

	/**
	 * my highlights the row with the "own" drawables. myPanel, used only for the bottom panel,
	 * also widens the position and name cells with weights 2.0 and 7.8. Avatars are loaded by
	 * ImageLoader only when the string starts with "http"; null or anything else shows the
	 * default.
	 */
	private LinearLayout getUserLinear(String url_avatar, String rating, String userName, int maxHeight, int position, Boolean my, int userId, Boolean myPanel, Constant.Languages lang) {

		// Inflated with no parent, so the row's layout params are set explicitly just below.
		LinearLayout newLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_rating_template, null);
		LinearLayout.LayoutParams lpr = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);

		// Margins of 10 px on every side except the bottom.
		lpr.setMargins(10, 10, 10, 0);
		newLayout.setLayoutParams(lpr);

		AutoResizeTextView text = newLayout.findViewById(R.id.rating_position_template);
		if (text != null) {
			text.setVisibility(View.VISIBLE);
			text.setSingleLine(true);
			text.isSingleLine = true;
			text.setTextSizeFull(15);
			text.setTextAutoSize(String.valueOf(position));
		}

		if (my && myPanel) {
			FrameLayout frame = newLayout.findViewById(R.id.rating_position_frame);
			lpr = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2.0f);

			if (frame != null)
				frame.setLayoutParams(lpr);
		}

		if (my)
		{
			ImageButton btn = newLayout.findViewById(R.id.avatar_rating_hole);
			if (btn != null)
				btn.setImageResource(R.drawable.rating_my_panel_left);
		}

		ImageButton btn = newLayout.findViewById(R.id.rating_template_avatar);
		if (btn != null) {
			if (url_avatar == null)
				url_avatar = "";
			if (!url_avatar.startsWith("http"))
				btn.setImageResource(R.drawable.default_avatar_for_ratings);
			else {
				ImageLoader imageLoader = new ImageLoader(getApplicationContext());
				imageLoader.DisplayImage(url_avatar, R.drawable.progress, btn);
			}
		}

		text = newLayout.findViewById(R.id.user_name_rating_template);
		if (text != null) {

			if (userName == null || userName.equals(""))
				userName = GetLocale(lang, "player")+userId;

			text.setSingleLine(true);
			text.isSingleLine = true;

			text.setTextSizeFull(18);
			text.setTextAutoSize(userName);
			if (my) {
				Constant.setBack(this, text, R.drawable.rating_my_panel_center);

				if (myPanel)
					text.setLayoutParams( new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 7.8f) );
			}
		}

		text = newLayout.findViewById(R.id.rating_count_template);
		if (text != null) {

			text.setTextSizeFull(20);
			text.setTextAutoSize(rating);
			if (my) {
				Constant.setBack(this, text, R.drawable.rating_my_panel_rigth);
			}
		}

		return newLayout;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Close-button handler; it follows the same route as the back callback.
	 */
	public void LoadStartActivity(View view) {
		Constant.playSound(this,"button_click");
		if (fromStart)
			LoadStartActivity();
		else LoadGameActivity();
	}

	private void AddBackClickCallback() {

		// Enabled from creation and registered against this activity's lifecycle, so back presses
		// never fall through to the default finish.
		OnBackPressedCallback callback = new OnBackPressedCallback(true ) {
			@Override
			public void handleOnBackPressed() {
				Constant.playSound(ActivityRating.this,"button_click");
				if (fromStart)
					LoadStartActivity();
				else LoadGameActivity();
			}
		};
		this.getOnBackPressedDispatcher().addCallback(this, callback);
	}

	public void LoadStartActivity() {
		// Finishes this screen and starts a new StartActivity instead of returning through the
		// back stack.
		finish();
		Intent startAnchor = new Intent(this, StartActivity.class);
		startActivity(startAnchor);
		overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
	}

	public void LoadGameActivity() {
		finish();
		Intent startAnchor = new Intent(this, GameActivity.class);
		startAnchor.putExtra("gameId", gameId);
		// type is passed by its enum name, the same form onCreate reads with valueOf. It is set
		// only when this screen was opened with fromStart false.
		startAnchor.putExtra("type", type.name());
		startActivity(startAnchor);
		overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Any exception during cleanup is ignored so destruction always completes after
		// super.onDestroy.
		try {
			((App) getApplication()).unloadBackground(findViewById(R.id.rating_head));
			Constant.onDestroy(this);
		}
		catch (Exception ignored) {
		}
	}

	//faceBook
	private static final String FIELDS = "id,photo_100";
	//faceBook
}
