/*
 * Takes a photo with the device camera app and sends it the same way a gallery pick is sent. The
 * capture starts at once when the permission check returns 2, otherwise after the permission
 * answer, and a refusal closes the screen.
 */
package cn.xiaoneng.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import app.chat2.ChatManager;

/**
 * The tool grid's camera entry: with the camera permission, the camera app takes a picture, which
 * is sent as the album's picture is (ShowAlbumActivity.sendPicture).
 */
public class ShowCameraActivity extends Activity {
    public static final int CAPTURE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, so a restored screen does not start a second capture.
        if (savedInstanceState == null
                && ChatManager.getInstance().checkAndRequestPermissions(this, CAPTURE, Manifest.permission.CAMERA) == 2) {
            capture();
        }
    }

    public void capture() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAPTURE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            capture();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without an output file the camera app returns its picture as the Bitmap extra "data"; a
        // cancel or missing extras sends nothing.
        if (requestCode == CAPTURE && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            ShowAlbumActivity.sendPicture((Bitmap) data.getExtras().get("data"));
        }
        finish();
    }
}
