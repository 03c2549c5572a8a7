/*
 * A BottomSheetDialog that opens almost full screen at the bottom of the window. In onCreate it
 * sizes the window and the sheet's peek height to the display height minus 140dp, so the sheet
 * shows at that height at once. Its onDismiss hides the soft keyboard for whichever view has focus
 * in the dialog window.
 */
package com.landato.wellnesscoach.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.landato.wellnesscoach.utils.DisplayUtil;

public class MyBottomSheetDialog extends BottomSheetDialog implements DialogInterface.OnDismissListener {

    public MyBottomSheetDialog(Context context) {
        super(context);
    }

    public MyBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    protected MyBottomSheetDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int h;
        int screenHeight = getScreenHeight(getContext());
        // A reported height of 0 falls back to 1920px, so the layout height stays positive.
        if (screenHeight == 0) {
            h = 1920;
        } else {
            h = screenHeight;
        }
        Window window = getWindow();
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, h - DisplayUtil.dip2px(getContext(), 140));
        // The sheet view is looked up by the Material library's own id, and its behaviour is read
        // from that view.
        View bottomSheet = this.getDelegate().findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior<View> from = BottomSheetBehavior.from(bottomSheet);
        // The peek height equals the window height, so no collapsed state shows less of the
        // content.
        from.setPeekHeight(h - DisplayUtil.dip2px(getContext(), 140));
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * Returns the height in pixels that the default display reports through getSize.
     */
    public static int getScreenHeight(Context mContext) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        return point.y;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        InputMethodManager imm = ((InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        // Without a window or a focused view there is no token to close the keyboard with, so
        // nothing is done.
        View view = getWindow() != null ? getWindow().getCurrentFocus() : null;
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
