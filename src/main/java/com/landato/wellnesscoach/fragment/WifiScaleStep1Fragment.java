/*
 * Collects the Wi-Fi network name and password a scale will be paired with, stores both on the
 * activity and moves on to the second step. Setup in initAllMembersView binds views, wires clicks,
 * takes the activity's WifiManager, registers a Wi-Fi state receiver and asks for location
 * services and fine location permission. onResume fills the name field from the current connection
 * and reads scan results, which feed a drop-down list. A Wi-Fi on/off change replays onResume. Two
 * text watchers keep Next disabled until both fields hold text, and the receiver is unregistered
 * in onStop and registered again on resume.
 */
package com.landato.wellnesscoach.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.listener.OnRecyclerItemClickListener;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class WifiScaleStep1Fragment extends BaseFragment {
    ImageView commonBack;
    TextView commonTitle;
    TextView wifiscaleStep1Subtitle;
    TextView wifiscaleStep1Wifiname;
    TextView wifiscaleStep1Wifilist;
    EditText wifiscaleStep1Wifipsd;
    TextView wifiscaleStep1Next;
    MainActivity activity;
    private WifiManager wifiManager;
    /**
     * The connected SSID with one surrounding pair of quotes removed, set in getWifiList.
     */
    private String currentWifi;
    /**
     * Drop-down of scanned networks, built fresh by each showPopWindow call and dismissed from its
     * item click.
     */
    private PopupWindow popupWindow;
    /**
     * Null until the first scan read. It stays unchanged when fine location is not granted, which
     * is why callers test for both null and empty.
     */
    private ArrayList<ScanResult> scanResults;
    /**
     * Request code for the location settings screen that opens when no location provider is
     * enabled.
     */
    private int REQUEST_GPS = 600;
    /**
     * Request code sent with the fine location permission request.
     */
    private int REQUEST_Location = 873;
    /**
     * Tracks registration so the receiver is registered at most once and unregistered only while
     * registered.
     */
    private boolean receiverRegistered;
    @Override
    public int getContentViewId() {
        return R.layout.fragment_wifiscale_step1;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        // The click listeners set just above read activity only when clicked, so assigning it
        // after initEvent still works. getWifiInfo and registerwifiStateReceiver below need it
        // already set.
        activity = (MainActivity) getActivity();
        getWifiInfo();

        registerwifiStateReceiver();
        // Next starts half-transparent and disabled, and only the text watchers added in onResume
        // enable it.
        wifiscaleStep1Wifiname.setVisibility(View.GONE);
        wifiscaleStep1Next.setAlpha(0.5f);
        wifiscaleStep1Next.setClickable(false);
        wifiscaleStep1Next.setEnabled(false);
        // Scale id 1 gets its own title and text, ids 2 and 3 share the second set, and any other
        // id keeps the layout's text.
        if(activity.getWifiScaleId() == 1){
            commonTitle.setText(R.string.pairing_weight_wifi_step1_title);
            wifiscaleStep1Subtitle.setText(R.string.pairing_weight_wifi_step1_text);
        }else if(activity.getWifiScaleId() == 2){
            commonTitle.setText(R.string.pairing_weight_wifi_2_step1_title);
            wifiscaleStep1Subtitle.setText(R.string.pairing_weight_wifi_2_step1_text);
        }else if(activity.getWifiScaleId() == 3){
            commonTitle.setText(R.string.pairing_weight_wifi_2_step1_title);
            wifiscaleStep1Subtitle.setText(R.string.pairing_weight_wifi_2_step1_text);
        }
        // Opens the system location settings when neither the GPS nor the network provider is on,
        // with REQUEST_GPS as the request code.
        if (!isOpen(activity)) {//GPS
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, REQUEST_GPS);
        }
        // Each getScanResults call in this class is guarded by this fine location permission.
        PermissionUtils.checkAndRequestMorePermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_Location);
    }

    private void initEvent() {
      commonBack.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              activity.backFragment();
          }
      });
      wifiscaleStep1Wifilist.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // With Wi-Fi off, the user goes to Wi-Fi settings instead of seeing a list.
              if (wifiManager.isWifiEnabled()) {
                  // When nothing has been scanned yet, this tap only starts a scan and stores the
                  // results, and the list shows on a later tap once scanResults has entries.
                  // Without fine location the results are not read at all.
                  if(scanResults == null || scanResults.size() == 0){
                      wifiManager.startScan();
                      if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) !=
                              PackageManager.PERMISSION_GRANTED) {
                          return;
                      }
                      scanResults = (ArrayList<ScanResult>) wifiManager.getScanResults();

                  }else{
                      showPopWindow();
                      wifiscaleStep1Wifiname.setVisibility(View.VISIBLE);
                  }
              } else {
                  showActivateWifiPopu();
              }
          }
      });

        wifiscaleStep1Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Proceeds only when both the password and the network name hold text. Otherwise
                // the password text turns red.
                if(wifiscaleStep1Wifipsd.getText().toString() != null && !"".equals(wifiscaleStep1Wifipsd.getText().toString()) && wifiscaleStep1Wifilist.getText().toString() != null && !"".equals(wifiscaleStep1Wifilist.getText().toString())){
                    next();
                }else{
                    wifiscaleStep1Wifipsd.setTextColor(getResources().getColor(R.color.app_theme_red));
                }

            }
        });
    }

    private void initView() {
        commonBack = mRootView.findViewById(R.id.common_back);
        commonTitle = mRootView.findViewById(R.id.common_title);
        wifiscaleStep1Subtitle = mRootView.findViewById(R.id.wifiscale_step1_subtitle);
        wifiscaleStep1Wifiname = mRootView.findViewById(R.id.wifiscale_step1_wifiname);
        wifiscaleStep1Wifilist = mRootView.findViewById(R.id.wifiscale_step1_wifilist);
        wifiscaleStep1Wifipsd = mRootView.findViewById(R.id.wifiscale_step1_wifipsd);
        wifiscaleStep1Next = mRootView.findViewById(R.id.wifiscale_step1_next);
    }
    /**
     * Registered in initAllMembersView and again in onResume after a stop, unregistered in onStop.
     */
    private void registerwifiStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        activity.registerReceiver(wifiStateReceiver, filter);
        receiverRegistered = true;
    }


    /**
     * Only Wi-Fi on/off changes cause a refresh. Network and supplicant state broadcasts are
     * received but ignored, and calling onResume reruns the SSID and scan lookup.
     */
    private final BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                onResume();
            }
        }
    };


    /**
     * True if either the GPS or the network location provider is enabled. requireNonNull throws if
     * no LocationManager is returned.
     */
    public  boolean isOpen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = Objects.requireNonNull(locationManager).isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }
 /**
  * Takes the WifiManager shared by the activity. onResume and the click handlers use it, so it
  * must be set before they run. If Wi-Fi is off, the Wi-Fi settings screen opens.
  */
 private void getWifiInfo() {
        wifiManager = activity.getWifiManager();
        if (!wifiManager.isWifiEnabled()) {
              showActivateWifiPopu();
        }

    }
    /**
     * Unregisters only while registered, so a repeated stop does not unregister twice. Clearing
     * the flag lets onResume register again.
     */
    private void stopReceiver() {
        if (wifiStateReceiver != null && receiverRegistered) {
            activity.unregisterReceiver(wifiStateReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Goes straight to the system Wi-Fi settings screen with no dialog in between.
     */
    private void showActivateWifiPopu() {
        activateWifiAction();
    }



    private void activateWifiAction() {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

    }

    /**
     * Hides the keyboard, stores the chosen SSID and password on the activity, then shows step 2
     * and hides this fragment rather than removing it.
     */
    private void next() {
        MTUtils.hideKeyboard(activity,wifiscaleStep1Wifipsd);
        activity.setWifiSSID(wifiscaleStep1Wifilist.getText().toString());
        activity.setWifiPsd(wifiscaleStep1Wifipsd.getText().toString());
        activity.goFragment(new WifiScaleStep2Fragment());
        activity.HideFragment(this);

    }

    /**
     * Builds a new drop-down under the network field that lists scanResults by SSID. Tapping a row
     * copies its SSID into the field, which fires that field's text watcher, and closes the popup.
     * The row position indexes scanResults, the same list given to the adapter.
     */
    private void showPopWindow() {
        View inflate = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wifi_list_dialog, null, false);
        RecyclerView wifiList = inflate.findViewById(R.id.wifi_list);
        wifiList.setLayoutManager(new LinearLayoutManager(getActivity()));
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(getActivity(), scanResults, R.layout.wifi_item) {
            @Override
            protected void convert(BaseViewHolder holder, Object item) {
                ScanResult scanResult = (ScanResult) item;
                // Logs frequency, SSID, capabilities and signal level each time a row is bound.
                Log.w("convert: ",scanResult.frequency+"--->"+scanResult.SSID+"---->"+scanResult.capabilities+"---->"+scanResult.level);
                holder.setText(R.id.popup_wifiname,scanResult.SSID);
            }
        };
        adapter.openLoadAnimation(false);
        wifiList.setAdapter(adapter);
        adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // If Wi-Fi was turned off while the list was open, the field is left as it is and
                // Wi-Fi settings open instead.
                if (wifiManager.isWifiEnabled()) {
                    wifiscaleStep1Wifilist.setText(scanResults.get(position).SSID);
                } else {
                    showActivateWifiPopu();

                }
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        // The transparent background together with outside touch lets a tap outside the list close
        // it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(wifiscaleStep1Wifilist);

    }


    @Override
    public void onResume() {
        super.onResume();
        // Registers again after onStop has unregistered. The flag prevents a second registration
        // when setup already did it.
        if (!receiverRegistered) registerwifiStateReceiver();
        activity.whiteTheme(true);
        // With Wi-Fi on, the field is filled from the current connection. With Wi-Fi off, it is
        // cleared.
        if(wifiManager.isWifiEnabled()){
        getWifiList();
        // This fallback runs when getWifiList read no scan results, for example without fine
        // location. The SSID then comes from getCurrentSsid, and the scan is read again if
        // permission is granted by now.
        if(scanResults == null || scanResults.size() == 0){
            if(getCurrentSsid(activity) != null){
                wifiscaleStep1Wifilist.setText(getCurrentSsid(activity));
                wifiManager.startScan();
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
                    scanResults = (ArrayList<ScanResult>) wifiManager.getScanResults();
                    wifiscaleStep1Wifiname.setVisibility(View.VISIBLE);
                }
            }
        }
        }else{
            wifiscaleStep1Wifilist.setText("");
        }
        // Both watchers apply one rule, each reading the other field: Next is opaque and enabled
        // only while both the network field and the password field are non-empty.
        wifiscaleStep1Wifilist.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString() != null && !"".equals(s.toString()) && wifiscaleStep1Wifipsd.getText().toString() != null && !"".equals(wifiscaleStep1Wifipsd.getText().toString())){
                    wifiscaleStep1Next.setAlpha(1.0f);
                    wifiscaleStep1Next.setClickable(true);
                    wifiscaleStep1Next.setEnabled(true);
                }
                else {
                    wifiscaleStep1Next.setAlpha(0.5f);
                    wifiscaleStep1Next.setClickable(false);
                    wifiscaleStep1Next.setEnabled(false);
                }
            }
        });
        wifiscaleStep1Wifipsd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString() != null && !"".equals(s.toString()) && wifiscaleStep1Wifilist.getText().toString() != null && !"".equals(wifiscaleStep1Wifilist.getText().toString())){
                    wifiscaleStep1Next.setAlpha(1.0f);
                    wifiscaleStep1Next.setClickable(true);
                    wifiscaleStep1Next.setEnabled(true);
                }
                else {
                    wifiscaleStep1Next.setAlpha(0.5f);
                    wifiscaleStep1Next.setClickable(false);
                    wifiscaleStep1Next.setEnabled(false);
                }
            }
        });

    }

    private void getWifiList() {
        // getSSID can return the name wrapped in double quotes, so one leading and one trailing
        // quote are stripped, turning "HomeNet" into HomeNet.
        currentWifi = wifiManager.getConnectionInfo().getSSID();
        Log.w("getWifiList: ",wifiManager.getConnectionInfo().toString());
        if (currentWifi.startsWith("\"")) {
            currentWifi = currentWifi.substring(1, currentWifi.length());
        }
        if (currentWifi.endsWith("\"")) {
            currentWifi = currentWifi.substring(0, currentWifi.length() - 1);
        }
        // WifiManager reports <unknown ssid> when no name is available, and in that case the field
        // keeps its current text.
        if(currentWifi != null && !"<unknown ssid>".equals(currentWifi))wifiscaleStep1Wifilist.setText(currentWifi);
        wifiManager.startScan();
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        scanResults = (ArrayList<ScanResult>) wifiManager.getScanResults();
        wifiscaleStep1Wifiname.setVisibility(View.VISIBLE);
    }
    /**
     * Returns the SSID with quotes removed, or null when no SSID is available.
     */
    private String getCurrentSsid(Context context) {
        String ssid = null;
        int currentapiVersion = Build.VERSION.SDK_INT;
        // The range strictly between O and P holds only O_MR1 (API 27). On that path, null is
        // returned when there is no connected network or no extra info, without consulting
        // WifiManager.
        if (currentapiVersion > Build.VERSION_CODES.O && currentapiVersion < Build.VERSION_CODES.P) {
            // On 8.1 the SSID is read from the active network's extra info
            if (currentapiVersion == Build.VERSION_CODES.O_MR1) {
                ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected() && networkInfo.getExtraInfo() != null) {
                    return networkInfo.getExtraInfo().replace("\"", "");
                }
            }
            return ssid;
        }

        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        String extraSSID = wifiinfo.getSSID().replace("\"", "");
        if ("<unknown ssid>".equals(extraSSID)) {
            // Fall back to the configured network matching the current network id
            int netId = wifiinfo.getNetworkId();
            PermissionUtils.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            // Returns the first configured network whose id equals the current one. If none
            // matches, the loop ends and the placeholder check below returns null.
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration wifiConfig : configuredNetworks) {
                if (wifiConfig.networkId != netId)
                    continue;

                return wifiConfig.SSID.replace("\"", "");
            }
        }
        return "<unknown ssid>".equals(extraSSID) ? null : extraSSID;
    }


    @Override
    public void onStop() {
       // Unregisters before the fragment stops, so no broadcast reaches it while it is stopped.
       stopReceiver();
        super.onStop();
    }
}
