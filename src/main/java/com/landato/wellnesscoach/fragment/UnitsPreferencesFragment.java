/*
 * Lets the user pick weight, size, pressure and temperature units and save them. On setup the
 * fragment binds its views and attaches click handlers. It reads the current unit of each kind
 * through MTUnitUtils, highlights the matching option and keeps a snapshot of the four starting
 * values. Each option handler writes its value into the working MTUnit, moves the highlight within
 * its group and enables the save button only while at least one of the four differs from the
 * snapshot. Saving writes the choices back, persists and reloads the unit set through MTUnitDAO,
 * refreshes the Bluetooth unit and dependent screens when a dashboard exists, then leaves the
 * fragment.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTUnit;
import com.landato.wellnesscoach.sqlite.MTUnitDAO;
import com.landato.wellnesscoach.utils.MTUnitUtils;

/**
 * Each option is a TextView whose selected state marks the chosen unit. The options form groups of
 * three weight, two size, two pressure and two temperature choices, and each handler selects its
 * own option and clears the others in its group.
 */
public class UnitsPreferencesFragment extends BaseFragment {

    TextView unitsPreferencesKg;
    TextView unitsPreferencesLbs;
    TextView unitsPreferencesSt;
    TextView unitsPreferencesM;
    TextView unitsPreferencesFt;
    TextView unitsPreferencesMmhg;
    TextView unitsPreferencesKpa;
    TextView unitsPreferencesCelsius;
    TextView unitsPreferencesFahrenheit;
    TextView unitsPreferencesBtn;
    TextView userinfCommonTitle;
    ImageView userinfCommonBack;
    ImageView userinfCommonDelete;

    View statusBarView;
    /**
     * Working units that the option handlers edit; their indicative strings are what the save
     * handler and the button check read.
     */
    MTUnit unitWeight;
    MTUnit unitSize;
    MTUnit unitPressure;
    MTUnit unitTemperature;

    MainActivity activity;
    /**
     * Indicative strings captured once at setup, before any click. The save button is enabled only
     * while the working units differ from these, so reverting every choice disables it again.
     */
    private String Weightunit;
    private String Sizeunit;
    private String Pressureunit;
    private String Temperatureunit;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_units_preferences;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // initView must run before initEvent, because initEvent attaches listeners to the views
        // found there. The handlers only read activity when clicked, so assigning it afterwards
        // still works.
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        setStatusBarHeight(false);
        unitWeight = MTUnitUtils.getUnitWithName(activity, "Weight");//获取当前选择的
        unitSize = MTUnitUtils.getUnitWithName(activity, "Size");
        unitPressure = MTUnitUtils.getUnitWithName(activity, "Pressure");
        unitTemperature = MTUnitUtils.getUnitWithName(activity, "Temperature");
        userinfCommonTitle.setText(R.string.account_unit_title);
        // The save button starts dimmed and disabled, since nothing differs from the snapshot yet.
        unitsPreferencesBtn.setAlpha(0.5f);
        unitsPreferencesBtn.setClickable(false);
        unitsPreferencesBtn.setEnabled(false);
        // The snapshot comes from the same MTUnit objects the handlers later mutate, so it must be
        // read here, before any click changes their indicatives.
        Weightunit = unitWeight.getIndicative();
        Sizeunit = unitSize.getIndicative();
        Pressureunit = unitPressure.getIndicative();
        Temperatureunit = unitTemperature.getIndicative();
        // Any weight value other than kg or lbs highlights the St option; the St handler's own
        // value "st lb" falls through to this branch.
        if (unitWeight.getIndicative().equals("kg")) {
            unitsPreferencesKg.setSelected(true);
        } else if (unitWeight.getIndicative().equals("lbs")) {
            unitsPreferencesLbs.setSelected(true);
        } else {
            unitsPreferencesSt.setSelected(true);
        }

        // Only "cm" highlights the M option; any other value, including "inch" written by the Ft
        // handler, highlights Ft.
        if (unitSize.getIndicative().equals("cm")) {
            unitsPreferencesM.setSelected(true);
        } else {
            unitsPreferencesFt.setSelected(true);
        }

        // Only "mmhg" highlights Mmhg; every other pressure value highlights Kpa.
        if (unitPressure.getIndicative().equals("mmhg")) {
            unitsPreferencesMmhg.setSelected(true);
        } else {
            unitsPreferencesKpa.setSelected(true);
        }

