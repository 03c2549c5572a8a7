/*
 * Gives screens a common lifecycle. onCreate requires the host activity to implement
 * BackHandledInterface, onCreateView inflates the subclass layout into mRootView and then calls
 * initAllMembersView, and onStart and onDestroy register and clear this fragment as the host's
 * selected fragment. Subclasses supply only the layout id and their view setup. It also offers
 * helpers to size a status bar spacer, request storage write permission on older Android versions,
 * capture a view as a bitmap and save it as a JPEG. A toast is shown when permission request 102
 * is denied.
 */
package com.landato.wellnesscoach.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.landato.wellnesscoach.BackHandledInterface;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.StatusBarUtil;

import java.io.File;
import java.io.FileOutputStream;

public abstract class BaseFragment extends Fragment {
    protected View mRootView;
    protected BackHandledInterface mBackHandledInterface;
    protected Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Failing here means a host without back handling crashes at creation, instead of later in
        // onStart where mBackHandledInterface would be null.
        if (!(getActivity() instanceof BackHandledInterface)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            mBackHandledInterface = (BackHandledInterface) getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mBackHandledInterface.setSelectedFragment(this);
    }

    /**
     * The relative flag must match the parent of the view with id status_bar_view: true builds
     * RelativeLayout params, false builds LinearLayout params. Width stays wrap_content and height
     * becomes the status bar height, and mRootView must already be inflated.
     */
    public void setStatusBarHeight(boolean relative) {
        final View lineView = mRootView.findViewById(R.id.status_bar_view);
        if (relative) {
            RelativeLayout.LayoutParams relativeParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeParams1.height = StatusBarUtil.getStatusBarHeight(getActivity());
            lineView.setLayoutParams(relativeParams1);
        } else {
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.height = StatusBarUtil.getStatusBarHeight(getActivity());
            lineView.setLayoutParams(linearParams);
        }
    }


    @Override
    public void onDestroy() {
        // The selected fragment is set to null without any check, even if another fragment has
        // been selected since this one started.
        mBackHandledInterface.setSelectedFragment(null);
        super.onDestroy();
    }

    public abstract int getContentViewId();

    protected abstract void initAllMembersView(Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(getContentViewId(), container, false);
        context = getActivity();
        // mRootView and context are set first so that subclass setup can call findViewById on
        // mRootView and use context.
        initAllMembersView(savedInstanceState);
        return mRootView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    public boolean checkWritePermission(final Activity activity) {
        // From Android 13 (API 33) on, WRITE_EXTERNAL_STORAGE is not checked and the method
        // reports true. Below that, a missing grant triggers a request and returns false at once,
        // so the caller has to try again after the permission result arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MainActivity.WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
            return false;
        } else {
            return true;
        }
    }

    public Bitmap createViewBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        // The drawing cache bitmap belongs to the view, so a copy is made before the cache is
        // disabled. When no cache exists, a bitmap of the view's width and height is drawn
        // directly, with the canvas shifted by the scroll offsets so the visible part lands at the
        // origin.
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap != null) {
            bitmap = Bitmap.createBitmap(bitmap);
            view.setDrawingCacheEnabled(false);
        } else {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            c.translate(-view.getScrollX(), -view.getScrollY());
            view.draw(c);
        }
        return bitmap;
    }

    public File saveBitmap(Bitmap mBitmap, String bitName) throws Exception {
        if (mBitmap == null) {
            return null;
        }

        // Files go into the fixed folder MTUtils.SAVE_PIC_PATH, and an existing file with the same
        // name is overwritten.
        File fileFolder = new File(MTUtils.SAVE_PIC_PATH);
        if (!fileFolder.exists()) {
            // If the directory is not created
            fileFolder.mkdirs();
        }

        File saveFile = new File(MTUtils.SAVE_PIC_PATH, bitName);
        FileOutputStream fos = new FileOutputStream(saveFile);
        // Quality 100 is the highest JPEG quality setting.
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.flush();
        fos.close();

        // The passed bitmap is recycled after writing, so callers must not draw or reuse it after
        // this call. A null bitmap returns null without touching the disk.
        if (!mBitmap.isRecycled()) {
            // Release memory
            mBitmap.recycle();
            System.gc();
        }
        return saveFile;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permission, grantResult);
        if (requestCode == 102) {
            // Only the first result is checked, and an empty result array, as when the request is
            // cancelled, shows nothing.
            if (grantResult.length > 0 && grantResult[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "In order to share content, please\u00a0change the privacy settings of your device to\u00a0allow Wellness Coach to get access to\u00a0your\u00a0pictures, media, and files library", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
