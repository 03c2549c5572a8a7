package com.landato.wellnesscoach.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.LocationActivity;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.utils.DisplayUtil;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.PermissionUtils;
import com.landato.wellnesscoach.view.Bezier;
import com.landato.wellnesscoach.view.SystemBarTintManager;
import java.util.ArrayList;

/**
 * Dashboard host for the bottom tabs and the quick-start overlays. Each overlay is a full-screen
 * PopupWindow whose Bezier view highlights one screen area.
 */
public class DashboardFragment extends BaseFragment {

    LinearLayout dashboardUserLayout;
    LinearLayout dashboardChartLayout;
    LinearLayout dashboardCheckLayout;
    LinearLayout dashboardDeviceLayout;
    View statusBarView;

    /**
     * Each field holds the most recently created popup so its click listener can dismiss it. Every
     * call replaces the previous instance.
     */
    PopupWindow StartUserPopupwindow;
    PopupWindow StartReportPopupwindow;
    PopupWindow StartProgresspopupWindow;
    PopupWindow StartcoachingWebPopupwindow;
    PopupWindow StartAddPopupwindow;
    PopupWindow StartDevicePopupwindow;
    PopupWindow StartAccountPopupwindow;
    PopupWindow NewsletterPopupwindow;

    /**
     * Width of one bottom tab in pixels, used to centre the tour highlights. It must be set before
     * the bottom-bar steps run.
     */
    public int bottomitemwidth;
    public int screenHeight;
    public Handler handler;

    public BindedDeviceFragment bindedDeviceFragment;
    MainActivity activity;
    SystemBarTintManager systemBarTintManager;

    /**
     * True while the quick-start tour should still be shown. It is cleared when the user or report
     * hint is tapped.
     */
    public boolean showQuick;

    private String firstCoaching;

