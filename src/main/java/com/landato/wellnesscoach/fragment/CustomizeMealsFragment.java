/*
 * Shows the user's six meal names in an editable, drag-reorderable list and saves them to the
 * server and to local preferences. Each row's text edits are written straight back into its entity
 * in MealsEntities, so the save button only has to read that list. The list is stored as JSON
 * under the user's mail plus "Customize_Meals", and it is written back under that key only after
 * the server replies with code "SUCCESS". When nothing is stored under that key, six default rows
 * are built instead. initView must run before initEvent because the click listeners attach to the
 * views it looks up.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.adapter.SimpleItemTouchHelperCallback;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.CustomizMealsEntity;
import com.landato.wellnesscoach.entity.MTBaseResponse;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.listener.OnRecyclerItemLongClickListener;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 饮食习惯
 */
public class CustomizeMealsFragment extends BaseFragment {
    View statusBarView;
    TextView userinfCommonTitle;
    ImageView userinfCommonBack;
    ImageView userinfCommonDelete;
    TextView customizeMealsContent;
    RecyclerView customizeMealsList;
    TextView customizeMealsBtn;
    MainActivity activity;
    private String CustomizeMeals;
    List<CustomizMealsEntity> MealsEntities;
    BaseRecyclerAdapter adapter;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_customize_meals;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        setStatusBarHeight(false);
        userinfCommonTitle.setText(R.string.account_member_meal_title);
        customizeMealsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The same key is written in commitMeals' success callback, so a null or empty value means
        // this user has never saved successfully on this device.
        CustomizeMeals = MTUtils.getSharedPreferenceValue(getActivity(), activity.mtUser.getMail() + "Customize_Meals");
        if (CustomizeMeals == null || "".equals(CustomizeMeals)) {
            MealsEntities = new ArrayList<>();
            // Default rows: the account_member_meal_1 to _6 strings are the labels that
            // commitMeals later matches on. The first four get preset names; the last two start
            // with "" so that convert shows the add hint for them.
            MealsEntities.add(new CustomizMealsEntity(getString(R.string.account_member_meal_1), getString(R.string.account_member_meal_breakfast)));
            MealsEntities.add(new CustomizMealsEntity(getString(R.string.account_member_meal_2), getString(R.string.account_member_meal_lunch)));
            MealsEntities.add(new CustomizMealsEntity(getString(R.string.account_member_meal_3), getString(R.string.account_member_meal_diner)));
            MealsEntities.add(new CustomizMealsEntity(getString(R.string.account_member_meal_4), getString(R.string.account_member_meal_snacks)));
            MealsEntities.add(new CustomizMealsEntity(getString(R.string.account_member_meal_5), ""));
            MealsEntities.add(new CustomizMealsEntity(getString(R.string.account_member_meal_6), ""));
        } else {
            Gson gson = new Gson();
            // The TypeToken keeps the element type through Gson's type erasure; a plain List.class
            // would yield map objects, and the cast in convert would then fail.
            List<CustomizMealsEntity> goodsInfos = gson.fromJson(CustomizeMeals, new TypeToken<List<CustomizMealsEntity>>() {
            }.getType());
            MealsEntities = goodsInfos;
        }
        (adapter = new BaseRecyclerAdapter(getActivity(), MealsEntities, R.layout.customize_meals_item) {
            @Override
            protected void convert(BaseViewHolder holder, Object mmodel) {
                CustomizMealsEntity item = (CustomizMealsEntity) mmodel;
                // Each row's EditText is the editable meal name, and customize_meals_text shows
                // the row label.
                EditText view = (EditText) holder.getView(R.id.customize_meals_edit);
                holder.setText(R.id.customize_meals_text, item.getMealContent());
                // An empty name shows the account_member_meal_add_1 hint instead of text, which is
                // the case for rows 5 and 6 on first use.
                if (!TextUtils.isEmpty(item.getMeal())) {
                    holder.setText(R.id.customize_meals_edit, item.getMeal());
                } else {
                    view.setHint(R.string.account_member_meal_add_1);
                }
                // The watcher mutates the bound entity itself, which is why commitMeals can
                // collect names from MealsEntities without touching any views.
                view.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        //edittext 最终的字符串信息
                        if (!TextUtils.isEmpty(s.toString())) {
                            item.setMeal(s.toString());
                        } else {
                            item.setMeal(null);
                        }
                    }
                });
            }
        }).setOnRecyclerItemLongClickListener(new OnRecyclerItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View itemView, int pos) {
                // Returning false leaves the long press unconsumed, so it can still reach other
                // handling such as the drag setup below.
                return false;
            }
        });
        adapter.openLoadAnimation(false);
        customizeMealsList.setAdapter(adapter);
        // The drag callback wraps the adapter so moves are applied to it. setDragViewId makes
        // order_preferences_img the handle, and attaching the helper last wires the gestures to
        // the list.
        SimpleItemTouchHelperCallback simpleItemTouchHelperCallback = new SimpleItemTouchHelperCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchHelperCallback);
        adapter.setSelectedColor(getResources().getColor(R.color.textcursorcolor));
        adapter.setItemTouchHelper(itemTouchHelper);
        adapter.setDragViewId(R.id.order_preferences_img);
        itemTouchHelper.attachToRecyclerView(customizeMealsList);
    }

    private void initEvent() {
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });
        customizeMealsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitMeals();
            }
        });
    }

    private void initView() {
        statusBarView = mRootView.findViewById(R.id.status_bar_view);
        userinfCommonTitle = (TextView) mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack = (ImageView) mRootView.findViewById(R.id.userinf_common_back);
        userinfCommonDelete = (ImageView) mRootView.findViewById(R.id.userinf_common_delete);
        customizeMealsContent = (TextView) mRootView.findViewById(R.id.customize_meals_content);
        customizeMealsList = (RecyclerView) mRootView.findViewById(R.id.customize_meals_list);
        customizeMealsBtn = (TextView) mRootView.findViewById(R.id.customize_meals_btn);
    }

    @Override
    public void onResume() {
        // Switches the host activity to its white theme each time this screen becomes visible,
        // before the base class's onResume runs.
        activity.whiteTheme(true);
        super.onResume();
    }

    /**
     * Sends the six meal names as form fields Meal1 to Meal6 along with the user token. Names
     * are matched by row label, not position, so dragging rows changes the saved order but not
     * which field a name goes to. If a label appears twice, the later row wins; if a label is not
     * found, its field is "".
     */
    private void commitMeals() {
        // The progress indicator is hidden in both the failure and the success callback, so it
        // cannot stay up after a finished request.
        activity.showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("token", activity.mtUser.getToken());
        String breakfast = "";
        String lunch = "";
        String dinner = "";
        String snacks = "";
        String meal5 = "";
        String meal6 = "";
        // When the list is null or empty, all six fields stay "" and the request is still sent.
        if (MealsEntities != null && MealsEntities.size() > 0) {
            for (CustomizMealsEntity customizMeal : MealsEntities) {
                if (getString(R.string.account_member_meal_1).equals(customizMeal.getMealContent())) {
                    breakfast = customizMeal.getMeal();
                }
                if (getString(R.string.account_member_meal_2).equals(customizMeal.getMealContent())) {
                    lunch = customizMeal.getMeal();
                }
                if (getString(R.string.account_member_meal_3).equals(customizMeal.getMealContent())) {
                    dinner = customizMeal.getMeal();
                }
                if (getString(R.string.account_member_meal_4).equals(customizMeal.getMealContent())) {
                    snacks = customizMeal.getMeal();
                }
                if (getString(R.string.account_member_meal_5).equals(customizMeal.getMealContent())) {
                    meal5 = customizMeal.getMeal();
                }
                if (getString(R.string.account_member_meal_6).equals(customizMeal.getMealContent())) {
                    meal6 = customizMeal.getMeal();
                }
            }
        }
        // For example, a null breakfast name (a cleared row) is sent as Meal1="" rather than being
        // left out of the map.
        if (TextUtils.isEmpty(breakfast)) {
            params.put("Meal1", "");
        } else {
            params.put("Meal1", breakfast);
        }
        if (TextUtils.isEmpty(lunch)) {
            params.put("Meal2", "");
        } else {
            params.put("Meal2", lunch);
        }
        if (TextUtils.isEmpty(dinner)) {
            params.put("Meal3", "");
        } else {
            params.put("Meal3", dinner);
        }
        if (TextUtils.isEmpty(snacks)) {
            params.put("Meal4", "");
        } else {
            params.put("Meal4", snacks);
        }
        if (TextUtils.isEmpty(meal5)) {
            params.put("Meal5", "");
        } else {
            params.put("Meal5", meal5);
        }
        if (TextUtils.isEmpty(meal6)) {
            params.put("Meal6", "");
        } else {
            params.put("Meal6", meal6);
        }
        // The callbacks run after the request finishes, so the user can still edit rows while it
        // is in flight; the success handler saves whatever MealsEntities holds at that moment.
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceMealsSave, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w("onFailure: ", e);
                        activity.hideProgress();
                    }

                    @Override
                    public void onSuccess(String response) {
                        Log.w("onSuccess: ", response);
                        activity.hideProgress();
                        Gson gson = new Gson();
                        MTBaseResponse result = gson.fromJson(response, MTBaseResponse.class);
                        // Any other code leaves the user on this screen with nothing stored
                        // locally. Only a successful save navigates back and persists the list, so
                        // the next visit reloads these exact rows.
                        if ("SUCCESS".equals(result.getCode())) {
                            activity.backFragment();
                            MTUtils.setSharedPreferenceValue(getActivity(), activity.mtUser.getMail() + "Customize_Meals", new Gson().toJson(MealsEntities, new TypeToken<ArrayList<CustomizMealsEntity>>() {
                            }.getType()));
                        }
                    }
                },
                params);
    }
}
