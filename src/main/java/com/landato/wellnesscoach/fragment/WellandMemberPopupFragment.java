/*
 * Shows a modal dialog with the member instructions and a button that leads to the QR scanner.
 * onCreateDialog builds the dialog from a custom layout, swaps two text markers in the
 * instructions for icons, and caches the dialog. The configure button asks for camera permission,
 * opens ScanWellandQrcodeFragment, hides the parent fragment and closes the dialog. The cancel
 * button only closes it.
 */
package com.landato.wellnesscoach.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.utils.DisplayUtil;
import com.landato.wellnesscoach.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class WellandMemberPopupFragment extends DialogFragment {
    MainActivity activity;
    ICDevice device;
    LsDeviceInfo lsDeviceInfo;
    List<ICUserInfo> infoList;
    int userindex;

    /**
     * Created once per fragment instance in onCreateDialog and reused if that method runs again;
     * both button handlers dismiss this same dialog.
     */
    AlertDialog adminDialog;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        infoList = new ArrayList<>();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.welland_admin_popupwindow,null);
        TextView configureDeviceBtn = (TextView) view.findViewById(R.id.welland_admin_btn);
        TextView canleBtn = (TextView) view.findViewById(R.id.welland_admin_canle);
        TextView content = (TextView) view.findViewById(R.id.welland_admin_content);
        String str = getResources().getString(R.string.member_instruction_text);
        // Both markers must be present: indexOf gives -1 for a missing one, and setSpan then gets
        // a negative start and throws. The span lengths 6 and 17 equal the lengths of the two
        // markers, so each icon covers its marker exactly.
        int findAdminIconStart = str.indexOf("(icon)");
        int findParameterIconStart = str.indexOf("(parameters icon)");
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(str);
        Drawable drawableOne = getResources().getDrawable(R.drawable.device_icon_red);
        // Each icon gets 18 by 18 dp bounds via DisplayUtil.dip2px before it is wrapped in an
        // ImageSpan.
        drawableOne.setBounds(0,0,DisplayUtil.dip2px(activity,18),DisplayUtil.dip2px(activity,18));
        ImageSpan imageSpan = new ImageSpan(drawableOne);
        stringBuilder.setSpan(imageSpan,findAdminIconStart,findAdminIconStart + 6,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        Drawable drawableTwo = getResources().getDrawable(R.drawable.meun_icon);
        drawableTwo.setBounds(0,0,DisplayUtil.dip2px(activity,18),DisplayUtil.dip2px(activity,18));
        ImageSpan imageSpanTow = new ImageSpan(drawableTwo);
        stringBuilder.setSpan(imageSpanTow,findParameterIconStart,findParameterIconStart + 17,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        content.setText(stringBuilder);
        configureDeviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throws NullPointerException at once if the dialog is no longer attached to an
                // activity.
                Objects.requireNonNull(activity);
                PermissionUtils.checkAndRequestPermission(activity,Manifest.permission.CAMERA, activity.CAMERAQUEST, new PermissionUtils.PermissionRequestSuccessCallBack() {
                    @Override
                    public void onHasPermission() {

                    }
                });
                // Navigation does not wait for the permission result; it follows the request
                // directly.
                activity.goFragment(new ScanWellandQrcodeFragment());
                // getParentFragment is the fragment whose child manager showed this dialog, such
                // as WellandSelectorFragment, so that screen is hidden behind the scanner.
                activity.HideFragment(getParentFragment());
                adminDialog.dismiss();
            }
        });
        canleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adminDialog.dismiss();
            }
        });
        builder.setView(view);
        // The dialog is shown here as well as returned to DialogFragment.
        if (adminDialog == null){
            adminDialog = builder.create();
        }
        if (adminDialog != null){
            adminDialog.show();
        }
        return adminDialog;
    }
}
