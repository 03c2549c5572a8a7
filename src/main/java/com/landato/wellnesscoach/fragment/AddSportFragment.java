/*
 * Builds the form for logging a manual workout inside a bottom dialog. The user picks a sport, a
 * start time and a duration; calories are estimated from the MET value, body weight and duration;
 * the record is then posted to a workout-create endpoint. The draft MTSportsEntity and the MET
 * value are shared with the parent BottomAddDataDialogFragment, which keeps the draft while the
 * sport-list and date-time sub-screens run. initData reads the draft back on every start and
 * rebuilds the pickers, the date label and the add button's state from it, using the entity, list
 * and views that initView set up. A successful post refreshes the dashboard's detail screens, and
 * an expired token sends the user to login.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrovia.ble.bean.constant.PedometerSportsType;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTBaseResponse;
import com.landato.wellnesscoach.entity.MTSportsEntity;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTWorkoutDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.PickerView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Must be hosted as a child of BottomAddDataDialogFragment, because initView casts
 * getParentFragment() to that type; any other parent throws ClassCastException.
 */
public class AddSportFragment extends BaseFragment {

    LinearLayout activityChooseLayout,activityDatetimeLayout;
    FrameLayout currentActivityLayout,activityRecentLayout1,activityRecentLayout2;
    ImageView currentActivityImage,activityRecentImage1,activityRecentImage2;
    PickerView activityDurationHour,activityDurationeMin;
    TextView activityDatetimeValue,activityCaloriesUnit,activityAddButton;
    EditText activityCaloriesValue;
    /**
     * Last estimate computed by Calculation, also copied into the entity's total calories.
     */
    int Calories;
    Date currentDate;
    /**
     * Hold today's date when initData runs (month is 1-based); when the saved start time falls on
     * another day, they are replaced with that day.
     */
    private int year;
    private int month;
    private int day;
    BottomAddDataDialogFragment bottomAddDataDialogFragment;
    MainActivity activity;
    /**
     * The two duration parts are kept apart so each picker listener can rebuild total minutes from
     * the new value plus the other part. As fields they keep their values across starts.
     */
    int durationHour,durationMin;
    /**
     * Hour and minute of the start time, zero-padded when written to the label and to startUTC.
     */
    int hour=0,min=0;
    /**
     * Draft record edited by this form; initData replaces it with the parent's entity when the
     * parent holds one.
     */
    MTSportsEntity entity;
    /**
     * Records sent by CommitSportData: the add button appends the draft, then the whole list is
     * posted as one JSON array.
     */
    List<MTSportsEntity> sportsEntityList;
    /**
     * Keys for custom sports; a key's position in this list sets its numeric code in
     * setSportImage, so reordering changes which code shows which image.
     */
    List<String> sportName=new ArrayList<>();
    @Override
    public int getContentViewId() {
        return R.layout.popup_add_activity;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // Views must be looked up before listeners are attached to them, or initEvent would
        // dereference null fields.
        initView();
        initEvent();
    }

    @Override
    public void onStart() {
        // Runs on every start, before the base class's onStart, so the form is rebuilt from the
        // parent's current draft each time.
        initData();
        super.onStart();
    }

