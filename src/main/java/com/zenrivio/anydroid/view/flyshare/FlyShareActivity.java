/*
 * Shows a QR code for a share link built from the app's HTTP address and the shareId intent extra,
 * and lets the user send the same link as plain text. onCreate binds the views, then loadQrCode
 * builds the link and the image, and then the share button is wired. shareLink reads the shareUrl
 * field that loadQrCode set, so it sends whatever link was built there.
 */
package com.zenrivio.anydroid.view.flyshare;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrivio.anydroid.R;

import app.qrcode.QrCodeGenerator;

import app.session.AppNetwork;

public class FlyShareActivity extends AppCompatActivity {

    private TextView shareButton;
    private ImageView qrImage;
    private String shareUrl;
    private String shareId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flyshare);
        qrImage = findViewById(R.id.qrimage_view);
        shareButton = findViewById(R.id.share_button);
        // A missing extra gives null, and string concatenation then puts the text "null" into the
        // URL.
        shareId = getIntent().getStringExtra("shareId");
        loadQrCode();
        shareButton.setOnClickListener(v -> shareLink());
    }

    private void loadQrCode() {
        QrCodeGenerator generator = new QrCodeGenerator();

        Bitmap qrBitmap = null;
        // If building the address or encoding fails, the image stays empty and a toast is shown.
        // shareUrl is assigned before encoding, so it is still set when only the encoding step
        // throws. If the address lookup itself throws, shareUrl stays null.
        try {
            shareUrl = "http://" + AppNetwork.getInstance().getHttpAddress() + "/shareindex?shareid=" + shareId;
            qrBitmap = generator.encodeQrCode(shareUrl, 800);
        } catch (Exception e) {
            Log.e("FlyShareActivity", "Could not create the share QR code", e);
            Toast.makeText(this, "Could not create the QR code", Toast.LENGTH_SHORT).show();
        }
        if (qrBitmap != null) {
            qrImage.setImageBitmap(qrBitmap);
        }
    }

    /**
     * share link
     */
    private void shareLink() {
        Intent shareInt = new Intent();
        shareInt.setAction(Intent.ACTION_SEND);
        shareInt.setType("text/plain");
        shareInt.putExtra(Intent.EXTRA_TEXT, shareUrl);
        // A null title lets the system chooser use its default title.
        startActivity(Intent.createChooser(shareInt, null));
    }
}
