/*
 * Final Wi-Fi scale pairing screen: it shows a success title, text and image chosen by scale id,
 * records in shared preferences that a Wi-Fi scale is bound, and leads on to the dashboard. On
 * load it caches the saved login and password, but only when both are non-empty and a local user
 * exists for that login. Next goes straight to the dashboard when that local user exists and the
 * current token is non-empty. Otherwise it first calls Login, which posts the credentials, stores
 * the returned token and local user, clears the back stack and opens the dashboard. Cancel opens a
 * dialog that can only be closed by its own buttons.
 */
package com.landato.wellnesscoach.fragment;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.MyApplication;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiScaleStep5Fragment extends BaseFragment {
	MainActivity activity;
	ImageView commonBack;
	TextView commonTitle;
	TextView wifiscaleStep5Cancel;
	ImageView wifiscaleStep5Img;
	TextView wifiscaleStep5Next;
	TextView wifiscaleStep5Subtitle;
	/**
	 * Filled by initAllMembersView only when a matching local user exists. While these stay null,
	 * Login falls back to the shared preference values.
	 */
	private String account;
	private String password;
	/**
	 * Created on the first showGoneOutDialog call and reused on later calls.
	 */
	AlertDialog alertDialog;

	@Override
	public int getContentViewId() {
		return R.layout.fragment_wifiscale_step5;
	}

	@Override
	protected void initAllMembersView(Bundle savedInstanceState) {
		initView();
		initEvent();
		activity = (MainActivity) getActivity();
		if (activity.getWifiScaleId() == 1) {
			commonTitle.setText(R.string.pairing_weight_wifi_step5_title);
			wifiscaleStep5Subtitle
					.setText(R.string.pairing_weight_wifi_step5_text);
			wifiscaleStep5Img.setImageResource(R.drawable.wifi_success);
		} else if (activity.getWifiScaleId() == 2) {
			commonTitle.setText(R.string.pairing_weight_wifi_2_step5_title);
			wifiscaleStep5Subtitle
					.setText(R.string.pairing_weight_wifi_2_step5_text);
			wifiscaleStep5Img.setImageResource(R.drawable.fit_success);
		}else if( activity.getWifiScaleId() == 3 ){
			commonTitle.setText(R.string.pairing_weight_wifi_2_step5_title);
			wifiscaleStep5Subtitle
				.setText(R.string.pairing_weight_wifi_2_step5_text);
			wifiscaleStep5Img.setImageResource(R.drawable.fit_success);
		}
		// Marks the scale as bound as soon as this screen loads, before any login happens.
		MTUtils.setSharedPreferenceValue(activity,
				MyApplication.BINDWIFI, true);
		// Both saved values must be non-empty. With an empty login or password, the account and
		// password fields stay null.
		if (MTUtils.getSharedPreferenceValue(activity,
				"landato_login").length() > 0
				&& MTUtils.getSharedPreferenceValue(activity,
						"landato_password").length() > 0) {
			if (MTUserDAO.getUserWithEmail(activity,
					MTUtils.getSharedPreferenceValue(activity,
							"landato_login")) != null) {
				account = MTUtils.getSharedPreferenceValue(activity,
						"landato_login");
				password = MTUtils.getSharedPreferenceValue(activity,
						"landato_password");
			}
		}
	}

	private void initEvent() {
		commonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.backFragment();
			}
		});
		wifiscaleStep5Next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Short-circuit order: when no local user matches the saved login, the token is
				// never read and Login runs. When a user is present, an empty token also forces
				// Login.
				if (MTUserDAO.getUserWithEmail(
						activity,
						MTUtils.getSharedPreferenceValue(activity,
								"landato_login")) == null
						|| activity.mtUser.getToken().isEmpty()) {
					Login();
				} else {
					// A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, not
					// just the top one.
					getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					// The dashboard is opened 100 ms later through a Runnable posted on the back
					// button's view, so it runs on the UI thread.
					commonBack.postDelayed(new Runnable() {
						@Override
						public void run() {
							DashboardFragment dashboardFragment = new DashboardFragment();
							activity.goFragment(dashboardFragment);
							activity.HideFragment(WifiScaleStep5Fragment.this);
						}
					}, 100);
				}
			}
		});
		wifiscaleStep5Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGoneOutDialog();
			}
		});
	}

	private void initView() {
		commonBack = (ImageView) mRootView.findViewById(R.id.common_back);
		commonTitle = (TextView) mRootView.findViewById(R.id.common_title);
		wifiscaleStep5Subtitle = (TextView) mRootView.findViewById(R.id.wifiscale_step5_subtitle);
		wifiscaleStep5Img = (ImageView) mRootView.findViewById(R.id.wifiscale_step5_img);
		wifiscaleStep5Next = (TextView) mRootView.findViewById(R.id.wifiscale_step5_next);
		wifiscaleStep5Cancel = (TextView) mRootView.findViewById(R.id.wifiscale_step5_cancel);
	}

	@Override
	public void onResume() {
		activity.whiteTheme(true);
		super.onResume();
	}
	private void showGoneOutDialog() {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.scale_goneout_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		ImageView dialog_close = (ImageView) view
				.findViewById(R.id.goneout_dialog_close);
		TextView dialog_title = (TextView) view
				.findViewById(R.id.goneout_dialog_title);
		LinearLayout dialog_content = (LinearLayout) view
				.findViewById(R.id.goneout_dialog_content);
		TextView dialog_cancle = (TextView) view
				.findViewById(R.id.account_dialog_cancle);

		builder.setView(view);

		// Close and cancel both only dismiss the dialog; neither takes any other action.
		dialog_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		dialog_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}

		});
		if (alertDialog == null) {
			alertDialog = builder.create();
		}
		alertDialog.show();
		// With cancelable set to false, the Back key and touches outside do not close the dialog;
		// only its two buttons do.
		alertDialog.setCancelable(false);

	}
	private void Login() {
		activity.showProgress();
		Map<String, String> params = new HashMap<String, String>();
		// Cached fields take priority. When initAllMembersView left them null, the saved
		// preference values are sent instead.
		params.put("name", account != null ? account
				: MTUtils.getSharedPreferenceValue(activity, "landato_login"));
		params.put("password", password != null ? password
				: MTUtils.getSharedPreferenceValue(activity, "landato_password"));
		params.put("devicetoken", activity.getDeviceToken());
		params.put("operatingSystem", "Android");
		OkHttpClientManager.postAsyn(
				ApiConstants.kApiHost + ApiConstants.kServiceLoginUser,
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onSuccess(String response) {
						activity.hideProgress();
						// An empty response, or one without a data key, only hides the progress
						// and leaves the user on this screen.
						if (null != response && response.length() > 0) {
							try {
								JSONObject jo = new JSONObject(response);
								if (jo.has("data")) {
									String token = jo.getString("data");
									// Register and build local db
									activity.mtUser.setToken(token);
									// Crashlytics gets the token's text up to the first hyphen;
									// for example, abc-123 gives abc, and a token with no hyphen
									// is used whole.
									logUser(token.split("-") [0]);
									// The local user is stored only after the token has been set
									// on it, so the stored record carries the new token.
									MTUserDAO.addUser(activity,
											activity.mtUser);
									getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
									commonBack.postDelayed(new Runnable() {
										@Override
										public void run() {
											DashboardFragment dashboardFragment = new DashboardFragment();
											activity.goFragment(dashboardFragment);
											activity.HideFragment(WifiScaleStep5Fragment.this);
										}
									}, 100);
								}
							} catch (JSONException e) {
								// Malformed JSON is only printed; the screen stays as it is and no
								// navigation happens.
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Exception e) {
						// A network failure just stops the progress indicator; no message is shown
						// and the user stays here.
						activity.hideProgress();
					}

				}, params);
	}

	/**
	 * Passes the given id to the activity's crashlytics instance as the user id.
	 */
	public void logUser(String user) {
		activity.crashlytics.setUserId(user);
	}
}
