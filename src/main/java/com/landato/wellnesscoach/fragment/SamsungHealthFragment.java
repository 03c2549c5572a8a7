/*
 * Shows the Samsung Health link screen. It checks whether the Samsung Health package is installed,
 * offers a Play Store link when it is not, and lets the user connect through the shared
 * SamsungHealthManager. Connecting happens in two steps: connectSamsungHealth asks the manager to
 * connect, and the onConnected callback then calls requestHealthPermissions for five read
 * permissions. The switch mirrors the connection and gates the connect button: turning it off
 * disconnects a live session, and turning it on enables the button. updateUIState resets both
 * buttons on creation and on every resume, and onResume then restores the connect button from the
 * switch and the connection state.
 */
package com.landato.wellnesscoach.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.samsung.android.sdk.health.data.permission.Permission;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.health.ConnectionCallback;
import com.landato.wellnesscoach.health.PermissionCallback;
import com.landato.wellnesscoach.health.PermissionHelper;
import com.landato.wellnesscoach.health.SamsungHealthManager;
import com.landato.wellnesscoach.health.model.HealthConnectionError;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Samsung Health Fragment
 */
public class SamsungHealthFragment extends BaseFragment {

    private static final String TAG = "SamsungHealthFragment";
    /**
     * Package name used both for the installed-app check and as the id in the Play Store link.
     */
    private static final String SAMSUNG_HEALTH_PACKAGE = "com.sec.android.app.shealth";

    ImageView samsungHealthBackImg;
    TextView samsungHealthtitle;
    private SwitchCompat samsungHealthSwitch;
    private TextView samsungHealthContent;
    private TextView downloadBtn;
    private TextView connectBtn;

    // Manager instances
    private SamsungHealthManager samsungHealthManager;

    /**
     * Host activity cast in initAllMembersView; the fragment needs a MainActivity host and uses it
     * for navigation, toasts, package queries and posting callback work to the UI thread.
     */
    private MainActivity activity;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_samsung_health;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        samsungHealthtitle = (TextView) mRootView.findViewById(R.id.userinf_common_title);
        samsungHealthtitle.setText(R.string.samsung_health_name);
        samsungHealthBackImg = (ImageView) mRootView.findViewById(R.id.userinf_common_back);
        samsungHealthSwitch = (SwitchCompat) mRootView.findViewById(R.id.samsung_health_switch);
        samsungHealthContent = (TextView) mRootView.findViewById(R.id.samsung_health_content);
        downloadBtn = (TextView) mRootView.findViewById(R.id.googlefit_down_btn);
        connectBtn = (TextView) mRootView.findViewById(R.id.googlehealth_btn);

        // 初始化管理器
        samsungHealthManager = SamsungHealthManager.getInstance();

        // 检查Samsung Health安装状态并更新UI
        updateUIState();

        // 设置点击事件监听器
        setupClickListeners();

