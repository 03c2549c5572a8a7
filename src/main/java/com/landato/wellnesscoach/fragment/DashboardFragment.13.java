package com.landato.wellnesscoach.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrovia.ble.LsBleManager;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTA5SleepEntity;
import com.landato.wellnesscoach.entity.MTPedometer;
import com.landato.wellnesscoach.entity.MTSleep;
import com.landato.wellnesscoach.entity.MTSportsEntity;
import com.landato.wellnesscoach.entity.MTSynData;
import com.landato.wellnesscoach.entity.MTTension;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.entity.MemberEntity;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTPedometerDAO;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.sqlite.MTTensionDAO;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.MyBottomSheetDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import zenlalix.ble10mmscale.TBLEManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends BaseFragment {

    private int bloodSize;

    MTPedometer data;

    LsBleManager lsBleManager;

    public TBLEManager mTBLEManager;

    BottomSheetDialog userbottomSheetDialog;
    private MTUser selectedUser;
    public List<MTWeight> postWeights;
    List<MTTension> postTensions;
    ArrayList<MTSportsEntity> sportsEntityList;
    List<MTSynData> synDataList;
    public AccountInfomationFragment accountInfomationFragment;
    MainActivity activity;

    List<MemberEntity> memberEntityList;
    TextView dashboardDeviceText;
    TextView dashboardCheckText;

    ImageView dashboardChartImg;
    ImageView dashboardDeviceImg;
    TextView dashboardChartText;
    ImageView dashboardCheckImg;

    ImageView dashboardUserImg;
    TextView dashboardUserText;

    TextView chartCommonTitle;

    List<Integer> FamilyIds;

    public MTWeight nearestWeightData = null;

    public Handler handler;

    public void addWeights() {
        Log.w("addWeights: ", "1111111111");
        Map<String, String> params = new HashMap<String, String>();

        // token
        if (selectedUser != null && selectedUser.getToken() != null && !"".equals(selectedUser.getToken())) {
            params.put("token", selectedUser.getToken());
        } else {
            if (activity.mtUser != null && activity.mtUser.getToken() != null) {
                params.put("token", activity.mtUser.getToken());
            } else {
                params.put("token", "");
            }
        }
        // weights
        params.put("entitys", getpostweigt(postWeights));
        Log.w("addWeights: ", getpostweigt(postWeights));
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceCreateWeights, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The server signals an expired token with this plain-text body, not JSON, so it
                // is checked before any parsing.
                if (response.equals("Token expired")) {

                    // Only move to login while the dashboard is shown, so a late reply does not
                    // switch screens behind the user's back.
                    if (DashboardFragment.this.isVisible()) {
                        activity.goFragment(new LoginFragment());
                        activity.HideFragment(DashboardFragment.this);
                    }
                } else {
                    // Every reply that is not "Token expired" bumps the counter, even when the
                    // JSON code is not SUCCESS or does not parse.
                    int time = activity.postWeightTime;
                    time = time + 1;
                    activity.postWeightTime = time;

                    // Prompt the native notice only on the 5th, 10th and 15th upload; between and
                    // after those counts nothing is shown.
                    if (time == 5 || time == 10 || time == 15) {
                        activity.showNotationNative();
                    }
                    // The count is stored under a key that includes the app version, so each
                    // version keeps its own count.
                    MTUtils.setSharedPreferenceValue(activity, "WeightTime" + activity.version, time);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("code")) {
                            String str_code = jsonObject.getString("code");
                            if (str_code == null) {
                                return;
                            }
                            if (str_code.contentEquals("SUCCESS")) {
                                // The weights belong to another signed-in account when its token
                                // differs from the main user's. The last posted entry becomes that
                                // account's current weight.
                                if (selectedUser != null && selectedUser.getToken() != null && !"".equals(selectedUser.getToken()) && !selectedUser.getToken().equals(activity.mtUser.getToken())) {
                                    selectedUser.setWeight(postWeights.get(postWeights.size() - 1).getWeight());
                                    activity.upDateUser(selectedUser, false, null);

                                } else {
                                    // Only filled while still null, so a value set earlier is kept
                                    // across uploads.
                                    if (nearestWeightData == null) {
                                        if (postWeights.size() > 0) {

                                            // Walks from the newest entry to the oldest. Entries
                                            // with no family account id are the main user's; the
                                            // rest are matched to a family member by id.
                                            for (int i = postWeights.size() - 1; i >= 0; i--) {
                                                Log.w("onSuccess: ", "0000--->" + postWeights.get(i).getFamilyId());

                                                if (postWeights.get(i).getFamilyaccountId() == null) {
                                                    nearestWeightData = postWeights.get(i);
                                                } else {
                                                    if (activity.mtUser.getFamilys() != null && activity.mtUser.getFamilys().size() > 0) {
                                                        Log.w("onSuccess: ", "1111");
                                                        for (int j = 0; j < activity.mtUser.getFamilys().size(); j++) {
                                                            Log.w("onSuccess: ", activity.mtUser.getFamilys().get(j).toString() + "--->" + postWeights.get(i).getFamilyId());
                                                            // A matching member gets the posted weight, and a
                                                            // MemberEntity copied from that member is built for
                                                            // the member list.
                                                            if (activity.mtUser.getFamilys().get(j).getFamilyId() == postWeights.get(i).getFamilyaccountId()) {
                                                                //先设置member的数据
                                                                activity.mtUser.getFamilys().get(j).setWeight(postWeights.get(i).getWeight());
                                                                //再设置memberEntity的数据

                                                                MemberEntity memberEntity = new MemberEntity();
                                                                memberEntity.setSize(activity.mtUser.getFamilys().get(j).getSize().intValue());
                                                                memberEntity.setWeight(postWeights.get(i).getWeight());
                                                                memberEntity.setAge(activity.mtUser.getFamilys().get(j).getAge());
                                                                memberEntity.setGender(activity.mtUser.getFamilys().get(j).getGender());
                                                                memberEntity.setBirthday(activity.mtUser.getFamilys().get(j).getBirthday());
                                                                memberEntity.setAthleteLevel(activity.mtUser.getFamilys().get(j).getAthleteLevel());
                                                                memberEntity.setName(activity.mtUser.getFamilys().get(j).getFamilyUserName());
                                                                // FamilyIds lives as long as the fragment, so each
                                                                // family member is added to memberEntityList at most
                                                                // once, even across several uploads.
                                                                if (FamilyIds == null) {
                                                                    //防止重复添加
                                                                    FamilyIds = new ArrayList<Integer>();
                                                                    memberEntityList.add(memberEntity);
                                                                    FamilyIds.add(activity.mtUser.getFamilys().get(j).getFamilyId());
                                                                } else {
                                                                    if (!FamilyIds.contains(activity.mtUser.getFamilys().get(j).getFamilyId())) {
                                                                        memberEntityList.add(memberEntity);
                                                                        FamilyIds.add(activity.mtUser.getFamilys().get(j).getFamilyId());
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The dashboard refresh is only triggered for the main user's
                                    // weights, not for another account's weights.
                                    handler.sendEmptyMessage(19);
                                }
                                // Clear the queue and the selected account only after a SUCCESS
                                // reply. On any other outcome both stay as they are.
                                postWeights.clear();
                                if (selectedUser != null) {
                                    selectedUser = null;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        }, params);
    }

    /**
     * The Gson helpers pass the full generic list type through a TypeToken, so each element is
     * written by its declared entity class. A null list is written as JSON null, an empty one as
     * [].
     */
    private String getpostA5Sleep(List<MTA5SleepEntity> sleeps) {
        Gson gson = new Gson();
        String json = gson.toJson(sleeps, new TypeToken<List<MTA5SleepEntity>>() {
        }.getType());
        return json;
    }

    private void addTensiometers() {
        Map<String, String> params = new HashMap<String, String>();

        //token
        if (selectedUser != null && selectedUser.getToken() != null && !"".equals(selectedUser.getToken())) {
            params.put("token", selectedUser.getToken());
        } else {
            params.put("token", activity.mtUser.getToken());
        }

        //Tensions
        params.put("entitys", getpostTension(postTensions));

        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceCreateTensiometers, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (response.equals("Token expired")) {
                    activity.hideProgress();
                    if (isVisible()) {
                        activity.goFragment(new LoginFragment());
                        activity.HideFragment(DashboardFragment.this);
                    }
                } else {
                    // Same prompt counter as for weights, kept separately under the "BloodTime"
                    // key.
                    int time = activity.postBloodTime;
                    time = time + 1;
                    activity.postBloodTime = time;

                    if (time == 5 || time == 10 || time == 15) {
                        activity.showNotationNative();
                    }

                    MTUtils.setSharedPreferenceValue(activity, "BloodTime" + activity.version, time);
                    if (response != null && response.length() > 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("code")) {
                                String str_code = jsonObject.getString("code");
                                if (str_code == null) {
                                    return;
                                }
                                if (str_code.contentEquals("SUCCESS")) {
                                    // bloodSize counts uploads still pending. Only SUCCESS replies
                                    // count it down, and at zero it is clamped and message 20 is
                                    // sent once. A failed or non-SUCCESS upload leaves it above
                                    // zero.
                                    bloodSize--;
                                    if (bloodSize <= 0) {
                                        bloodSize = 0;
                                        if (selectedUser != null) {
                                            selectedUser = null;
                                        }
                                        handler.sendEmptyMessage(20);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, params);
    }

    private String getpostTension(List<MTTension> postTension) {
        Gson gson = new Gson();
        String json = gson.toJson(postTension, new TypeToken<List<MTTension>>() {
        }.getType());
        return json;
    }

    private String getpostweigt(List<MTWeight> postweights) {
        Gson gson = new Gson();

        String json = gson.toJson(postweights, new TypeToken<List<MTWeight>>() {
        }.getType());
        return json;
    }

    private String getpostSports() {
        Gson gson = new Gson();
        String json = gson.toJson(sportsEntityList, new TypeToken<List<MTSportsEntity>>() {
        }.getType());
        return json;
    }

    private String getpostPedometer(List<MTPedometer> pedometers) {
        Gson gson = new Gson();
        String json = gson.toJson(pedometers, new TypeToken<List<MTPedometer>>() {
        }.getType());
        return json;
    }

    private String getpostSleep(List<MTSleep> sleeps) {
        Gson gson = new Gson();
        String json = gson.toJson(sleeps, new TypeToken<List<MTSleep>>() {
        }.getType());
        return json;
    }

    /**
     * The manager is created lazily on the activity and shared, so this fragment and the activity
     * use the same instance.
     */
    private void initManager() {
        if (activity.lsBleManager == null) {
            activity.initLsBleManager();
        }
        lsBleManager = activity.lsBleManager;
    }

    /**
     * Same lazy sharing for the scale manager.
     */
    private void initTBLEManager() {
        if (activity.mTBLEManager == null) {
            activity.initTBLEManager();
        }
        mTBLEManager = activity.mTBLEManager;
    }

    private void showUserManangeDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.change_user_popupwindow, null);
        MyBottomSheetDialog dialog = new MyBottomSheetDialog(activity, R.style.BottomSheetDialog);
        userbottomSheetDialog = dialog;
        userbottomSheetDialog.setContentView(view);

        TextView current_user_avatar = (TextView) view.findViewById(R.id.current_user_avatar);
        GradientDrawable drawable = (GradientDrawable) current_user_avatar.getBackground();
        // mutate() gives this view its own drawable state, so recolouring the avatar does not
        // recolour other views inflated from the same background.
        drawable.mutate();
        drawable.setColor(getResources().getColor(R.color.text_black));

        TextView current_user_name = (TextView) view.findViewById(R.id.current_user_name);
        TextView current_user_account = (TextView) view.findViewById(R.id.current_user_account);

        LinearLayout current_user_manange = (LinearLayout) view.findViewById(R.id.current_user_manange);

        RecyclerView other_user_list = (RecyclerView) view.findViewById(R.id.other_user_list);

        LinearLayout add_user_layout = (LinearLayout) view.findViewById(R.id.add_user_layout);

        // Avatar initials are the first two characters of the first name. A null or one-character
        // name leaves the text from the layout.
        if (activity.mtUser.getFirstname() != null && activity.mtUser.getFirstname().length() >= 2) {
            current_user_avatar.setText(activity.mtUser.getFirstname().substring(0, 2));
        }
        current_user_name.setText(activity.mtUser.getFirstname());
        // getMail() must not be null here; it is trimmed before display.
        current_user_account.setText(activity.mtUser.getMail().trim());

        current_user_manange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (accountInfomationFragment == null) {
                    accountInfomationFragment = new AccountInfomationFragment();
                }
                showFragmemt(accountInfomationFragment);
                dashboardUserImg.setBackgroundResource(R.drawable.person_icon_red);
                dashboardUserText.setSelected(true);
                dashboardDeviceImg.setBackgroundResource(R.drawable.device_icon_gray);
                dashboardDeviceText.setSelected(false);
                dashboardCheckImg.setBackgroundResource(R.mipmap.check_icon_gray);
                dashboardCheckText.setSelected(false);
                dashboardChartImg.setBackgroundResource(R.mipmap.chart_gray_icon);
                dashboardChartText.setSelected(false);
                String hello = String.format(getString(R.string.header_title),activity.mtUser.getFirstname());
                chartCommonTitle.setText(hello);
                userbottomSheetDialog.dismiss();
            }
        });

        add_user_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before leaving, the stored password is copied under a key prefixed with the
                // current account's mail, so each account keeps its own entry.
                String password = MTUtils.getSharedPreferenceValue(activity, "landato_password");
                MTUtils.setSharedPreferenceValue(activity, activity.mtUser.getMail() + "landato_password", password);
                activity.clearManager();

                activity.goFragment(new WelcomeFragment());
                activity.HideFragment(DashboardFragment.this);
                userbottomSheetDialog.dismiss();
            }
        });

        other_user_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        List<MTUser> users = MTUserDAO.getUsers(activity);
        // leave the current user out of the list of other accounts
        Iterator<MTUser> iterator = users.iterator();
        while (iterator.hasNext()) {
            MTUser user = iterator.next();
            if (user.getMail().equals(activity.mtUser.getMail()) && user.getFirstname().equals(activity.mtUser.getFirstname())) {
                iterator.remove();
            }
        }
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(getActivity(), users, R.layout.other_user_item) {
            @Override
            protected void convert(BaseViewHolder holder, Object item) {
                MTUser user = (MTUser) item;
                View other_user_avatar = holder.getView(R.id.other_user_avatar);
                GradientDrawable drawable = (GradientDrawable) other_user_avatar.getBackground();
                drawable.mutate();
                drawable.setColor(getResources().getColor(R.color.text_black));

                if (user.getFirstname() != null && user.getFirstname().length() >= 2) {
                    holder.setText(R.id.other_user_avatar, user.getFirstname().substring(0, 2));
                }

                holder.setText(R.id.other_user_name, user.getFirstname());
                holder.setText(R.id.other_user_account, user.getMail());
                holder.setOnClickListener(R.id.other_user_btn, new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        LoginFragment switchUserFragment = new LoginFragment();
                        Bundle bundle = new Bundle();
                        // The login screen receives the chosen account's mail under the "account"
                        // argument.
                        bundle.putString("account", user.getMail());
                        switchUserFragment.setArguments(bundle);
                        String password = MTUtils.getSharedPreferenceValue(activity, "landato_password");
                        MTUtils.setSharedPreferenceValue(activity, activity.mtUser.getMail() + "landato_password", password);

                        //添加切换用户的方式
                        activity.goFragment(switchUserFragment);
                        activity.HideFragment(DashboardFragment.this);
                        // BLE resources are released only when switching to another listed user,
                        // not when adding a new one.
                        if (activity.lsBleManager != null) {
                            activity.lsBleManager.destoryAllResources();
                        }
                        userbottomSheetDialog.dismiss();
                    }
                });
            }
        };
        adapter.openLoadAnimation(false);
        other_user_list.setAdapter(adapter);
        userbottomSheetDialog.show();
    }

    /**
     * Rebuilds synDataList from scratch on each call and returns how many pending records it
     * holds. Null lists from the DAOs count as zero.
     */
    private int getPendingData(MTUser user) {
        synDataList = new ArrayList<MTSynData>();
        int dataNum = 0;
        ArrayList<MTWeight> newWeights = MTWeightDAO.getWeightForUser(activity, user, 0);
        ArrayList<MTSleep> newSleeps = MTSleepDAO.getSleepForNewDatasFoundsWithdUser(activity);
        ArrayList<MTPedometer> newPedometers = MTPedometerDAO.getNewPedometersForUser(activity, user);
        ArrayList<MTTension> newTensions = MTTensionDAO.getTensionsForUser(activity, user);
        if (newWeights != null) {
            for (MTWeight newWeight : newWeights) {
                Log.w("getPendingData: ", newWeight.toString());
                MTSynData synData = new MTSynData();
                boolean isNeedRecoverValueByStandartUnit = false;
                String currentWeightUnit = MTUnitUtils.getUnitIndicativeWithName((MainActivity) getActivity(), "Weight", false);
                // Weights from the PhoneValley or Welland sources are never converted. Other
                // sources are converted only when the display unit is not kg.
                if (!"PhoneValley".equalsIgnoreCase(newWeight.getSource()) && !"Welland".equalsIgnoreCase(newWeight.getSource()) && !currentWeightUnit.equalsIgnoreCase(getString(R.string.kg))) {
                    isNeedRecoverValueByStandartUnit = true;
                }
                String weight = "" + MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", newWeight.getWeight(), isNeedRecoverValueByStandartUnit);
                synData.setWeightNumber(weight);
                synData.setWeight(newWeight);
                synDataList.add(synData);
            }
        }
        if (newSleeps != null) {
            for (MTSleep newSleep : newSleeps) {
                MTSynData synData = new MTSynData();
                // Rounded to two decimals before display, e.g. 7.456 becomes 745.6, rounds to 746,
                // and gives 7.46.
                double time = Math.round(newSleep.getSleeptime() * 100.0) / 100.0;
                String sleepTime = "" + (float) time;
                synData.setSleepTime(sleepTime);
                synData.setSleep(newSleep);
                synDataList.add(synData);
            }
        }
        if (newPedometers != null) {
            for (MTPedometer newPedometer : newPedometers) {
                MTSynData synData = new MTSynData();
                String pedometer = "" + newPedometer.getStep();
                synData.setPedometerNumber(pedometer);
                synData.setPedometer(newPedometer);
                synDataList.add(synData);

            }
        }
        if (newTensions != null) {
            for (MTTension newTension : newTensions) {
                MTSynData synData = new MTSynData();
                // A blood-pressure record is shown by its heart-beat value.
                String tension = "" + newTension.getHearthbeat();
                synData.setTensionNumber(tension);
                synData.setTension(newTension);
                synDataList.add(synData);
            }
        }
        // The total equals the number of entries added to synDataList above: weights + sleeps +
        // pedometers + tensions.
        if (newWeights != null && newWeights.size() > 0) {
            dataNum = newWeights.size();
        }
        if (newSleeps != null && newSleeps.size() > 0) {
            dataNum += newSleeps.size();
        }
        if (newPedometers != null && newPedometers.size() > 0) {
            dataNum += newPedometers.size();
        }
        if (newTensions != null && newTensions.size() > 0) {
            dataNum += newTensions.size();
        }
        return dataNum;
    }

}
