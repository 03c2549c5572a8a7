/*
 * Builds the account screen, which shows three lists: profile details, preferences and more links.
 * It also shows the user's e-mail, an avatar with the first name's initials, the app version and
 * actions for password, e-mail, account deletion and logout. Profile values come from the hosting
 * MainActivity's mtUser and are converted to the user's chosen height and weight units. Taps on
 * list rows or action rows open another fragment through the activity's goFragment and then hide
 * the parent fragment. The exceptions are web pages, the contact e-mail and logout. Logout clears
 * the stored token and returns to the login fragment.
 */
package com.landato.wellnesscoach.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.activity.WebViewActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.listener.OnRecyclerItemClickListener;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.AndroidInfo;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is hosted inside a parent fragment, so every navigation hides getParentFragment()
 * rather than this fragment itself.
 */
public class AccountInfomationFragment extends BaseFragment {
    /**
     * Cached hosting activity, which supplies the current user (mtUser), the version string,
     * navigation and the Bluetooth manager.
     */
    MainActivity activity;
    LinearLayout userEmailLayout, userPasswordLayout, changeEmailLayout, deleteAccountLayout, userLogoutLayout;
    TextView userEmailText;
    TextView userInfoAvatarText, userAppversion;
    ImageView userInfoAvatarImg;
    RecyclerView userInfoList, userPreferencesList, userMoreList;
    BaseRecyclerAdapter infoAdapter;
    /**
     * Each profile row is a map holding a TITLE and a CONTENT entry, and its index fixes which
     * editor fragment a tap opens.
     */
    List<Map<String, String>> infoList;
    List<String> preferencesList;
    List<String> moreList;
    /**
     * Created on the first logout request and reused afterwards; the button listeners dismiss it
     * through this field.
     */
    AlertDialog logoutdialog;
    /**
     * Keys for the profile row maps. CONTENT is also the extra key that carries the page URL to
     * WebViewActivity.
     */
    private final String TITLE = "title";
    private final String CONTENT = "content";