        Log.d(TAG, "Samsung Health Fragment 初始化完成");
    }

    /**
     * 检查指定包名的应用是否已安装
     */
    private boolean isAppInstalled(String packageName) {
        try {
            // Walks the full installed-package list, fetched with no flags, and compares package
            // names one by one; any exception thrown while querying is logged and treated as not
            // installed, so the UI falls back to the download state.
            List<PackageInfo> packageList = activity.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packageList.size(); i++) {
                PackageInfo packageInfo = packageList.get(i);
                if (packageName.equals(packageInfo.packageName)) {
                    Log.d(TAG, "检测到Samsung Health已安装");
                    return true;
                }
            }
            Log.d(TAG, "Samsung Health未安装");
            return false;
        } catch (Exception e) {
            Log.e(TAG, "检测应用安装状态时发生错误: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 更新UI状态
     */
    private void updateUIState() {
        boolean isAppAvailable = isAppInstalled(SAMSUNG_HEALTH_PACKAGE);

        // connectBtn默认为灰色不可点击
        connectBtn.setEnabled(false);
        // Whatever the install state, the connect button is reset here to disabled at half
        // opacity; onResume runs this first and re-enables the button afterwards if the switch is
        // checked, so the order of those two steps matters.
        connectBtn.setAlpha(0.5f);
        connectBtn.setText(R.string.connection_button);

        // When the app is installed, the download button keeps its label but is dimmed and
        // disabled, and the text switches to the installed message; when it is not, the text view
        // keeps whatever the layout or an earlier call set.
        if (isAppAvailable) {
            // 如果应用已安装，显示特殊状态
            downloadBtn.setEnabled(false);
            downloadBtn.setAlpha(0.5f);
            downloadBtn.setText(R.string.samsung_health_button);
            samsungHealthContent.setText(R.string.samsung_health_text);

            Log.d(TAG, "UI状态更新: Samsung Health已安装");
        } else {
            // 如果应用未安装，显示默认状态
            downloadBtn.setEnabled(true);
            downloadBtn.setAlpha(1.0f);
            downloadBtn.setText(R.string.samsung_health_button);
            // samsungHealthContent 保持原有内容

            Log.d(TAG, "UI状态更新: Samsung Health未安装");
        }
    }

    /**
     * 设置所有点击事件监听器
     */
    private void setupClickListeners() {
        // 下载按钮点击事件
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGooglePlay();
            }
        });

        // 连接按钮点击事件
        connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectSamsungHealth();
            }
        });

        // 返回按钮点击事件
        samsungHealthBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.backFragment();
            }
        });

        // 开关状态变化监听器
        samsungHealthSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Log.d(TAG, "Samsung Health开关状态: " + isChecked);

            // Turning the switch off resets the connect button only if the manager reports a live
            // connection; otherwise the button keeps its current state. Every setChecked call in
            // this class also runs this listener, so the failure and disconnect callbacks pass
            // through here, and setting the switch true enables the button.
            if (!isChecked) {
                // 关闭开关时断开连接
                if (samsungHealthManager != null && samsungHealthManager.isConnected()) {
                    samsungHealthManager.disconnectFromSamsungHealth();
                    connectBtn.setEnabled(false);
                    connectBtn.setAlpha(0.5f);
                    connectBtn.setText(R.string.connection_button);
                }
            } else {
                // 打开开关时启用连接按钮
                connectBtn.setEnabled(true);
                connectBtn.setAlpha(1.0f);
                connectBtn.setText(R.string.connection_button);
            }
        });
    }

    /**
     * 跳转到Google Play Store下载Samsung Health
     */
    private void openGooglePlay() {
        try {
            Intent i = new Intent("android.intent.action.VIEW");
            // The intent targets the Play Store app by package, so if that app is absent
            // startActivity throws ActivityNotFoundException, and the catch turns that into a
            // toast asking for a manual search.
            i.setPackage("com.android.vending");
            i.setData(Uri.parse("market://details?id=" + SAMSUNG_HEALTH_PACKAGE));
            i.putExtra("overlay", true);
            i.putExtra("callerId", activity.getPackageName());
            activity.startActivity(i);
            Log.d(TAG, "跳转到Google Play下载Samsung Health");
        } catch (Exception e) {
            Log.e(TAG, "跳转Google Play失败: " + e.getMessage(), e);
            Toast.makeText(activity, "无法打开Google Play，请手动搜索Samsung Health进行下载", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 连接Samsung Health并申请权限
     */
    private void connectSamsungHealth() {
        // Installation is checked again at click time because the app may have been removed since
        // the last updateUIState.
        if (!isAppInstalled(SAMSUNG_HEALTH_PACKAGE)) {
            Toast.makeText(activity, "请先安装Samsung Health应用", Toast.LENGTH_SHORT).show();
            return;
        }

        // An existing connection returns early; checking the switch here also runs its listener,
        // which re-enables the connect button.
        if (samsungHealthManager.isConnected()) {
            Toast.makeText(activity, "Samsung Health已经连接", Toast.LENGTH_SHORT).show();
            samsungHealthSwitch.setChecked(true);
            return;
        }

        try {
            Log.d(TAG, "开始连接Samsung Health");
            // The button stays disabled while the connection is pending; each failure path below
            // re-enables it, and on success it is re-enabled only when the permission request
            // reports back.
            connectBtn.setEnabled(false);

            samsungHealthManager.connectToSamsungHealth(activity, new ConnectionCallback() {
                @Override
                public void onConnected() {
                    // 连接成功后立即申请权限
                    requestHealthPermissions();
                }

                @Override
                public void onConnectionFailed(HealthConnectionError error) {
                    // View updates are posted with runOnUiThread so they run on the main thread
                    // whichever thread delivers the callback; clearing the switch then runs its
                    // listener.
                    activity.runOnUiThread(() -> {
                        samsungHealthSwitch.setChecked(false);
                        connectBtn.setText(R.string.connection_button);
                        connectBtn.setEnabled(true);
                        String errorMessage = getErrorMessage(error);
                        Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                        Log.e(TAG, "Samsung Health连接失败: " + error);
                    });
                }

                @Override
                public void onDisconnected() {
                    activity.runOnUiThread(() -> {
                        samsungHealthSwitch.setChecked(false);
                        connectBtn.setText(R.string.connection_button);
                        connectBtn.setEnabled(true);
                        Toast.makeText(activity, "Samsung Health连接已断开", Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "Samsung Health连接已断开");
                    });
                }
            });

        } catch (Exception e) {
            // Only exceptions thrown synchronously by connectToSamsungHealth land here; failures
            // reported later arrive through onConnectionFailed.
            connectBtn.setText(R.string.connection_button);
            connectBtn.setEnabled(true);
            Log.e(TAG, "连接Samsung Health时发生错误: " + e.getMessage(), e);
            Toast.makeText(activity, "连接过程中发生错误: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 请求Samsung Health权限
     */
    private void requestHealthPermissions() {
        try {
            // 创建要申请的权限集合
            Set<Permission> permissionsToRequest = new HashSet<>();

            // 添加常用的健康数据权限
            permissionsToRequest.add(PermissionHelper.createStepReadPermission());
            permissionsToRequest.add(PermissionHelper.createHeartRateReadPermission());
            permissionsToRequest.add(PermissionHelper.createBloodPressureReadPermission());
            permissionsToRequest.add(PermissionHelper.createWeightReadPermission());
            permissionsToRequest.add(PermissionHelper.createActivitySummaryReadPermission());

            // Each outcome callback posts to the UI thread and re-enables the connect button; only
            // a full grant or a partial denial can leave the switch on.
            samsungHealthManager.requestPermissions(permissionsToRequest, activity, new PermissionCallback() {
                @Override
                public void onPermissionGranted(Set<Permission> grantedPermissions) {
                    activity.runOnUiThread(() -> {
                        samsungHealthSwitch.setChecked(true);
                        connectBtn.setEnabled(true);
                        Toast.makeText(activity, "Samsung Health连接成功，已获得 " + grantedPermissions.size() + " 个权限",
                                Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "Samsung Health权限申请成功，获得权限数: " + grantedPermissions.size());
                    });
                }

                @Override
                public void onPermissionDenied(Set<Permission> deniedPermissions) {
                    activity.runOnUiThread(() -> {
                        // 部分权限被拒绝时，按当前连接状态更新开关
                        if (samsungHealthManager.isConnected()) {
                            samsungHealthSwitch.setChecked(true);
                        } else {
                            samsungHealthSwitch.setChecked(false);
                            connectBtn.setText(R.string.connection_button);
                        }
                        connectBtn.setEnabled(true);
                        Toast.makeText(activity, "部分权限被拒绝(" + deniedPermissions.size() + "个)，部分功能可能无法使用",
                                Toast.LENGTH_LONG).show();
                        Log.w(TAG, "部分Samsung Health权限被拒绝，拒绝权限数: " + deniedPermissions.size());
                    });
                }

                @Override
                public void onPermissionError(String errorMessage) {
                    activity.runOnUiThread(() -> {
                        samsungHealthSwitch.setChecked(false);
                        connectBtn.setText(R.string.connection_button);
                        connectBtn.setEnabled(true);
                        Toast.makeText(activity, "Permission application failed.: " + errorMessage, Toast.LENGTH_LONG)
                                .show();
                        Log.e(TAG, "Samsung Health Permission application failed.: " + errorMessage);
                    });
                }
            });

        } catch (Exception e) {
            // The reset is posted with runOnUiThread because this method is entered from the
            // connection callback rather than from a click.
            activity.runOnUiThread(() -> {
                connectBtn.setText(R.string.connection_button);
                connectBtn.setEnabled(true);
                Toast.makeText(activity, "权限申请过程中发生错误: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e(TAG, "权限申请过程中发生错误: " + e.getMessage(), e);
            });
        }
    }

    /**
     * 根据错误类型获取友好的错误提示
     */
    private String getErrorMessage(HealthConnectionError error) {
        // Maps each known HealthConnectionError subtype to a user message through instanceof
        // checks in order; UnknownError adds its own message, and any other subtype falls back to
        // its toString text.
        if (error instanceof HealthConnectionError.ServiceNotAvailable) {
            return "Samsung Health服务不可用，请确保已安装最新版本";
        } else if (error instanceof HealthConnectionError.PermissionDenied) {
            return "权限被拒绝，请在Samsung Health中授予应用权限";
        } else if (error instanceof HealthConnectionError.ConnectionTimeout) {
            return "连接超时，请检查网络连接后重试";
        } else if (error instanceof HealthConnectionError.OldVersionPlatform) {
            return "Samsung Health版本过旧，请更新到最新版本";
        } else if (error instanceof HealthConnectionError.UnknownError) {
            return "连接失败: " + error.getMessage();
        } else {
            return "连接失败: " + error.toString();
        }
    }

    @Override
    public void onResume() {
        // The install check runs again so that an app installed from the store while this screen
        // was in the background updates the download button; a live connection then forces the
        // switch on, and a checked switch restores the connect button that updateUIState just
        // disabled.
        super.onResume();
        // 当Fragment从后台恢复时重新检查状态
        updateUIState();

        // 检查Samsung Health的连接状态并更新UI
        if (samsungHealthManager != null && samsungHealthManager.isConnected()) {
            samsungHealthSwitch.setChecked(true);
        }
        if (samsungHealthSwitch.isChecked()) {
            connectBtn.setEnabled(true);
            connectBtn.setAlpha(1.0f);
        }

        Log.d(TAG, "Fragment恢复，重新检查状态");
    }
}
