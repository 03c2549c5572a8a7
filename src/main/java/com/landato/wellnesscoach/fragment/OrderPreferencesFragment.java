/*
 * Lets the user choose and reorder which data items are shown, saving the list as JSON in shared
 * preferences under the key "ODRER_PREFERENCES". On start it loads the saved list, or builds a
 * default of six checked entries, and keeps that list's JSON in currentEntities as the baseline.
 * After each checkbox change, long press or drag, it serializes orderEntities again and compares
 * the result with the baseline. The save button is enabled only when the two differ. The back
 * button reads the save button's clickable state as its unsaved-changes flag.
 */
package com.landato.wellnesscoach.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.landato.wellnesscoach.entity.OrderEntity;
import com.landato.wellnesscoach.listener.OnRecyclerItemLongClickListener;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Account Settings : select order preference
 */
public class OrderPreferencesFragment extends BaseFragment {

    ImageView userinfCommonBack;

    TextView userinfCommonTitle;

    RecyclerView orderPreferencesList;

    TextView orderPreferencesBtn;


    MainActivity activity;
    BaseRecyclerAdapter adapter;
    /**
     * Raw stored JSON; null or empty means nothing has been saved yet.
     */
    private String orderPreferences;
    /**
     * Baseline JSON for change detection. It is set once on load, and comparisons rely on
     * serializing the same list with the same type token.
     */
    String currentEntities;


    /**
     * The list given to the adapter. Every change comparison and the save itself serialize this
     * list.
     */
    List<OrderEntity> orderEntities;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_order_preferences;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        this.setStatusBarHeight(false);
        userinfCommonTitle.setText(R.string.account_order_title);
        orderPreferencesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        orderPreferences = MTUtils.getSharedPreferenceValue(getActivity(), "ODRER_PREFERENCES");
        // Default order when nothing is stored: data_1, data_2, data_5, data_4, data_3, data_6,
        // all checked.
        if (orderPreferences == null || "".equals(orderPreferences)) {
            orderEntities = new ArrayList<>();
            orderEntities.add(new OrderEntity(getString(R.string.account_order_data_1), true));
            orderEntities.add(new OrderEntity(getString(R.string.account_order_data_2), true));
            orderEntities.add(new OrderEntity(getString(R.string.account_order_data_5), true));
            orderEntities.add(new OrderEntity(getString(R.string.account_order_data_4), true));
            orderEntities.add(new OrderEntity(getString(R.string.account_order_data_3), true));
            orderEntities.add(new OrderEntity(getString(R.string.account_order_data_6), true));
            // Serialized the same way as the later comparisons, so an unchanged list yields an
            // equal string.
            currentEntities = new Gson().toJson(orderEntities, new TypeToken<ArrayList<OrderEntity>>() {
            }.getType());
        } else {
            Gson gson = new Gson();
            orderEntities = gson.fromJson(orderPreferences, new TypeToken<List<OrderEntity>>() {
            }.getType());
            // The stored string itself is the baseline, since it was written by the same Gson
            // serialization in the save handler.
            currentEntities = orderPreferences;
        }

