/*
 * Lets the visitor choose a picture from the gallery, decodes it and sends it through sendPicture,
 * which the camera screen also uses. The screen has no layout of its own: it starts the picker at
 * once and finishes on any result.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.InputStream;

import app.chat.message.PictureMessage;
import app.util.AppUtils;

/**
 * The tool grid's picture entry: the album picks a picture, which is copied into the SDK's picture
 * folder (xn_pic_dir) with its thumbnail (xn_pic_thumb_dir) and sent; the core uploads it.
 */
public class ShowAlbumActivity extends Activity {
    public static final int PICK = 1;
    /** width of the thumbnail the row shows */
    public static final int THUMB_WIDTH = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start opens the picker; a screen recreated while the picker is up waits for
        // that picker's result instead of opening a second one.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a missing URI or a failed read or decode sends nothing, and the screen
        // finishes either way.
        if (requestCode == PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                sendPicture(BitmapFactory.decodeStream(in));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    /** Saves the picture and its thumbnail and hands the picture message to the core. */
    public static void sendPicture(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // The timestamp makes the name unique per millisecond, and the same name is given to the
        // saved file and to the message.
        String name = System.currentTimeMillis() + "_pic";
        String local = AppUtils.saveBitmapToPicDir(bitmap, name);
        // A failed save stops here, so no message is built without a local picture.
        if (local == null) {
            return;
        }
        PictureMessage message = new PictureMessage();
        message.msgId = String.valueOf(AppUtils.getInstance().nextMsgId());
        message.pictureName = name + ".jpg";
        message.pictureType = "jpg";
        message.pictureLocal = local;
        message.pictureThumbLocal = AppUtils.createThumbnail(local, THUMB_WIDTH);
        AppUtils.getInstance().sendAndCheckMedia(message);
    }
}
