/*
 * Tests the chat window's picture, voice and video paths end to end. Each test opens a connected
 * window through ChatWindowBase and acts on it as a user would. It then feeds back what a device
 * or another app would return and checks the server's event log and the window's rows. Helpers
 * find a tool in the input bar's grid, find shown views in the newest rows, find the newest
 * message of a type, and make small PNG and AMR payloads. grantMedia runs before every test so
 * storage and permission checks pass.
 */
package app.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cyvidor.mirror.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import app.chat.message.ChatMessage;
import app.chat.message.PictureMessage;
import app.chat.util.SdkUtils;
import app.media.MediaSpec;
import app.voice.RecordTouchListener;
import app.voice.VoiceRecordButton;
import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.activity.ShowAlbumActivity;
import cn.xiaoneng.activity.ShowCameraActivity;
import cn.xiaoneng.activity.ShowPictureActivity;
import cn.xiaoneng.video.RecordVideoActivity;
import cn.xiaoneng.video.XNVideoPlayer;

/**
 * The chat window's pictures, voice and video, from the window a host app opens (ChatHost),
 * against the stand-in chat server. The host's picker, camera app, camera, microphone and media
 * player are played here: results handed back, files written where the recorders would write them,
 * media made known to the player.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest extends ChatWindowBase {
    /** The host's storage is mounted and the SDK's permissions granted. */
    @Before
    public void grantMedia() {
        // Storage is reported as mounted before each test, because the picture, voice and video
        // paths all write local files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** The first event the server logged that starts with the prefix. */
    String serverEvent(String prefix) {
        // The one-element array lets the lambda pass the match out, since a captured local must be
        // effectively final.
        String[] found = new String[1];
        // Each run of the check stores the first matching event in log order, so the value
        // returned is what the last, passing check saw.
        await(prefix, () -> {
            found[0] = server.events.stream().filter(e -> e.startsWith(prefix)).findFirst().orElse(null);
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the tool grid and taps the entry of the screen, which comes up. */
    <T extends Activity> T openTool(ChatActivity window, Class<T> screen) {
        // The grid is opened first because the click below passes getChildAt(i), which matches
        // adapter position i only while every tool is on screen.
        window.inputBar.moreButton.performClick();
        for (int i = 0; i < window.inputBar.toolAdapter.getCount(); i++) {
            // A tool is found by the screen its MediaSpec opens, not by its label or position, so
            // reordering the grid does not break the lookup.
            if (((MediaSpec) window.inputBar.toolAdapter.getItem(i)).targetClass == screen) {
                window.inputBar.toolGrid.performItemClick(window.inputBar.toolGrid.getChildAt(i), i, i);
                return started(window, screen);
            }
        }
        throw new AssertionError("no tool for " + screen.getSimpleName());
    }

    /** The shown view with the id in the newest row that has one. */
    static View inRow(ChatActivity window, int id) {
        // Walks the list's children from the bottom so the newest visible row wins. Rows scrolled
        // off screen are not children and are never found.
        for (int i = window.messageListView.getChildCount() - 1; i >= 0; i--) {
            View view = window.messageListView.getChildAt(i).findViewById(id);
            // isShown skips a view that is in a row's layout but hidden, whether by itself or by
            // an ancestor.
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** The newest row that shows a view with the id. */
    static View row(ChatActivity window, int id) {
        View shown = inRow(window, id);
        // Climbs from the found view to the list's direct child, which is the whole row; a null
        // result stays null.
        while (shown != null && shown.getParent() != window.messageListView) {
            shown = (View) shown.getParent();
        }
        return shown;
    }

    /**
     * Searches the session's messages from the end, so it returns the newest message of the type,
     * or null if there is none. Unlike inRow, it also sees messages whose rows are off screen.
     */
    static ChatMessage lastMessage(ChatActivity window, int type) {
        for (int i = window.session.messageList.size() - 1; i >= 0; i--) {
            if (window.session.messageList.get(i).msgType == type) {
                return window.session.messageList.get(i);
            }
        }
        return null;
    }

    static byte[] png() {
        // Makes a small one-colour image encoded as real PNG bytes, so the SDK's image decoding
        // can read it.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The visitor's picture goes up, the agent gets it, and its row shows the thumbnail, then sent. */
    void pictureSent(ChatActivity window) {
        // Type 2 is cast to PictureMessage, so the newest type-2 message must be the picture just
        // sent.
        PictureMessage picture = (PictureMessage) lastMessage(window, 2);
        assertTrue(new File(picture.pictureThumbLocal).length() > 0);
        // The upload event must end in ".jpg" plus the local picture file's byte count. This holds
        // even when the picked image was a PNG.
        assertTrue(serverEvent("upload ").endsWith(".jpg " + new File(picture.pictureLocal).length()));
        String sent = serverEvent("visitor <msg type=\"2\"");
        await("the picture's row", () -> inRow(window, R.id.chat_visitor_pic) != null);
        ImageView thumb = (ImageView) inRow(window, R.id.chat_visitor_pic);
        // The row can appear before its image is set, so the drawable is waited on separately from
        // the row.
        await("the thumbnail", () -> shadowOf(thumb.getDrawable()).getCreatedFromResId() != 2131230997);
        // sendStatus 2 and the hidden sending indicator are awaited together, so this passes only
        // once the message and its row agree.
        await("the sent state", () -> picture.sendStatus == 2 && row(window, R.id.chat_visitor_pic)
                .findViewById(R.id.chat_visitor_pic_sending).getVisibility() != View.VISIBLE);
        // The message sent to the agent must carry a url on the local server; the whole message
        // text is the failure message.
        assertTrue(sent, sent.contains("url=\"http://127.0.0.1:"));
    }

    @Test
    public void albumPictureReachesTheAgent() {
        ChatActivity window = connected("album1");
        ShowAlbumActivity album = openTool(window, ShowAlbumActivity.class);
        // The album screen asks for a pick with startActivityForResult. The test reads that
        // request instead of running a picker.
        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The content resolver serves the PNG bytes for that media URI, as a gallery's provider
        // would.
        shadowOf(application.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png()));
        // Handing the result back on the same intent reaches the album screen's onActivityResult,
        // and the screen finishes right after.
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertTrue(album.isFinishing());
        pictureSent(window);
    }

    @Test
    public void cameraPictureReachesTheAgent() {
        ChatActivity window = connected("camera1");
        ShowCameraActivity camera = openTool(window, ShowCameraActivity.class);
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap taken = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // ACTION_IMAGE_CAPTURE with no output file returns a small bitmap in the "data" extra, and
        // that is the shape of this result.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", taken));
        pictureSent(window);
    }

    @Test
    public void agentPictureOpensInTheViewerAndATapClosesIt() throws Exception {
        ChatActivity window = connected("viewer1");
        // The server is told to send this PNG file to the window as the agent's picture.
        server.command("picture " + file("box.png", png()));
        await("the agent's picture", () -> inRow(window, R.id.chat_agent_pic) != null);
        inRow(window, R.id.chat_agent_pic).performClick();
        // Tapping the picture starts ShowPictureActivity from the application, so the intent is
        // taken there and the viewer is built by hand.
        Intent intent = shadowOf(application).getNextStartedActivity();
        ShowPictureActivity viewer = Robolectric.buildActivity(ShowPictureActivity.class, intent).setup().get();
        // The viewer's WebView must load exactly the message's pictureSource.
        assertEquals(((PictureMessage) lastMessage(window, 2)).pictureSource, shadowOf(viewer.webView).getLastLoadedUrl());
        long now = SystemClock.uptimeMillis();
        // A down and an up 100 ms apart at the same point form a tap, and that tap must close the
        // viewer.
        viewer.webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        viewer.webView.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(viewer.isFinishing());
    }

    /** Presses the talk button; the host's microphone fills the recorder's file. */
    VoiceRecordButton pressToTalk(ChatActivity window, float y) throws Exception {
        if (window.inputBar.pressToTalkButton.getVisibility() != View.VISIBLE) {
            window.inputBar.voiceToggle.performClick();
        }
        touch(window.inputBar.pressToTalkButton, MotionEvent.ACTION_DOWN, y);
        // The VideoRecordButton is reached through the touch listener on the talk button, whose
        // parent field points back to it.
        VoiceRecordButton voice = ((RecordTouchListener) shadowOf(window.inputBar.pressToTalkButton).getOnTouchListener()).parent;
        // The press creates audioPath, and the test then fills it with amr(2), the bytes the
        // upload below is compared against.
        Files.write(new File(voice.audioPath).toPath(), amr(2));
        return voice;
    }

    @Test
    public void voiceHeldAndReleasedReachesTheAgentWithItsLength() throws Exception {
        ChatActivity window = connected("voice1");
        VoiceRecordButton voice = pressToTalk(window, 400);
        // Both the dialog and its volume view must be showing while the button is held.
        await("the recording panel", () -> voice.dialog.isShowing() && voice.volumeView.isShown());
        assertEquals("松开 结束", window.inputBar.pressToTalkButton.getText().toString());
        // The recorder must be set to AMR narrow-band output, which fits the .amr name checked
        // after release.
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, shadowOf(voice.recorder.recorder).getOutputFormat());
        // Holding for a second gets past the short-press check that
        // voiceTooShortOrSlidUpSendsNothing trips.
        ChatHost.runFor(1000);
        touch(window.inputBar.pressToTalkButton, MotionEvent.ACTION_UP, 400);
        String name = new File(voice.audioPath).getName();
        assertTrue(name.endsWith("as.amr"));
        // The upload must carry the file's name and the exact byte count written at press time.
        assertEquals("upload " + name + " " + amr(2).length, serverEvent("upload "));
        String sent = serverEvent("visitor <msg type=\"6\"");
        // The voice message's length attribute must be 2, the figure passed to amr above, though
        // the hold lasted about one second.
        assertTrue(sent, sent.contains("length=\"2\""));
        // After sending, the button's label returns to its idle text.
        assertEquals("按住 说话", window.inputBar.pressToTalkButton.getText().toString());
    }

    @Test
    public void voiceTooShortOrSlidUpSendsNothing() throws Exception {
        ChatActivity window = connected("voice2");
        VoiceRecordButton voice = pressToTalk(window, 400);
        // Releasing right after the press is too short, so the short tip shows and nothing is
        // sent.
        touch(window.inputBar.pressToTalkButton, MotionEvent.ACTION_UP, 400);
        ChatHost.runFor(100);
        assertEquals(View.VISIBLE, voice.shortTipView.getVisibility());
        ChatHost.runFor(2500);
        voice = pressToTalk(window, 400);
        ChatHost.runFor(1500);
        // Moving from y 400 to 250 while held slides up 150 px and shows the cancel view;
        // releasing there cancels.
        touch(window.inputBar.pressToTalkButton, MotionEvent.ACTION_MOVE, 250);
        assertEquals(View.VISIBLE, voice.slideCancelView.getVisibility());
        touch(window.inputBar.pressToTalkButton, MotionEvent.ACTION_UP, 250);
        ChatHost.runFor(3000);
        // Neither attempt may leave an upload or a voice message in the server log; the log itself
        // is the failure message.
        assertTrue(server.events.toString(), server.events.stream().noneMatch(e -> e.startsWith("upload ")
                || e.startsWith("visitor <msg type=\"6\"")));
        assertNull(lastMessage(window, 6));
    }

    @Test
    public void agentVoiceDownloadsPlaysASecondTapStopsItAndAThirdPlaysItOnANewPlayer() throws Exception {
        ChatActivity window = connected("voice3");
        server.command("voice " + file("hello.amr", amr(3)));
        await("the agent's voice", () -> inRow(window, R.id.chat_agent_voice_bubble) != null);
        // The agent's voice is saved as msgId plus ".amr" under the xn_audio_dir setting. The path
        // is rebuilt here so media info can be registered for it.
        String path = SdkUtils.getSettings().get("xn_audio_dir") + lastMessage(window, 6).msgId + ".amr";
        // ShadowMediaPlayer only plays data sources it has media info for. A 60000 ms duration
        // with no preparation delay lets the clip start at once and keep playing through the test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        inRow(window, R.id.chat_agent_voice_bubble).performClick();
        await("playing", () -> window.messageAdapter.playing && window.messageAdapter.mediaPlayer != null && window.messageAdapter.mediaPlayer.isPlaying());
        // The file on disk must equal the served amr(3) bytes, so the download wrote the file in
        // full.
        assertArrayEquals(amr(3), Files.readAllBytes(new File(path).toPath()));
        ImageView icon = (ImageView) inRow(window, R.id.chat_agent_voice_icon);
        // While the clip plays, the row's icon is a running frame animation.
        assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
        inRow(window, R.id.chat_agent_voice_bubble).performClick();
        assertFalse(window.messageAdapter.playing);
        assertFalse(window.messageAdapter.mediaPlayer.isPlaying());
        assertFalse(icon.getDrawable() instanceof AnimationDrawable);
        // The stopped player is kept so the test can check that the third tap released it rather
        // than reusing it.
        MediaPlayer first = window.messageAdapter.mediaPlayer;
        inRow(window, R.id.chat_agent_voice_bubble).performClick();
        assertTrue(window.messageAdapter.mediaPlayer.isPlaying());
        // END is the released state, so the third tap released the old player and played on a new
        // one.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void agentVoiceThatTheServerNoLongerHasIsFetchedAgainOnTheNextTap() throws Exception {
        ChatActivity window = connected("voice4");
        server.command("voice " + file("later.amr", amr(2)));
        await("the agent's voice", () -> inRow(window, R.id.chat_agent_voice_bubble) != null);
        String path = SdkUtils.getSettings().get("xn_audio_dir") + lastMessage(window, 6).msgId + ".amr";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The server's copy ends in "_later.amr". Deleting it makes the next fetch fail.
        File served = server.files.listFiles((dir, name) -> name.endsWith("_later.amr"))[0];
        assertTrue(served.delete());
        ImageView icon = (ImageView) inRow(window, R.id.chat_agent_voice_icon);
        inRow(window, R.id.chat_agent_voice_bubble).performClick();
        // A failed download ends the icon's animation without starting playback.
        await("the end of the failed download", () -> !(icon.getDrawable() instanceof AnimationDrawable));
        assertFalse(window.messageAdapter.mediaPlayer.isPlaying());

        // Putting the file back lets the next tap fetch and play it.
        Files.write(served.toPath(), amr(2));
        inRow(window, R.id.chat_agent_voice_bubble).performClick();
        await("playing", () -> window.messageAdapter.playing && window.messageAdapter.mediaPlayer.isPlaying());
        assertArrayEquals(amr(2), Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void recordedVideoReachesTheAgent() throws Exception {
        // The chat is opened through ChatHost here so that SessionManager's showVideo can be set
        // before the window is built. Code 0 means startChat asked for the window.
        assertEquals(0, ChatHost.openChat(application, "video1", "访客"));
        SessionManager.getInstance().showVideo = true;
        ChatActivity window = connected(ChatHost.startedWindow(application));
        // Registers a high-quality profile for camera 0 so the recorder can set itself up. The
        // assertions below show which audio rate and bit rate it ends up with.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                30, 2, CamcorderProfile.QUALITY_HIGH, 30, 2, 3000000, 30, 640, 480, 3, 96000, 44100));
        RecordVideoActivity recorder = openTool(window, RecordVideoActivity.class);
        // The texture callback is invoked by hand with a 480 by 640 surface, since nothing else
        // creates one.
        recorder.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        recorder.findViewById(R.id.xn_video_record).performClick();
        assertTrue(recorder.recording);
        assertEquals(44100, shadowOf(recorder.cameraController.recorder).getAudioSamplingRate());
        assertEquals(64000, shadowOf(recorder.cameraController.recorder).getAudioEncodingBitRate());
        byte[] clip = new byte[4096];
        // The test writes the clip file itself as 4096 zero bytes and registers a 48 by 64 frame
        // at time 0 for that path, so a thumbnail can be taken from it.
        Files.write(recorder.videoFile.toPath(), clip);
        ShadowMediaMetadataRetriever.addFrame(recorder.videoPath, 0, Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
        // Send is pressed only after progress reaches MIN_TICKS, and by then the minimum-time hint
        // must be hidden.
        await("the minimum length", () -> recorder.progressBar.getProgress() >= RecordVideoActivity.MIN_TICKS);
        assertEquals(View.GONE, recorder.minimumTimeHint.getVisibility());
        recorder.findViewById(R.id.xn_video_send).performClick();
        assertTrue(recorder.isFinishing());
        // Two uploads are expected: first a "_video.jpg" thumbnail, then the clip under its own
        // name with its 4096-byte size.
        assertTrue(serverEvent("upload ").contains("_video.jpg "));
        assertEquals("upload " + recorder.videoFile.getName() + " " + clip.length,
                serverEvent("upload " + recorder.videoFile.getName()));
        String sent = serverEvent("visitor <msg type=\"8\"");
        // The video message must name the recorded file in its oldfile attribute.
        assertTrue(sent, sent.contains("oldfile=\"" + recorder.videoFile.getName() + "\""));
    }

    @Test
    public void agentVideoDownloadsAndPlays() throws Exception {
        ChatActivity window = connected("video2");
        byte[] clip = new byte[2048];
        server.command("video " + file("unboxing.mp4", clip));
        await("the agent's video", () -> inRow(window, R.id.chat_agent_video_thumb) != null);
        inRow(window, R.id.chat_agent_video_thumb).performClick();
        Intent intent = shadowOf(application).getNextStartedActivity();
        // The player screen is built from the intent the thumbnail tap started. Whether the clip
        // was already on disk or fetched by the download, the VideoView must end up started on
        // localpath.
        XNVideoPlayer player = Robolectric.buildActivity(XNVideoPlayer.class, intent).setup().get();
        ShadowVideoView video = shadowOf(player.videoView);
        await("the clip playing", () -> video.getCurrentVideoState() == ShadowVideoView.START);
        assertEquals(intent.getStringExtra("localpath"), video.getVideoPath());
        // The played file must hold exactly the 2048 served bytes.
        assertArrayEquals(clip, Files.readAllBytes(new File(video.getVideoPath()).toPath()));
    }
}