        adapter = new BaseRecyclerAdapter(getActivity(), orderEntities, R.layout.order_preferences_item) {
            @Override
            protected void convert(BaseViewHolder holder, Object item) {
                OrderEntity entity = (OrderEntity) item;
                holder.setText(R.id.order_preferences_name, entity.getName());
                holder.setChecked(R.id.order_preferences_check, entity.isChecked());
                // The listener captures this row's entity. It updates the entity first and then
                // compares the whole list with the baseline to toggle the save button.
                holder.setOnCheckedChangeListener(R.id.order_preferences_check, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        entity.setChecked(isChecked);
                        String nextEntities = new Gson().toJson(orderEntities, new TypeToken<ArrayList<OrderEntity>>() {
                        }.getType());

                        if (currentEntities.equals(nextEntities)) {
                            orderPreferencesBtn.setAlpha(0.5f);
                            orderPreferencesBtn.setClickable(false);
                            orderPreferencesBtn.setEnabled(false);
                        } else {
                            orderPreferencesBtn.setAlpha(1f);
                            orderPreferencesBtn.setClickable(true);
                            orderPreferencesBtn.setEnabled(true);
                        }
                    }
                });
            }
        };
        adapter.openLoadAnimation(false);
        // A long press starts a possible drag, so the save button state is re-evaluated here as
        // well.
        adapter.setOnRecyclerItemLongClickListener(new OnRecyclerItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {

                String nextEntities = new Gson().toJson(orderEntities, new TypeToken<ArrayList<OrderEntity>>() {
                }.getType());

                if (currentEntities.equals(nextEntities)) {
                    orderPreferencesBtn.setAlpha(0.5f);
                    orderPreferencesBtn.setClickable(false);
                    orderPreferencesBtn.setEnabled(false);
                } else {
                    orderPreferencesBtn.setAlpha(1f);
                    orderPreferencesBtn.setClickable(true);
                    orderPreferencesBtn.setEnabled(true);
                }
                return false;
            }
        });
        // Re-evaluates the changed state after a drag has moved an item.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // For example, moving an item and then moving it back produces JSON equal to the
                // baseline, so the button is disabled again.
                updateSaveButtonState();
            }
        });
        orderPreferencesList.setAdapter(adapter);

        // drag-to-reorder support
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        // Sets the highlight colour for a selected row. Dragging is started from the
        // order_preferences_img view in each row.
        adapter.setSelectedColor(getResources().getColor(R.color.textcursorcolor));
        adapter.setItemTouchHelper(itemTouchHelper);
        adapter.setDragViewId(R.id.order_preferences_img);
        itemTouchHelper.attachToRecyclerView(orderPreferencesList);

        // Save starts disabled because nothing differs from the baseline yet.
        orderPreferencesBtn.setAlpha(0.5f);
        orderPreferencesBtn.setClickable(false);
        orderPreferencesBtn.setEnabled(false);
    }

    private void initEvent() {
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clickable means there are unsaved changes. The dialog's negative button saves,
                // and the neutral button discards the changes and goes back.
                if (orderPreferencesBtn.isClickable()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.account_nochange_popup_1);
                    builder.setNegativeButton(R.string.account_nochange_popup_3, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs the save handler. If no item is checked, that handler only
                            // shows a toast and the user stays on this screen.
                            orderPreferencesBtn.performClick();
                            dialog.dismiss();
                        }
                    });
                    builder.setNeutralButton(R.string.account_nochange_popup_2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.backFragment();
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    activity.backFragment();
                }
            }
        });

        orderPreferencesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one item must stay checked. With every item unchecked, nothing is
                // stored and a toast is shown instead.
                int checkCount = 0;
                for (OrderEntity entity : orderEntities) {
                    if (entity.isChecked()) {
                        checkCount++;
                    }
                }
                if (checkCount > 0) {
                    // Persists the list, then refreshes MainActivity's detailed-data and check-up
                    // screen before returning.
                    MTUtils.setSharedPreferenceValue(getActivity(), "ODRER_PREFERENCES", new Gson().toJson(orderEntities, (new TypeToken<ArrayList<OrderEntity>>() {
                    }.getType())));
                    activity.refreshDetailedDataAndCheckUpFragment();
                    activity.backFragment();
                } else {
                    Toast.makeText(activity, "Please choose at least one", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same comparison as the inline listeners: any difference in order or checked state enables
     * the button.
     */
    private void updateSaveButtonState() {
        String nextEntities = new Gson().toJson(orderEntities, new TypeToken<ArrayList<OrderEntity>>() {
        }.getType());
        boolean changed = !currentEntities.equals(nextEntities);
        orderPreferencesBtn.setAlpha(changed ? 1f : 0.5f);
        orderPreferencesBtn.setClickable(changed);
        orderPreferencesBtn.setEnabled(changed);
    }

    private void initView() {
        userinfCommonTitle = mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack = mRootView.findViewById(R.id.userinf_common_back);
        orderPreferencesList = mRootView.findViewById(R.id.order_preferences_list);
        orderPreferencesBtn = mRootView.findViewById(R.id.order_preferences_btn);
    }

    @Override
    public void onResume() {
        // Applies the white theme before the base class's onResume runs.
        activity.whiteTheme(true);
        super.onResume();
    }
}