    private void initEvent() {
        activityChooseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the draft to the parent so the sport-list screen can edit it and initData
                // can read it back afterwards.
                bottomAddDataDialogFragment.setSportsEntity(entity);
                bottomAddDataDialogFragment.showFragmemt(new AddSportListFragment());
            }
        });
        activityDatetimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomAddDataDialogFragment.setSportsEntity(entity);
                bottomAddDataDialogFragment.showFragmemt(new AddSportDataTimeFragment());
            }
        });
        activityAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entity.setSource("phonevalley");
                // End time is derived from start plus duration: startUTC is parsed to epoch
                // milliseconds and the duration in minutes is scaled by 60*1000, so 45 minutes
                // adds 2,700,000 ms.
                long startTime=MTUtils.timeToUnix(entity.getStartUTC());
                String endTime=MTUtils.timeStamp2Date((startTime+entity.getTime()*60*1000)+"",null);
                entity.setEndUTC(endTime);
                // Measurement time is the start time.
                entity.setMeasureTime(entity.getStartUTC());
                sportsEntityList.add(entity);
                // Dismissing only when visible avoids acting on a dialog that is not shown; the
                // request is sent after this, and its progress indicator lives on the activity.
                if(bottomAddDataDialogFragment.isVisible()){
                    bottomAddDataDialogFragment.dismiss();
                }
                CommitSportData();
            }
        });
    }

    /**
     * Sends the token and the JSON list as form fields; both callback paths hide the progress
     * indicator shown here.
     */
    private void CommitSportData() {
        activity.showProgress();
        Map<String,String> map=new HashMap<>();
        map.put("token",activity.mtUser.getToken());
        map.put("entitys",getpostSports());
        OkHttpClientManager.ResultCallback<String> callback = new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                activity.hideProgress();
                // The literal reply "Token expired" is matched exactly; other replies are parsed
                // only when they contain "data", and anything else is ignored.
                if(response.equals("Token expired")){
                    // The dialog was dismissed before the request, so this form is no longer shown.
                    activity.goFragment(new LoginFragment());
                    // Hides the fragment that hosts the bottom dialog.
                    activity.HideFragment(bottomAddDataDialogFragment.getParentFragment());
                }else if(response.contains("data")){
                    MTBaseResponse baseResponse=new Gson().fromJson(response,MTBaseResponse.class);
                    // Refreshes sports data only when the server code is SUCCESS and the dashboard
                    // and its detail fragment both exist; otherwise a success leaves the screens
                    // unchanged.
                    if(baseResponse.getCode().equals("SUCCESS") && activity.dashboardFragment!=null && activity.dashboardFragment.detailedDataFragment!=null){
                        activity.dashboardFragment.detailedDataFragment.setGetData(true);
                        activity.dashboardFragment.detailedDataFragment.getSportsData();
                        // Switches to the detail view with index 1 only when the activity detail
                        // fragment is already added.
                        if(activity.dashboardFragment.detailedDataFragment.acitivityDetailedDataFragment!=null && activity.dashboardFragment.detailedDataFragment.acitivityDetailedDataFragment.isAdded()){
                            activity.dashboardFragment.detailedDataFragment.showFragment(1);
                        }
                    }
                }
            }
            @Override
            public void onFailure(Exception e) {
                // A failure hides the progress indicator and logs the exception; the entity stays
                // in sportsEntityList.
                activity.hideProgress();
                Log.e("WellnessCoach","exception",e);
            }
        };

        // Asynchronous POST; the callbacks above handle the reply.
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceWorkOutCreate, callback,map);

    }
    private String getpostSports() {
        // The TypeToken keeps the generic element type, so Gson serializes the list as
        // List<MTSportsEntity>.
        Type type = new TypeToken<List<MTSportsEntity>>(){}.getType();
        String str=new Gson().toJson(sportsEntityList,type);
        return str;
    }

    private void initData() {
        // Hour labels 0 to 23; each index equals its value, so setSelected(durationHour) lands on
        // that hour.
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i <= 23; i++) {
            numbers.add(i + "");
        }
       // The parent's entity is adopted when it exists with total calories of at least zero.
       // Otherwise the current draft gets a localized default sport label as its mode.
       if(bottomAddDataDialogFragment.getSportsEntity()!=null && bottomAddDataDialogFragment.getSportsEntity().getTotalCalories()>=0){
            entity=bottomAddDataDialogFragment.getSportsEntity();
            setSportImage(currentActivityImage,bottomAddDataDialogFragment.getSportsEntity());
        }else{
            entity.setSportsMode(getString(R.string.pairing_activity_partner_sport_8));
        }
        // A saved duration is split into hours and minutes, e.g. 95 minutes gives 1 and 35.
        if(bottomAddDataDialogFragment.getSportsEntity()!=null && bottomAddDataDialogFragment.getSportsEntity().getTime()>0){
            durationHour=entity.getTime()/60;
            durationMin=entity.getTime()%60;
        }
        activityDurationHour.setData(numbers);
        activityDurationHour.setCurrentTextSize(40);
        activityDurationHour.setOtherTextSize(14);
        activityDurationHour.setShowOthers(2);
        activityDurationHour.setSelected(durationHour);
        activityDurationHour.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Picker text is parsed back to an int; minute labels such as "05" parse to 5.
                durationHour = Integer.valueOf(text);
                entity.setTime(durationHour*60+durationMin);
                Calculation();
            }
        });
        List<String> numbers1 = new ArrayList<>();
        // Minute labels are zero-padded, and index still equals value for setSelected.
        for (int i = 0; i <= 59; i++) {
            if(i<10){
                numbers1.add("0"+i);
            }else {
                numbers1.add(i + "");
            }
        }
        activityDurationeMin.setData(numbers1);
        activityDurationeMin.setShowOthers(2);
        activityDurationeMin.setCurrentTextSize(40);
        activityDurationeMin.setOtherTextSize(14);
        activityDurationeMin.setSelected(durationMin);
        activityDurationeMin.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                durationMin = Integer.valueOf(text);
                entity.setTime(durationHour*60+durationMin);
                Calculation();
            }
        });
        // Total minutes are written even when zero, so the entity always matches the pickers.
        entity.setTime(durationHour*60+durationMin);
        // The estimate runs only for a positive duration and a non-empty sport mode.
        if(entity.getTime()>0 && !"".equals(entity.getSportsMode())){
            Calculation();
        }
        // This local list shadows the field: it holds stored workouts for the user, whose last and
        // second-to-last entries fill the two recent-sport slots.
        ArrayList<MTSportsEntity> sportsEntityList=MTWorkoutDAO.getSportsForUser(activity,activity.mtUser);
        if(sportsEntityList!=null && sportsEntityList.size()>0){
            activityRecentLayout1.setVisibility(View.VISIBLE);
            setSportImage(activityRecentImage1,sportsEntityList.get(sportsEntityList.size()-1));
            if(sportsEntityList.size()>1){
                activityRecentLayout2.setVisibility(View.VISIBLE);
                setSportImage(activityRecentImage2,sportsEntityList.get(sportsEntityList.size()-2));
            }
        }else{
            activityRecentLayout1.setVisibility(View.GONE);
            activityRecentLayout2.setVisibility(View.GONE);
        }
        // The button is disabled when the parent has no entity or its calories equal the empty
        // string. Calculation or the saved-start-time branch below can enable it again.
        if(bottomAddDataDialogFragment.getSportsEntity()==null || "".equals(bottomAddDataDialogFragment.getSportsEntity().getCalories())){
            activityAddButton.setAlpha(0.5f);
            activityAddButton.setClickable(false);
            activityAddButton.setEnabled(false);
        }else{
            activityAddButton.setAlpha(1f);
            activityAddButton.setClickable(true);
            activityAddButton.setEnabled(true);
        }
        // Calendar months are 0-based, hence the +1.
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH)+1;
        day = now.get(Calendar.DATE);
        hour = now.get(Calendar.HOUR_OF_DAY);
        min = now.get(Calendar.MINUTE);
        // With no saved start time, the start defaults to now.
        if(bottomAddDataDialogFragment.getSportsEntity()==null || TextUtils.isEmpty(bottomAddDataDialogFragment.getSportsEntity().getStartUTC())){
            currentDate=new Date();
            String strhour="",strmin="";
            if(hour<10)
                strhour="0"+hour;
            else
                strhour=hour+"";
            if(min<10)
                strmin="0"+min;
            else
                strmin=min+"";
            activityDatetimeValue.setText(getString(R.string.tracking_temperature_today)+" - "+strhour+":"+strmin);
            // Month and day are not zero-padded in this branch, so month 3 and day 5 appear as
            // "-3-5", while the other branches write "-03-05".
            entity.setStartUTC(year+"-"+month+"-"+day+" "+strhour+":"+strmin+":00");
        }else{
            // The saved start uses the same pattern written by this method; a parse failure falls
            // back to now.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
            try {
                currentDate= sdf.parse(bottomAddDataDialogFragment.getSportsEntity().getStartUTC());
            } catch (Exception e) {
                currentDate=new Date();
                Log.e("WellnessCoach","exception",e);
            }
            // These Date getters use the device's local time zone.
            hour=currentDate.getHours();
            min=currentDate.getMinutes();
            String strhour="",strmin="";
            if(hour<10)
                strhour="0"+hour;
            else
                strhour=hour+"";
            if(min<10)
                strmin="0"+min;
            else
                strmin=min+"";
            // When the saved start falls on today, the label reads today plus the time; otherwise
            // the full date is shown.
            if(year==(currentDate.getYear()+1900) && month==currentDate.getMonth()+1 && day==currentDate.getDate()){
                activityDatetimeValue.setText(getString(R.string.tracking_temperature_today)+" - "+strhour+":"+strmin);
                String strday,strmonth;
                if(day<10)
                    strday="0"+day;
                else
                    strday=day+"";
                if(month<10)
                    strmonth="0"+month;
                else
                    strmonth=month+"";
                entity.setStartUTC(year+"-"+strmonth+"-"+strday+" "+strhour+":"+strmin+":00");
            }else{
                // Replaces today's date fields with the saved day so the label and startUTC use
                // it.
                year = currentDate.getYear()+1900;
                month = currentDate.getMonth()+1;
                day = currentDate.getDate();
                String strday,strmonth;
                if(day<10)
                    strday="0"+day;
                else
                    strday=day+"";
                if(month<10)
                    strmonth="0"+month;
                else
                    strmonth=month+"";
                if(hour<10)
                    strhour="0"+hour;
                else
                    strhour=hour+"";
                if(min<10)
                    strmin="0"+min;
                else
                    strmin=min+"";
                // Label format is dd/MM/yyyy - HH:mm.
                activityDatetimeValue.setText(strday+"/"+strmonth+"/"+year+" - "+strhour+":"+strmin);
                entity.setStartUTC(year+"-"+strmonth+"-"+strday+" "+strhour+":"+strmin+":00");
            }
            // A saved start time always enables the button, overriding the disabled state set by
            // the calories check above.
            activityAddButton.setAlpha(1f);
            activityAddButton.setClickable(true);
            activityAddButton.setEnabled(true);
        }


    }

    /**
     * Estimates calories on the UI thread as MET times weight times hours, truncated to int. For
     * example, MET 6, weight 70 and 90 minutes give 6*70*90/60 = 630.
     */
    private void Calculation(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.w("Calculation: ",bottomAddDataDialogFragment.getMet()+"---");
                // With a MET of zero or below, the text and entity keep their values; initView
                // sets 6 as the default.
                if(bottomAddDataDialogFragment.getMet()>0){
                    // MET * weight (kg) * duration (h)
                    Calories= (int) (bottomAddDataDialogFragment.getMet()*activity.mtUser.getWeight()*entity.getTime()/60.0);
                    activityCaloriesValue.setText(Calories+"");
                    // This only enables the button; a zero result leaves it in whatever state it
                    // had.
                    if(Calories>0){
                        activityAddButton.setAlpha(1f);
                        activityAddButton.setClickable(true);
                        activityAddButton.setEnabled(true);
                    }
                    // Total calories come from this estimate; this class writes the calories text
                    // field but never reads it back.
                    entity.setTotalCalories(Calories);
                }
            }
        });
    }
    private void initView() {
        activity = (MainActivity) getActivity();
        sportsEntityList=new ArrayList<>();
        entity=new MTSportsEntity();
        // Eighteen keys at indices 0 to 17, which map to custom codes 21 to 38.
        sportName.add("bad");sportName.add("basket");sportName.add("boxe");sportName.add("running");sportName.add("fitness");sportName.add("soccer");
        sportName.add("hand");sportName.add("homeTrainer");sportName.add("walking");sportName.add("swimming");sportName.add("rameur");sportName.add("rando");
        sportName.add("rugby");sportName.add("indoor run");sportName.add("tennis");sportName.add("tabletennis");sportName.add("biking");sportName.add("volley");
        bottomAddDataDialogFragment= (BottomAddDataDialogFragment) getParentFragment();
        // Default MET of 6 when the parent holds none, so Calculation can run.
        if(bottomAddDataDialogFragment.getMet()<=0)
            bottomAddDataDialogFragment.setMet(6);
        activityChooseLayout= (LinearLayout) mRootView.findViewById(R.id.activity_choose_layout);
        currentActivityLayout= (FrameLayout) mRootView.findViewById(R.id.current_activity_layout);
        currentActivityImage= (ImageView) mRootView.findViewById(R.id.current_activity_image);
        activityRecentLayout1= (FrameLayout) mRootView.findViewById(R.id.activity_recent_layout1);
        activityRecentImage1= (ImageView) mRootView.findViewById(R.id.activity_recent_image_1);
        activityRecentLayout2= (FrameLayout) mRootView.findViewById(R.id.activity_recent_layout2);
        activityRecentImage2= (ImageView) mRootView.findViewById(R.id.activity_recent_image_2);
        activityDurationHour= (PickerView) mRootView.findViewById(R.id.activity_duration_hour);
        activityDurationeMin= (PickerView) mRootView.findViewById(R.id.activity_duratione_min);
        activityDatetimeLayout= (LinearLayout) mRootView.findViewById(R.id.activity_datetime_layout);
        activityDatetimeValue= (TextView) mRootView.findViewById(R.id.activity_datetime_value);
        activityCaloriesValue= (EditText) mRootView.findViewById(R.id.activity_calories_value);
        activityCaloriesUnit= (TextView) mRootView.findViewById(R.id.activity_calories_unit);
        activityAddButton= (TextView) mRootView.findViewById(R.id.activity_add_button);
        // Calories field starts at "0" until Calculation writes an estimate.
        activityCaloriesValue.setText("0");
    }
    /**
     * Each mode is compared with its name, ignoring case, or with its numeric code as text. The
     * checks are independent ifs, so the last match wins, and a mode with no match leaves the
     * image unchanged.
     */
    private void setSportImage(ImageView imageView, MTSportsEntity modes){
        if(modes!=null && imageView!=null){
            if (modes.getSportsMode().equalsIgnoreCase("BASKETBALL") || modes.getSportsMode().equals(""+ PedometerSportsType.BASKETBALL.getSportMode())) {
                imageView.setImageResource(R.drawable.basketball);
            }
            if (modes.getSportsMode().equalsIgnoreCase("BADMINTON") || modes.getSportsMode().equals(""+ PedometerSportsType.BADMINTON.getSportMode())) {
                imageView.setImageResource(R.drawable.badminton);
            }
            if (modes.getSportsMode().equalsIgnoreCase("RUNNABLE_NEW") || modes.getSportsMode().equals(""+ PedometerSportsType.RUNNABLE_NEW.getSportMode())) {
                // A duration of zero shows the indoor-run image instead of the running one.
                if (modes.getTime() == 0) {
                    imageView.setImageResource(R.drawable.indoor_run);
                } else {
                    imageView.setImageResource(R.drawable.run_ning);
                }
            }
            if (modes.getSportsMode().equalsIgnoreCase("CYCLING") || modes.getSportsMode().equals(""+ PedometerSportsType.CYCLING.getSportMode())) {
                imageView.setImageResource(R.drawable.cycling);
            }
            if (modes.getSportsMode().equalsIgnoreCase("WALKING") || modes.getSportsMode().equals(""+ PedometerSportsType.WALKING.getSportMode())) {
                imageView.setImageResource(R.drawable.walk_ing);
            }
            if (modes.getSportsMode().equalsIgnoreCase("SWIMMING") || modes.getSportsMode().equals(""+ PedometerSportsType.SWIMMING.getSportMode())) {
                imageView.setImageResource(R.drawable.swimm_ing);
            }
            if (modes.getSportsMode().equalsIgnoreCase("RUNNING") || modes.getSportsMode().equals(""+ PedometerSportsType.RUNNING.getSportMode())) {
                // "RUNNING" also matches the later case-insensitive "running" check, so that later
                // image replaces this one.
                imageView.setImageResource(R.drawable.crosstrainer);
            }
            if (modes.getSportsMode().equalsIgnoreCase("FOOTBALL") || modes.getSportsMode().equals(""+ PedometerSportsType.FOOTBALL.getSportMode())) {
                imageView.setImageResource(R.drawable.football);
            }
            if (modes.getSportsMode().equalsIgnoreCase("PING_PONG") || modes.getSportsMode().equals(""+ PedometerSportsType.PING_PONG.getSportMode())) {
                imageView.setImageResource(R.drawable.pingpong);
            }
            if (modes.getSportsMode().equalsIgnoreCase("VOLLEYBALL") || modes.getSportsMode().equals(""+ PedometerSportsType.VOLLEYBALL.getSportMode())) {
                imageView.setImageResource(R.drawable.volleyball);
            }
            if (modes.getSportsMode().equalsIgnoreCase("YOGA") || modes.getSportsMode().equals(""+ PedometerSportsType.YOGA.getSportMode())) {
                imageView.setImageResource(R.drawable.yoga);
            }
            if (modes.getSportsMode().equalsIgnoreCase("BODY_BUILDING") || modes.getSportsMode().equals(""+ PedometerSportsType.BODY_BUILDING.getSportMode())) {
                imageView.setImageResource(R.drawable.gym_simple);
            }
            // custom sports: mode code is the index in sportName plus 21
            if (modes.getSportsMode().equalsIgnoreCase("bad") || modes.getSportsMode().equals(""+ (sportName.indexOf("bad")+21))) {
                // Index 0 gives the code "21".
                imageView.setImageResource(R.drawable.bad);
            }
            if (modes.getSportsMode().equalsIgnoreCase("basket") || modes.getSportsMode().equals(""+ (sportName.indexOf("basket")+21))) {
                imageView.setImageResource(R.drawable.basket);
            }
            if (modes.getSportsMode().equalsIgnoreCase("boxe") || modes.getSportsMode().equals(""+ (sportName.indexOf("boxe")+21))) {
                imageView.setImageResource(R.drawable.boxe);
            }
            if (modes.getSportsMode().equalsIgnoreCase("running") || modes.getSportsMode().equals(""+ (sportName.indexOf("running")+21))) {
                // Case-insensitive, so it also catches "RUNNING" and overrides the crosstrainer
                // image set above.
                imageView.setImageResource(R.drawable.running);
            }
            if (modes.getSportsMode().equalsIgnoreCase("fitness") || modes.getSportsMode().equals(""+ (sportName.indexOf("fitness")+21))) {
                imageView.setImageResource(R.drawable.fitness);
            }
            if (modes.getSportsMode().equalsIgnoreCase("soccer") || modes.getSportsMode().equals(""+ (sportName.indexOf("soccer")+21))) {
                imageView.setImageResource(R.drawable.soccer);
            }
            if (modes.getSportsMode().equalsIgnoreCase("hand") || modes.getSportsMode().equals(""+ (sportName.indexOf("hand")+21))) {
                imageView.setImageResource(R.drawable.hand);
            }
            if (modes.getSportsMode().equalsIgnoreCase("homeTrainer") || modes.getSportsMode().equals(""+ (sportName.indexOf("homeTrainer")+21))) {
                imageView.setImageResource(R.drawable.hometrainer);
            }
            if (modes.getSportsMode().equalsIgnoreCase("walking") || modes.getSportsMode().equals(""+ (sportName.indexOf("walking")+21))) {
                // Also catches "WALKING", replacing the walk_ing image set earlier.
                imageView.setImageResource(R.drawable.walking);
            }
            if (modes.getSportsMode().equalsIgnoreCase("swimming") || modes.getSportsMode().equals(""+ (sportName.indexOf("swimming")+21))) {
                // Also catches "SWIMMING", replacing the swimm_ing image set earlier.
                imageView.setImageResource(R.drawable.swimming);
            }
            if (modes.getSportsMode().equalsIgnoreCase("rameur") || modes.getSportsMode().equals(""+ (sportName.indexOf("rameur")+21))) {
                imageView.setImageResource(R.drawable.rameur);
            }
            if (modes.getSportsMode().equalsIgnoreCase("rando") || modes.getSportsMode().equals(""+ (sportName.indexOf("rando")+21))) {
                imageView.setImageResource(R.drawable.rando);
            }
            if (modes.getSportsMode().equalsIgnoreCase("rugby") || modes.getSportsMode().equals(""+ (sportName.indexOf("rugby")+21))) {
                imageView.setImageResource(R.drawable.rugby);
            }
            if (modes.getSportsMode().equalsIgnoreCase("indoor run") || modes.getSportsMode().equals(""+ (sportName.indexOf("indoor run")+21))) {
                imageView.setImageResource(R.drawable.indoorrun);
            }
            if (modes.getSportsMode().equalsIgnoreCase("tennis") || modes.getSportsMode().equals(""+ (sportName.indexOf("tennis")+21))) {
                imageView.setImageResource(R.drawable.tennis);
            }
            if (modes.getSportsMode().equalsIgnoreCase("tabletennis") || modes.getSportsMode().equals(""+  (sportName.indexOf("tabletennis")+21))) {
                imageView.setImageResource(R.drawable.tabletennis);
            }
            if (modes.getSportsMode().equalsIgnoreCase("biking") || modes.getSportsMode().equals(""+ (sportName.indexOf("biking")+21))) {
                imageView.setImageResource(R.drawable.biking);
            }
            if (modes.getSportsMode().equalsIgnoreCase("volley") || modes.getSportsMode().equals(""+ (sportName.indexOf("volley")+21))) {
                // Index 17 gives the code "38", the highest custom code.
                imageView.setImageResource(R.drawable.volley);
            }
        }
    }
}
