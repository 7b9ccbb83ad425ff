/*
 * Shows the customer-contact screen and loads a QR code image with Glide. A long press on the
 * image draws the view into a bitmap. After storage permissions are granted, the bitmap is written
 * as a JPEG on an RxJava io thread, and the outcome is toasted on the main thread.
 */
package com.qw.game.ui.activity;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnLongClick;

import com.bumptech.glide.Glide;
import com.qw.game.R;
import com.qw.game.util.T;
import com.qw.game.util.listener.PermissionListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 联系客服
 */

public class CustomerActivity extends BaseActivity {

    @BindView(R.id.feedback_text) EditText mFeedbackText;
    @BindView(R.id.tv_customer_qq) TextView mCustomerQq;
    @BindView(R.id.tv_customer_time) TextView mCustomerTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setToolbarTitle("联系客服");

        ImageView qrCode = findViewById(R.id.qr_code);
        // asBitmap loads the image as a bitmap into the ImageView.
        Glide.with(this).load("http://www.sample-host.example/sdk3.0/imgmm/qrcode_wxopen.png").asBitmap().into(qrCode);
    }

    @OnLongClick(R.id.qr_code)
    public boolean onLongClickView(View view) {
        // The image is taken from what the view has drawn, not from the downloaded file, so it has
        // the view's on-screen size.
        Bitmap bitmap = getViewBitmap(view);

        saveImageView(bitmap);
        // Returns false, so the long press is reported as not consumed.
        return false;
    }

    /**
     * Returns null for a null view; otherwise it returns an ARGB_8888 bitmap the size of the view,
     * with the view drawn into it.
     */
    private Bitmap getViewBitmap(View view) {
        Bitmap bitmap = null;
        if (view != null) {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        }
        return bitmap;
    }

    private void saveImageView(Bitmap drawingCache) {
        // The save runs only inside this branch, and only after both storage permissions are
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                @Override
                public void onGranted() {
                    // Writing the file happens off the main thread; observeOn brings the path or
                    // the error back to the main thread for the toast.
                    Observable.just(drawingCache)
                            .subscribeOn(Schedulers.io())
                            .map(bitmap -> {
                                String path = null;
                                if (bitmap != null) {
                                    try {
                                        // The file name is fixed, so each save overwrites the
                                        // last. The QwGame directory is made when missing.
                                        File file = new File(Environment.getExternalStorageDirectory(), "QwGame/app_qr_code.jpg");
                                        file.getParentFile().mkdirs();
                                        try (FileOutputStream outStream = new FileOutputStream(file)) {
                                            // Quality 100 is the highest JPEG quality, and the
                                            // file is replaced in full on each save.
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                                            outStream.flush();
                                        }

                                        path = file.getPath();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        // The failure itself is shown.
                                        throw e;
                                    }
                                }
                                // Null when the bitmap was null.
                                return path;
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(path -> T.showLong(CustomerActivity.this, "保存成功：" + path),
                                    throwable -> T.showLong(CustomerActivity.this, "保存失败：" + throwable.getMessage()));
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {
                    // When any permission is denied, a dialog explains the read and write
                    // permission instead.
                    showPermissionDialog(getString(R.string.permission_read_write));
                }
            });
        }
    }
}