    @Override
    public int getContentViewId() {
        return R.layout.fragment_account_infomation;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // Views must be looked up before listeners are attached or lists are filled, because
        // initEvent and setUserInfo touch the view fields directly.
        initView();
        initEvent();
        // Assigned before setUserInfo runs, which reads activity.mtUser. The click listeners set
        // up earlier read activity only when tapped.
        activity = (MainActivity) getActivity();
        userInfoList.setLayoutManager(new LinearLayoutManager(getActivity()));
        userPreferencesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        userMoreList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The profile list must exist before setUserInfo, which adds rows to it without creating
        // it.
        infoList = new ArrayList<Map<String, String>>();
        preferencesList = new ArrayList<String>();
        moreList = new ArrayList<String>();
        // Fills the profile list and attaches its adapter and click handling; see setUserInfo.
        setUserInfo();
        preferencesList.add(getString(R.string.account_member));
        preferencesList.add(getString(R.string.account_order));
        preferencesList.add(getString(R.string.account_goals));
        preferencesList.add(getString(R.string.account_protect));
        preferencesList.add(getString(R.string.account_unit));
        preferencesList.add(getString(R.string.account_member_meal));
        preferencesList.add(getString(R.string.account_newsletter));
        // The Health Connect row is added only on API 28 and above, so the row count and the
        // position of the chart row depend on the device version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        preferencesList.add(getString(R.string.health_connect_title));}
        preferencesList.add(getString(R.string.account_member_chart));
        // Rows are plain strings bound into a single text view of the shared setting item layout.
        BaseRecyclerAdapter settingAdapter = new BaseRecyclerAdapter(
                getActivity(), preferencesList,
                R.layout.user_setting_item) {
            @Override
            protected void convert(BaseViewHolder holder, Object item) {
                String pojo = (String) item;
                holder.setText(R.id.setting_name, pojo);
            }
        };
        settingAdapter.openLoadAnimation(false);
        userPreferencesList.setAdapter(settingAdapter);
        settingAdapter
                .setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        // Positions follow the order rows were added above. Each case opens the
                        // matching fragment and then hides the parent.
                        switch (position) {
                            case 0:
                                activity.goFragment(new FamilyMembersFragment());
                                activity.HideFragment(getParentFragment());
                                break;
                            case 1:
                                activity.goFragment(new OrderPreferencesFragment());
                                activity.HideFragment(getParentFragment());
                                break;
                            case 2:
                                activity.goFragment(new MyGoalsFragment());
                                activity.HideFragment(getParentFragment());
                                break;
                            case 3:
                                activity.goFragment(new ProtectAccountFragment());
                                activity.HideFragment(getParentFragment());
                                break;
                            case 4:
                                activity.goFragment(new UnitsPreferencesFragment());
                                activity.HideFragment(getParentFragment());
                                break;
                            case 5:
                                activity.goFragment(new CustomizeMealsFragment());
                                activity.HideFragment(getParentFragment());
                                break;
                            case 6:
                                activity.goFragment(new ReceiveNewsletterFragment());
                                activity.HideFragment(getParentFragment());
                                break;
                            // Position 7 is the Health Connect row on API 28 and above. On older
                            // devices that row is absent, so position 7 is the chart row.
                            case 7:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    activity.goFragment(new GoogleHealthFragment());
                                    activity.HideFragment(getParentFragment());
                                } else {
                                activity.goFragment(new TrackingCurveFragment());
                                activity.HideFragment(getParentFragment());}
                                break;
                            // Reached only on API 28 and above, where the chart row is shifted to
                            // index 8 by the Health Connect row.
                            case 8:
                                activity.goFragment(new TrackingCurveFragment());
                                activity.HideFragment(getParentFragment());
                                break;
                            default:
                                break;
                        }

                    }
                });
        // The four rows of the more list, in the order the switch below relies on: help, contact,
        // discover and legal.
        moreList.add(getString(R.string.account_assistance));
        moreList.add(getString(R.string.account_contact));
        moreList.add(getString(R.string.account_landato));
        moreList.add(getString(R.string.account_legal));
        BaseRecyclerAdapter moreAdapter = new BaseRecyclerAdapter(
                getActivity(), moreList,
                R.layout.user_setting_item) {
            @Override
            protected void convert(BaseViewHolder holder, Object item) {
                String pojo = (String) item;
                holder.setText(R.id.setting_name, pojo);
            }
        };
        moreAdapter.openLoadAnimation(false);
        userMoreList.setAdapter(moreAdapter);
        moreAdapter
                .setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        switch (position) {
                            case 0:
                                // The help page URL comes from a string resource and is passed
                                // under the CONTENT key.
                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                intent.putExtra(CONTENT, getString(R.string.url_help));
                                startActivity(intent);
                                break;
                            case 1:
                                // The subject carries the device maker, model and Android version
                                // plus the app name followed directly by activity.version, so
                                // support can see the user's setup.
                                String mailSubject = AndroidInfo.getPhoneProducer() + " " + AndroidInfo.getPhoneModel() + ",Android " + AndroidInfo.getSystemVersion() + " - " + getString(R.string.app_name) + activity.version;
                                String text = getString(R.string.texte_email_contact);
                                try {
                                    // The ACTION_SENDTO mailto selector limits the chooser to
                                    // e-mail apps, while the ACTION_SEND intent carries the
                                    // recipient, subject and body extras.
                                    Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
                                    selectorIntent.setData(Uri.parse("mailto:"));
                                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"customer.service@support.example"});
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
                                    emailIntent.putExtra(Intent.EXTRA_TEXT, text);
                                    emailIntent.setSelector(selectorIntent);
                                    startActivity(Intent.createChooser(emailIntent, getString(R.string.account_contact)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;

                            case 2:
                                Intent intent2 = new Intent(getActivity(), WebViewActivity.class);
                                intent2.putExtra(CONTENT, getString(R.string.discover_url));
                                startActivity(intent2);
                                break;
                            case 3:
                                Intent intent3 = new Intent(getActivity(), WebViewActivity.class);
                                // The legal page language depends on MTUtils.IsFrance: French text
                                // when it returns true, English otherwise.
                                if (MTUtils.IsFrance(activity)){
                                    intent3.putExtra(CONTENT, "https://help.example/hc/fr/articles/legal-notice");
                                }else{
                                    intent3.putExtra(CONTENT, "https://help.example/hc/en-us/articles/legal-information");
                                }
                                startActivity(intent3);
                                break;
                            default:
                                break;
                        }

                    }
                });

        // Shows the version label and activity.version separated by a space.
        userAppversion.setText(getString(R.string.account_app_version) + " " + activity.version);

        // The avatar shows the first two characters of the first name. A name of two characters or
        // fewer is shown whole, so "Anna" gives "An" and "Al" stays "Al".
        if (activity.mtUser.getFirstname().length() > 2) {
            userInfoAvatarText.setText(activity.mtUser.getFirstname().substring(0, 2));
        } else {
            userInfoAvatarText.setText(activity.mtUser.getFirstname());
        }

        // Runs last, after the lists are set up, and shows the current user's e-mail.
        setUserEmail();

    }

    /**
     * The listeners read the activity field only when clicked, so they work even though activity
     * is assigned after this method runs.
     */
    private void initEvent() {
        userPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goFragment(new ChangePasswordFragment());
                activity.HideFragment(getParentFragment());
            }
        });
        // Logout asks for confirmation first; see showLogoutDialog.
        userLogoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
        changeEmailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goFragment(new ChangeEmailFragment());
                activity.HideFragment(getParentFragment());
            }
        });
        deleteAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goFragment(new DeleteAccountFragment());
                activity.HideFragment(getParentFragment());
            }
        });
    }

    /**
     * Binds every view field from mRootView, which must already be inflated from
     * getContentViewId's layout.
     */
    private void initView() {
        userInfoAvatarText = (TextView) mRootView.findViewById(R.id.user_info_avatarText);
        userInfoAvatarImg = (ImageView) mRootView.findViewById(R.id.user_info_avatarImg);
        userInfoList = (RecyclerView) mRootView.findViewById(R.id.user_info_list);
        userPreferencesList = (RecyclerView) mRootView.findViewById(R.id.user_preferences_list);
        userEmailLayout = (LinearLayout) mRootView.findViewById(R.id.user_email_layout);
        userEmailText = (TextView) mRootView.findViewById(R.id.user_email_text);
        userPasswordLayout = (LinearLayout) mRootView.findViewById(R.id.user_password_layout);
        changeEmailLayout = (LinearLayout) mRootView.findViewById(R.id.change_email_layout);
        deleteAccountLayout = (LinearLayout) mRootView.findViewById(R.id.delete_account_layout);
        userMoreList = (RecyclerView) mRootView.findViewById(R.id.user_more_list);
        userLogoutLayout = (LinearLayout) mRootView.findViewById(R.id.user_logout_layout);
        userAppversion = (TextView) mRootView.findViewById(R.id.user_appversion);

    }

    /**
     * Reads the mail from the activity's current user each time, so calling it again shows an
     * updated address.
     */
    public void setUserEmail() {
        userEmailText.setText(activity.mtUser.getMail());
    }

    /**
     * Rebuilds the six profile rows from activity.mtUser and attaches a new adapter and click
     * listener on every call. When mtUser is null, the rows are left as they were and only the
     * adapter is rebuilt.
     */
    public void setUserInfo() {
        if (activity.mtUser != null) {
            // Clearing first keeps repeated calls from adding a second set of six rows.
            if (infoList != null && infoList.size() > 0) {
                infoList.clear();
            }

            Map<String, String> item1 = new HashMap<String, String>();
            item1.put(TITLE, getString(R.string.account_name));
            item1.put(CONTENT, activity.mtUser.getFirstname());
            infoList.add(item1);

            Map<String, String> item2 = new HashMap<String, String>();
            item2.put(TITLE, getString(R.string.account_gender));
            // Only the exact value "M" selects account_gender_2. Any other value, including an
            // empty string, shows account_gender_1.
            if (activity.mtUser.getGender().contentEquals("M")) {
                item2.put(CONTENT, getString(R.string.account_gender_2));
            } else {
                item2.put(CONTENT, getString(R.string.account_gender_1));
            }
            infoList.add(item2);

            Map<String, String> item3 = new HashMap<String, String>();
            item3.put(TITLE, getString(R.string.account_birthdate));
            // The birth date is given a midnight time so that MTUtils.getFormatDate receives a
            // date-time string. With no birthday the row holds only a title, and the adapter then
            // gets null for its content.
            if (activity.mtUser.getBirthday() != null) {
                item3.put(CONTENT, MTUtils.getFormatDate(activity.mtUser.getBirthday() + " " + "00:00:00"));
            }

            infoList.add(item3);

            Map<String, String> height = new HashMap<String, String>();
            height.put(TITLE, getString(R.string.account_height));
            // The unit indicative picks the branch: "cm" shows whole centimetres, and any other
            // height unit takes the feet-and-inches path.
            String unit = MTUnitUtils.getUnitWithName(activity, "Size").getIndicative();
            String content = "";
            if (unit.contentEquals("cm")){
                // The value is truncated, not rounded, so a converted 175.8 is shown as 175
                // followed by a space and cm.
                content = (int)MTUnitUtils.recoverValueByStandartUnit(activity, "Size", activity.mtUser.getSize(), false) + "";
            }else{
                // Imperial height is shown as feet followed by remaining inches
                int height_Inches = (int)MTUnitUtils.recoverValueByStandartUnit(activity, "Size", activity.mtUser.getSize(), false);
                // Whole feet and the remaining inches, for example 70 inches gives 5 feet and 10
                // inches. In this branch the whole text goes into unit and content stays empty, so
                // the row starts with a space.
                int hft = height_Inches / 12;
                int inch = height_Inches % 12;
                unit = hft + getString(R.string.onboarding_profile_height_unit2) + inch + "inch";
            }
            height.put(CONTENT, content + " " + unit);
            infoList.add(height);

            Map<String, String> weight = new HashMap<String, String>();
            weight.put(TITLE, getString(R.string.account_weight));
            // The stones branch is taken when the weight unit's indicative contains the
            // R.string.st text. Other units show one decimal and the indicative.
            if (MTUnitUtils.getUnitWithName(activity, "Weight").getIndicative().contains(getString(R.string.st))) {
                // Weight in stones is shown as stones:pounds
                BigDecimal weightbb = new BigDecimal(MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", activity.mtUser.getWeight(), false));
                // The value is rounded half-up to one decimal before splitting. Each stone is 14
                // pounds, so 150.0 gives 10 stones and 10.0 pounds, shown as 10:10.0 followed by
                // the indicative.
                double weightdouble = weightbb.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                int st = (int) (weightdouble / 14);
                double lb = weightdouble - st * 14;
                // String.format uses the default locale, so the pound part may use a comma as its
                // decimal separator.
                weight.put(CONTENT, st + ":" + String.format("%.1f", lb) + " " + MTUnitUtils.getUnitWithName(activity, "Weight").getIndicative());
            } else {
                BigDecimal weightbb = new BigDecimal(MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", activity.mtUser.getWeight(), false));
                // Rounded half-up to one decimal, so a converted 72.46 is shown as 72.5 followed
                // by the unit indicative.
                weight.put(CONTENT, weightbb.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + " " + MTUnitUtils.getUnitWithName(activity, "Weight").getIndicative());
            }
            infoList.add(weight);

            Map<String, String> item5 = new HashMap<String, String>();
            item5.put(TITLE, getString(R.string.account_activity));
            // Level 1 text is the default, so 0, negative values and anything above 5 all display
            // as level 1.
            int content2 = R.string.onboarding_profile_activity_level_1;
            if (activity.mtUser.getAthleteActivityLevel() > 0) {
                switch (activity.mtUser.getAthleteActivityLevel()) {
                    case 1:
                        content2 = R.string.onboarding_profile_activity_level_1;
                        break;
                    case 2:
                        content2 = R.string.onboarding_profile_activity_level_2;
                        break;
                    case 3:
                        content2 = R.string.onboarding_profile_activity_level_3;
                        break;
                    case 4:
                        content2 = R.string.onboarding_profile_activity_level_4;
                        break;
                    case 5:
                        content2 = R.string.onboarding_profile_activity_level_5;
                        break;
                }
            }
            item5.put(CONTENT, getString(content2));
            infoList.add(item5);

            // Refreshes the avatar initials with the same two-character rule as
            // initAllMembersView, so a changed first name is reflected.
            if (activity.mtUser.getFirstname().length() > 2) {
                userInfoAvatarText.setText(activity.mtUser.getFirstname().substring(0, 2));
            } else {
                userInfoAvatarText.setText(activity.mtUser.getFirstname());
            }

        }

        // Each row's map supplies the title and content text of the userinfo_item layout.
        infoAdapter = new BaseRecyclerAdapter(getActivity(), infoList,
                R.layout.userinfo_item) {
            @Override
            protected void convert(BaseViewHolder holder, Object item) {
                Map<String, String> pojo = (Map<String, String>) item;
                holder.setText(R.id.userinfo_item_title, pojo.get(TITLE));
                holder.setText(R.id.userinfo_item_content, pojo.get(CONTENT));
            }
        };
        infoAdapter.openLoadAnimation(false);
        userInfoList.setAdapter(infoAdapter);
        infoAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Positions match the order rows are added above: name, gender, birth date,
                // height, weight and activity level.
                switch (position) {
                    case 0:
                        activity.goFragment(new ChangeUserNameFragment());
                        activity.HideFragment(getParentFragment());
                        break;
                    case 1:
                        activity.goFragment(new ChangeGenderFragment());
                        activity.HideFragment(getParentFragment());
                        break;

                    case 2:
                        activity.goFragment(new ChangeBirthDateFragment());
                        activity.HideFragment(getParentFragment());
                        break;
                    case 3:
                        activity.goFragment(new ChangeHeightFragment());
                        activity.HideFragment(getParentFragment());
                        break;
                    case 4:
                        activity.goFragment(new ChangeWeightFragment());
                        activity.HideFragment(getParentFragment());
                        break;
                    case 5:
                        // Tells the activity that the activity level is being edited for the
                        // existing user and not for a newly added one, before the practice editor
                        // opens.
                        activity.setAddUserActivityLevel(false);
                        activity.goFragment(new ChangePracticeFragment());
                        activity.HideFragment(getParentFragment());
                        break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * The dialog is built once and cached, so later calls reuse it with the same listeners.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.account_logout);
        builder.setNeutralButton(R.string.account_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logoutdialog.dismiss();
            }
        });
        // The negative button is labelled OK and performs the logout, while the neutral button
        // only closes the dialog.
        builder.setNegativeButton(R.string.account_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logoutdialog.dismiss();
                // The token is cleared both in memory and in the stored user record, which is
                // found by the user's mail.
                activity.mtUser.setToken(null);
                MTUserDAO.updateTokenWithMail(activity, null, activity.mtUser.getMail());
                // The Bluetooth manager may not exist, so its resources are released only when it
                // is present.
                if (activity.lsBleManager != null) {
                    activity.lsBleManager.destoryAllResources();
                }
                // Pops the top entry of the parent fragment's back stack at once, before the login
                // fragment is opened.
                getParentFragment().getFragmentManager().popBackStackImmediate(null, 0);
                activity.goFragment(new LoginFragment());
            }
        });
        if (logoutdialog == null) {
            logoutdialog = builder.create();
        }
        logoutdialog.show();
        // Applied after show. Back presses and outside touches then cannot close the dialog, so
        // the user must choose cancel or OK.
        logoutdialog.setCancelable(false);
    }
}
