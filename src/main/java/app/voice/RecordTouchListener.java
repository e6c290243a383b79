package app.voice;

import android.app.Activity;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import app.chat.util.ToastHelper;
import app.chat2.ChatManager;
import app.util.AppUtils;
import app.valuation.popup.MessageAdapter;

import java.io.File;

public class RecordTouchListener implements View.OnTouchListener {

	public final VoiceRecordButton parent;

	public RecordTouchListener(VoiceRecordButton parent) {
		this.parent = parent;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			if (parent.toaster == null) {
				parent.toaster = new ToastHelper();
			}
			switch (event.getAction()) {
				// Code 0 asks the handler to stop. The handler sends the clip only if the finger
				// ended at most 100 px above where it went down.
				case MotionEvent.ACTION_UP :
					parent.canceled = false;
					if (parent.errorFlag == 0) {
						parent.touchY = event.getY();
					}
					VoiceRecordButton.sendMessage(parent, 0, 2);
					parent.button.setText(parent.context.getResources().getString(R.string.xn_press_to_talk));
					parent.button.setBackgroundResource(R.drawable.xn_voice_button_normal);
					break;
				case MotionEvent.ACTION_DOWN :
					// While the session needs a refresh, a toast is shown and no recording starts.
					if (AppUtils.getInstance().currentSession.needRefresh) {
						parent.toaster.show(v.getContext(), v.getResources().getString(R.string.xn_leave_msg));
						break;
					}
					String[] permissions=new String[] {"android.permission.READ_PHONE_STATE","android.permission.RECORD_AUDIO","android.permission.WRITE_EXTERNAL_STORAGE"};
					int deny=ChatManager.getInstance().checkAndRequestPermissions((Activity)parent.context, 200,permissions);
					if(deny==1) {
						// Below API 23 the settings hint is always shown. From API 23 on, it is
						// shown only when the check on the record-audio permission returns false.
						if(Build.VERSION.SDK_INT<23) {
							parent.toaster.show(parent.context,parent.context.getResources().getString(R.string.xn_open_permission_in_setting));
						}else {
							boolean canAccess=android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale((Activity)parent.context,permissions[1]);
							if(!canAccess) {
								parent.toaster.show(parent.context,parent.context.getResources().getString(R.string.xn_open_permission_in_setting));
							}
						}
						break;
					}
					// These flags are reset before every new press so that nothing carries over
					// from the previous recording.
					parent.canceled = false;
					parent.forceSend = false;
					parent.tickCount = 0;
					MessageAdapter adapter = ChatManager.getInstance().chatActivity.t;
					if (adapter != null) {
						adapter.stopVoice(adapter.defaultImageType);
					}
					if ((parent.dialog != null) && (parent.dialog.isShowing())) {
						parent.dialog.dismiss();
						parent.button.setText(parent.context.getResources().getString(R.string.xn_press_to_talk));
						parent.button.setBackgroundResource(R.drawable.xn_voice_button_normal);
					}
					parent.errorFlag = 0;

					// A second press while already recording is ignored.
					if (parent.state == 1) {
						break;
					}
					try {
						VoiceRecordButton.initDialog(parent);
						// The name has no dot, so the recorder adds ".amr".
						String fileName = System.currentTimeMillis() + "as";
						parent.recorder = new AudioRecorder(fileName, parent.context);
						parent.state = 1;
						parent.recordSeconds = 0.0F;
						parent.audioPath = parent.recorder.start2();
						if ((parent.audioPath != null) && (parent.audioPath.trim().length() != 0)) {
							parent.audioFile = new File(parent.audioPath);
							parent.audioFile.setWritable(true);
							// audioFile is set before the timer starts because the timer thread
							// reads it.
							parent.startTimerThread();
							parent.touchDownY = event.getY();
						} else {
							parent.button.setText(parent.context.getResources().getString(R.string.xn_press_to_talk));
							// state goes back to 0 so that the next press can try again.
							parent.state = 0;
							parent.toaster.show(parent.context, parent.context.getResources().getString(R.string.xn_open_permission_in_setting));
							parent.cancel();
						}
					} catch (Exception ex) {
						parent.errorFlag = 1;
						parent.cancel();
						parent.toaster.show(parent.context, parent.context.getResources().getString(R.string.xn_open_permission_in_setting));
					}
					break;
				// A cancel stops the recording the same way release does.
				case MotionEvent.ACTION_CANCEL :
					if (parent.errorFlag == 0) {
						parent.touchY = event.getY();
					}
					VoiceRecordButton.sendMessage(parent, 0, 3);
					parent.button.setText(parent.context.getResources().getString(R.string.xn_press_to_talk));
					parent.button.setBackgroundResource(R.drawable.xn_voice_button_normal);
					break;
				case MotionEvent.ACTION_MOVE :
					parent.canceled = false;
					if (parent.errorFlag == 0) {
						parent.touchY = event.getY();
						// sliding up more than 100px shows the cancel hint
						float downY = parent.touchDownY - parent.touchY;
						if (downY > 100.0F) {
							parent.volumeView.setVisibility(8);
							parent.slideCancelView.setText(parent.cancelHint);
							parent.slideCancelView.setVisibility(0);
						} else if (downY <= 100.0F) {
							parent.slideCancelView.setVisibility(8);
							parent.volumeView.setText(parent.normalHint);
							parent.volumeView.setVisibility(0);
						}
					}
					break;
				default :
					// Other actions cancel only when nothing is being recorded.
					if (parent.state == 1) {
						break;
					}
					parent.canceled = false;
					parent.cancel();
					break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}
}
