package com.landato.wellnesscoach.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.entity.MTPedometer;
import com.landato.wellnesscoach.entity.MTSleep;
import com.landato.wellnesscoach.entity.MTSynData;
import com.landato.wellnesscoach.entity.MTTension;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.sqlite.MTPedometerDAO;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.sqlite.MTTensionDAO;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.MyBottomSheetDialog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Dashboard screen that also hosts the bottom sheet for pending device measurements, where they
 * can be assigned to an account or deleted.
 */
public class DashboardFragment extends BaseFragment {

    private MTUser selectedUser;
    public MTUser nearestUser = null;
    MTPedometer data;

    LinearLayout selcetorLayout;
    TextView pendingDataNumber;
    BaseRecyclerAdapter deviceDataAdapter;
    BaseRecyclerAdapter userAdapter;
    BottomSheetDialog databottomSheetDialog;

    List<MTSynData> synDataList;

    private Runnable PedometerRunnable;
    private Runnable SleepRunnable;
    private ArrayList<MTSleep> waitSleeps;
    private ArrayList<MTPedometer> waitpedometers;
    public Handler handler;
    MainActivity activity;
    public int weightSize;
    private int bloodSize;

    /**
     * Shows the sheet listing pending measurements, letting the user assign
     * the selected ones to an account or delete them.
     */
    private void showPendingDataDialog() {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pending_data_popuwindow, null);
        databottomSheetDialog = new MyBottomSheetDialog(activity, R.style.BottomSheetDialog);
        databottomSheetDialog.setContentView(view);

        final ImageView pendingDataImage = view.findViewById(R.id.pending_data_img);
        final ImageView pendingDataBack = view.findViewById(R.id.pending_data_back);
        TextView pendingDataTitle = view.findViewById(R.id.pending_data_title);
        final LinearLayout pendingDataLayout = view.findViewById(R.id.pending_data_layout);
        pendingDataNumber = view.findViewById(R.id.pending_data_number);
        final TextView pendingDataKnow = view.findViewById(R.id.pending_data_know);
        final RecyclerView pendingDataList = view.findViewById(R.id.pending_data_list);
        selcetorLayout = view.findViewById(R.id.pending_data_selcetor_layout);
        LinearLayout pendingDataDelete = view.findViewById(R.id.pending_data_delete);
        TextView pendingDataConfirm = view.findViewById(R.id.pending_data_confirm);
        final TextView userConfirm = view.findViewById(R.id.pending_data_user_confirm);
        // User confirm stays dimmed and disabled until a user is checked in the user list.
        userConfirm.setAlpha(0.5f);
        userConfirm.setClickable(false);
        userConfirm.setEnabled(false);
        pendingDataList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The flag is set to true only when the sheet is dismissed. Until that has happened once,
        // the explanation layout shows and the help image is hidden. After that, it is the other
        // way round.
        boolean pendingDataFirst = MTUtils.getSharedPreferenceValueBoolean(activity, "PendingDataFirst");
        if (pendingDataFirst) {
            pendingDataLayout.setVisibility(View.GONE);
        } else {
            pendingDataImage.setVisibility(View.GONE);
        }

        int pendingData;
        String DataNumber;
        // Pending records are counted for a user whose id is "0". synDataList is created before
        // this call and before the adapter is given it.
        MTUser user = new MTUser();
        user.setIdUser("0");

        synDataList = new ArrayList<>();
        pendingData = getPendingData(user);
        // This text is kept so the back button can restore the subtitle after the assign view
        // replaces it.
        DataNumber = pendingData + " " + getString(R.string.header_pending_subtitle);

        pendingDataNumber.setText(DataNumber);

