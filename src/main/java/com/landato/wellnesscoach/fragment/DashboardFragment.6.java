package com.landato.wellnesscoach.fragment;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Dimension;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTPedometer;
import com.landato.wellnesscoach.entity.MTTarget;
import com.landato.wellnesscoach.entity.MTTension;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTPedometerDAO;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.sqlite.MTTensionDAO;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.utils.DisplayUtil;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.ArcHeaderView;
import com.landato.wellnesscoach.view.BadgeView;
import com.landato.wellnesscoach.view.SystemBarTintManager;
import com.landato.wellnesscoach.view.TransparentCricleView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends BaseFragment {

    RelativeLayout dashboardRelativeLayout;

    LinearLayout dashboardLinearLayout;

    View statusBarView;

    ArcHeaderView headerArcview;

    TextView chartCommonBack;

    TextView chartCommonTitle;

    ImageView dashboardUserImg;

    TextView dashboardUserText;

    BadgeView chartCommonMenu;

    ImageView dashboardReport;

    FrameLayout dashboardFragment;

    LinearLayout dashboardChartLayout;

    ImageView dashboardChartImg;

    TextView dashboardChartText;

    LinearLayout dashboardCheckLayout;

    ImageView dashboardCheckImg;

    TextView dashboardCheckText;

    LinearLayout dashboardDeviceLayout;

    ImageView dashboardDeviceImg;

    TextView dashboardDeviceText;

    LinearLayout dashboardUserLayout;

    CoordinatorLayout Constrain;

    int toYear,toMonth,toDay;
    private long lastTensionTime;
    private int lastuploadstep;
    private int lastuploadactivitytime;
    private double lastuploaddistance;
    private double lastuploadcalories;
    MTTension lastTension;
    String lastuploadday;
    private int chartViewTop;
    private String logtext;
    MainActivity activity;
    public int screenHeight;
    public boolean showQuick;
    private static String MYLOGFILEName = "google_fit.txt";
    SystemBarTintManager systemBarTintManager;
    PopupWindow reportpopupWindow;
    /**
     * 蓝牙体重秤
     */
    boolean bindedScale;
    /**
     * 蓝牙手环
     */
    boolean bindedBand;
    boolean bindedTensio;
    public LinearLayout dashboardAddLayout;

    private void initView() {
        dashboardRelativeLayout = mRootView.findViewById(R.id.dashboard_relativeLayout);

        dashboardLinearLayout = mRootView.findViewById(R.id.dashboard_linearLayout);

        statusBarView = mRootView.findViewById(R.id.status_bar_view);
        headerArcview = mRootView.findViewById(R.id.header_arcview);
        chartCommonBack = mRootView.findViewById(R.id.chart_common_back);
        chartCommonTitle = mRootView.findViewById(R.id.chart_common_title);
        chartCommonMenu = mRootView.findViewById(R.id.chart_common_menu);
        dashboardReport = mRootView.findViewById(R.id.dashboard_report);
        dashboardFragment = mRootView.findViewById(R.id.dashboard_fragment);
        dashboardChartLayout = mRootView.findViewById(R.id.dashboard_chart_layout);
        dashboardChartImg = mRootView.findViewById(R.id.dashboard_chart_img);
        dashboardChartText = mRootView.findViewById(R.id.dashboard_chart_text);
        dashboardCheckLayout = mRootView.findViewById(R.id.dashboard_check_layout);
        dashboardCheckImg = mRootView.findViewById(R.id.dashboard_check_img);
        dashboardCheckText = mRootView.findViewById(R.id.dashboard_check_text);
        dashboardAddLayout = mRootView.findViewById(R.id.dashboard_add_layout);
        dashboardDeviceLayout = mRootView.findViewById(R.id.dashboard_device_layout);
        dashboardDeviceImg = mRootView.findViewById(R.id.dashboard_device_img);
        dashboardDeviceText = mRootView.findViewById(R.id.dashboard_device_text);
        dashboardUserLayout = mRootView.findViewById(R.id.dashboard_user_layout);
        dashboardUserImg = mRootView.findViewById(R.id.dashboard_user_img);
        dashboardUserText = mRootView.findViewById(R.id.dashboard_user_text);
        Constrain = mRootView.findViewById(R.id.Constrain);
    }


    /**
     * Nothing is shown while the quick view is up or once the user has opted in. Both newsletter
     * paths below call showNewsletter().
     */
    private void  checkOptin() {
        if(showQuick ||activity.mtUser.isOptin())
            return;
        // This is the baseline for contactTime: only a stored time greater than zero leads to the
        // newsletter.
        long time = 0;
        long inscriptionTime = (long) MTUtils.getTimestamp(activity.mtUser.getInscriptionDate());
        // The preference key starts with the user's mail, so each account on the device keeps its
        // own flag.
        if(MTUtils.getSharedPreferenceValueBoolean(activity,activity.mtUser.getMail()+"showNewsLetter")){
            // show on the anniversary of the inscription date
            Calendar mCalendar = Calendar.getInstance();
            toYear = mCalendar.get(Calendar.YEAR);
            toMonth = mCalendar.get(Calendar.MONTH);
            toDay = mCalendar.get(Calendar.DAY_OF_MONTH);

            mCalendar.setTimeInMillis(inscriptionTime);
            int inYear = mCalendar.get(Calendar.YEAR);
            int inMonth = mCalendar.get(Calendar.MONTH);
            int inDay = mCalendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH counts from zero, so 1 is February. A February 29 inscription is
            // moved to the 28th so that it matches in years that are not leap years.
            if(inMonth == 1 && inDay == 29)//if the in date is 2.29, then the show date is 2.28
                inDay = 28;
            if(toDay == inDay && toMonth == inMonth){
                // The inscription year itself never matches. The stored year means the newsletter
                // shows at most once per calendar year per account.
                if(toYear > inYear){
                    if(toYear > MTUtils.getSharedPreferenceValueInt(activity,activity.mtUser.getMail()+"showNewsLetterYear")){
                        MTUtils.setSharedPreferenceValue(activity,activity.mtUser.getMail()+"showNewsLetterYear",toYear);
                        showNewsletter();
                    }
                }
            }
        }else{
            long contactTime = MTUtils.getSharedPreferenceValueLong(activity, "NewsLetterTime");
            if (contactTime > time) {
                // When the stored contact time is earlier than the inscription, the newsletter
                // waits three months. Calendar.add clamps the day, so a November 30 inscription
                // becomes February 28 or 29.
                if (contactTime < inscriptionTime) {
                    // show only once three months have passed since the inscription
                    Calendar mCalendar = Calendar.getInstance();
                    mCalendar.setTimeInMillis(inscriptionTime);
                    mCalendar.add(Calendar.MONTH,3);
                    if (System.currentTimeMillis() > mCalendar.getTimeInMillis()) {
                        showNewsletter();
                    }
                } else
                    showNewsletter();
            }
        }
    }

    public int getChartViewTop(){
        return chartViewTop;
    }


    /**
     * nutrimis
     */
    private void setUserNutrimisAccesstoken(final String accesstoken){
        HashMap<String, String> keyValues = new HashMap<>();
        keyValues.put("token", activity.mtUser.getToken());
        keyValues.put("token2", accesstoken);
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost +
                ApiConstants.kServiceUserSetAccessToken, new OkHttpClientManager.ResultCallback<String>() {



            @Override
            public void onSuccess(String response) {
                // A null or empty response changes nothing. If "data" is missing, the current user
                // is kept. If it is present but not an object, the user is cleared.
                if (response!=null && response.length()>0) {
                    try {
                        JSONObject dataObject = new JSONObject(response);
                        if(dataObject.has("data")){
                            if(dataObject.get("data") instanceof JSONObject){
                                JSONObject jsonObject = dataObject.getJSONObject("data");
                                activity.mtUser = new MTUser(jsonObject);
                            }else{
                                activity.mtUser = null;
                            }
                        }
                        if(activity.mtUser != null){
                            // The id is read before storing, so the user can then be reloaded from
                            // the local database and replace the in-memory instance.
                            String uid = activity.mtUser.getIdUser();
                            MTUserDAO.addUser(activity, activity.mtUser);
                            if(activity.mtUser != null){
                                activity.setMtUser(MTUserDAO.getUserWithId(activity, uid));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
               Log.e("onSuccess: ", "response length " + (response != null ? response.length() : 0));

            }

            @Override
            public void onFailure(Exception e) {
            }

        }, keyValues);

    }

    /**
     * show the report guide popup window over the dashboard
     */
    public void showReportPopupWindow(){
        // The popup depends on on-screen positions, so it is skipped when the fragment is not
        // visible.
        if(!isVisible())
            return;
        // The size and window position are read before posting. The runnable uses these captured
        // values, not a later layout pass.
        final int layoutwidth = dashboardCheckLayout.getMeasuredWidth();
        final int[] chartlayoutlocation = new int[2];
        dashboardCheckLayout.getLocationInWindow(chartlayoutlocation);

        dashboardFragment.post(new Runnable() {
            @Override
            public void run() {
                // The window is created once and reused. Its height adds the navigation bar to the
                // screen height so the overlay reaches the bottom edge.
                if (reportpopupWindow == null) {
                    reportpopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, activity.screenHeight+systemBarTintManager.getConfig().getNavigationBarHeight());
                }
                final RelativeLayout popuLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.weight_guide_popuwindow, null);
                final TransparentCricleView transCricleView = new TransparentCricleView(activity);
                // The cut-out circle is centred on the check layout. Half the width is used for
                // both axes, so the vertical centre is only right for a square layout. For
                // example, x=100 and width=80 give a centre x of 140.
                transCricleView.setCircle(chartlayoutlocation[0]+layoutwidth/2,chartlayoutlocation[1]+layoutwidth/2);
                transCricleView.setCircleRadius(36);
                popuLayout.addView(transCricleView);
                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                TextView main_massage = new TextView(activity);
                main_massage.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                main_massage.setGravity(Gravity.CENTER);
                main_massage.setTextSize(Dimension.SP,16);
                main_massage.setTextColor(getResources().getColor(R.color.app_theme_white));
                Typeface titleTypeFace = ResourcesCompat.getFont(getActivity(),R.font.nunitosans_bold);
                main_massage.setText(R.string.popup_v5_5_1_report_new);
                main_massage.setTypeface(titleTypeFace);

                TextView sub_massage = new TextView(activity);
                sub_massage.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                sub_massage.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams subtextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                subtextLayoutParams.leftMargin = DisplayUtil.dip2px(activity,48);
                subtextLayoutParams.rightMargin = DisplayUtil.dip2px(activity,48);
                sub_massage.setLayoutParams(subtextLayoutParams);
                sub_massage.setTextSize(Dimension.SP,12);
                sub_massage.setTextColor(getResources().getColor(R.color.app_theme_white));
                Typeface textTypeFace = ResourcesCompat.getFont(getActivity(), R.font.nunitosans_regular);
                sub_massage.setText(R.string.popup_v5_5_1_report);
                sub_massage.setTypeface(textTypeFace);

                TextView textView02 = new TextView(activity);
                textView02.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                textView02.setGravity(Gravity.CENTER);
                textView02.setTextSize(Dimension.SP,16);
                textView02.setTextColor(getResources().getColor(R.color.app_theme_white));
                Typeface titleTypeFace02 = ResourcesCompat.getFont(getActivity(),R.font.nunitosans_bold);
                textView02.setText(R.string.popup_v5_5_1_report_ok);
                TextPaint linePaint = textView02.getPaint();
                Rect rect = new Rect();
                linePaint.getTextBounds(textView02.getText().toString(),0,textView02.getText().toString().length(),rect);
                textView02.setTypeface(titleTypeFace02);
                // The button is the text width plus 20dp. With 6dp padding on each side this
                // leaves 8dp of slack. At density 2, a 100px text gives 140px.
                int layout_width = rect.width()+DisplayUtil.dip2px(activity,20);
                textView02.setPadding(DisplayUtil.dip2px(activity,6),DisplayUtil.dip2px(activity,8),DisplayUtil.dip2px(activity,6),DisplayUtil.dip2px(activity,8));
                textView02.setBackgroundResource(R.drawable.red_rectangle_shape);
                LinearLayout.LayoutParams textView02LayoutParams = new LinearLayout.LayoutParams(layout_width, DisplayUtil.dip2px(activity,36));
                textView02LayoutParams.topMargin = DisplayUtil.dip2px(activity,12);
                textView02.setLayoutParams(textView02LayoutParams);

                textView02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (reportpopupWindow != null && reportpopupWindow.isShowing()) {
                            reportpopupWindow.dismiss();
                        }
                    }
                });
                linearLayout.setGravity(Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL);
                // The text column ends 6dp above the check layout and stacks from the bottom, so
                // the messages sit just above the highlighted circle.
                RelativeLayout.LayoutParams linearLayoutLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,chartlayoutlocation[1] - DisplayUtil.dip2px(activity,6));
                linearLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                linearLayout.setPadding(0,0,0,DisplayUtil.dip2px(activity,18));
                linearLayout.setLayoutParams(linearLayoutLayoutParams);
                popuLayout.addView(linearLayout);
                linearLayout.addView(main_massage);
                linearLayout.addView(sub_massage);
                linearLayout.addView(textView02);

                reportpopupWindow.setContentView(popuLayout);
                reportpopupWindow.setBackgroundDrawable(new BitmapDrawable());
                // With clipping off, the window may extend past the screen bounds, which lets it
                // cover the navigation bar area.
                reportpopupWindow.setClippingEnabled(false);
                if (reportpopupWindow != null && !reportpopupWindow.isShowing()) {
                    // The anchor only provides the window token. NO_GRAVITY at 0,0 pins the popup
                    // to the top-left corner.
                    reportpopupWindow.showAtLocation(statusBarView,
                        Gravity.NO_GRAVITY, 0, 0);
                }
            }
        });

        // The flag is set as soon as the popup is posted, before the runnable has run.
        MTUtils.setSharedPreferenceValue(activity,"WeightChartPopwindows", true);
    }


    /**
     * Appends one line per call to a per-day file named by the yyyy-MM-dd date followed by
     * MYLOGFILEName. It uses external storage when it is mounted and the app files directory
     * otherwise.
     */
    private void writeLogtoFile(String Msg) {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String sim = dateFormat.format(date);
        try {
            boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            StringBuffer sb = new StringBuffer();
            if (sdCardExist) {
                sb.append(Environment.getExternalStorageDirectory().getPath() + File.separator);
            } else {
                sb.append(activity.getFilesDir().getAbsolutePath() + File.separator);
            }
            sb.append("landato/user_data" + File.separator);
            File path = new File(sb.toString());
            if (!path.exists()) {
                path.mkdirs();
                System.err.println("sky-test,create file path >>" + sb.toString());
            }
            File filename = new File(path.toString(), sim + MYLOGFILEName);
            // A failure to create the file is ignored here. The FileWriter below then either
            // creates it or throws into the outer catch.
            if (!filename.exists()) {
                try {
                    filename.createNewFile();
                } catch (Exception e) {
                }
            }
            FileWriter fileWriter = new FileWriter(filename, true);
            BufferedWriter bfWriter = new BufferedWriter(fileWriter);
            bfWriter.write(Msg);
            bfWriter.newLine();

            // Closing the buffered writer flushes the line to the file.
            bfWriter.close();
            fileWriter.close();

            // logtext is cleared only after a successful write. On an exception it is kept.
            logtext = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * when no scale is bound, fetch the weights since the last stored one (at most 30 days back)
     */
    private void getHealthWeights(){

        bindedScale = MTDeviceDAO.getDeviceWithDeviceType(activity,"02");

        if (!bindedScale) {
            long lastuploadweighttime = MTUtils.getTodayTimestamp();
            MTWeight lastuploadweight = MTWeightDAO.getLastWeightForUser(activity,activity.mtUser,0);
            if (lastuploadweight != null) {
                if (lastuploadweight.getDate() != null) {
                    // The fetch starts one second after the last stored weight so that this weight
                    // is not fetched again. With no stored weight or date, it starts at today's
                    // timestamp.
                    lastuploadweighttime = (long) MTUtils.getTimestamp(lastuploadweight.getDate()) + 1000;
                    // 30L keeps the arithmetic in long. 30 days is 2,592,000,000 ms, which is more
                    // than the int maximum of 2,147,483,647. Older starts are clamped to 30 days
                    // before today.
                    if(MTUtils.getTodayTimestamp() - lastuploadweighttime >  30L * 24 * 60 * 60 * 1000 )
                        lastuploadweighttime = MTUtils.getTodayTimestamp() - 30L * 24 * 60 * 60 * 1000;
                }
            }
            getHealthWeight(lastuploadweighttime);
        }
    }

    private void getHealthActivitys(){

        bindedBand = MTDeviceDAO.getDeviceWithDeviceType(activity,"04");
        if (!bindedBand) {
            // With no band bound, activity is read on a separate thread so the UI thread is not
            // blocked.
            Thread thread = new Thread(new MyRunnable());
            thread.start();
        } else {
            if (MTPedometerDAO.getCount(activity) > 0) {
                MTPedometer lastformdate = MTPedometerDAO.getLastFormWithIdUser(activity,activity.mtUser);
                if (lastformdate != null && lastformdate.getDate() != null) {
                    if (lastuploadday != null && !"".equals(lastuploadday)) {
                        long updateday = MTUtils.timeToUnix(lastuploadday);
                        // lastuploadday is only moved back, and only when it is later than the
                        // newest stored form.
                        if (updateday > lastformdate.getTimestamp()) {
                            // The form date must contain a space. The part before it is converted
                            // with geDayByEnglishDay and the rest is kept trimmed. Without a
                            // space, substring(0, -1) throws.
                            lastuploadday = MTUtils.geDayByEnglishDay(lastformdate.getDate().substring(0, lastformdate.getDate().indexOf(" "))) + " " + lastformdate.getDate().substring(lastformdate.getDate().indexOf(" ")).trim();
                            lastuploadstep = lastformdate.getStep();
                            lastuploadactivitytime = (int) lastformdate.getUptime();
                            lastuploaddistance = lastformdate.getDistance();
                            lastuploadcalories = lastformdate.getCalories();
                        }
                    } else {
                        // With no previous upload day, the stored counters start from zero.
                        lastuploadday = null;
                        lastuploadstep = 0;
                        lastuploadactivitytime = 0;
                        lastuploaddistance = 0;
                    }
                }
            }
        }
    }

    // when no tensiometer is bound, fetch blood pressure and heart rate since the last stored tension (at most 30 days back)
    private void getHealthBloodPresss() {
        bindedTensio = MTDeviceDAO.getDeviceWithDeviceType(activity, "08");
        if (!bindedTensio) {
            lastTension = MTTensionDAO.getLastTensionForUser(activity,activity.mtUser);
            if (lastTension != null) {
                if (lastTension.getDate() != null) {
                    // As with weights, the start is one second after the last stored tension and
                    // is clamped to 30 days before today. It falls back to today when there is no
                    // tension or date.
                    lastTensionTime = (long) MTUtils.getTimestamp(lastTension.getDate()) + 1000 ;
                    if (MTUtils.getTodayTimestamp() - lastTensionTime > 30L * 24 * 60 * 60 * 1000)
                        lastTensionTime = MTUtils.getTodayTimestamp()  - 30L * 24 * 60 * 60 * 1000;
                }else
                    lastTensionTime = MTUtils.getTodayTimestamp();
            } else
                lastTensionTime = MTUtils.getTodayTimestamp();
            getHealthHeartRate(lastTensionTime);
        }
    }

    /**
     * Each step refreshes its own binded flag before deciding whether to fetch.
     */
    protected void initFit(){
        getHealthWeights();
        getHealthActivitys();
        getHealthBloodPresss();
    }

    public void SetName() {
        if (null != activity.mtUser) {
            if (null != activity.mtUser.getFirstname()) {
                // Names of three or more characters are cut to their first two. For example,
                // "Anna" shows "An", while "Al" is shown whole.
                if (3 <= activity.mtUser.getFirstname().length()) {
                    chartCommonBack.setText(activity.mtUser.getFirstname().substring(0, 2));
                } else
                    chartCommonBack.setText(activity.mtUser.getFirstname());
            }
        }
    }

    @Override
    public void onResume() {
        // The pending report state pushes the user and their targets once, then clears the flag so
        // later resumes skip this.
        if(activity.isShowReport()){
            activity.upDateUser(activity.mtUser, false, null);
            ArrayList<MTTarget> mtTargets = MTTargetDAO.getTargetsForUser(activity,activity.mtUser);
            activity.updateTarget(mtTargets, false);
            activity.setShowReport(false);
        }
        activity.whiteTheme(false);
        notCommitData();
        super.onResume();
    }
}
