/*
 * Error screen for a failed Wi-Fi scale connection, with title, text and image set only for scale
 * ids 1 and 2. Back returns to the previous screen and starts Wi-Fi again. Help opens
 * WebViewActivity with a help string. Next retries by starting Wi-Fi and showing the
 * synchronisation loading screen. Cancel either logs in with saved credentials or opens account
 * registration. A successful login stores the token and local user, clears the whole back stack
 * and opens the dashboard at once.
 */
package com.landato.wellnesscoach.fragment;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.activity.WebViewActivity;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiScaleWifiErrorFragment extends BaseFragment {
	MainActivity activity;
	ImageView wifiscaleWifierrorBack;
	TextView wifiscaleWifierrorCancel;
	TextView wifiscaleWifierrorHelp;
	ImageView wifiscaleWifierrorImg;
	TextView wifiscaleWifierrorNext;
	TextView wifiscaleWifierrorSubtitle;
	TextView wifiscaleWifierrorTitle;
	/**
	 * Set from shared preferences in the Cancel handler just before Login reads them.
	 */
	private String account;
	private String password;
	@Override
	public int getContentViewId() {
		return R.layout.fragment_wifiscale_wifierror;
	}

	@Override
	protected void initAllMembersView(Bundle savedInstanceState) {
		initView();
		initEvent();
		activity = (MainActivity) getActivity();
		// Only ids 1 and 2 are handled here; id 3 and any other value keep the layout's defaults.
		if (activity.getWifiScaleId() == 1) {
			wifiscaleWifierrorTitle
					.setText(R.string.pairing_weight_wifi_step5_err_1);
			wifiscaleWifierrorSubtitle
					.setText(R.string.pairing_weight_wifi_step5_err_1_text);
			wifiscaleWifierrorImg
					.setImageResource(R.drawable.wifierror1);
		} else if (activity.getWifiScaleId() == 2) {
			wifiscaleWifierrorTitle
					.setText(R.string.pairing_weight_wifi_2_step5_err_1);
			wifiscaleWifierrorSubtitle
					.setText(R.string.pairing_weight_wifi_2_step5_err_1_text);
			wifiscaleWifierrorImg
					.setImageResource(R.drawable.fiterror1);
		}
	}

	private void initEvent() {
		wifiscaleWifierrorBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wi-Fi is started again right after stepping back to the previous screen.
				activity.backFragment();
				activity.startWifi();
			}
		});
		wifiscaleWifierrorHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						WebViewActivity.class);
				// The extra named content carries the wifi_url_help string resource.
				intent.putExtra(
						"content",
						getString(R.string.wifi_url_help));
				startActivity(intent);
			}
		});
		wifiscaleWifierrorNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike step 4, the saved Wi-Fi MAC is kept; only startWifi runs before the
				// loading screen is shown.
				activity.startWifi();
				SynchronisationLoadingFragment loadingFragment = new SynchronisationLoadingFragment();
				Bundle bundle3 = new Bundle();
				bundle3.putInt("From", 11);
				loadingFragment.setArguments(bundle3);
				activity.goFragment(loadingFragment);
				activity.HideFragment(WifiScaleWifiErrorFragment.this);


			}
		});
		wifiscaleWifierrorCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login is tried only when both saved values are non-empty and a local user
				// matches the login. Every other case opens registration.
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
						Login();
						// Returning skips the hide call below, so this screen stays up while the
						// login request is in flight.
						return;
					} else {
						RegisteAccountFragment fragment = new RegisteAccountFragment();
						activity.goFragment(fragment);
					}
				} else {
					RegisteAccountFragment fragment = new RegisteAccountFragment();
					activity.goFragment(fragment);
				}
				// This screen is hidden here once registration is opened; the login path hides it on success.
				activity.HideFragment(WifiScaleWifiErrorFragment.this);
			}
		});
	}

	private void initView() {
		wifiscaleWifierrorBack = (ImageView) mRootView.findViewById(R.id.wifiscale_wifierror_back);
		wifiscaleWifierrorImg = (ImageView) mRootView.findViewById(R.id.wifiscale_wifierror_img);
		wifiscaleWifierrorTitle = (TextView) mRootView.findViewById(R.id.wifiscale_wifierror_title);
		wifiscaleWifierrorSubtitle = (TextView) mRootView.findViewById(R.id.wifiscale_wifierror_subtitle);
		wifiscaleWifierrorHelp = (TextView) mRootView.findViewById(R.id.wifiscale_wifierror_help);
		wifiscaleWifierrorNext = (TextView) mRootView.findViewById(R.id.wifiscale_wifierror_next);
		wifiscaleWifierrorCancel = (TextView) mRootView.findViewById(R.id.wifiscale_wifierror_cancel);
	}

	@Override
	public void onResume() {
		activity.whiteTheme(true);
		super.onResume();
	}

	private void Login() {
		activity.showProgress();
		Map<String, String> params = new HashMap<String, String>();
		// Sends the fields exactly as the Cancel handler set them, with no preference fallback.
		params.put("name", account);
		params.put("password", password);
		params.put("devicetoken", activity.getDeviceToken());
		params.put("operatingSystem", "Android");
		OkHttpClientManager.postAsyn(
				ApiConstants.kApiHost + ApiConstants.kServiceLoginUser,
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onSuccess(String response) {
						activity.hideProgress();
						if (null != response && response.length() > 0) {
							try {
								JSONObject jo = new JSONObject(response);
								// Without a data key, nothing happens beyond hiding the progress.
								if (jo.has("data")) {
									String token = jo.getString("data");
									// Register and build local db
									activity.mtUser.setToken(token);
									// Crashlytics gets the token up to its first hyphen; for
									// example, abc-123 gives abc.
									logUser(token.split("-") [0]);

									MTUserDAO.addUser(activity,
											activity.mtUser);
									// Clears the whole back stack, then opens the dashboard
									// directly, without the delayed post Step 5 uses.
									getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
									DashboardFragment dashboardFragment = new DashboardFragment();
									activity.goFragment(dashboardFragment);
									activity.HideFragment(WifiScaleWifiErrorFragment.this);
								}
							} catch (JSONException e) {
								// Parse errors are only printed; the user stays on this screen.
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Exception e) {
						// Failure only hides the progress indicator and leaves navigation
						// unchanged.
						activity.hideProgress();
					}

				}, params);
	}

	/**
	 * Passes the given id to the activity's crashlytics instance.
	 */
	public void logUser(String user) {
		activity.crashlytics.setUserId(user);
	}
}
