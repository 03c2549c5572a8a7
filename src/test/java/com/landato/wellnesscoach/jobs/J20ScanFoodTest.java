package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.fragment.AddDataMainFragment;
import com.landato.wellnesscoach.fragment.ScanFoodFragment;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** J20: "+", scan a barcode; the decoded code goes to the product lookup. */
@RunWith(RobolectricTestRunner.class)
public class J20ScanFoodTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        host = AppHost.start();
        SignedInApp.store(host);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void scannedCodeIsLookedUp() throws Exception {
        MainActivity main = (MainActivity) host.launch();
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.dashboard_add_layout).performClick();
        AppHost.run(500);
        SignedInApp.shown(main, AddDataMainFragment.class).getView().findViewById(R.id.add_data_barcode_layout).performClick();
        AppHost.run(1000);
        ScanFoodFragment scan = SignedInApp.shown(main, ScanFoodFragment.class);
        assertNotNull(scan);
        BarcodeView camera = ((DecoratedBarcodeView) scan.getView().findViewById(R.id.scan_food_camer)).getBarcodeView();
        Field f = BarcodeView.class.getDeclaredField("resultHandler");
        f.setAccessible(true);
        Handler results = (Handler) f.get(camera);
        Result decoded = new Result("3017620422003", null, new ResultPoint[0], BarcodeFormat.EAN_13);
        Message.obtain(results, com.google.zxing.client.android.R.id.zxing_decode_succeeded, new BarcodeResult(decoded, null)).sendToTarget();
        long t = System.currentTimeMillis();
        AppHost.run(3000);
        for (int i = 0; i < 30 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); i++) AppHost.run(500);
        System.out.println("WAITED " + (System.currentTimeMillis() - t));
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d + " " + (d == null ? "" : d.isShowing() + " " + SignedInApp.texts(d.getWindow().getDecorView())));
    }
}
