/*
 * onCreate builds the presenter with its model, binds the views and asks the presenter to load.
 * The presenter answers through setPromotionCode and showDeviceId. setPromotionCode keeps both the
 * code and the bitmap it draws, and saving uses them both.
 */
package com.x9453.vpn.ui.promotion;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.x9453.vpn.data.dto.PromotionCode;
import com.x9453.vpn.qcdn.gtb.R;
import com.x9453.vpn.ui.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the user's promotion code with a QR code of its url, which can be copied or saved.
 */
public final class PromotionActivity extends BaseActivity implements IPromotionView {
    private PromotionPresenter promotionPresenter;
    /**
     * Both stay null until setPromotionCode runs. The code is set before the bitmap, so a non-null
     * qrCode implies a known code.
     */
    private PromotionCode promotionCode;
    private Bitmap qrCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promotion);

        promotionPresenter = new PromotionPresenter(this, new PromotionModel(this));
        // Binding has to follow setContentView, since the views are looked up in that layout.
        ButterKnife.bind(this);
        // Loading starts last, so its callbacks find the views already bound.
        promotionPresenter.onViewCreate();
    }

    /**
     * Bound by PromotionActivity_ViewBinding to the back, rule, download and copy views.
     */
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.btnBack) {
            finish();
        } else if (id == R.id.textPromotionRule) {
            startActivity(new Intent(this, PromotionRuleActivity.class));
        } else if (id == R.id.btnCopyLink) {
            promotionPresenter.onCopyClick();
        } else if (id == R.id.btnDownloadQRCode) {
            saveQRCode();
        }
    }

    @Override
    public void setPromotionCode(PromotionCode promotionCode) {
        this.promotionCode = promotionCode;
        ((TextView) findViewById(R.id.textPromotionCode)).setText(promotionCode.getCode());
        try {
            // The size is read back from the matrix instead of being assumed to be 400.
            BitMatrix matrix = new QRCodeWriter().encode(promotionCode.getUrl(), BarcodeFormat.QR_CODE, 400, 400);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row: with width 400, x=3 and y=2 go to index
                    // 2*400+3 = 803.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // If encoding fails, qrCode keeps its earlier value, null the first time, so saving is
            // off.
            qrCode = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            ((ImageView) findViewById(R.id.imageQRCode)).setImageBitmap(qrCode);
        } catch (WriterException e) {
            showSnackBar(String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void showDeviceId() {
        // Settings.Secure.ANDROID_ID is read from the system settings, not from the server.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        ((TextView) findViewById(R.id.textDeviceId)).setText(deviceId);
    }

    /**
     * Saves the QR code as a PNG in the pictures folder; nothing is saved before the code arrives.
     */
    private void saveQRCode() {
        if (qrCode == null) {
            return;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result of mkdirs is ignored; a missing folder shows up as an IOException from the
        // stream, which is shown as a toast.
        dir.mkdirs();
        // The name comes from the code, so saving again overwrites the earlier file.
        File file = new File(dir, "promotion_" + promotionCode.getCode() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            qrCode.compress(Bitmap.CompressFormat.PNG, 100, out);
            showToast(getString(R.string.qrcode_saved, file.getAbsolutePath()));
        } catch (IOException e) {
            showToast(String.valueOf(e.getMessage()));
        }
    }
}