    /**
     * Shows the final tour hint over the top-left user area. Tapping anywhere on it ends the tour
     * and may route to the location permission screen.
     */
    private void showQuickStartUserPopupwindow() {
        if (!isVisible())
            return;
        // Posting defers creation until the chart layout is attached and laid out, so screen sizes
        // and the anchor view are ready. The visibility check above runs before posting, not when
        // the runnable executes.
        dashboardChartLayout.post(new Runnable() {
            @Override
            public void run() {
                // -1 is MATCH_PARENT, so the overlay fills the window in both directions. The
                // bottom-bar steps use screenHeight instead so they extend over the navigation
                // bar.
                StartUserPopupwindow = new PopupWindow(-1, -1);
                RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.quickstart_user_popupwindow, null);
                Bezier bezier = (Bezier) layout.findViewById(R.id.bezier);
                // Circle centre is 26dp, 52dp from the top-left, for example 78px, 156px at
                // density 3.
                bezier.setCircle(DisplayUtil.dip2px(activity, 26), DisplayUtil.dip2px(activity, 52));
                bezier.setCircleRadius(38);
                bezier.setPoint(0.25f, 0.45f, 0.35f, false);
                StartUserPopupwindow.setContentView(layout);
                // A non-null background lets the PopupWindow handle back presses and outside
                // touches.
                StartUserPopupwindow.setBackgroundDrawable(new BitmapDrawable());
                // With clipping disabled, the window may extend past the screen bounds, so it can
                // cover the status bar when drawn from 0,0.
                StartUserPopupwindow.setClippingEnabled(false);
                // NO_GRAVITY with offset 0,0 pins the overlay to the top-left corner.
                // statusBarView only supplies the window token.
                StartUserPopupwindow.showAtLocation(statusBarView, Gravity.NO_GRAVITY, 0, 0);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Last step of the tour: clearing showQuick ends the quick-start sequence.
                        // Message 24 is only sent for users who have not opted in.
                        showQuick = false;
                        if(!activity.mtUser.isOptin())
                            handler.sendEmptyMessage(24);

                        ArrayList<LsDeviceInfo> infoList = MTDeviceDAO.getAllDevices(activity);
                        // With saved devices, location permission is requested through
                        // LocationActivity. The "A5" extra is set if any saved device's protocol
                        // type contains "A5". Null entries and empty protocol types are skipped.
                        // With no saved devices, only selected device ids 4 and 5 trigger the
                        // permission screen.
                        if (infoList != null && infoList.size()>0){
                            if(!PermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)){
                                if(isVisible()){
                                    Intent intent = new Intent(activity, LocationActivity.class);
                                    for(LsDeviceInfo info : infoList){
                                        if(info!=null
                                                &&!TextUtils.isEmpty(info.getProtocolType())
                                                &&info.getProtocolType().contains("A5")){
                                            intent.putExtra("A5", true);
                                        }
                                    }
                                    startActivity(intent);
                                }
                            }
                        }else {
                            if(activity.getSelectDeviceId()==4||activity.getSelectDeviceId()==5){
                                if (!PermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)){
                                    startActivity(new Intent(activity, LocationActivity.class));
                                }
                            }
                            // Reloading is skipped when the device fragment was never created or
                            // is not attached, since it has no views to refresh.
                            if (bindedDeviceFragment!=null && bindedDeviceFragment.isAdded())
                                bindedDeviceFragment.reloadDatasAppareils();
                        }
                        // Dismissal comes last, after any LocationActivity launch has been
                        // requested.
                        StartUserPopupwindow.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Shows a single hint over the top-right checkup area. It is separate from the bottom-tab
     * chain and does not start another popup when tapped.
     */
    private void showQuickStartReportPopupwindow() {
        if (!isVisible())
            return;
        dashboardChartLayout.post(new Runnable() {
            @Override
            public void run() {
                StartReportPopupwindow = new PopupWindow(-1, -1);
                RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.quickstart_user_popupwindow, null);
                TextView content = (TextView) layout.findViewById(R.id.quick_user_content);
                content.setText(R.string.quick_start_checkup);
                Bezier bezier = (Bezier) layout.findViewById(R.id.bezier);
                // The highlight sits 72dp in from the right edge, for example 1080 - 216 = 864px
                // at density 3. It shares the user layout but replaces its text.
                bezier.setCircle(activity.screenWidth - DisplayUtil.dip2px(activity, 72), DisplayUtil.dip2px(activity, 52));
                bezier.setCircleRadius(38);
                bezier.setPoint(0.45f, 0.25f, 0.35f, false);
                StartReportPopupwindow.setContentView(layout);
                StartReportPopupwindow.setBackgroundDrawable(new BitmapDrawable());
                StartReportPopupwindow.setClippingEnabled(false);
                StartReportPopupwindow.showAtLocation(statusBarView, Gravity.NO_GRAVITY, 0, 0);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The firstCoaching preference is only written when it is still false, so
                        // later taps do not rewrite it.
                        if (!MTUtils.getSharedPreferenceValueBoolean(activity, firstCoaching)){
                            MTUtils.setSharedPreferenceValue(activity, firstCoaching, true);
                        }
                        showQuick = false;
                        ArrayList<LsDeviceInfo> infoList = MTDeviceDAO.getAllDevices(activity);
                        if (infoList != null && infoList.size()>0){
                            if(!PermissionUtils.checkPermission(activity,
                                    Manifest.permission.ACCESS_COARSE_LOCATION) && isVisible()){
                                    Intent intent = new Intent(activity, LocationActivity.class);
                                    for(LsDeviceInfo info : infoList){
                                        if(info!=null
                                                &&!TextUtils.isEmpty(info.getProtocolType())
                                                &&info.getProtocolType().contains("A5")){
                                            intent.putExtra("A5", true);
                                        }
                                    }
                                startActivity(intent);
                            }
                        }else {
                            if(activity.getSelectDeviceId()==4||activity.getSelectDeviceId()==5){
                                if (!PermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)){
                                    startActivity(new Intent(activity, LocationActivity.class));
                                }
                            }
                            if (bindedDeviceFragment!=null && bindedDeviceFragment.isAdded())
                                bindedDeviceFragment.reloadDatasAppareils();
                        }
                        StartReportPopupwindow.dismiss();
                    }
                });
            }
        });
    }

    private void showQuickStartProgressPopupwindow() {
        if (!isVisible())
            return;

        dashboardChartLayout.post(new Runnable() {
            @Override
            public void run() {
                StartProgresspopupWindow = new PopupWindow(-1, screenHeight);
                RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.quickstart_bottom_popupwindow, null);
                TextView content = (TextView) layout.findViewById(R.id.quick_start_bottom_content);
                content.setText(R.string.quick_start_progress);
                Bezier bezier = (Bezier) layout.findViewById(R.id.bezier);
                bezier.setCircleRadius(50);
                // The highlight's x is the centre of a bottom tab: (index + 0.5) * bottomitemwidth
                // plus a 12dp offset. For example, with tabs 216px wide and 12dp = 36px, this tab
                // sits at 108 + 36 = 144px. The following steps use 1.5, 2.5, 3.5 and 4.5 for the
                // next tabs.
                bezier.setCircle(bottomitemwidth / 2 + DisplayUtil.dip2px(activity, 12), DisplayUtil.dip2px(activity, 28));
                bezier.setPoint(0.25f, 0.4f, 0.35f, true);
                StartProgresspopupWindow.setContentView(layout);
                StartProgresspopupWindow.setBackgroundDrawable(new BitmapDrawable());
                StartProgresspopupWindow.setClippingEnabled(false);
                StartProgresspopupWindow.showAtLocation(statusBarView, Gravity.NO_GRAVITY, 0, 0);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StartProgresspopupWindow.dismiss();
                        dashboardCheckLayout.performClick();
                        // The tour runs as a chain. Each tap dismisses the current popup, switches
                        // the tab underneath with performClick(), then queues the next step:
                        // progress, checkup, add, devices, account and finally the user popup.
                        // Reordering these calls changes which tab is shown behind each hint.
                        showQuickStartcoachingWebPopupwindow();
                    }
                });
            }
        });
    }

    private void showQuickStartcoachingWebPopupwindow() {
        if (!isVisible())
            return;

        dashboardCheckLayout.post(new Runnable() {
            @Override
            public void run() {
                StartcoachingWebPopupwindow = new PopupWindow(-1, screenHeight);
                RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.quickstart_bottom_popupwindow, null);
                TextView content = (TextView) layout.findViewById(R.id.quick_start_bottom_content);
                content.setText(R.string.quick_start_checkup);
                Bezier bezier = (Bezier) layout.findViewById(R.id.bezier);
                bezier.setCircleRadius(50);
                bezier.setCircle((int) (bottomitemwidth * 1.5f + DisplayUtil.dip2px(activity, 12)), DisplayUtil.dip2px(activity, 28));
                bezier.setPoint(0.2f, 0.45f, 0.43f, true);
                StartcoachingWebPopupwindow.setContentView(layout);
                StartcoachingWebPopupwindow.setBackgroundDrawable(new BitmapDrawable());
                StartcoachingWebPopupwindow.setClippingEnabled(false);
                // This step re-checks visibility inside the runnable, because the fragment may
                // have been hidden between posting and running.
                if(isVisible())
                    StartcoachingWebPopupwindow.showAtLocation(statusBarView, Gravity.NO_GRAVITY, 0, 0);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StartcoachingWebPopupwindow.dismiss();
                        dashboardCheckLayout.performClick();
                        showQuickStartAddPopupwindow();
                    }
                });
            }
        });
    }

    private void showQuickStartAddPopupwindow() {
        if (!isVisible())
            return;

        dashboardChartLayout.post(new Runnable() {
            @Override
            public void run() {
                StartAddPopupwindow = new PopupWindow(-1, screenHeight);
                RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.quickstart_bottom_popupwindow, null);
                TextView content = (TextView) layout.findViewById(R.id.quick_start_bottom_content);
                content.setText(R.string.quick_start_add);
                Bezier bezier = (Bezier) layout.findViewById(R.id.bezier);
                bezier.setCircleRadius(50);
                bezier.setCircle((int) (bottomitemwidth * 2.5f + DisplayUtil.dip2px(activity, 12)), DisplayUtil.dip2px(activity, 28));
                bezier.setPoint(0.2f, 0.2f, 0.5f, true);
                StartAddPopupwindow.setContentView(layout);
                StartAddPopupwindow.setBackgroundDrawable(new BitmapDrawable());
                StartAddPopupwindow.setClippingEnabled(false);
                StartAddPopupwindow.showAtLocation(statusBarView, Gravity.NO_GRAVITY, 0, 0);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StartAddPopupwindow.dismiss();
                        dashboardDeviceLayout.performClick();
                        showQuickStartDevicePopupwindow();
                    }
                });
            }
        });
    }

    private void showQuickStartDevicePopupwindow() {
        if (!isVisible())
            return;

        dashboardChartLayout.post(new Runnable() {
            @Override
            public void run() {
                StartDevicePopupwindow = new PopupWindow(-1, screenHeight);
                RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.quickstart_bottom_popupwindow, null);
                TextView content = (TextView) layout.findViewById(R.id.quick_start_bottom_content);
                content.setText(R.string.quick_start_welcome_devices);
                Bezier bezier = (Bezier) layout.findViewById(R.id.bezier);
                bezier.setCircleRadius(50);
                bezier.setCircle((int) (bottomitemwidth * 3.5f + DisplayUtil.dip2px(activity, 12)), DisplayUtil.dip2px(activity, 28));
                bezier.setPoint(0.45f, 0.2f, 0.58f, true);
                StartDevicePopupwindow.setContentView(layout);
                StartDevicePopupwindow.setBackgroundDrawable(new BitmapDrawable());
                StartDevicePopupwindow.setClippingEnabled(false);
                StartDevicePopupwindow.showAtLocation(statusBarView, Gravity.NO_GRAVITY, 0, 0);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StartDevicePopupwindow.dismiss();
                        dashboardUserLayout.performClick();
                        showQuickStartAccountPopupwindow();
                    }
                });
            }
        });
    }

    private void showQuickStartAccountPopupwindow() {
        if (!isVisible())
            return;

        dashboardChartLayout.post(new Runnable() {
            @Override
            public void run() {
                StartAccountPopupwindow = new PopupWindow(-1, screenHeight);
                RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.quickstart_bottom_popupwindow, null);
                TextView content = (TextView) layout.findViewById(R.id.quick_start_bottom_content);
                content.setText(R.string.quick_start_welcome_account);
                Bezier bezier = (Bezier) layout.findViewById(R.id.bezier);
                bezier.setCircleRadius(50);
                bezier.setCircle((int) (bottomitemwidth * 4.5f + DisplayUtil.dip2px(activity, 12)), DisplayUtil.dip2px(activity, 28));
                bezier.setPoint(0.4f, 0.25f, 0.65f, true);
                StartAccountPopupwindow.setContentView(layout);
                StartAccountPopupwindow.setBackgroundDrawable(new BitmapDrawable());
                StartAccountPopupwindow.setClippingEnabled(false);
                StartAccountPopupwindow.showAtLocation(statusBarView, Gravity.NO_GRAVITY, 0, 0);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StartAccountPopupwindow.dismiss();
                        dashboardChartLayout.performClick();
                        showQuickStartUserPopupwindow();
                    }
                });
            }
        });
    }

    /**
     * Shows the newsletter prompt over the whole screen and records that it was displayed for the
     * current account.
     */
    private void showNewsletter() {
        // screenHeight stays 0 until first needed. It then covers the usable height plus the
        // navigation bar, for example 1920 + 144 = 2064px, so the overlay also spans the bar area.
        if (screenHeight == 0)
            screenHeight = activity.screenHeight + systemBarTintManager.getConfig().getNavigationBarHeight();
        NewsletterPopupwindow = new PopupWindow(-1, screenHeight);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.newsletter_popupwindow, null);
        Bezier bezier = (Bezier) layout.findViewById(R.id.bezier);
        bezier.SetBgColor(R.color.app_theme_white);
        bezier.setPoint(0.45f, 0.4f, 0.7f, true);
        TextView content = (TextView) layout.findViewById(R.id.quick_start_login_content);
        TextView confirm = (TextView) layout.findViewById(R.id.quick_start_login_confirm);
        TextView cancel = (TextView) layout.findViewById(R.id.quick_start_login_cancel);

        // The flag is keyed per account (mail + "showNewsLetter") and is written before the popup
        // appears. The newsletter prompt therefore counts as shown even if the user leaves without
        // tapping either button.
        MTUtils.setSharedPreferenceValue(activity, activity.mtUser.getMail() + "showNewsLetter" , true);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel button opens ReceiveNewsletterFragment with showNewsletter=true and
                // hides the dashboard. The confirm button only closes the popup.
                ReceiveNewsletterFragment fragment = new ReceiveNewsletterFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("showNewsletter", true);
                fragment.setArguments(bundle);
                activity.goFragment(fragment);
                activity.HideFragment(DashboardFragment.this);
                NewsletterPopupwindow.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewsletterPopupwindow.dismiss();
            }
        });
        NewsletterPopupwindow.setContentView(layout);
        NewsletterPopupwindow.setBackgroundDrawable(new BitmapDrawable());
        NewsletterPopupwindow.setClippingEnabled(false);
        NewsletterPopupwindow.showAtLocation(statusBarView, Gravity.NO_GRAVITY, 0, 0);
    }
}