        deviceDataAdapter = new BaseRecyclerAdapter(getActivity(), synDataList, R.layout.pending_data_item) {
            @Override
            protected void convert(BaseViewHolder holder, final Object o) {
                MTSynData synData = (MTSynData) o;
                String name = null;
                String time = null;
                String value = null;
                String unit = null;
                HashMap<String, String> mTypeMap;
                String img = null;

                // Each branch needs both the entity and its display value. If one record holds
                // several types, later branches overwrite name, time, value and unit, so the last
                // match wins. The order is weight, sleep, pedometer, tension.
                if (synData.getWeight() != null && synData.getWeightNumber() != null) {
                    MTWeight weight = synData.getWeight();
                    mTypeMap = MTUtils.getDeviceName(activity, weight.getDevice());
                    name = mTypeMap.get("name");

                    String reference = mTypeMap.get("reference");
                    // The drawable name is built from the lowercased reference: "ABC" gives
                    // "device_abc".
                    img = "device_" + reference.toLowerCase();

                    time = weight.getFormatDateHour();

                    if (name == null || "".equals(name)) {
                        if ("WebCoach_A6".equalsIgnoreCase(synData.getWeight().getSource())) {
                            name = "SMART CONNECT";
                        } else {
                            name = "Web Coach";
                        }
                    }
                    // Without a dot the number is shown as stored. With a dot, other sources are
                    // cut, not rounded, to one decimal: "72.58" becomes "72.5". WellAnd values
                    // with two or more decimals are rounded to two ("72.586" becomes "72.59").
                    // WellAnd values with one decimal are cut the same way as other sources.
                    if (synData.getWeightNumber().contains(".")) {
                        int position = synData.getWeightNumber().indexOf(".");
                        if ("WellAnd".equalsIgnoreCase(synData.getWeight().getSource())) {
                            if (synData.getWeightNumber().split("\\.")[1].length() >= 2) {
                                value = String.format(Locale.ENGLISH, "%.2f", Double.valueOf(synData.getWeightNumber()));
                            } else {
                                value = synData.getWeightNumber().substring(0, position + 2);
                            }
                        } else {
                            value = synData.getWeightNumber().substring(0, position + 2);
                        }
                    } else {
                        value = synData.getWeightNumber();
                    }

                    unit = MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false);
                    // In stone mode the number is taken as pounds and split into whole stones and
                    // leftover pounds. 150.5 gives 10 st and 10.5 lb, shown as "10:10.5", or
                    // "10:10.50" for WellAnd. Locale.ENGLISH keeps the decimal point, so the shown
                    // value is always written with a dot.
                    if (unit.contains(getString(R.string.st))) {
                        unit = getString(R.string.stlb);
                        double number = Double.parseDouble(value);
                        int st = (int) (number / 14d);
                        if ("WellAnd".equalsIgnoreCase(synData.getWeight().getSource())) {
                            double lb = number - st * 14d;
                            value = st + ":" + String.format(Locale.ENGLISH, "%.2f", lb);
                        } else {
                            double lb = number - st * 14d;
                            value = st + ":" + String.format(Locale.ENGLISH, "%.1f", lb);
                        }
                    }
                    activity.mtUser.getIdUser();
                    MTUtils.getDrawableResourceByName(DashboardFragment.this.context, img);
                }
                if (synData.getSleep() != null && synData.getSleepTime() != null) {
                    MTSleep sleep = synData.getSleep();
                    mTypeMap = MTUtils.getDeviceName(activity, sleep.getDevice());
                    name = mTypeMap.get("name");
                    String reference = mTypeMap.get("reference");
                    img = "device_" + reference.toLowerCase();

                    // Dates are read as yyyy-MM-dd and shown as dd/MM/yyyy. If parsing fails, the
                    // raw stored string is shown unchanged.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = null;
                    try {
                        date = df.parse(sleep.getDate());
                    } catch (Exception e) {
                        Log.e("WellnessCoach", "exception", e);
                    }
                    if (date != null) {
                        df = new SimpleDateFormat("dd/MM/yyyy");
                        time = df.format(date);
                    } else {
                        time = sleep.getDate();
                    }
                    if (name == null || "".equals(name)) {
                        name = "Activi-T Band";
                    }
                    value = synData.getSleepTime();
                    unit = "Hour";
                    MTUtils.getDrawableResourceByName(DashboardFragment.this.context, img);
                    activity.mtUser.getIdUser();
                }
                if (synData.getPedometer() != null && synData.getPedometerNumber() != null) {
                    MTPedometer pedometer = synData.getPedometer();
                    mTypeMap = MTUtils.getDeviceName(activity, pedometer.getDevice());
                    name = mTypeMap.get("name");
                    String reference = mTypeMap.get("reference");
                    img = "device_" + reference.toLowerCase();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    // This device name always overrides the mapped name. The fallback below
                    // applies only when the name is still null or empty.
                    if ("ACTIVI-T S".equals(pedometer.getDevice().getDeviceName())) {
                        name = "Activi-T Smart";
                    }
                    Date date = null;
                    try {
                        date = df.parse(pedometer.getDate());
                    } catch (Exception e) {
                        Log.e("WellnessCoach", "exception", e);
                    }
                    if (date != null) {
                        df = new SimpleDateFormat("dd/MM/yyyy");
                        time = df.format(date);
                    } else {
                        time = pedometer.getDate();
                    }
                    if (name == null || "".equals(name)) {
                        name = "Activi-T Band";
                    }
                    value = synData.getPedometerNumber();
                    unit = "step";
                    MTUtils.getDrawableResourceByName(DashboardFragment.this.context, img);
                    activity.mtUser.getIdUser();
                }
                if (synData.getTension() != null && synData.getTensionNumber() != null) {
                    MTTension tension = synData.getTension();
                    mTypeMap = MTUtils.getDeviceName(activity, tension.getDevice());
                    name = mTypeMap.get("name");
                    String reference = mTypeMap.get("reference");
                    img = "device_" + reference.toLowerCase();

                    time = tension.getFormatDateHour();

                    if (name == null || "".equals(name)) {
                        name = "Tensio";
                    }
                    value = tension.getSystolic() + "/" + tension.getDiastolic();
                    unit = MTUnitUtils.getUnitIndicativeWithName(activity, "Pressure", false);
                    MTUtils.getDrawableResourceByName(DashboardFragment.this.context, img);
                    activity.mtUser.getIdUser();
                }
                holder.setText(R.id.pending_data_name, name);
                holder.setText(R.id.pending_data_time, time);
                holder.setText(R.id.pending_data_value, value);
                holder.setText(R.id.pending_data_unit, unit);
                holder.setBackgroundRes(R.id.pending_data_img, synData.isSelected() ? R.drawable.checked_red : R.drawable.uncheck);
                holder.setOnClickListener(R.id.pending_data_item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checking a record reveals the selector bar. Unchecking never hides it
                        // again.
                        if (synData.isSelected()) {
                            synData.setSelected(false);
                        } else {
                            synData.setSelected(true);
                            if (selcetorLayout.getVisibility() == View.GONE || selcetorLayout.getVisibility() == View.INVISIBLE) {
                                selcetorLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        };

        final ArrayList<MTUser> users = MTUserDAO.getUsers(activity);
        userAdapter = new BaseRecyclerAdapter(getActivity(), users, R.layout.user_item) {
            @Override
            protected void convert(BaseViewHolder holder, final Object o) {
                final MTUser mtUser = (MTUser) o;
                // The avatar gets the first two letters only when the first name has at least two
                // characters. Otherwise its text is not set here.
                if (mtUser.getFirstname() != null && mtUser.getFirstname().length() >= 2) {
                    holder.setText(R.id.user_avatar, mtUser.getFirstname().substring(0, 2));
                }
                holder.setText(R.id.user_name, mtUser.getFirstname());
                holder.setText(R.id.user_account, mtUser.getMail());
                holder.setBackgroundRes(R.id.user_selector, mtUser.isSelector() ? R.drawable.checked_red : R.drawable.uncheck);
                holder.setOnClickListener(R.id.user_selector, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only one user can be checked: all others are cleared before the new one
                        // is set. Unchecking leaves selectedUser and the enabled confirm button as
                        // they were.
                        if (mtUser.isSelector()) {
                            mtUser.setSelector(false);
                        } else {
                            for (MTUser user : users) {
                                user.setSelector(false);
                            }
                            selectedUser = mtUser;
                            mtUser.setSelector(true);
                            userConfirm.setEnabled(true);
                            userConfirm.setAlpha(1f);
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        };
        deviceDataAdapter.openLoadAnimation(false);
        userAdapter.openLoadAnimation(false);
        // The starting list follows the back button's visibility: data mode when it is gone,
        // assign mode when it is visible.
        if (pendingDataBack.getVisibility() == View.GONE) {
            pendingDataList.setAdapter(deviceDataAdapter);
        } else {
            pendingDataList.setAdapter(userAdapter);
        }
        pendingDataDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDataDialog();
            }
        });
        // Confirm switches the sheet to assign mode: back button visible, selector bar hidden,
        // user list and user confirm shown.
        pendingDataConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingDataBack.setVisibility(View.VISIBLE);
                selcetorLayout.setVisibility(View.GONE);
                userConfirm.setVisibility(View.VISIBLE);
                pendingDataTitle.setText(R.string.header_pending_assign_title);
                pendingDataList.setAdapter(userAdapter);
                pendingDataNumber.setText(R.string.header_pending_assign_subtitle);
            }
        });
        // Back returns to data mode and restores the saved pending count text.
        pendingDataBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingDataBack.setVisibility(View.GONE);
                selcetorLayout.setVisibility(View.VISIBLE);
                userConfirm.setVisibility(View.GONE);
                pendingDataTitle.setText(R.string.header_pending_title);
                pendingDataList.setAdapter(deviceDataAdapter);
                pendingDataNumber.setText(DataNumber);
            }
        });
        pendingDataImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In data mode the help image reopens the explanation. In assign mode it opens
                // showDataWithDialog.
                if (pendingDataBack.getVisibility() == View.GONE) {
                    pendingDataLayout.setVisibility(View.VISIBLE);
                } else {
                    showDataWithDialog();
                }
            }
        });
        pendingDataKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingDataLayout.setVisibility(View.GONE);
            }
        });
        userConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every selected record is stamped with the chosen user's token as its idUser.
                // Weights are gathered into postWeights and sent in one addWeights call after the
                // loop. Sleeps and pedometers are queued for SleepRunnable and PedometerRunnable.
                // Each tension is committed and deleted on its own. weightSize and bloodSize
                // restart at zero on each confirm; bloodSize counts tensions.
                postWeights.clear();
                boolean process = false;
                List<MTSynData> dataList = new ArrayList<>();
                waitpedometers = new ArrayList<>();
                waitSleeps = new ArrayList<>();
                weightSize = 0;
                bloodSize = 0;
                for (final MTSynData synData : synDataList) {
                    if (synData.isSelected()) {
                        if (synData.getWeight() != null) {
                            synData.getWeight().setIdUser(selectedUser.getToken());
                            // A weight with no source is tagged as "BluetoothScale" before upload.
                            if (TextUtils.isEmpty(synData.getWeight().getSource())) {
                                synData.getWeight().setSource("BluetoothScale");
                            }
                            postWeights.add(synData.getWeight());
                            // nearestUser is replaced for every weight, so after the loop it
                            // carries the selected user's token.
                            nearestUser = new MTUser();
                            nearestUser.setIdUser(selectedUser.getToken());

                            // The local weight row is deleted here only while connected. Otherwise
                            // it stays in the database.
                            if (activity.isConnected()) {
                                MTWeightDAO.deleteWeight(activity, synData.getWeight());
                            }
                        }
                        if (synData.getPedometer() != null) {
                            synData.getPedometer().setIdUser(selectedUser.getToken());
                            waitpedometers.add(synData.getPedometer());
                        }
                        if (synData.getSleep() != null) {
                            synData.getSleep().setIdUser(selectedUser.getToken());
                            waitSleeps.add(synData.getSleep());
                        }
                        if (synData.getTension() != null) {
                            synData.getTension().setIdUser(selectedUser.getToken());
                            synData.getTension().setSource("Bluetooth");
                            bloodSize++;
                            // The tension is committed before its local row is deleted, both on
                            // the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    commitTensionData(synData.getTension());
                                    MTTensionDAO.deleteTension(activity, synData.getTension());
                                }
                            });
                        }
                        dataList.add(synData);
                        process = true;
                    }
                }
                if (postWeights != null && postWeights.size() > 0) {
                    addWeights();
                }
                // The progress indicator and the sleep and pedometer uploads start only if at
                // least one record was selected.
                if (process) {
                    activity.showProgress();
                    if (waitSleeps.size() > 0) {
                        activity.runOnUiThread(SleepRunnable);
                    }
                    if (waitpedometers.size() > 0) {
                        activity.runOnUiThread(PedometerRunnable);
                    }
                }
                // The sheet is dismissed only if it is still showing. Dismissing also sets the
                // PendingDataFirst flag.
                if (databottomSheetDialog != null && databottomSheetDialog.isShowing()) {
                    databottomSheetDialog.dismiss();
                }

                notCommitData();
            }
        });
        // The sheet is forced to expanded before it is shown, so a long list does not open half
        // collapsed. The behavior is looked up through the Material design_bottom_sheet id, which
        // needs setContentView to have run first.
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) databottomSheetDialog.getDelegate().findViewById(com.google.android.material.R.id.design_bottom_sheet));
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        databottomSheetDialog.show();
        // Closing the sheet in any way marks the pending-data explanation as seen.
        databottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MTUtils.setSharedPreferenceValue(activity, "PendingDataFirst", true);
            }
        });
    }

    /**
     * Removing first leaves at most one PedometerRunnable queued on the handler, however often
     * this is called.
     */
    public void postPedometerRunner() {

        handler.removeCallbacks(PedometerRunnable);
        handler.post(PedometerRunnable);
    }

    private Dialog deleteDatadialog;

    /**
     * The dialog is built only once and then reused, so the click handlers from the first build
     * stay in place. Neutral is cancel and negative is the delete action. setCancelable(false)
     * means only these buttons can close it.
     */
    private void showDeleteDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.header_pending_delete_text);
        builder.setNeutralButton(R.string.header_pending_delete_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteDatadialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.header_pending_delete_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each selected record is removed from its own table. Weights and tensions are
                // removed by entity, sleeps by id. Pedometers are removed through
                // DeleteUnConfirmPedometers for the record's date. The removed items are then
                // taken out of synDataList, and the count text is rebuilt from what remains.
                List<MTSynData> dataList = new ArrayList<>();
                for (MTSynData data : synDataList) {
                    if (data.isSelected()) {
                        if (data.getWeight() != null) {
                            MTWeightDAO.deleteWeight(activity, data.getWeight());
                        }
                        if (data.getPedometer() != null) {
                            MTPedometerDAO.DeleteUnConfirmPedometers(activity, data.getPedometer().getDate());
                        }
                        if (data.getSleep() != null) {
                            MTSleepDAO.deleteSleep(activity, data.getSleep().getIdSleep());
                        }
                        if (data.getTension() != null) {
                            MTTensionDAO.deleteTension(activity, data.getTension());
                        }
                        dataList.add(data);
                    }
                }
                deleteDatadialog.dismiss();
                synDataList.removeAll(dataList);
                String pendingData = synDataList.size() + " " + getString(R.string.header_pending_subtitle);
                pendingDataNumber.setText(pendingData);
                // INVISIBLE hides the selector bar but keeps its space in the layout.
                selcetorLayout.setVisibility(View.INVISIBLE);
                notCommitData();
                deviceDataAdapter.notifyDataSetChanged();
            }
        });
        if (deleteDatadialog == null) {
            deleteDatadialog = builder.create();
        }
        deleteDatadialog.show();
        deleteDatadialog.setCancelable(false);
    }

    public List<MTWeight> postWeights;

    /**
     * Sets the alpha of the whole activity window, from 0 (transparent) to 1 (opaque).
     */
    private void bgAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getActivity().getWindow().setAttributes(layoutParams);
    }
}
