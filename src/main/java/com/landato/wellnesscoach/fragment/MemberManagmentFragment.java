/*
 * Shows the signed-in user and their stored family members in a list, where a member can be opened
 * for editing, deleted through a server call, or added while the list holds fewer than eight rows.
 * The first setup builds the rows from the activity's user plus the local family table. When a
 * device of type "02" is stored and at least one member exists, it also pushes a scale user list,
 * owner first, through the activity's device manager, using either the four-pole path or the
 * settings-manager path. The familys list is shared by the adapter, the delete callback and
 * onHiddenChanged, which rebuilds it each time the fragment is shown again. count holds the list
 * size from just before leaving to add or edit, so a larger list on return shows that a member was
 * added.
 */
package com.landato.wellnesscoach.fragment;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvilio.icdevicemanager.ICDeviceManagerSettingManager;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTUnit;
import com.landato.wellnesscoach.entity.MemberEntity;
import com.landato.wellnesscoach.entity.MemberResponse;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTFamilyDao;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberManagmentFragment extends BaseFragment {
    /**
     * Assigned in initAllMembersView only after initView and initEvent run; that order works
     * because the listeners read it only when clicked.
     */
    MainActivity activity;
    View statusBarView;
    TextView userinfCommonTitle;
    ImageView userinfCommonDelete;
    LinearLayout addFamilyLayout;
    TextView userManagmentContent;
    TextView addFamilyNext;
    TextView addFamilyContinue;
    ImageView userinfCommonBack;
    RecyclerView familyList;
    /**
     * Row data: index 0 is a built-in entry for the account owner whose relation is the localized
     * "you" string, and stored family members follow it.
     */
    List<MemberResponse.MembersEntity> familys;
    BaseRecyclerAdapter familyAdapter;
    /**
     * Reassigned on every showDeleteDialog call; the cancel and confirm listeners dismiss whatever
     * dialog it holds when they are clicked.
     */
    AlertDialog deleteDialog = null;
    /**
     * Size of familys taken just before navigating to add or edit a member; onHiddenChanged
     * compares the rebuilt size with it.
     */
    private int count;

    /**
     * Delete mode, toggled by the header delete icon; rows show their delete image only while it
     * is true, and a delete response carrying a code resets it to false.
     */
    boolean isdelete;
    /**
     * Scale user list: the owner sits at position 0 and members follow in the order the family
     * table returns them.
     */
    List<ICUserInfo> infoList;
    /**
     * Combined with count to pick which of the next and continue buttons appears after returning;
     * it is only read here.
     */
    boolean formPair;
    /**
     * Scale target identified by nothing but the MAC address of the stored type "02" device; only
     * the settings-manager path uses it.
     */
    ICDevice device;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_user_managment;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // Views must be bound before listeners can be attached to them, so initView runs before
        // initEvent.
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        userinfCommonTitle.setText(R.string.account_member_title);
        userinfCommonDelete.setVisibility(View.VISIBLE);
        userinfCommonDelete.setImageResource(R.mipmap.delete_icon);
        infoList = new ArrayList<>();
        familys = new ArrayList<MemberResponse.MembersEntity>();
        // Owner row with both ids 0 and relation "you"; the adapter uses that relation to hide the
        // edit button and the delete image for this row.
        familys.add(new MemberResponse.MembersEntity(0, 0, activity.mtUser.getInscriptionDate(), activity.mtUser.getFirstname(), activity.mtUser.getAge(), (int) activity.mtUser.getSize(), activity.mtUser.getWeight(), activity.mtUser.getAthleteActivityLevel(), "", activity.mtUser.getBirthday(), getResources().getString(R.string.account_member_you)));

        ArrayList<MemberResponse.MembersEntity> familysTmp = MTFamilyDao.getFamilysForUser(activity, activity.mtUser);
        // The scale sync below runs only when this device exists and the user has at least one
        // stored family member.
        LsDeviceInfo lsDeviceInfo = MTDeviceDAO.getDeviceByDeviceType(activity, "02");
        if (familysTmp != null && familysTmp.size() > 0) {
            familys.addAll(familysTmp);
            if (lsDeviceInfo != null) {
                device = new ICDevice();
                device.setMacAddr(lsDeviceInfo.getMacAddress());
                // The device manager is created on demand, because every path below calls it.
                if (activity.icDeviceManager == null) {
                    activity.initICManager();
                }

                ICUserInfo info = new ICUserInfo();
                if (activity.mtUser.getGender().contentEquals("M")) {
                    info.sex = ICConstant.ICSexType.ICSexTypeMale;
                } else {
                    info.sex = ICConstant.ICSexType.ICSexTypeFemal;
                }
                // Sportsman profile only for activity level 4 or above and age by birth of at
                // least 18; level 5 at age 17 stays normal. Members below use getAge instead of an
                // age by birth.
                if (activity.mtUser.getAthleteActivityLevel() >= 4 && activity.mtUser.getAgeByBirth() >= 18) {
                    info.peopleType = ICConstant.ICPeopleType.ICPeopleTypeSportman;
                } else {
                    info.peopleType = ICConstant.ICPeopleType.ICPeopleTypeNormal;
                }
                info.age = activity.mtUser.getAge();
                info.height = (int) activity.mtUser.getSize();
                info.weight = (float) activity.mtUser.getWeight();

                // A single weight unit for the owner and every member: indicative "kg" maps to
                // kilograms, "lbs" to pounds, and anything else to stone.
                MTUnit unit = MTUnitUtils.getUnitWithName(activity, "Weight");
                if (unit.getIndicative().equals("kg")) {
                    info.weightUnit = ICConstant.ICWeightUnit.ICWeightUnitKg;
                } else if (unit.getIndicative().equals("lbs")) {
                    info.weightUnit = ICConstant.ICWeightUnit.ICWeightUnitLb;
                } else {
                    info.weightUnit = ICConstant.ICWeightUnit.ICWeightUnitSt;
                }

                // userId is the token's part before the first hyphen; a token "123-abc" gives 123.
                // A token with no hyphen leaves userId unset here.
                if (activity.mtUser.getToken().contains("-")) {
                    info.userId = Long.parseLong(activity.mtUser.getToken().split("-")[0]);
                }
                info.nickName = activity.mtUser.getFirstname();
                info.userIndex = 0;
                infoList.add(0, info);
                // Family members follow the account owner in the scale's user list
                for (int i = 0; i < familysTmp.size(); i++) {
                    MemberResponse.MembersEntity member = familysTmp.get(i);
                    ICUserInfo info1 = new ICUserInfo();
                    if (member.getGender().contentEquals("M")) {
                        info1.sex = ICConstant.ICSexType.ICSexTypeMale;
                    } else {
                        info1.sex = ICConstant.ICSexType.ICSexTypeFemal;
                    }
                    if (member.getAthleteLevel() >= 4 && member.getAge() >= 18) {
                        info1.peopleType = ICConstant.ICPeopleType.ICPeopleTypeSportman;
                    } else {
                        info1.peopleType = ICConstant.ICPeopleType.ICPeopleTypeNormal;
                    }
                    info1.age = member.getAge();
                    info1.height = member.getSize();
                    info1.weight = (float) member.getWeight();
                    if (unit.getIndicative().equals("kg")) {
                        info1.weightUnit = ICConstant.ICWeightUnit.ICWeightUnitKg;
                    } else if (unit.getIndicative().equals("lbs")) {
                        info1.weightUnit = ICConstant.ICWeightUnit.ICWeightUnitLb;
                    } else {
                        info1.weightUnit = ICConstant.ICWeightUnit.ICWeightUnitSt;
                    }
                    info1.userId = member.getFamilyId();
                    // Nicknames go through RemoveAccents before being sent to the scale.
                    info1.nickName = MTUtils.RemoveAccents(member.getFamilyUserName());
                    info1.userIndex = 0;
                    // Inserting at i + 1 keeps the owner at 0; with two members the positions are
                    // owner 0, first member 1, second member 2.
                    infoList.add(i + 1, info1);
                }
                // Four-pole devices take the owner and the list directly through the manager;
                // other devices go through the settings manager with the MAC-only device, and
                // those callbacks only log the result code.
                if (activity.isFourPole) {
                    activity.icDeviceManager.updateUserInfo(info);
                    activity.icDeviceManager.setUserList(infoList);
                } else {
                    activity.icDeviceManager.getSettingManager().setUserInfo(device, info, new ICDeviceManagerSettingManager.ICSettingCallback() {
                        @Override
                        public void onCallBack(ICConstant.ICSettingCallBackCode code) {

                        }
                    });
                    activity.icDeviceManager.getSettingManager().setUserList(device, infoList, new ICDeviceManagerSettingManager.ICSettingCallback() {
                        @Override
                        public void onCallBack(ICConstant.ICSettingCallBackCode code) {
                            Log.w("onCallBack: ", code + "");
                            if (code == ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess) {
                            }
                        }
                    });
                }
            }
        }

        // Runs whether or not members were found, so the user's family list may be set to null or
        // empty here.
        activity.mtUser.setFamilys(familysTmp);
        familyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        (familyAdapter = new BaseRecyclerAdapter(getActivity(), familys, R.layout.family_item) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                final MemberResponse.MembersEntity family = (MemberResponse.MembersEntity) item;
                // The avatar shows the first two characters of the name; names shorter than two
                // characters, or null, are passed through whole.
                if (family.getFamilyUserName() != null && family.getFamilyUserName().length() >= 2) {
                    helper.setText(R.id.family_avatar, family.getFamilyUserName().substring(0, 2));
                } else {
                    helper.setText(R.id.family_avatar, family.getFamilyUserName());
                }

                helper.setText(R.id.family_name, family.getFamilyUserName());
                // A relation that is null, empty or the text "null" in any case falls back to the
                // generic member label.
                if (family.getRelation() == null || null == family.getRelation() || "".equals(family.getRelation()) || "null".equalsIgnoreCase(family.getRelation())) {
                    helper.setText(R.id.family_relation, R.string.account_member_member);
                } else {
                    helper.setText(R.id.family_relation, family.getRelation());
                }
                // Rows whose relation matches "you" ignoring case, which is the owner row, get no
                // edit button; the others show it on the family_delete view with an edit
                // background.
                if (!getString(R.string.account_member_you).equalsIgnoreCase(family.getRelation())) {
                    helper.setVisible(R.id.family_delete, true);
                    helper.setBackgroundRes(R.id.family_delete, R.drawable.edit);
                } else {
                    helper.setVisible(R.id.family_delete, false);
                }
                if (isdelete) {
                    helper.setVisible(R.id.family_delete_img, true);
                } else {
                    helper.setVisible(R.id.family_delete_img, false);

                }
                ImageView img = (ImageView) helper.getView(R.id.family_delete_img);
                // The delete image's original drawable is cached in the view's tag on first bind.
                // Owner rows clear the image to resource 0, and because views are recycled, later
                // non-owner rows restore the image from this tag.
                if (img.getTag(R.id.family_delete_img) == null) {
                    img.setTag(R.id.family_delete_img, img.getDrawable());
                }
                if (getString(R.string.account_member_you).equalsIgnoreCase(family.getRelation())) {
                    img.setImageResource(0);
                } else {
                    img.setImageDrawable((Drawable) img.getTag(R.id.family_delete_img));
                }
                ((ImageView) helper.getView(R.id.family_delete_img)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog(family);
                    }
                });
                // Edit copies the member's fields into a MemberEntity passed as "MemberInfo" along
                // with "FamilyId", and records count before hiding this fragment.
                helper.setOnClickListener(R.id.family_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MemberInfoFragment memberInfoFragment = new MemberInfoFragment();
                        Bundle memberBundle = new Bundle();
                        MemberEntity memberEntity = new MemberEntity();
                        memberEntity.setName(family.getFamilyUserName());
                        memberEntity.setAge(family.getAge());
                        memberEntity.setAthleteLevel(family.getAthleteLevel());
                        memberEntity.setSize(family.getSize());
                        memberEntity.setBirthday(family.getBirthday());
                        memberEntity.setWeight(family.getWeight());
                        memberEntity.setGender(family.getGender());
                        memberBundle.putSerializable("MemberInfo", memberEntity);
                        memberBundle.putInt("FamilyId", family.getFamilyId());
                        count = familys.size();
                        memberInfoFragment.setArguments(memberBundle);
                        activity.goFragment(memberInfoFragment);
                        activity.HideFragment(MemberManagmentFragment.this);
                    }
                });

            }


        }).openLoadAnimation(false);
        familyList.setAdapter(familyAdapter);
        // Eight rows including the owner is the limit for the add button, so at most seven members
        // can be added from this screen.
        if (familys.size() == 8) {
            addFamilyLayout.setVisibility(View.GONE);

        }

    }

    /**
     * Builds a confirm dialog for one member; the confirm listener captures this family object, so
     * the delete request targets the tapped row.
     */
    private void showDeleteDialog(MemberResponse.MembersEntity family) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View forgotPasswordView = LayoutInflater.from(activity).inflate(R.layout.delete_welland_popupwindow, null);
        builder.setView(forgotPasswordView);
        TextView welland_title = forgotPasswordView.findViewById(R.id.delete_welland_title);
        welland_title.setText("Delete Member");
        TextView welland_content = forgotPasswordView.findViewById(R.id.delete_welland_content);
        TextView welland_cancale = forgotPasswordView.findViewById(R.id.delete_welland_cancle);
        TextView welland_confirm = forgotPasswordView.findViewById(R.id.delete_welland_confirm);
        welland_content.setText(R.string.account_member_delete_title);
        welland_cancale.setText(R.string.account_member_delete_cancel);
        welland_confirm.setText(R.string.account_member_delete_ok);
        welland_cancale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        welland_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFamily(family);
                deleteDialog.dismiss();
            }
        });
        // A new dialog each time, so the confirm button acts on this member
        deleteDialog = builder.create();
        deleteDialog.show();

    }

    /**
     * Shows progress, then posts the user token and the member's family id as familyAccountId; the
     * callback below must hide progress on every outcome.
     */
    private void deleteFamily(MemberResponse.MembersEntity family) {
        activity.showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("token", activity.mtUser.getToken());
        params.put("familyAccountId", family.getFamilyId() + "");
        String url = ApiConstants.kApiHost + ApiConstants.kServiceFamilyDelete;
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // A plain "Token expired" body is checked before JSON parsing and sends the user
                // to the login screen instead.
                if (response.equals("Token expired")) {
                    activity.hideProgress();
                    activity.goFragment(new LoginFragment());
                    activity.HideFragment(MemberManagmentFragment.this);
                    return;
                }
                try {
                    JSONObject object = new JSONObject(response);
                    // Only a response carrying "code" changes anything: "SUCCESS" removes the
                    // member from the local table and the list, while any other code toasts the
                    // server message. Without "code", only the progress indicator is hidden.
                    if (object.has("code")) {
                        String code = object.getString("code");
                        if (code != null && code.contentEquals("SUCCESS")) {
                            MTFamilyDao.deleteFamily(activity, family);
                            // Removes the same entity object that the row was bound with.
                            familys.remove(family);
                            // Dropping below eight rows brings back the add button.
                            if (familys.size() < 8) {
                                addFamilyLayout.setVisibility(View.VISIBLE);
                            }

                        } else {
                            Toast.makeText(activity, object.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                        // Delete mode ends after any coded response, success or not, and the
                        // refresh hides every row's delete image.
                        isdelete = false;
                        familyAdapter.notifyDataSetChanged();
                    }
                    activity.hideProgress();
                } catch (JSONException e) {
                    e.printStackTrace();
                    activity.hideProgress();

                }

            }

            @Override
            public void onFailure(Exception e) {
                // A network failure only hides progress; the list and the local table are
                // untouched.
                activity.hideProgress();
            }
        }, params);
    }

    private void initEvent() {
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops the activity's fragment stack when it holds entries; otherwise it
                // opens the settings screen and hides this one.
                if (activity.baseFragmentList != null && activity.baseFragmentList.size() > 0) {
                    Log.w("onClick: ", "11111");
                    activity.backFragment();
                } else {
                    Log.w("onClick: ", "22222");
                    activity.goFragment(new WellandSettingFragment());
                    activity.HideFragment(MemberManagmentFragment.this);
                }
            }
        });
        userinfCommonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling only flips the flag; the refresh makes each row show or hide its delete
                // image.
                isdelete = !isdelete;
                familyAdapter.notifyDataSetChanged();
            }
        });
        addFamilyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording the size here lets onHiddenChanged detect a new member after the add
                // flow returns.
                count = familys.size();
                activity.goFragment(new AddMemberStep1Fragment());
                activity.HideFragment(MemberManagmentFragment.this);
            }
        });
        // Both the continue and next buttons lead to the dashboard; onHiddenChanged decides which
        // of them is visible.
        addFamilyContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goFragment(new DashboardFragment());
                activity.HideFragment(MemberManagmentFragment.this);
            }
        });
        addFamilyNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goFragment(new DashboardFragment());
                activity.HideFragment(MemberManagmentFragment.this);
            }
        });
    }

    private void initView() {
        // Every view comes from mRootView, so this must run after the layout from getContentViewId
        // has been inflated.
        statusBarView = mRootView.findViewById(R.id.status_bar_view);
        userinfCommonTitle = mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack = mRootView.findViewById(R.id.userinf_common_back);
        userinfCommonDelete = mRootView.findViewById(R.id.userinf_common_delete);
        userManagmentContent = mRootView.findViewById(R.id.user_managment_content);
        userManagmentContent.setText(R.string.User_management_text);
        familyList = mRootView.findViewById(R.id.family_list);
        addFamilyLayout = mRootView.findViewById(R.id.add_family_layout);
        addFamilyNext = mRootView.findViewById(R.id.add_family_next);
        addFamilyContinue = mRootView.findViewById(R.id.add_family_Continue);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each time the fragment is shown again, the list is rebuilt from scratch as the owner row
        // plus the current family table, so edits and additions made elsewhere appear.
        if (!hidden) {
            familys.clear();
            familys.add(new MemberResponse.MembersEntity(0, 0, activity.mtUser.getInscriptionDate(), activity.mtUser.getFirstname(), activity.mtUser.getAge(), (int) activity.mtUser.getSize(), activity.mtUser.getWeight(), activity.mtUser.getAthleteActivityLevel(), "", activity.mtUser.getBirthday(), getResources().getString(R.string.account_member_you)));

            ArrayList<MemberResponse.MembersEntity> familysTmp = MTFamilyDao.getFamilysForUser(activity, activity.mtUser);
            if (familysTmp != null && familysTmp.size() > 0) {
                familys.addAll(familysTmp);
                // Unlike the first setup, the user's family list is updated only when members
                // exist.
                activity.mtUser.setFamilys(familysTmp);
            }

            // Next appears when the list grew since count was recorded and formPair is set;
            // continue appears when only the owner row remains. In any other case both buttons
            // keep their current visibility.
            if (count < familys.size() && formPair) {
                addFamilyNext.setVisibility(View.VISIBLE);
                addFamilyContinue.setVisibility(View.GONE);
            } else if (familys.size() == 1 && formPair) {
                addFamilyNext.setVisibility(View.GONE);
                addFamilyContinue.setVisibility(View.VISIBLE);

            }

            // If the temperature detail screen exists, it is told to reload its families so its
            // list matches this one.
            if (activity.dashboardFragment != null && activity.dashboardFragment.detailedDataFragment != null &&
                    activity.dashboardFragment.detailedDataFragment.temperatureDetailedDataFragment != null) {
                activity.dashboardFragment.detailedDataFragment.temperatureDetailedDataFragment.reloadFamilys();
            }
            // The adapter receives the same familys object that the delete callback later
            // modifies.
            familyAdapter.setData(familys);
            // The add button is hidden at eight or more rows and shown below eight, matching the
            // limit used on first setup.
            if (familys.size() >= 8) {
                addFamilyLayout.setVisibility(View.GONE);
            } else {
                addFamilyLayout.setVisibility(View.VISIBLE);
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        // whiteTheme(true) is applied before the base class resumes.
        activity.whiteTheme(true);
        super.onResume();
    }

}
