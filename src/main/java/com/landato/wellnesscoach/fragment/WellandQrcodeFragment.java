/*
 * Displays a QR code identifying the stored scale of device type "02". initView loads that record
 * from MTDeviceDAO and binds the views. initEvent then encodes the device name, protocol type and
 * MAC address, joined by slashes, into a 500 by 500 image. onResume switches the activity to its
 * white theme before the base class resumes.
 */
package com.landato.wellnesscoach.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;

public class WellandQrcodeFragment extends BaseFragment{
    ImageView backImg;
    ImageView qrcodeImg;
    LsDeviceInfo lsDeviceInfo;
    MainActivity activity;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_welland_qrcode;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
    }

    @Override
    public void onResume() {
        activity.whiteTheme(true);
        super.onResume();
    }

    private void initEvent() {
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });

        try {
            // The payload is name/protocol/MAC, so a device named N with protocol P and MAC M
            // yields "N/P/M".
            qrcodeImg.setImageBitmap(generateQRcode(lsDeviceInfo.getDeviceName() + "/" + lsDeviceInfo.getProtocolType() + "/" + lsDeviceInfo.getMacAddress()));
        } catch (WriterException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Encodes into a 500 by 500 QR matrix, then copies it pixel by pixel into a 16-bit RGB_565
     * bitmap of about 500,000 bytes, with set modules black and the rest white.
     */
    private Bitmap generateQRcode(String content) throws WriterException {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        BitMatrix matrix = multiFormatWriter.encode(content, BarcodeFormat.QR_CODE, 500, 500);
        Bitmap bitmap = Bitmap.createBitmap(500,500, Bitmap.Config.RGB_565);
        int w = 500;
        int h = 500;
        for (int row = 0;row < w;row++){
            for (int col = 0;col < h;col++){
                bitmap.setPixel(row,col,matrix.get(row,col) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    private void initView() {
        activity = (MainActivity) getActivity();
        // Returns the device saved under type "02". initEvent reads it without a null check, so
        // such a device must be stored before this screen opens.
        lsDeviceInfo = MTDeviceDAO.getDeviceByDeviceType(activity,"02");

        backImg = (ImageView) mRootView.findViewById(R.id.welland_qrcode_back);
        qrcodeImg = (ImageView) mRootView.findViewById(R.id.welland_qrcode_img);
    }
}
