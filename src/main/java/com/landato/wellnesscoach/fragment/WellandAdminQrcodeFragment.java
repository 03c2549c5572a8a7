/*
 * Renders a QR code into the popup layout when the fragment sets up its views. initView has to run
 * first so that the activity and image view are bound before initEvent draws the bitmap into the
 * image.
 */
package com.landato.wellnesscoach.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;

public class WellandAdminQrcodeFragment extends BaseFragment{
    ImageView qrcodeImage;
    TextView qrcodeText;
    MainActivity activity;

    @Override
    public int getContentViewId() {
        return R.layout.welland_admin_qrcode_popupwindow;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
    }

    private void initEvent() {
        try {
            // A WriterException from the encoder is rethrown unchecked, so a failed encode stops
            // view setup with a crash instead of leaving the image empty.
            qrcodeImage.setImageBitmap(generateQRcode("test"));
        } catch (WriterException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Encodes the text into a 500 by 500 module matrix, then copies it pixel by pixel into an
     * RGB_565 bitmap, black where a bit is set and white elsewhere. Row is passed as x and col as
     * y. Because both sides are 500, this still covers all 250,000 pixels once.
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
        qrcodeText = (TextView) mRootView.findViewById(R.id.welland_admin_qrcode_text);
        qrcodeImage = (ImageView) mRootView.findViewById(R.id.welland_admin_qrcode);
    }
}