        // Only "celsius" highlights Celsius; every other temperature value highlights Fahrenheit.
        if (unitTemperature.getIndicative().equals("celsius")) {
            unitsPreferencesCelsius.setSelected(true);
        } else {
            unitsPreferencesFahrenheit.setSelected(true);
        }
    }

    /**
     * Registers back, save and one listener per option. Each option listener follows three steps:
     * set the working value, move the highlight, then recompute the save button state.
     */
    private void initEvent() {
        // Back leaves without calling MTUnitDAO, so option clicks made here are not persisted by
        // this path.
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });

        unitsPreferencesKg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The working unit is updated first, so the comparison below sees the new value.
                unitWeight.setIndicative("kg");
                unitsPreferencesKg.setSelected(true);
                unitsPreferencesLbs.setSelected(false);
                unitsPreferencesSt.setSelected(false);
                // Button check shared by every option handler: all four equal to the snapshot
                // means nothing changed. For example, with a snapshot of kg, cm, mmhg, celsius,
                // tapping lbs enables the button; tapping kg again compares kg to kg and disables
                // it.
                if (Weightunit.equals(unitWeight.getIndicative()) &&
                        Sizeunit.equals(unitSize.getIndicative()) &&
                        Pressureunit.equals(unitPressure.getIndicative()) &&
                        Temperatureunit.equals(unitTemperature.getIndicative())) {
                    // Alpha 0.5 with clickable and enabled false is the same "nothing to save"
                    // state set during setup.
                    unitsPreferencesBtn.setAlpha(0.5f);
                    unitsPreferencesBtn.setClickable(false);
                    unitsPreferencesBtn.setEnabled(false);
                } else {
                    // Full opacity together with enabled marks the button as ready to save.
                    unitsPreferencesBtn.setAlpha(1f);
                    unitsPreferencesBtn.setClickable(true);
                    unitsPreferencesBtn.setEnabled(true);
                }
            }
        });

        unitsPreferencesLbs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as kg. With a kg snapshot, tapping lbs makes "kg" differ from "lbs",
                // so the button turns on.
                unitWeight.setIndicative("lbs");
                unitsPreferencesKg.setSelected(false);
                unitsPreferencesLbs.setSelected(true);
                unitsPreferencesSt.setSelected(false);
                if (Weightunit.equals(unitWeight.getIndicative()) &&
                        Sizeunit.equals(unitSize.getIndicative()) &&
                        Pressureunit.equals(unitPressure.getIndicative()) &&
                        Temperatureunit.equals(unitTemperature.getIndicative())) {
                    unitsPreferencesBtn.setAlpha(0.5f);
                    unitsPreferencesBtn.setClickable(false);
                    unitsPreferencesBtn.setEnabled(false);
                } else {
                    unitsPreferencesBtn.setAlpha(1f);
                    unitsPreferencesBtn.setClickable(true);
                    unitsPreferencesBtn.setEnabled(true);
                }
            }
        });

        unitsPreferencesSt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored value is "st lb", which setup maps back to the St option because it
                // matches neither kg nor lbs.
                unitWeight.setIndicative("st lb");
                unitsPreferencesKg.setSelected(false);
                unitsPreferencesLbs.setSelected(false);
                unitsPreferencesSt.setSelected(true);
                if (Weightunit.equals(unitWeight.getIndicative()) &&
                        Sizeunit.equals(unitSize.getIndicative()) &&
                        Pressureunit.equals(unitPressure.getIndicative()) &&
                        Temperatureunit.equals(unitTemperature.getIndicative())) {
                    unitsPreferencesBtn.setAlpha(0.5f);
                    unitsPreferencesBtn.setClickable(false);
                    unitsPreferencesBtn.setEnabled(false);
                } else {
                    unitsPreferencesBtn.setAlpha(1f);
                    unitsPreferencesBtn.setClickable(true);
                    unitsPreferencesBtn.setEnabled(true);
                }
            }
        });

        unitsPreferencesM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Size stores "cm", the one value setup checks for the M option.
                unitSize.setIndicative("cm");
                unitsPreferencesM.setSelected(true);
                unitsPreferencesFt.setSelected(false);
                if (Weightunit.equals(unitWeight.getIndicative()) &&
                        Sizeunit.equals(unitSize.getIndicative()) &&
                        Pressureunit.equals(unitPressure.getIndicative()) &&
                        Temperatureunit.equals(unitTemperature.getIndicative())) {
                    unitsPreferencesBtn.setAlpha(0.5f);
                    unitsPreferencesBtn.setClickable(false);
                    unitsPreferencesBtn.setEnabled(false);
                } else {
                    unitsPreferencesBtn.setAlpha(1f);
                    unitsPreferencesBtn.setClickable(true);
                    unitsPreferencesBtn.setEnabled(true);
                }
            }
        });

        unitsPreferencesFt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores "inch"; setup highlights Ft for it because it is not "cm".
                unitSize.setIndicative("inch");
                unitsPreferencesM.setSelected(false);
                unitsPreferencesFt.setSelected(true);
                if (Weightunit.equals(unitWeight.getIndicative()) &&
                        Sizeunit.equals(unitSize.getIndicative()) &&
                        Pressureunit.equals(unitPressure.getIndicative()) &&
                        Temperatureunit.equals(unitTemperature.getIndicative())) {
                    unitsPreferencesBtn.setAlpha(0.5f);
                    unitsPreferencesBtn.setClickable(false);
                    unitsPreferencesBtn.setEnabled(false);
                } else {
                    unitsPreferencesBtn.setAlpha(1f);
                    unitsPreferencesBtn.setClickable(true);
                    unitsPreferencesBtn.setEnabled(true);
                }
            }
        });

        unitsPreferencesMmhg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pressure handlers mirror the size pair; "mmhg" is the value setup tests for.
                unitPressure.setIndicative("mmhg");
                unitsPreferencesMmhg.setSelected(true);
                unitsPreferencesKpa.setSelected(false);
                if (Weightunit.equals(unitWeight.getIndicative()) &&
                        Sizeunit.equals(unitSize.getIndicative()) &&
                        Pressureunit.equals(unitPressure.getIndicative()) &&
                        Temperatureunit.equals(unitTemperature.getIndicative())) {
                    unitsPreferencesBtn.setAlpha(0.5f);
                    unitsPreferencesBtn.setClickable(false);
                    unitsPreferencesBtn.setEnabled(false);
                } else {
                    unitsPreferencesBtn.setAlpha(1f);
                    unitsPreferencesBtn.setClickable(true);
                    unitsPreferencesBtn.setEnabled(true);
                }
            }
        });

        unitsPreferencesKpa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setup shows any value other than "mmhg" as Kpa, so "kpa" returns to this option
                // next time.
                unitPressure.setIndicative("kpa");
                unitsPreferencesMmhg.setSelected(false);
                unitsPreferencesKpa.setSelected(true);
                if (Weightunit.equals(unitWeight.getIndicative()) &&
                        Sizeunit.equals(unitSize.getIndicative()) &&
                        Pressureunit.equals(unitPressure.getIndicative()) &&
                        Temperatureunit.equals(unitTemperature.getIndicative())) {
                    unitsPreferencesBtn.setAlpha(0.5f);
                    unitsPreferencesBtn.setClickable(false);
                    unitsPreferencesBtn.setEnabled(false);
                } else {
                    unitsPreferencesBtn.setAlpha(1f);
                    unitsPreferencesBtn.setClickable(true);
                    unitsPreferencesBtn.setEnabled(true);
                }
            }
        });

        // Saving copies weight, size and pressure into the units MTUnitUtils returns by name. It
        // then persists activity.getCurrentUnits() and replaces it with a fresh read, so the
        // activity holds what the database now has.
        unitsPreferencesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存单位更改数据
                MTUnitUtils.getUnitWithName(activity, "Weight").setIndicative(unitWeight.getIndicative());
                MTUnitUtils.getUnitWithName(activity, "Size").setIndicative(unitSize.getIndicative());
                MTUnitUtils.getUnitWithName(activity, "Pressure").setIndicative(unitPressure.getIndicative());
                MTUnitDAO.updateUnits(activity, activity.getCurrentUnits());
                activity.setCurrentUnits(MTUnitDAO.getUnits(activity)); //重新从数据库取出来

                // The dependent refresh runs only when the dashboard fragment exists, since the
                // runnable calls into it.
                if (activity.dashboardFragment != null) {
                    // Click handlers run on the UI thread, where runOnUiThread executes the
                    // runnable at once, so this refresh finishes before backFragment below.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            //修改蓝牙缓存的单位
                            if (activity.bluetoothProtocol == null) {
                                // The Bluetooth protocol is created on demand, so setUnit below
                                // has an object to call.
                                activity.initBtlManager();
                            }
                            // Only the weight unit is handed to the Bluetooth side; size, pressure
                            // and temperature are not sent there.
                            activity.bluetoothProtocol.setUnit(unitWeight.getIndicative());
                            activity.dashboardFragment.relaodInfomationFragment();
                            activity.refreshDetailedDataAndCheckUpFragment();
                        }
                    });
                }
                // Leaves the screen whether or not the dashboard refresh ran.
                activity.backFragment();
            }
        });

        // The temperature handlers repeat the same pattern; "celsius" is the value setup tests
        // for.
        unitsPreferencesCelsius.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unitTemperature.setIndicative("celsius");
                unitsPreferencesCelsius.setSelected(true);
                unitsPreferencesFahrenheit.setSelected(false);
                if (Weightunit.equals(unitWeight.getIndicative()) &&
                        Sizeunit.equals(unitSize.getIndicative()) &&
                        Pressureunit.equals(unitPressure.getIndicative()) &&
                        Temperatureunit.equals(unitTemperature.getIndicative())) {
                    unitsPreferencesBtn.setAlpha(0.5f);
                    unitsPreferencesBtn.setClickable(false);
                    unitsPreferencesBtn.setEnabled(false);
                } else {
                    unitsPreferencesBtn.setAlpha(1f);
                    unitsPreferencesBtn.setClickable(true);
                    unitsPreferencesBtn.setEnabled(true);
                }
            }
        });

        unitsPreferencesFahrenheit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setup shows any value other than "celsius" as Fahrenheit, so the value stored
                // here returns to the Fahrenheit option on the next visit.
                unitTemperature.setIndicative("cahrenheit");
                unitsPreferencesCelsius.setSelected(false);
                unitsPreferencesFahrenheit.setSelected(true);
                if (Weightunit.equals(unitWeight.getIndicative()) &&
                        Sizeunit.equals(unitSize.getIndicative()) &&
                        Pressureunit.equals(unitPressure.getIndicative()) &&
                        Temperatureunit.equals(unitTemperature.getIndicative())) {
                    unitsPreferencesBtn.setAlpha(0.5f);
                    unitsPreferencesBtn.setClickable(false);
                    unitsPreferencesBtn.setEnabled(false);
                } else {
                    unitsPreferencesBtn.setAlpha(1f);
                    unitsPreferencesBtn.setClickable(true);
                    unitsPreferencesBtn.setEnabled(true);
                }
            }
        });
    }

    /**
     * Looks up every view from mRootView, which must already be inflated from the layout id given
     * by getContentViewId. Each id is expected in fragment_units_preferences.
     */
    private void initView() {
        statusBarView = mRootView.findViewById(R.id.status_bar_view);
        userinfCommonTitle = mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack = mRootView.findViewById(R.id.userinf_common_back);
        userinfCommonDelete = mRootView.findViewById(R.id.userinf_common_delete);
        unitsPreferencesKg = mRootView.findViewById(R.id.units_preferences_kg);
        unitsPreferencesLbs = mRootView.findViewById(R.id.units_preferences_lbs);
        unitsPreferencesSt = mRootView.findViewById(R.id.units_preferences_st);
        unitsPreferencesM = mRootView.findViewById(R.id.units_preferences_m);
        unitsPreferencesFt = mRootView.findViewById(R.id.units_preferences_ft);
        unitsPreferencesMmhg = mRootView.findViewById(R.id.units_preferences_mmhg);
        unitsPreferencesKpa = mRootView.findViewById(R.id.units_preferences_kpa);
        unitsPreferencesCelsius = mRootView.findViewById(R.id.units_preferences_celsius);
        unitsPreferencesFahrenheit = mRootView.findViewById(R.id.units_preferences_fahrenheit);
        unitsPreferencesBtn = mRootView.findViewById(R.id.units_preferences_btn);
    }

    @Override
    public void onResume() {
        // activity is assigned in initAllMembersView, so that method must have run before the
        // fragment resumes.
        activity.whiteTheme(true);
        super.onResume();
    }
}
