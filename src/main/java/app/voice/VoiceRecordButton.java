/*
 * Holds the state of one press-to-talk recording and drives it through a Handler.
 * RecordTouchListener sets state to 1 and starts timerRunnable, which every 100 ms posts a volume
 * update, a countdown from 50 s and a stop at 60 s, and shows the dialog on its second tick if the
 * file already has data. Message 0 stops the AudioRecorder, then sends the file as a VoiceMessage
 * unless the finger slid up more than 100 px and forceSend is false. state, startMillis, tickCount
 * and the touch positions are shared by the touch listener, the timer thread and the handler
 * without synchronization.
 */
package app.voice;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.chat.ChatManager;
import app.chat.SessionManager;
import app.chat.message.VoiceMessage;
import app.chat.util.ToastHelper;
import app.util.AppUtils;

import cn.xiaoneng.uiview.FaceRelativeLayout;

import java.io.File;
import java.util.Objects;

public class VoiceRecordButton {
	public Context context;
	public Button button;
	public Dialog dialog;
	public TextView slideCancelView;
	public TextView volumeView;
	public TextView shortTipView;
	/**
	 * 1 while recording, 0 otherwise; the timer loop keeps running while it is 1.
	 */
	public int state = 0;

	public String audioPath = null;
	public AudioRecorder recorder;
	public float recordSeconds = 0.0F;
	public long startMillis = 0L;
	public float touchDownY;
	public float touchY;
	/**
	 * Set to 1 when starting a recording threw; reset to 0 on the next press.
	 */
	public int errorFlag = 0;
	public File audioFile;
	public boolean canceled = false;
	/**
	 * When true, message 0 sends regardless of slide distance; the touch listener clears it on
	 * each press.
	 */
	public boolean forceSend = false;
	public ToastHelper toaster;
	public String cancelHint = null;
	public String normalHint = null;
	public int[] volumeIcons = {
		R.drawable.xn_voice_volume_1,
		R.drawable.xn_voice_volume_2,
		R.drawable.xn_voice_volume_3,
		R.drawable.xn_voice_volume_4,
		R.drawable.xn_voice_volume_5,
		R.drawable.xn_voice_volume_6,
		R.drawable.xn_voice_volume_7,
		R.drawable.xn_voice_volume_8,
		R.drawable.xn_voice_volume_9,
		R.drawable.xn_voice_volume_10
	};
	/**
	 * Starts at -1 so the first countdown message always sets an icon.
	 */
	public int volumeLevel = -1;
	// what: 0 stop, 1 volume, 2 countdown, 3 show dialog, 4 hide dialog, 5 permission hint
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case 0 :
						// Only the first stop message acts; later ones from the timer or touch
						// events see state 0 and just reset the button.
						if (state == 1) {
							state = 0;
							AudioRecorder current = recorder;
							// Interrupting and joining waits for startTask to finish configuring
							// the recorder before stop is called on it.
							current.recordThread.interrupt();
							try {
								current.recordThread.join();
								current.recordThread = null;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							recordSeconds = recorder.stop();
							stopTimerThread();
							// Example: down at y=500 and last touch at 420 gives 80, so the audio
							// is sent; at 380 it gives 120 and is discarded unless forceSend.
							if ((touchDownY - touchY <= 100.0F) || (forceSend)) {
								sendAudio(VoiceRecordButton.this);
							}
						}
						// A missing or empty file after stopping posts message 5, the permission
						// hint.
						if ((!audioFile.exists()) || (audioFile.length() == 0L)) {
							VoiceRecordButton.sendMessage(VoiceRecordButton.this, 5, 7);
						}
						button.setText(context.getResources().getString(R.string.xn_press_to_talk));
						button.setBackgroundResource(R.drawable.xn_voice_button_normal);
						break;
					case 3 :
						button.setText(context.getResources().getString(R.string.xn_release_to_end));
						button.setBackgroundResource(R.drawable.xn_voice_button_pressed);
						try {
							if ((dialog != null) && (!dialog.isShowing())) {
								dialog.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 1 :
						updateVolumeIcon(VoiceRecordButton.this);
						break;
					case 2 :
						// countdown icon for the last ten seconds
						int countdownIcon = 10 - (60 - (int) getRecordSeconds(VoiceRecordButton.this));
						if (countdownIcon < 0) {
							countdownIcon = 0;
						}
						if (countdownIcon > 9) {
							countdownIcon = 9;
						}
						if (volumeLevel != countdownIcon) {
							volumeLevel = countdownIcon;
							volumeView.setText(normalHint);
							volumeView.setBackgroundResource(volumeIcons[countdownIcon]);
						}
						break;
					case 4 :
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						button.setText(context.getResources().getString(R.string.xn_press_to_talk));
						button.setBackgroundResource(R.drawable.xn_voice_button_normal);
						break;
					case 5 :
						// The sleep blocks the handler's thread for 200 ms before the toast
						// appears.
						SystemClock.sleep(200L);
						toaster.show(context, context.getResources().getString(R.string.xn_open_permission_in_setting));
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public VoiceRecordButton(Context context, FaceRelativeLayout faceRelativeLayout) {
		try {
			this.context = context;
			button = faceRelativeLayout.pressToTalkButton;
			toaster = faceRelativeLayout.toaster;
			if (button != null) {
				button.setOnTouchListener(new RecordTouchListener(this));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only what is posted; arg is ignored.
	 */
	public static void sendMessage(VoiceRecordButton voiceButton, int what, int arg) {
		if (voiceButton.handler != null) {
			voiceButton.handler.sendEmptyMessage(what);
		}
	}

	/**
	 * Stops the recorder without changing state, so the timer loop ends only through message 0
	 * setting state to 0.
	 */
	public void cancel() {
		try {
			if ((dialog != null) && (dialog.isShowing())) {
				dialog.dismiss();
				button.setText(context.getResources().getString(R.string.xn_press_to_talk));
				button.setBackgroundResource(R.drawable.xn_voice_button_normal);
			}
			if (recorder != null) {
				recorder.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * getMaxAmplitude gives the peak since the previous call and is bucketed into seven icons; 10
	 * or less, or a value exactly on a boundary such as 1000, leaves the current icon.
	 */
	public static void updateVolumeIcon(VoiceRecordButton voiceButton) {
		try {
			double volume;
			AudioRecorder recorder = voiceButton.recorder;
			Objects.requireNonNull(recorder);
			volume = 0.0D;
			try {
				MediaRecorder mediaRecorder = recorder.recorder;
				if (mediaRecorder != null) {
					volume = mediaRecorder.getMaxAmplitude();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			voiceButton.volumeView.setText(voiceButton.normalHint);
			if ((volume > 10.0 ) && ( volume < 1000.0)) {
				voiceButton.volumeView.setBackgroundResource(R.drawable.xn_voice_single_01);
			} else if ((volume > 1000.0 ) && ( volume < 3200.0)) {
				voiceButton.volumeView.setBackgroundResource(R.drawable.xn_voice_single_02);
			} else if ((volume > 3200.0 ) && ( volume < 5000.0)) {
				voiceButton.volumeView.setBackgroundResource(R.drawable.xn_voice_single_03);
			} else if ((volume > 5000.0 ) && ( volume < 8000.0)) {
				voiceButton.volumeView.setBackgroundResource(R.drawable.xn_voice_single_04);
			} else if ((volume > 8000.0 )&& (  volume < 14000.0)) {
				voiceButton.volumeView.setBackgroundResource(R.drawable.xn_voice_single_05);
			} else if((volume > 14000.0 ) && ( volume < 20000.0)) {
				voiceButton.volumeView.setBackgroundResource(R.drawable.xn_voice_single_06);
			}else if(volume > 20000.0 ){
				voiceButton.volumeView.setBackgroundResource(R.drawable.xn_voice_single_07);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns -1 until the timer thread sets startMillis and again after stopTimerThread clears
	 * it.
	 */
	public static float getRecordSeconds(VoiceRecordButton voiceButton) {
		float seconds = -1.0F;
		try {
			if (voiceButton.startMillis > 0L) {
				seconds = (float) (System.currentTimeMillis() - voiceButton.startMillis) / 1000.0F;
			}
			return seconds;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1.0F;
	}

	public Thread timerThread;
	public int tickCount = 0;
	public Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				startMillis = System.currentTimeMillis();
				while (state == 1) {
					float seconds = getRecordSeconds(VoiceRecordButton.this);
					if (seconds < 50.0F) {
						sendMessage(VoiceRecordButton.this, 1, 4);
					} else if ((seconds >= 50.0F) && (seconds < 60.0F)) {
						sendMessage(VoiceRecordButton.this, 2, 5);
					} else if ((seconds >= 60.0F) || (seconds < 0.0F)) {
						sendMessage(VoiceRecordButton.this, 0, 6);
					}
					tickCount++;
					// tickCount equals 2 only once, about 100 ms in, so if the file is still empty
					// then the dialog is not shown by this path for the rest of the press.
					if ((tickCount == 2) && (audioFile.exists()) && (audioFile.length() != 0L)) {
						sendMessage(VoiceRecordButton.this, 3, 8);
					}
					Thread.sleep(100L);
				}
				// After state leaves 1, waits 350 ms and posts message 4 to hide the dialog.
				Thread.sleep(350L);
				sendMessage(VoiceRecordButton.this, 4, 9);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public static void sendAudio(VoiceRecordButton voiceButton) {
		// Under one second nothing is sent; the short-recording tip stays in the dialog until
		// message 4 hides it.
		if (voiceButton.recordSeconds < 1.0F) {
			voiceButton.volumeView.setVisibility(View.GONE);
			voiceButton.shortTipView.setVisibility(View.VISIBLE);
			voiceButton.state = 0;
		} else if (voiceButton.recordSeconds >= 1.0F) {
			if (voiceButton.dialog.isShowing()) {
				voiceButton.dialog.dismiss();
			}
			// Sends only files over 500 bytes for a press that was not marked canceled.
			if ((!voiceButton.canceled) && (voiceButton.audioFile.exists()) && (voiceButton.audioFile.length() > 500L)) {
				String path = voiceButton.audioPath;
				// Rounded to the nearest second, so 3.6 becomes 4, and capped at 60.
				int recordSeconds = (int) (voiceButton.recordSeconds + 0.5F);
				if (recordSeconds > 60) {
					recordSeconds = 60;
				}
				ChatManager controller = AppUtils.getInstance();
				Objects.requireNonNull(controller);
				try {
					VoiceMessage msg = new VoiceMessage();
					msg.msgId = String.valueOf(controller.nextMsgId());
					msg.uid = SessionManager.getInstance().uid;
					msg.uname = SessionManager.getInstance().uname;
					msg.msgType = 6;
					msg.voiceLocal = path;
					msg.voiceLength = recordSeconds;
					// For ".../123as.amr" the name is "123as.amr" and the type "amr".
					msg.voiceName = path.substring(path.lastIndexOf("/") + 1);
					msg.voiceType = path.substring(path.lastIndexOf(".") + 1);
					// The message is filled and sent through the session, then uploaded.
					controller.sendAndCheckMedia(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	public void startTimerThread() {
		try {
			// A Thread can be started only once; stopTimerThread clears this field so the next
			// press creates a fresh one.
			if (timerThread == null) {
				timerThread = new Thread(timerRunnable);
			}
			timerThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopTimerThread() {
		try {
			// With startMillis 0, getRecordSeconds returns -1, so a timer loop still running posts
			// another stop.
			startMillis = 0;
			timerThread = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Builds a new dialog on every press; cancelHint, normalHint and the three views are null
	 * until the first call.
	 */
	public static void initDialog(VoiceRecordButton voiceButton) {
		try {
			voiceButton.dialog = new Dialog(voiceButton.context, R.style.Xn_Ui_Dialog_Start);
			voiceButton.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			voiceButton.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			voiceButton.dialog.setContentView(R.layout.xn_voice_record_dialog_view);
			voiceButton.volumeView = ((TextView) voiceButton.dialog.findViewById(R.id.xn_voice_record_dialog_tv_volume));
			voiceButton.slideCancelView = ((TextView) voiceButton.dialog.findViewById(R.id.tv_always_return));
			voiceButton.shortTipView = ((TextView) voiceButton.dialog.findViewById(R.id.voice_record_tips));

			voiceButton.cancelHint = voiceButton.context.getResources().getString(R.string.xn_finger_up_to_cancel);
			voiceButton.normalHint = voiceButton.context.getResources().getString(R.string.xn_cs_chat_fw_yy);

			voiceButton.dialog.setCanceledOnTouchOutside(false);
			// Neither back nor outside touches can dismiss the dialog; only cancel and messages 0
			// or 4 close it.
			voiceButton.dialog.setCancelable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
