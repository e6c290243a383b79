/*
 * Feeds a ListView with the newest messages of a ChatSession. getCount caps visibleCount at
 * pagesize, and each position the list asks for is shifted by messageList.size() - visibleCount to
 * a real index. getMessageType then picks a row layout from msgType, chatMode and the sender uid,
 * and getView fills that layout through the bind and set helpers. Voice playback is adapter-wide
 * state (mediaPlayer, playing, playingImage, playingAnimation, playedVoiceType, lastPlayedPath)
 * shared by bindVoice, VoiceClickListener, playVoice, stopVoice and setSpeakerOn. Long presses
 * open showPopupMenu, and link taps end in handleLinkClick, which drops the one tap after a long
 * press through suppressClick.
 */
package app.valuation.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.activity.LeaveMsgActivity;
import cn.xiaoneng.activity.ShowPictureActivity;
import cn.xiaoneng.activity.XNExplorerActivity;
import cn.xiaoneng.uiview.CustomImageView;
import cn.xiaoneng.uiview.RobotTextView;
import cn.xiaoneng.video.XNVideoPlayer;

import app.chat.SessionManager;
import app.chat.message.ChatMessage;
import app.chat.message.EvaluateMessage;
import app.chat.message.PictureMessage;
import app.chat.message.RichTextMessage;
import app.chat.message.TextMessage;
import app.chat.message.VideoMessage;
import app.chat.message.VoiceMessage;
import app.chat.ui2.InflatingLayout;
import app.chat.util.SdkUtils;
import app.chat2.ChatDispatcher;
import app.chat2.ChatManager;
import app.chat2.ChatSession;
import app.chat3.DebugLog;
import app.chat3.LinkUtils;
import app.chat3.XmlUtils;
import app.emoji.EmojiManager;
import app.image.loader.ImageLoader;
import app.model.BaseUser;
import app.model.ChatParams;
import app.model.NoticeInfo;
import app.util.AppUtils;
import app.voice.AudioDownloader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息列表适配器
 *
 */
public class MessageAdapter extends BaseAdapter {

	public AudioOutput audioOutput;// 音频输出设备
	public int playingType;// 播放声音的类型 4左 5 右
	public AnimationDrawable playingAnimation;// 是播放声音的动画
	public ImageView playingImage;// 是播放声音的图标
	public TextView copiedView;
	/**
	 * Starts as an idle player, so the isPlaying() checks in stopVoice and setSpeakerOn are false
	 * until playVoice has replaced it with a fresh instance.
	 */
	public MediaPlayer mediaPlayer = new MediaPlayer();// 播放音频的
	/**
	 * Set by each playVoice call; setSpeakerOn restarts playback on this view.
	 */
	public ImageView currentImageView = null;// 声音图标，和播放切换效果
	/**
	 * Path of the last voice playVoice was asked to play, set even when the file turns out to be
	 * missing; setSpeakerOn replays it.
	 */
	public String playingPath = "";// 正在播放的语音
	public boolean playing = false;// 是否正在播放语音
	/**
	 * Set by the long-press listeners of setTextLongClick and bindCardText. handleLinkClick clears
	 * it and returns without acting, so only the next link tap is dropped.
	 */
	public boolean suppressClick = false;// 是否点击的不是链接，是长按

	/**
	 * Voice url to local file path. When the url is present here, VoiceClickListener plays the
	 * mapped file instead of starting a download.
	 */
	public Map<String, String> downloadedPaths = new HashMap<String, String>();// 下载路径
	public Map<String, BaseUser> contactMap = null;
	public ChatSession session = null;
	public ChatParams config = null;// SDK配置

	/**
	 * Set by playVoice to the file it started. bindVoice compares it with a message's voiceLocal,
	 * so a recycled row showing the voice that is still playing gets the animated icon back.
	 */
	public String lastPlayedPath = ""; // 记录上一次播放的音频路径
	/**
	 * Real list index of the voice row last tapped. A tap on that same row while playing stops
	 * playback instead of restarting it.
	 */
	public int selectedPosition = -1;
	public int copiedPosition = 0;
	/**
	 * touchDown and touchUp bracket one press on a picture WebView in setPictureTouch. An up more
	 * than 1000 ms after the down counts as a long press.
	 */
	public long touchDown = 0L;// 触摸按下时间
	public long touchUp = 0L;// 触摸松开时间

	/**
	 * 当前显示的消息数量
	 */
	public int visibleCount = 20;
	/**
	 * computeCount caps visibleCount at this value. With 35 messages, only the newest 20 (real
	 * indexes 15 to 34) are shown.
	 */
	public int pagesize = 20;
	/**
	 * Type of the voice playVoice last started. stopVoice(playedVoiceType) uses it to put back the
	 * idle icon of the side that was playing, rather than that of the row just tapped.
	 */
	public int playedVoiceType = XNR_VOICE;

	public Context context;
	public LayoutInflater inflater;
	public int chatMode;// 0个人单聊 1 多人会话
	public ChatActivity chatActivity;
	/**
	 * Holds the session's own list object, so getCount and getView always read the session's
	 * current messages.
	 */
	public List<ChatMessage> messageList;

	/**
	 * Chosen by setSpeakerOn. playVoice maps EARPIECE to STREAM_VOICE_CALL and any other value,
	 * including the initial null, to STREAM_MUSIC.
	 */
	public enum AudioOutput {
		EARPIECE, SPEAKER
	}// 听筒，扬声器

	/**
	 * 构造函数
	 *
	 * @param context
	 * @param session
	 * @param mode
	 */
	public MessageAdapter(Context context, ChatSession session,
						  int mode, ChatActivity chatActivity) {
		// A null session leaves config, messageList and contactMap null. computeCount then reports
		// 0 rows, so the list never asks getView, which needs contactMap, for a row.
		this.context = context;
		inflater = LayoutInflater.from(context);
		chatMode = mode;
		this.chatActivity = chatActivity;
		this.session = session;

		if (session != null) {
			config = session.settings;
			messageList = session.messageList;
			contactMap = session.members;
		}
	}

	/**
	 * 内容部分id
	 */
	private static final int
			GUEST_TEXT = 0,
			XNR_TEXT = 1,
			GUEST_MIXED_PIC = 2,
			XNR_PIC = 3,
			GUEST_VOICE = 4,
			XNR_VOICE = 5,
			GUEST_WEB = 6,
			XNR_WEB = 7,
			SHOW_TIPS = 8,
			GUEST_IMAGE_TEXT = 9,
			XNR_IMAGE_TEXT = 10,
			GUEST_VIDEO = 11,
			XNR_VIDEO = 12,
			GUEST_CUSTOM = 14;

	/**
	 * Returned types run from 0 to 14 with no type 13, so 15 covers the largest. The -1 that
	 * getMessageType gives for other messages equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so those
	 * rows are not recycled.
	 */
	@Override
	public int getViewTypeCount() {
		return 15;
	}

	/**
	 * 设置文本消息的内容及点击事件
	 *
	 * @param tv
	 * @param m
	 * @param showLink
	 */
	public final void bindTextContent(TextView tv, final TextMessage m, int showLink) {
		// Returns early for a null view, and an empty message clears the old text of a recycled
		// view. When config.keyword occurs in the text, only EmojiManager's keyword highlight is
		// shown and the method ends, so no link, leave-message or emoji spans are added. Otherwise
		// URL spans, the optional showLink 0 spans and emoji images are layered onto one
		// SpannableStringBuilder before a single setText.
		if (tv == null) {
			return;
		}

		if (TextUtils.isEmpty(m.content)) {
			tv.setText("");
			return;
		}

		/*******高亮显示关键词*********************/
		if (config != null && config.keyword != null && config.keyword.trim().length() != 0
				&& m.content.contains(config.keyword)) {
			// Auto-linking is switched off so the highlight spans are the only styling on the
			// text.
			tv.setAutoLinkMask(0);
			tv.setFocusable(true);//获取焦点
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						//正文内容除去关键词之前的内容
						String string = m.content.substring(m.content.indexOf(config.keyword));
						if (string.contains(" ")) {
							string.substring(0, string.indexOf(" "));
						}
						Objects.requireNonNull(ChatDispatcher.getInstance());
					} catch (Exception e) {
						Toast.makeText(context, context.getResources().getString(2131886505), Toast.LENGTH_SHORT).show();
					}
				}
			});
			tv.setText(EmojiManager.getInstance().highlightKeyword(context, m.content, config.keyword));
			return;
		}

		//文本内容
		String text = m.content;

		if (!TextUtils.isEmpty(text)) {
			SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
			// findUrls returns matches in text order with repeats kept. It is never null here
			// because text is not empty.
			List urlList = findUrls(spannableString.toString());

			if (urlList.size() != 0) {
				String url = "";
				// url remembers the last URL placed by the else branch. A match equal to it is
				// spanned at its last occurrence with UrlLinkSpan, and any other match at its
				// first occurrence with UrlLinkSpan2. For text "a U b U", with U a 9-character
				// URL, the first match gets UrlLinkSpan2 over 2 to 11 and the repeat gets
				// UrlLinkSpan over 14 to 23.
				for (int p = 0; p < urlList.size(); p++) {
					if (url.equals("" + urlList.get(p))) {
						UrlLinkSpan uls = new UrlLinkSpan(this, "" + urlList.get(p));
						int begin = text.lastIndexOf("" + urlList.get(p));
						int end = text.lastIndexOf("" + urlList.get(p));
						spannableString.setSpan(uls, begin, end + ("" + urlList.get(p)).length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						UrlLinkSpan2 uls2 = new UrlLinkSpan2(this, "" + urlList.get(p));
						int begin = text.indexOf("" + urlList.get(p));
						int end = text.indexOf("" + urlList.get(p));
						spannableString.setSpan(uls2, begin, end + ("" + urlList.get(p)).length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						url = "" + urlList.get(p);
					}
				}
			}

			// Only showLink 0, which getView's robot branch passes, adds these spans. The text is
			// split on a resource string, and the span starts where its first occurrence begins.
			// With 5 characters before it, LeaveMessageSpan covers 5 to 7, or ServiceInfoSpan
			// covers 5 to 8.
			if (showLink == 0) {
				if (text.contains(context.getResources().getString(2131886439))) {
					String str[] = spannableString.toString().split(context.getResources().getString(2131886439));
					spannableString.setSpan(new LeaveMessageSpan(this), str[0].length(),
							str[0].length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				} else if (text.contains(context.getResources().getString(2131886450))) {
					String str[] = spannableString.toString().split(context.getResources().getString(2131886450));
					spannableString.setSpan(new ServiceInfoSpan(this), str[0].length(),
							str[0].length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				}
			}

			//处理表情
			EmojiManager emojiManager = EmojiManager.getInstance();
			// Any bracketed run such as "[abc]" is handed to EmojiManager to be replaced with an
			// image. A conversion failure is ignored, and the text is then shown without those
			// images.
			Pattern mPattern = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
			try {
				emojiManager.convertNormalStringToSpannableString(context, spannableString, mPattern, 0);
			} catch (Exception e) {
			}

			tv.setText(spannableString);
		}

	}

	/**
	 * 匹配URL的正则表达式
	 *
	 * @param url
	 * @return
	 */
	public final List findUrls(final String url) {

		// Returns null for empty input, otherwise every match in order, repeats included. A match
		// starts either with http, https or ftp followed by "://", or with a www-style prefix. It
		// continues with a host ending in a dot and 2 to 4 letters, an optional ":port" and an
		// optional path of letters, digits and the listed symbols, case ignored. A space ends a
		// match because the path set has none.
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		String p = "((http[s]?|ftp)://[a-zA-Z0-9.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9.\\-~!@#$%^&*+?:_/=<>]*)?)";
		Pattern pattern = Pattern.compile(p, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(url);

		SpannableStringBuilder ssb = new SpannableStringBuilder(url);
		ssb.clearSpans();
		List urls = new ArrayList();

		while (matcher.find()) {
			urls.add(matcher.group());
		}

		return urls;
	}

	/**
	 * 显示时间的处理
	 *
	 * @param tv
	 * @param m
	 * @param position
	 */
	public final void bindTime(TextView tv, ChatMessage m, int position) {
		// position is a real index into messageList. The label shows when the message is the first
		// visible row, or when it is at least 30000 ms after the previous message; when that
		// previous message is a 0x20a (522) tip, the one before it is used. Otherwise, a previous
		// time of 0 or no previous message hides the label. With a previous message at 10:00:00,
		// one at 10:00:20 gets no label and one at 10:00:45 gets one.
		if (tv == null) {
			return;
		}

		String showTime = "";
		String thisTime = m.time + "";

		/*与上一条消息间隔小于30秒时不显示时间*/
		if (messageList != null && position >= 0) {
			ChatMessage lastMessage = null;

			/*取上一条消息*/
			if (position != 0) {
				lastMessage = messageList.get(position - 1);
				/*如果是提示消息，取上上一条消息*/
				if (lastMessage.subType == 0x20a
						&& position > 1) {
					lastMessage = messageList.get(position - 2);
				}
			}

			/*当前显示列表第一条消息在消息列表中的索引*/
			int firstIndex = messageList.size() - visibleCount;

			long last = lastMessage != null ? lastMessage.time : 0l;

			long now = Long.parseLong(thisTime);

			if (position == firstIndex
					|| (last != 0
					&& (now - last < 30*1000) == false)) {
				Long time = Long.parseLong(thisTime);
				SimpleDateFormat format = new SimpleDateFormat(
						"MM-dd HH:mm");
				showTime = format.format(new Date(time));
				// The first six characters are month, day and the space after them. They are
				// compared with the same prefix of the current time below.
				String thisDay = showTime.substring(0, 6);
				try {
					String currentDay;

					/*获取当前时间*/
					Date currentDat = new Date();
					// The current time is formatted, parsed and formatted again, which yields
					// today's month-day prefix for the comparison.
					SimpleDateFormat currFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					String currentFTime = currFormat.format(currentDat);
					Date nowTimes = currFormat.parse(currentFTime);
					long last2000Time = nowTimes.getTime(); /*当前时间--毫秒，从1970/1/1时刻到现在*/

					last2000Time = Long.parseLong(last2000Time + "");
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"MM-dd HH:mm");
					currentDay = dateFormat.format(new Date(last2000Time));
					currentDay = currentDay.substring(0, 6);  //当前日期MM-dd

					if (thisDay.equals(currentDay)) {
						/* 消息日期和当前日期一致时只显示小时和分钟 */
						showTime = new SimpleDateFormat("HH:mm").format(new Date(time));
					}
				} catch (Exception e) {
					// A failure here keeps the full month-day form already in showTime.
					e.printStackTrace();
				}
			}
		}


		// The label is hidden when none was chosen, so a recycled row does not keep the time of
		// the message it showed before.
		if (showTime != null && showTime.trim().length() != 0) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(showTime);
		} else {
			tv.setVisibility(View.GONE);
		}

	}

	/**
	 * 加载图片
	 *
	 * @param path  本地缓存路径
	 * @param url   网络路径
	 * @param view  加载图片的组件
	 * @param error 加载失败的图片
	 */
	public final void loadImage(int type, String path, String url, ImageView view, int error) {
		// url is used as the source whenever it is non-null, even if blank, with path passed
		// alongside, and error fills two drawable slots. Callers pass type 1 for avatars, 2 for
		// pictures and thumbnails, and 4 for card images.
		String uri = url != null ? url : path;
		ImageLoader.getInstance(context).display(type, path, uri, view,
				null, error, error, null);

	}

	/**
	 * 加载语音文件
	 *
	 * @param type
	 * @param layout
	 * @param voiceIcon
	 * @param m          语音消息
	 * @param position   语音消息索引
	 */
	public final void bindVoice(final int type, RelativeLayout layout,
						   final ImageView voiceIcon, final VoiceMessage m, final int position) {

		// Does nothing without a layout and icon. A message with a voice url uses the xn_audio_dir
		// setting plus msgId and ".amr", so msgId "m1" gives that directory followed by "m1.amr";
		// without a url, voiceLocal is used. The icon shows the idle image for its side, unless
		// this message's voiceLocal equals lastPlayedPath while playing. In that case the animated
		// image is restarted and recorded in playingAnimation and playingImage, so stopVoice
		// reaches this recycled view.
		if (layout == null || voiceIcon == null) {
			return;
		}

		final String url = m.voiceUrl;
		final String fileName = m.msgId + ".amr"; //声音文件名称 .amr格式

		/*语音文件路径*/
		String path = "";
		if (url != null && url.trim().length() != 0) {
			path = (String) SdkUtils.getSettings().get("xn_audio_dir")
					+ fileName;
		} else {
			path = m.voiceLocal;
		}

		if (!lastPlayedPath.equals(m.voiceLocal)) {
			if (type == XNR_VOICE) {
				voiceIcon.setImageResource(2131231013);
			} else if (type == GUEST_VOICE) {
				voiceIcon.setImageResource(2131230880);
			}
		} else {
			if (playing == true) {
				if (type == XNR_VOICE) {
					voiceIcon.setImageResource(2131231070);
				} else if (type == GUEST_VOICE) {
					voiceIcon.setImageResource(2131231071);
				}
				// The playing icon resources must be AnimationDrawables for this cast, and start()
				// is needed because a newly set AnimationDrawable does not run by itself.
				AnimationDrawable ani = (AnimationDrawable) voiceIcon.getDrawable();
				ani.start();
				playingAnimation = ani;
				playingImage = voiceIcon;

			}
		}
		// Every bind overwrites playingType, so it holds the type of the last voice row bound,
		// which setSpeakerOn passes to playVoice.
		playingType = type;
		// The listener captures this row's url, path and position, and each bind of a recycled row
		// replaces it.
		layout.setOnClickListener(new VoiceClickListener(type, url, path, fileName, voiceIcon, m, position));

	}

	/**
	 * A tap on a voice bubble: stops the voice playing in it, or plays its local file, its
	 * downloaded file, or has AudioDownloader fetch url as fileName (to path) first.
	 */
	public class VoiceClickListener implements View.OnClickListener {
		public final MessageAdapter adapter = MessageAdapter.this;
		public final int type;
		public final String url;
		public final String path;
		public final String fileName;
		public final ImageView image;
		public final VoiceMessage m;
		public final int position;

		public VoiceClickListener(int type, String url, String path, String fileName, ImageView image,
								  VoiceMessage m, int position) {
			this.type = type;
			this.url = url;
			this.path = path;
			this.fileName = fileName;
			this.image = image;
			this.m = m;
			this.position = position;
		}

		/** Plays the voice once AudioDownloader has it. */
		public class ChatPanelItem implements AudioDownloader.DownloadListener {
			public final VoiceClickListener outer = VoiceClickListener.this;
		}

		@Override
		public void onClick(View v) {
			// selectedPosition is set before any playback, so a second tap on this row while
			// playing takes the stop branch. An existing voiceLocal file wins over a
			// downloadedPaths entry, and a download starts only when neither is available.
			final ImageView voiceIcon = image;
			/*正在播放声音，点击停止播放*/
			if (playing == true && selectedPosition == position) {
				stopVoice(type);
			} else { /*点击的当前不是播放的语音*/
				selectedPosition = position;
				if (m.voiceLocal != null && m.voiceLocal.trim().length() != 0
						&& new File(m.voiceLocal).exists()) {
					playVoice(type, m.voiceLocal, voiceIcon, 0);
				} else {
					boolean download = downloadedPaths.containsKey(url);
					if (download) {
						playVoice(type, downloadedPaths.get(url), voiceIcon, 0);
					} else {
						// Stops the previous voice with its own type so its icon returns to idle,
						// then shows the animation on this row while AudioDownloader fetches url
						// under fileName.
						stopVoice(playedVoiceType);
						if (type == XNR_VOICE) {
							voiceIcon.setImageResource(2131231070);
						} else if (type == GUEST_VOICE) {
							voiceIcon.setImageResource(2131231071);
						}

						AnimationDrawable ani = (AnimationDrawable) voiceIcon.getDrawable();
						ani.start();

						AudioDownloader.DownloadListener callback = new ChatPanelItem();

						AudioDownloader downloader = new AudioDownloader(callback);
						downloader.execute(url, fileName);
					}
				}
			}
		}
	}

	/*
	 * webview点击事件与长按事件冲突（点击事件会触发）解决
	 *
	 * @param wv
	 * @param pm
	 */
	public final void setPictureTouch(WebView wv, final PictureMessage pm) {
		// Returns false for every event, so the WebView still receives the whole gesture. On
		// ACTION_UP within 1000 ms of ACTION_DOWN, it opens ShowPictureActivity with the picture
		// type, source and local path, sending "unknown" for any that is blank; a press held 1500
		// ms opens nothing. session.hasHistory is set before launching, as it is before every
		// screen this adapter opens.
		if (wv == null) {
			return;
		}
		wv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					touchDown = System.currentTimeMillis();

				} else if (action == MotionEvent.ACTION_UP) {
					touchUp = System.currentTimeMillis();

					if (touchUp - touchDown > 1000) {

						return false;
					} else {
						session.hasHistory = true;
						Intent intent = new Intent(context,
								ShowPictureActivity.class);
						if (pm.pictureType != null
								&& pm.pictureType.trim().length() != 0) {
							intent.putExtra("picturetype", pm.pictureType);
						} else {
							intent.putExtra("picturetype", "unknown");
						}

						if (pm.pictureSource != null
								&& pm.pictureSource.trim().length() != 0) {
							intent.putExtra("picturesource", pm.pictureSource);
						} else {
							intent.putExtra("picturesource", "unknown");
						}

						if (pm.pictureLocal != null
								&& pm.pictureLocal.trim().length() != 0) {
							intent.putExtra("picturelocal", pm.pictureLocal);
						} else {
							intent.putExtra("picturelocal", "unknown");
						}

						context.startActivity(intent);
					}
				}
				return false;

			}
		});

	}

	/**
	 * 长按View产生一个弹出层
	 *
	 * @param anchor    要长按的View布局
	 * @param url       链接的内容
	 * @param text      当前长按的内容
	 * @param position  显示列表的消息哪一条
	 */
	public static void showPopupMenu(final MessageAdapter adapter, final Context context, View paramView, final String url, final String text,
									  final int type, final int position, boolean hasLink) {

		// Static, so the adapter is passed in explicitly. A null anchor shows nothing, and
		// adapter.chatActivity must be non-null because its goodsBar sets the top limit. The popup
		// is measured with UNSPECIFIED specs first, because its size is needed for the offsets
		// before it is shown.
		if (paramView == null)
			return;
		View popView = ((LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				2131493029, null);
		PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		int xoffInPixels, yoffInPixels;

		int[] posXY = new int[2];
		paramView.getLocationOnScreen(posXY);
		popView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int popupViewHeight = popView.getMeasuredHeight();
		int popupViewWidth = popView.getMeasuredWidth();

		// Text rows center the popup on the anchor. Anchor x 200, anchor width 300 and popup width
		// 160 give 200 - 80 + 150 = 270, and showAtLocation adds 100 for a final x of 370. Other
		// types start from x 0.
		switch (type) {
			case GUEST_TEXT:
				xoffInPixels = posXY[0] - popupViewWidth / 2 + (paramView.getWidth() / 2);
				break;

			case XNR_TEXT:
				xoffInPixels = posXY[0] - popupViewWidth / 2 + (paramView.getWidth() / 2);

				break;

			default:
				xoffInPixels = 0;

		}

		// The popup sits four fifths of its height above the anchor's top: anchor y 600 and popup
		// height 100 give 520, before the limit below is applied.
		yoffInPixels = posXY[1] - popupViewHeight * 4 / 5;
		int base;
		// The lower limit is 50 dp when chatActivity.goodsBar is GONE and 130 dp otherwise. A position
		// above that limit is moved to limit + 10 px.
		if (adapter.chatActivity.goodsBar.getVisibility() == View.GONE) {
			base = 50;
		} else {
			base = 130;
		}
		base = XmlUtils.dpToPx(adapter.context, base);
		if (yoffInPixels < base) {
			yoffInPixels = base + 10;
		}

		TextView copyText;
		TextView browseText;

		// With a link, both the copy and browse items show; without one, browse is hidden and copy
		// gets its own background.
		if (hasLink) {
			copyText = (TextView) popView.findViewById(2131296358);
			browseText = (TextView) popView.findViewById(2131296359);
			browseText.setVisibility(View.VISIBLE);
		} else {
			copyText = (TextView) popView.findViewById(2131296358);
			copyText.setBackgroundResource(2131231075);

			browseText = (TextView) popView.findViewById(2131296359);
			browseText.setVisibility(View.GONE);
		}

		popupWindow.showAtLocation(paramView, Gravity.TOP | Gravity.LEFT, xoffInPixels + 100,
				yoffInPixels);

		// The plain copy listener gets the anchor view and position. With a link, copy receives
		// text and browse receives url.
		if (!hasLink) {

			copyText.setOnClickListener(new CopyTextClickListener(adapter, position, paramView, context, popupWindow));

		} else if (hasLink) {

			/*
			 * 点击剪切板拷贝内容
			 */
			copyText.setOnClickListener(new ClipboardCopyListener(adapter, text, context, popupWindow));

			/*
			 * 点击执行链接
			 */
			browseText.setOnClickListener(new ClipboardCopyListener2(adapter, url, context, popupWindow));
		}
	}

	/**
	 * 初始化显示动图的WebView
	 *
	 * @param wv
	 */
	public final void setupWebView(WebView wv) {
		// Prepares a picture WebView once, when its row is inflated. Password saving is off, wide
		// viewport with overview mode fits the page to the view width, and nothing is cached. The
		// ChatWebViewClient shows the view after each finished page, so a reused row stays hidden
		// until its new page is done. about:blank gives the view an initial page.
		if (wv == null) {
			return;
		}
		wv.getSettings().setSavePassword(false);
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		wv.setWebViewClient(
				new ChatWebViewClient(this, wv));
		wv.loadUrl("about:blank");

	}

	/**
	 * 在WebView中加载图片
	 *
	 * @param type       加载类型
	 * @param wv         本地路径
	 * @param webview    网络路径
	 * @param videoThumb 显示图片的WebView
	 */
	public final void loadWebImage(int type, String wv, String webview, WebView videoThumb) {
		// Parameters hold what their names do not suggest: wv is the local path, webview the
		// network url, and videoThumb the WebView. Only the WebView slot is filled; the ImageView
		// slot is null and both drawable slots are 0. A null WebView loads nothing.
		if (videoThumb == null) {
			return;
		} else {
			ImageLoader.getInstance(context).display(type, wv, webview, null,
					videoThumb, 0, 0, null);
		}

	}

	/**
	 * View holder kept in the tag of GUEST_WEB rows; textCardThumb is the WebView that shows the
	 * picture.
	 */
	public class WebCardHolder {
		public TextView webTime;
		public TextView webTitle;
		public ImageView webHeadIcon;
		public WebView textCardThumb;
	}

	/**
	 * View holder for XNR_WEB rows, with the progress and failure views that bindSendStatus
	 * toggles.
	 */
	public class WebMsgHolder {
		public TextView webTime;
		public ProgressBar webSending;
		public ImageView webHeadIcon;
		public ImageView state;
		public WebView webMsgThumb;
	}

	/**
	 * View holder for GUEST_CUSTOM rows; relativeLayout receives the custom view on each bind.
	 */
	public class CustomMsgHolder {
		public TextView time;
		public RelativeLayout relativeLayout;
		public ProgressBar sending;
		public ImageView state;
		public CustomImageView webHeadIcon;
	}

	/**
	 * 语音holder
	 *
	 */
	public class VoiceHolder {
		/**
		 * Fields of the XNR_VOICE holder. voiceContent is the bubble whose width bindVoiceLength
		 * sets and whose taps bindVoice handles.
		 */
		public RelativeLayout voiceContent;
		public TextView voiceSize;
		public TextView voiceTime;
		public ProgressBar voiceSending;
		public ImageView voiceState;
		public CustomImageView voiceHead;
		public ImageView voicePlayer;
	}

	/**
	 * 访客语音holder
	 */
	public class TextCardHolder {
		/**
		 * Used by GUEST_VOICE rows; rl is the bubble passed to bindVoiceLength and bindVoice.
		 */
		public RelativeLayout rl;
		public ImageView playicon;
		public CustomImageView webHeadIcon;
		public TextView duration;
		public TextView time;
		public TextView textCardTitle;
	}

	/**
	 * 对方视频holder
	 */
	public class VideoRemoteHolder {
		/**
		 * Used by XNR_VIDEO rows, with progressBar and state for bindSendStatus.
		 */
		public TextView time;
		public ProgressBar progressBar;
		public ImageView state;
		public ImageView videoThumb;
		public CustomImageView webHeadIcon;
	}

	/**
	 * View holder for GUEST_VIDEO rows, which show no send status.
	 */
	public class VideoLocalHolder {
		public TextView time;
		public ImageView videoThumb;
		public CustomImageView webHeadIcon;
	}

	/**
	 * 访客图片holder
	 *
	 */
	public class ImageHolder {
		/**
		 * Used by GUEST_MIXED_PIC rows: webMsgThumb shows emotion pictures and picPlayer shows
		 * thumbnails of other pictures.
		 */
		public TextView webTitle;
		public TextView webTime;
		public ImageView picPlayer;
		public ImageView webMsgThumb;
		public CustomImageView webHeadIcon;
	}

	/**
	 * 对方图片holder
	 */
	public class PictureHolder {
		/**
		 * Used by XNR_PIC rows: picPlayer shows emotion pictures, webMediaPlayer shows thumbnails,
		 * webMediaThumb is the avatar, and webMediaState and webMediaIcon feed bindSendStatus.
		 */
		public TextView webMediaTime;
		public ImageView webMediaPlayer;
		public ImageView picPlayer;
		public CustomImageView webMediaThumb;
		public ProgressBar webMediaState;
		public ImageView webMediaIcon;
	}

	/**
	 * 对方文字holder
	 */
	public class AvatarHolder {
		/**
		 * Used by XNR_TEXT rows; progressBar and loseImage feed bindSendStatus.
		 */
		public TextView timeView;
		public TextView contentView;
		public ProgressBar progressBar;
		public ImageView loseImage;
		public CustomImageView chatHead;
	}

	/*******
	 * 普通纯文字holder
	 **********
	 */
	public class TextMsgHolder {
		/**
		 * Used by GUEST_TEXT rows. Their layout holds plain text, an option list (rightList,
		 * textviewSelection) and a card (singleLayout) at once, and getView toggles their
		 * visibility per message.
		 */
		public RelativeLayout rightList;
		public TextView title;
		public TextView chatTime;
		public TextView chatContent;
		public CustomImageView headIcon;

		/******* 名片信息 **********/
		public ImageView singleIcon;
		public TextView singleTitle;
		public TextView singleDescribe;

		public LinearLayout checkBoxList;
		public RelativeLayout singleLayout;
		public TextView radioText;
		public View vMenuList;
		public RelativeLayout richLayout;

		public RobotTextView textviewSelection;
	}

	/**
	 * View holder for SHOW_TIPS rows; rl_content is hidden for tip subtypes without text.
	 */
	public class TipHolder {
		public TextView tip;
		public RelativeLayout rl_content;
	}

	/**
	 * View holder for GUEST_IMAGE_TEXT rows. It inflates the same layout as GUEST_TEXT but keeps
	 * different fields. The two are separate view types, so a view carrying one holder is never
	 * passed to the other case.
	 */
	public class ItemHolder {
		public TextView richTitle;
		public TextView time;
		public TextView rich_content;
		public CustomImageView headIcon;
		public ImageView rich_pic;
		public TextView rich_name;
		public TextView rich_tele;
		public RelativeLayout rich_rl;
		public TextView rich_describe;
		public View rich_view;
	}

	/**
	 * 绑定语音消息的长度，已经从秒转换成固定的像素
	 *
	 * @param layout 语音消息总布局
	 * @param length 长度的消息
	 * @param m      消息对象
	 */
	public final void bindVoiceLength(RelativeLayout layout, TextView length, VoiceMessage m) {

		// Width in dp is screenWidthDp * 8/20 * seconds/60 + 60, with seconds capped at 61. A 1080
		// px screen at density 3 is 360 dp, so 30 s gives 360 * 0.4 * 0.5 = 72, or 132 dp.
		// Anything over 60 s becomes 61 s: 146 + 60 = 206 dp. The cap is written back to the
		// message and marked by moreLength, so later binds keep 61. A voiceLength of 0 leaves the
		// width unchanged.
		int[] sizes = XmlUtils.screenSize;

		if (layout == null || length == null) {
			return;
		}

		ViewGroup.LayoutParams params = layout.getLayoutParams();

		if (m.voiceLength != 0) {
			if (m.voiceLength > 60) {
				m.moreLength = true;
				m.voiceLength = 61;
			} else {
				m.moreLength = false;
			}

			Context context = this.context;
			// The screen size is measured once and cached in XmlUtils.screenSize. context must be an
			// Activity for the cast.
			if (sizes[0] == 0 && sizes[1] == 0) {
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
				sizes[0] = dm.widthPixels;
				sizes[1] = dm.heightPixels;
			}

			int screenWidth = (int) (sizes[0] / context.getResources()
					.getDisplayMetrics().density + 0.5f);// 屏幕宽度
			int totalWidth = (int) (screenWidth * 8.0f / 20.0f * (m.voiceLength / 60.0f));

			totalWidth = totalWidth + 60;

			params.width = XmlUtils.dpToPx(this.context, totalWidth);
			layout.setLayoutParams(params);
		}

		// A label shows only when the length is known and voiceMp3Url is a network url. A capped
		// robot voice reads "60+", others show the seconds followed by a double prime, and every
		// other case clears the label of a recycled row.
		if (m.voiceLength != 0
				&& URLUtil.isNetworkUrl(m.voiceMp3Url)) {

			if (m.moreLength && m.uid.contains("_ISME9754_T2D_robot")) {
				length.setText((m.voiceLength - 1) + "+");
			} else {
				length.setText(m.voiceLength + "″ ");
			}

		} else {
			length.setText("");
		}

	}

	public final void bindSendStatus(final ChatMessage m, final ProgressBar sending,
								final ImageView statusWarn) {
		// Maps sendStatus onto the spinner and the failure icon: 0 and 1 show the spinner, 2 shows
		// neither, and 3 shows the failure icon. Status 6 and unlisted values change nothing, so a
		// recycled row keeps the visibilities it had.
		if (sending == null || statusWarn == null) {
			return;
		}

		switch (m.sendStatus) {
			case 6:
				break;
			case 0:
			case 1:
				sending.setVisibility(View.VISIBLE);
				statusWarn.setVisibility(View.INVISIBLE);
				break;
			case 2:
				sending.setVisibility(View.INVISIBLE);
				statusWarn.setVisibility(View.INVISIBLE);
				break;
			case 3:
				sending.setVisibility(View.INVISIBLE);
				statusWarn.setVisibility(View.VISIBLE);

				// Tapping the failure icon marks the message for resubmission, resets retryCount
				// to 0 and hands the message to sendAndCheckMedia. It then switches straight back
				// to the spinner without waiting for a new status.
				statusWarn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m.resubmit = true;
						m.retryCount = 0;
						AppUtils.getInstance().sendAndCheckMedia(m);
						sending.setVisibility(View.VISIBLE);
						statusWarn.setVisibility(View.INVISIBLE);

					}
				});
				break;

		}
	}

	/**
	 * 设置视频的点击播放事件
	 *
	 * @param videoPlay 播放视频的按钮
	 * @param vm        视频消息
	 */
	public final void setVideoClick(ImageView videoPlay, final VideoMessage vm) {
		// videoPlay must be non-null. The tap passes both the video url and the local path to
		// XNVideoPlayer.
		videoPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				session.hasHistory = true;
				Intent intent = new Intent(context,
						XNVideoPlayer.class);
				intent.putExtra("videourl", vm.videoUrl);
				intent.putExtra("localpath", vm.videoLocal);
				context.startActivity(intent);
			}
		});

	}

	/**
	 * @param position 当前显示列表中的索引
	 * @return 消息对应的布局类型
	 */
	@Override
	public int getItemViewType(int position) {
		//position是显示列表中的索引，需要换算成整个消息列表中的索引
		position = messageList.size() - visibleCount + position;
		return getMessageType(messageList, position);

	}

	/**
	 * 判断当前索引的消息类型
	 *
	 * @return 返回定义的消息类型
	 */
	public final int getMessageType(List<ChatMessage> mes, int position) {
		// position is a real index. msgType 1 maps to the text types, 2 to picture, 5 to
		// SHOW_TIPS, 6 to voice, 7 to image-text and 8 to video; any other value gives -1. For all
		// but tips, the side comes from whether uid contains "_ISME9754_T2D_". In chatMode 0 a uid
		// with it gets the GUEST_ type, in chatMode 1 a uid without it does, and any other
		// chatMode gives -1. getView relies on msgType 2 being a PictureMessage and msgType 5 an
		// EvaluateMessage.
		ChatMessage m = mes.get(position);

		if (m.msgType == 1) {
			if (chatMode == 0) {
				if (m.uid.contains("_ISME9754_T2D_")) {
					return GUEST_TEXT;
				}
				// In chatMode 0, a message without the marker whose subType is 101, 102 or 103
				// becomes GUEST_CUSTOM; chatMode 1 has no custom rows.
				if (m.subType == 101 || m.subType == 102 || m.subType == 103) {
					return GUEST_CUSTOM;
				}
			} else {
				if (chatMode != 1) {
					return -1;
				}
				if (!m.uid.contains("_ISME9754_T2D_")) {
					return GUEST_TEXT;
				}
			}
			return XNR_TEXT;
		}

		// gif pictures go to the WEB types, which getView shows in a WebView. For the GUEST side
		// in chatMode 0 and the XNR side in chatMode 1, a picture counts as gif when pictureSource
		// is non-blank and either pictureType is "gif" or it is an emotion whose source ends in
		// "gif".
		if (m.msgType == 2) {
			PictureMessage pm = (PictureMessage) m;

			if (chatMode == 0) {
				if (m.uid.contains("_ISME9754_T2D_")) {
					if (pm.pictureSource != null
							&& pm.pictureSource.trim().length() != 0
							&& ("gif".equals(pm.pictureType) || (pm.isEmotion == 1 && pm.pictureSource.endsWith("gif")))) {
						return GUEST_WEB;
					}
					return GUEST_MIXED_PIC;
				}
				// For the other side, the local path decides when present, otherwise pictureType
				// does. A pictureLocal ending in ".png" gives XNR_PIC, one ending in "gif" gives
				// XNR_WEB, and a blank pictureLocal with pictureType "gif" also gives XNR_WEB.
				if (pm.pictureLocal != null && pm.pictureLocal.trim().length() != 0
						? !pm.pictureLocal.endsWith("gif") : !"gif".equals(pm.pictureType)) {
					return XNR_PIC;
				}
			} else {
				if (chatMode != 1) {
					return -1;
				}
				// Mirror for chatMode 1: the unmarked side uses the local-path test and becomes
				// GUEST_WEB or GUEST_MIXED_PIC.
				if (!m.uid.contains("_ISME9754_T2D_")) {
					if (pm.pictureLocal != null && pm.pictureLocal.trim().length() != 0
							? pm.pictureLocal.endsWith("gif") : "gif".equals(pm.pictureType)) {
						return GUEST_WEB;
					}
					return GUEST_MIXED_PIC;
				}
				if (pm.pictureSource == null || pm.pictureSource.trim().length() == 0
						|| !"gif".equals(pm.pictureType) && (pm.isEmotion != 1 || !pm.pictureSource.endsWith("gif"))) {
					return XNR_PIC;
				}
			}
			return XNR_WEB;
		}

		if (m.msgType == 5) {
			return SHOW_TIPS;
		}

		// Voice, image-text and video use the same side test as text, without the custom subtypes.
		if (m.msgType == 6) {
			if (chatMode == 0) {
				if (m.uid.contains("_ISME9754_T2D_")) {
					return GUEST_VOICE;
				}
			} else {
				if (chatMode != 1) {
					return -1;
				}
				if (!m.uid.contains("_ISME9754_T2D_")) {
					return GUEST_VOICE;
				}
			}
			return XNR_VOICE;
		}

		if (m.msgType == 7) {
			if (chatMode == 0) {
				if (m.uid.contains("_ISME9754_T2D_")) {
					return GUEST_IMAGE_TEXT;
				}
			} else {
				if (chatMode != 1) {
					return -1;
				}
				if (!m.uid.contains("_ISME9754_T2D_")) {
					return GUEST_IMAGE_TEXT;
				}
			}
			return XNR_IMAGE_TEXT;
		}

		if (m.msgType == 8) {
			if (chatMode == 0) {
				if (m.uid.contains("_ISME9754_T2D_")) {
					return GUEST_VIDEO;
				}
			} else {
				if (chatMode != 1) {
					return -1;
				}
				if (!m.uid.contains("_ISME9754_T2D_")) {
					return GUEST_VIDEO;
				}
			}
			return XNR_VIDEO;
		}

		return -1;

	}

	/**
	 * @param position 当前显示列表中的索引
	 * @return 整个消息列表中的索引
	 */
	public int getRealPosition(int position) {
		// Uses the same offset as getItemViewType, getItem and getItemId, so it is valid only
		// after computeCount has set visibleCount for the current list size.
		return messageList.size() - visibleCount + position;
	}

	/**
	 * 返回当前列表需要显示的数量
	 *
	 * @return
	 */
	public int computeCount() {

		// Sets visibleCount to the smaller of pagesize and the list size and returns it: 7
		// messages give 7, and 50 give 20. Because getCount calls it, every getCount refreshes the
		// offset used by the position mappings. A null list gives 0 and leaves visibleCount as it
		// was.
		if (messageList == null) {
			return 0;
		} else {

			if (pagesize <= messageList.size()) {
				visibleCount = pagesize;
			} else {
				visibleCount = messageList.size();
			}
		}
		return visibleCount;
	}

	@Override
	public int getCount() {
		return computeCount();
	}

	@Override
	public Object getItem(int position) {
		// Returns the message at the real index, the same one getView shows for this row.
		return messageList.get(messageList.size() - visibleCount + position);
	}

	/**
	 * @param position
	 * @return
	 */
	@Override
	public long getItemId(int position) {
		// The real index serves as the id, and it stays with a message as long as no message is
		// inserted before it.
		return messageList.size() - visibleCount + position;
	}

	/**
	 * 每一个消息类型对应一个独立的布局
	 *
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int origin;
		int destination;

		// origin and destination are the fallback avatars of the two sides, chosen for chatMode 0
		// only; other modes pass 0.
		if (chatMode == 0) {
			origin = 2131230934;
			destination = 2131231069;
		} else {
			origin = 0;
			destination = 0;
		}

		// From here on, position is the real index, which bindTime and the click helpers all
		// expect.
		position = getRealPosition(position);
		ChatMessage chatMessage = messageList.get(position);

		/**
		 * 如果当前消息有头像地址，则将该地址赋值给消息对象
		 */
		if (contactMap.get(chatMessage.uid) != null
				&& contactMap.get(chatMessage.uid).iconUrl != null
				&& contactMap.get(chatMessage.uid).iconUrl.trim().length() != 0) {
			// contactMap must be non-null here, so getView needs a session. A contact with a
			// non-empty icon url replaces the message's avatar url and path.
			chatMessage.uicon = contactMap.get(chatMessage.uid).iconUrl;
			chatMessage.uiconLocal = contactMap.get(chatMessage.uid).avatarPath;
		}


		// In chatMode 0, a uid matched by XmlUtils.containsIsmeOnly takes its avatar from config,
		// overriding the contactMap step above. uicon becomes config.iconName, and uiconLocal
		// becomes config.iconPath or else the xn_pic_dir setting plus iconName; iconName "me.png"
		// without iconPath gives that directory followed by "me.png". Without iconName, uicon
		// stays null and uiconLocal is iconPath or the "localresid" marker.
		if (chatMode == 0 &&
				XmlUtils.containsIsmeOnly(chatMessage.uid)) {
			chatMessage.uicon = null;
			chatMessage.uiconLocal = "localresid";

			if (config != null) {
				if (config.iconName != null && config.iconName.trim().length() != 0) {
					chatMessage.uicon = config.iconName;
					if (config.iconPath != null && config.iconPath.trim().length() != 0) {
						chatMessage.uiconLocal = config.iconPath;
					} else {
						String xn_pic_dir = (String) SdkUtils.getSettings().get("xn_pic_dir");
						chatMessage.uiconLocal = xn_pic_dir + config.iconName;
					}
				} else {
					if (config.iconPath != null && config.iconPath.trim().length() != 0) {
						chatMessage.uiconLocal = config.iconPath;
					}
				}
			}
		}

		// Each case reuses convertView through the holder in its tag. ListView hands back only
		// views of the same view type, so each cast matches its case. Exceptions are printed, and
		// the row is returned as far as it was bound.
		switch (getMessageType(messageList, position)) {
			/* 纯文字 */
			case GUEST_TEXT: {
				final TextMessage m = (TextMessage) chatMessage;
				View view = convertView;
				TextMsgHolder holder = null;

				try {
					if (view != null) {
						holder = (TextMsgHolder) view.getTag();
					} else {
						holder = new TextMsgHolder();
						view = inflater.inflate(2131493012, null);

						RelativeLayout m_time_rl = (RelativeLayout) view.findViewById(2131296742);

						holder.chatTime = (TextView) view.findViewById(2131296922);
						holder.chatContent = (TextView) view.findViewById(2131296899);
						holder.title = (TextView) view.findViewById(2131296566);
						holder.headIcon = (CustomImageView) view.findViewById(2131296441);
						holder.vMenuList = view.findViewById(2131296490);
						holder.radioText = (TextView) view.findViewById(2131296479);
						holder.singleTitle = (TextView) view.findViewById(2131296382);
						holder.singleIcon = (ImageView) view.findViewById(2131296381);
						holder.checkBoxList = (LinearLayout) view.findViewById(2131296410);
						holder.singleLayout = (RelativeLayout) view.findViewById(2131296980);
						holder.singleDescribe = (TextView) view.findViewById(2131296380);
						holder.richLayout = (RelativeLayout) view.findViewById(2131296748);
						TextView extraTitle = (TextView) view.findViewById(2131296894);
						TextView extraDescribe = (TextView) view.findViewById(2131296896);
						TextView extraName = (TextView) view.findViewById(2131296915);
						holder.textviewSelection = (RobotTextView) view.findViewById(2131296617);
						holder.rightList = (RelativeLayout) view.findViewById(2131296618);
						view.setTag(holder);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return view;
				}

				try {
					// msg and tip are resource strings. A robot message containing either, without
					// xnLink, is bound with the showLink 0 spans of bindTextContent.
					final String msg = context.getResources().getString(2131886439);
					final String tip = context.getResources().getString(2131886449);

					// statisticReported makes the report run once per message instead of on every bind.
					if (m.statisticReported == false) {
						if (m.sysType == 2) {
							AppUtils.getInstance().reportStatistic(11);
						}

						if (m.sysType == 3) {
							AppUtils.getInstance().reportStatistic(23);
						}

						if (m.sysType == 4) {
							AppUtils.getInstance().reportStatistic(10);
						}
						m.statisticReported = true;
					}

					// The clickable run is the 3 characters right after clickText, so a
					// 5-character clickText gives 5 to 8. A tap sends a NoticeInfo of type 0x14
					// titled clickText2, but only while SessionManager.autoSave or pending is set.
					// It clears the flag it used, so a second tap sends nothing until that flag is
					// set again.
					if (m.hasLink) {

						SpannableString spannableString = new SpannableString(
								m.content);

						spannableString.setSpan(new ClickableSpan() {
													@Override
													public void onClick(View view) {
														if (SessionManager.getInstance().autoSave) {
															NoticeInfo notice2 = new NoticeInfo();
															notice2.title = m.clickText2;
															notice2.type = 0x14;
															notice2.time = "0x000000";

															SessionManager.getInstance().autoSave = false;

															AppUtils.getInstance().sendMessage(notice2);

														} else if (SessionManager.getInstance().pending) {
															NoticeInfo notice2 = new NoticeInfo();
															notice2.title = m.clickText2;
															notice2.type = 0x14;
															notice2.time = "0x000000";

															SessionManager.getInstance().pending = false;

															AppUtils.getInstance().sendMessage(notice2);
														}
													}

													@Override
													public void updateDrawState(
															TextPaint ds) {
														super.updateDrawState(ds);
														ds.setColor(Color.BLUE);
														ds.setUnderlineText(false);
													}
												}, m.clickText.length(),
												m.clickText.length() + 3,
												Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						holder.chatContent.setVisibility(View.VISIBLE);
						holder.singleLayout.setVisibility(View.GONE);
						holder.rightList.setVisibility(View.GONE);
						loadImage(1, m.uiconLocal, m.uicon, holder.headIcon, origin);
						bindTime(holder.chatTime, m, position);
						holder.chatContent
								.setMovementMethod(LinkMovementMethod.getInstance());
						holder.chatContent.setText(spannableString);

					} else if (!m.xnLink && m.uid.contains("robot")
							&& (m.content.contains(msg) || m.content
							.contains(tip))) {

						holder.chatContent.setVisibility(View.VISIBLE);
						holder.rightList.setVisibility(View.GONE);
						loadImage(1, m.uiconLocal, m.uicon, holder.headIcon, origin);

						bindTime(holder.chatTime, m, position);
						bindTextContent(holder.chatContent, m, 0);
						holder.chatContent.setMovementMethod(LinkMovementMethod
								.getInstance());/*让超链接可以点击*/
					} else if (m.xnLink) {
						holder.singleLayout.setVisibility(View.GONE);
						holder.chatContent.setVisibility(View.GONE);
						holder.rightList.setVisibility(View.VISIBLE);
						holder.richLayout.setVisibility(View.GONE);

						holder.title.setText(m.uname);
						loadImage(1, m.uiconLocal, m.uicon, holder.headIcon, origin);

						holder.textviewSelection
								.setMovementMethod(LinkMovementMethod.getInstance());

						// Content is trimmed and stored back on the message. Each line containing
						// "[" is cut to start at its first "[", so the lines "Pick one:", "A)
						// [1]Yes", "[2]No" become "Pick one:", "[1]Yes", "[2]No". Both branches
						// perform the same split.
						m.content = m.content.trim();
						String url[];
						if (((m.content.indexOf("\n")) > (m.content.indexOf("[")))) {
							url = m.content.split("\n");
							for (int p = 0; p < url.length; p++) {
								if (url[p].contains("[")) {
									url[p] = url[p].substring(url[p].toString()
											.indexOf("["));
								}
							}
						} else {
							url = m.content.split("\n");
							for (int p = 0; p < url.length; p++) {
								if (url[p].contains("[")) {
									url[p] = url[p].substring(url[p].toString()
											.indexOf("["));
								}
							}
						}

						setLinkText(holder.textviewSelection, m.content, url);

					} else if (m.card == false) {

						// A plain text row: long press opens the popup, and showLink 9 skips the
						// leave-message spans, which need 0.
						holder.chatContent.setVisibility(View.VISIBLE);
						holder.singleLayout.setVisibility(View.GONE);
						holder.rightList.setVisibility(View.GONE);

						if (m.uname != null) {
							holder.title.setText(m.uname);
						}

						setTextLongClick(holder.chatContent, GUEST_TEXT, position);

						loadImage(1, m.uiconLocal, m.uicon, holder.headIcon, origin);

						bindTime(holder.chatTime, m, position);
						bindTextContent(holder.chatContent, m, 9);
						holder.chatContent.setMovementMethod(LinkMovementMethod
								.getInstance());/*让超链接可以点击*/

					} else {
						// A card row: the body shows the card image, title and description, and
						// radioText gets foreContent and then bindCardText's link handling unless
						// onlyUrl is set.
						holder.rightList.setVisibility(View.GONE);
						holder.richLayout.setVisibility(View.GONE);
						holder.chatContent.setVisibility(View.GONE);
						holder.singleLayout.setVisibility(View.VISIBLE);

						if (m.uname != null) {
							holder.title.setText(m.uname);
						}


						loadImage(1, m.uiconLocal, m.uicon, holder.headIcon, origin);

						/*Time*/
						bindTime(holder.chatTime, m, position);

						/*content*/
						if (m.onlyUrl) {
							holder.vMenuList.setVisibility(View.GONE);
							holder.radioText.setVisibility(View.GONE);
						} else {
							holder.vMenuList.setVisibility(View.VISIBLE);
							holder.radioText.setVisibility(View.VISIBLE);
							holder.radioText.setText(m.foreContent);
							bindCardText(holder.radioText, m.cardUrl, m.content, GUEST_TEXT, position);
						}

						DebugLog.logInfo("名片链接 textmsg2=" + m.content + ",cardTitle=" + m.cardTitle + ",description=" + m.description + ",imageurl=" + m.imageUrl);
						/*线上图片*/
						loadImage(4, m.imageUrl, m.imageUrl, holder.singleIcon, 2131230889);

						/*cardTitle*/
						if (!TextUtils.isEmpty(m.cardTitle)) {
							// INVISIBLE rather than GONE keeps the card's layout when title or
							// description is missing.
							holder.singleTitle.setVisibility(View.VISIBLE);
							holder.singleTitle.setText(m.cardTitle);
						} else {
							holder.singleTitle.setVisibility(View.INVISIBLE);
						}

						/*description*/
						if (!TextUtils.isEmpty(m.description)) {
							holder.singleDescribe.setVisibility(View.VISIBLE);
							holder.singleDescribe.setText(m.description);
						} else {
							holder.singleDescribe.setVisibility(View.INVISIBLE);
						}

						// The card body opens its url on tap and the link popup on long press.
						setLinkLongClick(holder.checkBoxList, m.cardUrl, m.content, GUEST_TEXT, position);
					}
					return view;

				} catch (Exception e) {
					e.printStackTrace();
				}
				return view;
			}
			case XNR_TEXT: {
				final TextMessage m = (TextMessage) chatMessage;
				View view = convertView;
				AvatarHolder holder = null;

				try {
					if (view != null) {
						holder = (AvatarHolder) view.getTag();
					} else {
						holder = new AvatarHolder();
						view = inflater.inflate(2131493013, null);
						holder.timeView = (TextView) view.findViewById(2131296932);
						holder.contentView = (TextView) view.findViewById(2131296779);
						holder.chatHead = (CustomImageView) view.findViewById(2131296550);
						holder.progressBar = (ProgressBar) view.findViewById(2131296679);
						holder.loseImage = (ImageView) view.findViewById(2131296549);
						view.setTag(holder);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return view;
				}

				try {

					// Same text binding as the plain GUEST_TEXT rows, but with showLink 1, the
					// destination avatar and a send status.
					setTextLongClick(holder.contentView, XNR_TEXT, position);

					DebugLog.logInfo("头像测试", m.uid + "," + m.content + "," + m.uiconLocal + "," + m.uicon);

					loadImage(1, m.uiconLocal, m.uicon, holder.chatHead, destination);
					bindTime(holder.timeView, m, position);

					bindTextContent(holder.contentView, m, 1);

					holder.contentView.setMovementMethod(LinkMovementMethod
							.getInstance());/*让超链接可以点击*/

					bindSendStatus(m, holder.progressBar, holder.loseImage);
					return view;

				} catch (Exception e) {
					e.printStackTrace();
				}
				return view;
			}
			case GUEST_MIXED_PIC: {
				PictureMessage m = (PictureMessage) chatMessage;
				View view = convertView;
				ImageHolder holder = null;

				try {
					if (view != null) {
						holder = (ImageHolder) view.getTag();
					} else {
						holder = new ImageHolder();
						view = inflater.inflate(2131493009, null);
						holder.webTime = (TextView) view
								.findViewById(2131296920);
						holder.webTitle = (TextView) view
								.findViewById(2131296562);
						holder.picPlayer = (ImageView) view
								.findViewById(2131296567);
						holder.webMsgThumb = (ImageView) view
								.findViewById(2131296560);
						holder.webHeadIcon = (CustomImageView) view
								.findViewById(2131296557);
						view.setTag(holder);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return view;
				}

				try {

					// Nothing is bound when pictureThumb is blank. An emotion shows its full
					// picture in webMsgThumb, and any other picture shows its thumbnail in
					// picPlayer. Only picPlayer gets the tap that opens ShowPictureActivity, so an
					// emotion, with picPlayer GONE, opens nothing.
					final String thumb = m.pictureThumb;
					if (thumb != null && thumb.trim().length() != 0) {

						holder.webTitle.setText(m.uname);

						loadImage(1, m.uiconLocal, m.uicon, holder.webHeadIcon, origin);
						bindTime(holder.webTime, m, position);

						if (m.isEmotion == 1) {

							holder.webMsgThumb.setVisibility(View.VISIBLE);
							holder.webMsgThumb.setImageResource(2131230997);
							holder.picPlayer.setVisibility(View.GONE);

							loadImage(2, m.pictureLocal, m.pictureSource, holder.webMsgThumb,
									2131230997);

						} else {

							holder.picPlayer.setVisibility(View.VISIBLE);
							holder.picPlayer.setImageResource(2131230997);
							holder.webMsgThumb.setVisibility(View.GONE);

							loadImage(2, m.pictureThumbLocal, m.pictureThumb, holder.picPlayer,
									2131230997);

						}

						setPictureClick(holder.picPlayer, m);

					}
					return view;

				} catch (Exception e) {
					e.printStackTrace();
				}
				return view;
			}
			case XNR_PIC: {
				final PictureMessage m = (PictureMessage) chatMessage;
				View view = convertView;
				PictureHolder holder = null;

				try {
					if (view != null) {
						holder = (PictureHolder) view.getTag();
					} else {
						holder = new PictureHolder();
						view = inflater.inflate(2131493010, null);
						holder.webMediaTime = (TextView) view
								.findViewById(2131296931);
						holder.webMediaPlayer = (ImageView) view
								.findViewById(2131296502);
						holder.webMediaThumb = (CustomImageView) view
								.findViewById(2131296548);
						holder.picPlayer = (ImageView) view
								.findViewById(2131296696);
						holder.webMediaState = (ProgressBar) view
								.findViewById(2131296674);
						holder.webMediaIcon = (ImageView) view
								.findViewById(2131296547);

						view.setTag(holder);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return view;
				}

				try {

					bindTime(holder.webMediaTime, m, position);
					// Emotions load the full picture into picPlayer, and others load the thumbnail
					// into webMediaPlayer, the view that carries the tap to ShowPictureActivity.
					if (m.isEmotion == 1) { /*表情图片*/

						holder.picPlayer.setVisibility(View.VISIBLE);
						holder.picPlayer.setImageResource(2131230997);
						holder.webMediaPlayer.setVisibility(View.GONE);

						loadImage(2, m.pictureLocal, m.pictureSource, holder.picPlayer,
								2131230997);

					} else {
						holder.picPlayer.setVisibility(View.GONE);
						holder.picPlayer.setImageResource(2131230997);
						holder.webMediaPlayer.setVisibility(View.VISIBLE);

						loadImage(2, m.pictureThumbLocal, m.pictureThumb, holder.webMediaPlayer,
								2131230997);

					}
					loadImage(1, m.uiconLocal, m.uicon, holder.webMediaThumb, destination);
					setPictureClick(holder.webMediaPlayer, m); /*图片设置点击事件*/

					bindSendStatus(m, holder.webMediaState, holder.webMediaIcon);
					return view;

				} catch (Exception e) {
					e.printStackTrace();
				}
				return view;
			}
			case GUEST_VOICE: {
				final VoiceMessage m = (VoiceMessage) chatMessage;
				// Without a voice url nothing is bound, and the switch falls through to return
				// an empty row, which a later voice row does not take for its own.
				if (m.voiceUrl != null && m.voiceUrl.trim().length() != 0) {
					View view = convertView;
					TextCardHolder holder = null;

					try {
						if (view != null && view.getTag() != null) {
							holder = (TextCardHolder) view.getTag();
						} else {
							holder = new TextCardHolder();
							view = inflater
									.inflate(2131493016, null);
							holder.time = (TextView) view
									.findViewById(2131296923);
							holder.textCardTitle = (TextView) view
									.findViewById(2131296569);
							holder.rl = (RelativeLayout) view
									.findViewById(2131296501);
							holder.playicon = (ImageView) view
									.findViewById(2131296532);
							holder.webHeadIcon = (CustomImageView) view
									.findViewById(2131296543);
							holder.duration = (TextView) view
									.findViewById(2131296918);
							view.setTag(holder);
						}
					} catch (Exception e) {
						e.printStackTrace();
						return view;
					}

					try {
						final String url = m.voiceUrl;
						if (url != null && url.trim().length() != 0) {
							holder.textCardTitle.setText(m.uname);

							loadImage(1, m.uiconLocal, m.uicon, holder.webHeadIcon, origin);
							bindTime(holder.time, m, position);
							bindVoiceLength(holder.rl, holder.duration, m); /*设置语音长度和音频时间*/
							bindVoice(GUEST_VOICE, holder.rl, holder.playicon, m,
									position);
						}
						return view;

					} catch (Exception e) {
						e.printStackTrace();
					}
					return view;
				}
				break;
			}
			case XNR_VOICE: {
				VoiceMessage m = (VoiceMessage) chatMessage;
				View view = convertView;
				VoiceHolder holder = null;

				try {
					if (view != null) {
						holder = (VoiceHolder) view.getTag();
					} else {
						holder = new VoiceHolder();
						view = inflater.inflate(2131493017, null);
						holder.voiceTime = (TextView) view.findViewById(2131296933);
						holder.voiceContent = (RelativeLayout) view.findViewById(2131296500);
						holder.voicePlayer = (ImageView) view.findViewById(2131296533);
						holder.voiceHead = (CustomImageView) view.findViewById(2131296552);
						holder.voiceSize = (TextView) view.findViewById(2131296919);
						holder.voiceSending = (ProgressBar) view.findViewById(2131296682);
						holder.voiceState = (ImageView) view.findViewById(2131296551);
						view.setTag(holder);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return view;
				}

				try {

					loadImage(1, m.uiconLocal, m.uicon, holder.voiceHead, destination);
					bindVoiceLength(holder.voiceContent, holder.voiceSize, m);
					bindTime(holder.voiceTime, m, position);
					// XNR_VOICE picks the other side's icons.
					bindVoice(XNR_VOICE, holder.voiceContent, holder.voicePlayer, m,
							position);
					bindSendStatus(m, holder.voiceSending, holder.voiceState);
					return view;

				} catch (Exception e) {
					e.printStackTrace();
				}
				return view;
			}
			case GUEST_WEB: {
				PictureMessage m = (PictureMessage) chatMessage;
				String url = m.pictureSource;
				if (url != null && url.trim().length() != 0) {
					View view = convertView;
					WebCardHolder holder = null;

					try {
						if (view != null && view.getTag() != null) {
							holder = (WebCardHolder) view.getTag();
						} else {
							holder = new WebCardHolder();
							view = inflater.inflate(2131493007, null);
							holder.webTime = (TextView) view.findViewById(2131296910);
							holder.webTitle = (TextView) view.findViewById(2131296561);
							holder.webHeadIcon = (ImageView) view.findViewById(2131296541);

							RelativeLayout ll = (RelativeLayout) view.findViewById(2131296739);
							holder.textCardThumb = (WebView) view.findViewById(2131296976);

							setupWebView(holder.textCardThumb);
							view.setTag(holder);
						}
					} catch (Exception e) {
						e.printStackTrace();
						return view;
					}

					try {
						// Hidden until the ChatWebViewClient shows it 200 ms after the new page
						// finishes.
						holder.textCardThumb.setVisibility(View.INVISIBLE);
						holder.webTitle.setText(m.uname);
						loadImage(1, m.uiconLocal, m.uicon, holder.webHeadIcon, origin);
						bindTime(holder.webTime, m, position);
						loadWebImage(5, m.pictureLocal, m.pictureSource, holder.textCardThumb);
						setPictureTouch(holder.textCardThumb, m);
						return view;

					} catch (Exception e) {
						e.printStackTrace();
					}

					return view;
				}
				break;
			}
			case XNR_WEB: {
				PictureMessage m = (PictureMessage) chatMessage;
				View view = convertView;
				WebMsgHolder holder = null;

				try {
					if (view != null) {
						holder = (WebMsgHolder) view.getTag();
					} else {
						holder = new WebMsgHolder();
						view = inflater.inflate(2131493008, null);
						holder.webTime = (TextView) view.findViewById(2131296930);
						holder.webSending = (ProgressBar) view.findViewById(2131296677);
						holder.state = (ImageView) view.findViewById(2131296545);
						holder.webHeadIcon = (ImageView) view.findViewById(2131296546);
						holder.webMsgThumb = (WebView) view.findViewById(2131296977);
						RelativeLayout ll = (RelativeLayout) view.findViewById(2131296745);

						setupWebView(holder.webMsgThumb);
						view.setTag(holder);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return view;
				}

				try {
					// Same hide-then-load order as GUEST_WEB, with a send status added.
					holder.webMsgThumb.setVisibility(View.INVISIBLE);
					loadImage(1, m.uiconLocal, m.uicon, holder.webHeadIcon, destination);
					bindTime(holder.webTime, m, position);

					loadWebImage(5, m.pictureLocal, m.pictureSource, holder.webMsgThumb);
					setPictureTouch(holder.webMsgThumb, m);
					bindSendStatus(m, holder.webSending, holder.state);
					return view;

				} catch (Exception e) {
					e.printStackTrace();
				}
				return view;
			}
			case SHOW_TIPS: {
				// key is the resource text whose presence turns the leave-message tips into a
				// tappable message with a blue ending.
				EvaluateMessage tip = (EvaluateMessage) chatMessage;
				final String key = context.getResources().getString(2131886409);
				View view = convertView;
				TipHolder holder = null;

				try {
					// subType 517 returns convertView as it came, with nothing bound.
					if (tip.subType == 517) {
						return view;
					}

					if (view != null) {
						holder = (TipHolder) view.getTag();
					} else {
						holder = new TipHolder();
						view = inflater.inflate(2131493011, null);
						holder.tip = (TextView) view.findViewById(2131296939);
						holder.rl_content = (RelativeLayout) view.findViewById(2131296747);
						view.setTag(holder);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return view;
				}

				try {
					if (tip.subType == 663) {    /**显示评价*/
						holder.tip.setText(tip.getEvaluateText() + "为您服务");
					} else if (tip.subType == 661) {
						// settingId 1 shows plain text. With 0, the blue ending and the tap are
						// added when the string contains key. Other values leave the tip text as
						// it was.
						if ((session.settingId == 1)) {
							holder.rl_content.setVisibility(View.VISIBLE);
							holder.tip.setText(context.getResources().getString(2131886401));
						} else if ((session.settingId == 0)) {
							holder.rl_content.setVisibility(View.VISIBLE);
							String str = context.getResources().getString(2131886402);
							if (!TextUtils.isEmpty(str) && str.contains(key)) {
								SpannableString spannableString = new SpannableString(
										str);
								// The last two characters of the trimmed string turn opaque blue,
								// so a trimmed length of 12 colours 10 to 12. The whole tip, not
								// just those characters, opens LeaveMsgActivity on tap.
								spannableString.setSpan(
										new ForegroundColorSpan(0xFF0000ff),
										str.trim().length() - 2,
										str.trim().length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

								holder.tip.setMovementMethod(LinkMovementMethod
										.getInstance());
								holder.tip.setText(spannableString);
								holder.tip.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										session.hasHistory = true;
										Intent intent = new Intent(context,
												LeaveMsgActivity.class);
										context.startActivity(intent);
									}
								});
							} else {
								holder.tip.setText(str);
							}
						}
					} else if (tip.subType == 660) {

						// The 660 tip puts session.pendingRequestId between two resource strings.
						// With settingId 1 the second string differs and no tap is attached;
						// otherwise the same blue-ending rule as 661 applies.
						if (session.settingId == 1) {    /**留言提示不显示留言链接*/
							holder.rl_content.setVisibility(View.VISIBLE);
							holder.tip.setText(context.getResources()
									.getString(2131886406)
									+ session.pendingRequestId
									+ context.getResources().getString(
									2131886408));
						} else {

							holder.rl_content.setVisibility(View.VISIBLE);
							String str = context.getResources().getString(
									2131886406)
									+ session.pendingRequestId
									+ context.getResources().getString(
									2131886407);

							if (!TextUtils.isEmpty(str) && str.contains(key)) {
								SpannableString spannableString = new SpannableString(
										str);
								spannableString.setSpan(
										new ForegroundColorSpan(0xFF0000ff),
										str.trim().length() - 2,
										str.trim().length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

								holder.tip.setMovementMethod(LinkMovementMethod
										.getInstance());
								holder.tip.setText(spannableString);

								holder.tip.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										session.hasHistory = true;
										Intent intent = new Intent(context,
												LeaveMsgActivity.class);

										context.startActivity(intent);
									}
								});
							} else {
								holder.tip.setText(str);
							}
						}
					} else if (tip.subType == 522) {

						holder.rl_content.setVisibility(View.VISIBLE);
						holder.tip.setText(context.getResources().getString(
								2131886394));

					} else if (tip.subType == 53) {
						holder.rl_content.setVisibility(View.VISIBLE);
						holder.tip.setText(context.getResources().getString(
								2131886516));
					} else {

						// Unlisted tip subtypes hide the content area.
						holder.rl_content.setVisibility(View.GONE);
					}
					return view;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return view;
			}
			case GUEST_IMAGE_TEXT: {
				final RichTextMessage m = (RichTextMessage) chatMessage;
				View view = convertView;
				ItemHolder holder = null;

				try {
					if (view != null) {
						holder = (ItemHolder) view.getTag();
					} else {
						holder = new ItemHolder();
						view = inflater.inflate(2131493012, null);
						RelativeLayout timeLayout = (RelativeLayout) view.findViewById(2131296742);
						holder.time = (TextView) view.findViewById(2131296922);
						holder.rich_content = (TextView) view.findViewById(2131296899);
						holder.richTitle = (TextView) view.findViewById(2131296566);
						holder.headIcon = (CustomImageView) view.findViewById(2131296441);
						holder.rich_view = view.findViewById(2131296490);
						holder.rich_describe = (TextView) view.findViewById(2131296479);
						holder.rich_name = (TextView) view.findViewById(2131296382);
						holder.rich_pic = (ImageView) view.findViewById(2131296381);
						LinearLayout listLayout = (LinearLayout) view.findViewById(2131296410);
						holder.rich_rl = (RelativeLayout) view.findViewById(2131296980);
						holder.rich_tele = (TextView) view.findViewById(2131296380);
						view.setTag(holder);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return view;
				}

				try {
					// Shares the GUEST_TEXT layout, so the plain text view is hidden and the card
					// is shown.
					holder.rich_content.setVisibility(View.GONE);
					holder.rich_rl.setVisibility(View.VISIBLE);

					holder.richTitle.setText(m.title);
					loadImage(1, m.uiconLocal, m.uicon, holder.headIcon, origin);

					bindTime(holder.time, m, position);

					// Both branches hide the menu line and the radio text; a non-empty desc
					// appears further down in rich_tele instead.
					if (TextUtils.isEmpty(m.desc)) {
						holder.rich_view.setVisibility(View.GONE);
						holder.rich_describe.setVisibility(View.GONE);
					} else {
						holder.rich_view.setVisibility(View.GONE);
						holder.rich_describe.setVisibility(View.GONE);
					}

					/*点击跳转*/
					setCallClick(holder.rich_rl, m.url);

					/*显示图片*/
					loadImage(4, m.image, m.image, holder.rich_pic, 2131230889);

					/*显示名称*/
					if (!TextUtils.isEmpty(m.uname)) {
						holder.rich_name.setVisibility(View.VISIBLE);
						holder.rich_name.setText(m.uname);
					} else {
						holder.rich_name.setVisibility(View.INVISIBLE);
					}

					/*显示描述*/
					if (!TextUtils.isEmpty(m.desc)) {
						holder.rich_tele.setVisibility(View.VISIBLE);
						holder.rich_tele.setText(m.desc);
						return view;
					}
					holder.rich_tele.setVisibility(View.INVISIBLE);
					return view;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return view;
			}
			case GUEST_VIDEO: {
				VideoMessage vm = (VideoMessage) chatMessage;
				View view = convertView;
				VideoLocalHolder holder = null;

				try {
					if (view != null) {
						holder = (VideoLocalHolder) view.getTag();
					} else {
						holder = new VideoLocalHolder();
						view = inflater.inflate(2131493014, null);
						holder.time = (TextView) view.findViewById(2131296923);
						holder.videoThumb = (ImageView) view
								.findViewById(2131296577);
						holder.webHeadIcon = (CustomImageView) view
								.findViewById(2131296543);
						view.setTag(holder);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				Log.i("pictest", "222 vedio, local: " + vm.pictureLocal + "; url: " + vm.pictureUrl);

				// This side's video rows show avatar, thumbnail and time and open XNVideoPlayer on
				// tap, with no send status.
				loadImage(1, vm.uiconLocal, vm.uicon, holder.webHeadIcon, origin);
				loadImage(2, vm.pictureLocal, vm.pictureUrl, holder.videoThumb,
						2131230997);

				bindTime(holder.time, vm, position);
				setVideoClick(holder.videoThumb, vm);
				return view;
			}
			case XNR_VIDEO: {
				VideoMessage vm = (VideoMessage) chatMessage;
				View view = convertView;
				VideoRemoteHolder holder = null;

				try {
					if (view != null) {
						holder = (VideoRemoteHolder) view.getTag();
					} else {
						holder = new VideoRemoteHolder();
						view = inflater.inflate(2131493015, null);
						holder.time = (TextView) view.findViewById(2131296934);
						holder.videoThumb = (ImageView) view
								.findViewById(2131296723);
						holder.webHeadIcon = (CustomImageView) view
								.findViewById(2131296554);
						holder.progressBar = (ProgressBar) view
								.findViewById(2131296681);
						holder.state = (ImageView) view
								.findViewById(2131296553);
						view.setTag(holder);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return view;
				}

				try {

					// Binds like GUEST_VIDEO, plus bindSendStatus.
					loadImage(1, vm.uiconLocal, vm.uicon, holder.webHeadIcon, destination);
					loadImage(2, vm.pictureLocal, vm.pictureUrl, holder.videoThumb,
							2131230997);
					bindTime(holder.time, vm, position);
					setVideoClick(holder.videoThumb, vm);
					bindSendStatus(vm, holder.progressBar, holder.state);
					return view;

				} catch (Exception e) {
					e.printStackTrace();
				}
				return view;
			}
			case GUEST_CUSTOM: {
				final TextMessage m = (TextMessage) chatMessage;
				View view = convertView;
				CustomMsgHolder holder = null;

				// The custom content is rebuilt on every bind, for reused and new views alike. A
				// non-zero resId is inflated through InflatingLayout; otherwise a TextView shows
				// content. removeAllViews runs first, so a reused row does not stack the views of
				// earlier messages.
				try {
					if (view != null) {
						holder = (CustomMsgHolder) view.getTag();

						if (m.resId != 0) {
							InflatingLayout inflating = new InflatingLayout(context);
							View layout = inflating.inflateView(m.resId);
							Objects.requireNonNull(ChatManager.getInstance());
							//添加布局
							holder.relativeLayout.removeAllViews();
							holder.relativeLayout.addView(layout);
						} else {
							TextView text = new TextView(context);
							text.setText(m.content);
							holder.relativeLayout.removeAllViews();
							holder.relativeLayout.addView(text);
							DebugLog.logInfo("customMsg   未添加布局");
						}

					} else {
						holder = new CustomMsgHolder();
						view = inflater.inflate(2131493006, null);
						holder.time = (TextView) view.findViewById(2131296932);
						holder.webHeadIcon = (CustomImageView) view.findViewById(2131296550);
						holder.sending = (ProgressBar) view.findViewById(2131296679);
						holder.state = (ImageView) view.findViewById(2131296549);
						holder.relativeLayout = (RelativeLayout) view.findViewById(2131296728);
						if (m.resId != 0) {
							InflatingLayout inflating = new InflatingLayout(context);
							View layout = inflating.inflateView(m.resId);
							Objects.requireNonNull(ChatManager.getInstance());
							//添加布局
							holder.relativeLayout.removeAllViews();
							holder.relativeLayout.addView(layout);
						} else {
							TextView text = new TextView(context);
							text.setText(m.content);
							holder.relativeLayout.removeAllViews();
							holder.relativeLayout.addView(text);
							DebugLog.logInfo("customMsg   未添加布局");
						}
						view.setTag(holder);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return view;
				}

				try {

					loadImage(1, m.uiconLocal, m.uicon, holder.webHeadIcon, destination);
					bindTime(holder.time, m, position);

					bindSendStatus(m, holder.sending, holder.state);
					return view;

				} catch (Exception e) {
					e.printStackTrace();
				}
				return view;
			}
			default:
				break;
		}
		// Reached by GUEST_VOICE without a voice url, GUEST_WEB without a source, and -1 types
		// such as files: they get an empty row.
		return new View(context);
	}


	/**
	 * 设置长按事件监听
	 *
	 * @param cardView
	 * @param url
	 * @param title
	 * @param type
	 * @param position
	 */
	public final void setLinkLongClick(View cardView, final String url, final String title, final int type, final int position) {

		// Long press opens the link popup and returns true, which consumes the press so the tap
		// listener does not also fire. A tap with config.callbackType 1 opens nothing here;
		// otherwise the url goes to XNExplorerActivity as "urlintextmsg".
		if (cardView == null) {
			return;
		}

		cardView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showPopupMenu(MessageAdapter.this, context, v, url, title, type, position, true);
				return true;
			}
		});

		cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (config != null && config.callbackType == 1) { /*外部回调处理*/
					Objects.requireNonNull(ChatDispatcher.getInstance());
					Objects.requireNonNull(ChatDispatcher.getInstance());
					return;
				}
				session.hasHistory = true;   /*跳转到XNExplorerActivity中*/
				Intent intent = new Intent(v.getContext(), XNExplorerActivity.class);
				intent.putExtra("urlintextmsg", url);
				v.getContext().startActivity(intent);
			}
		});

	}

	/**
	 * 设置文字长按事件
	 *
	 * @param m_list
	 * @param type
	 * @param position
	 */
	public final void setTextLongClick(TextView m_list, final int type, final int position) {
		// Besides opening the popup without a link, it sets suppressClick, so the next
		// handleLinkClick call is dropped.
		if (m_list == null) {
			return;
		}
		m_list.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				suppressClick = true;
				showPopupMenu(MessageAdapter.this, context, v, "", "", type, position, false);
				return true;
			}
		});
	}

	/**
	 * 设置点击事件监听
	 *
	 * @param call
	 * @param url
	 */
	public final void setCallClick(RelativeLayout call, final String url) {

		// call must be non-null, and config must be non-null by the time of the tap. callbackType
		// 0 opens url in XNExplorerActivity; any other value opens nothing here.
		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (config.callbackType == 0) {
					session.hasHistory = true;   /*跳转到XNExplorerActivity中*/
					Intent intent = new Intent(v.getContext(), XNExplorerActivity.class);
					intent.putExtra("urlintextmsg", url);
					v.getContext().startActivity(intent);
				} else {
					if (!URLUtil.isNetworkUrl(url)
							&& !url.contains("www.")
							&& !LinkUtils.isEmail(url)) {
						LinkUtils.isNumeric(url.replace("tel:", ""));
					}
					Objects.requireNonNull(ChatDispatcher.getInstance());
					Objects.requireNonNull(ChatDispatcher.getInstance());
				}

			}
		});

	}

	/**
	 * 设置图片点击事件，点击图片打开图片详情
	 *
	 * @param webMsgThumb
	 */
	public final void setPictureClick(ImageView webMsgThumb, final PictureMessage pm) {
		// A null view gets no listener. The extras match setPictureTouch: type, source and local
		// path are each sent, or "unknown" when blank.
		if (webMsgThumb == null) {

		} else {
			webMsgThumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					session.hasHistory = true;
					Intent intent = new Intent(context,
							ShowPictureActivity.class);
					if (pm.pictureType != null
							&& pm.pictureType.trim().length() != 0) {
						intent.putExtra("picturetype", pm.pictureType);
					} else {
						intent.putExtra("picturetype", "unknown");
					}

					if (pm.pictureSource != null
							&& pm.pictureSource.trim().length() != 0) {
						intent.putExtra("picturesource", pm.pictureSource);
					} else {
						intent.putExtra("picturesource", "unknown");
					}

					if (pm.pictureLocal != null
							&& pm.pictureLocal.trim().length() != 0) {
						intent.putExtra("picturelocal", pm.pictureLocal);
					} else {
						intent.putExtra("picturelocal", "unknown");
					}

					context.startActivity(intent);
				}
			});
		}
	}

	/*********************************************语音功能******************************/

	/**
	 * 点击语音图表播放语音
	 */
	public final void playVoice(final int type, final String url, final ImageView imageView, int position) {

		// Returns without acting for a null view or path. Otherwise it remembers the view for
		// setSpeakerOn and stops whatever plays, restoring that voice's icon through
		// playedVoiceType. It then pauses other music through SdkUtils, starts this side's
		// animated icon and plays url from position in ms.
		if (imageView == null || url == null) {
			return;
		}
		currentImageView = imageView;
		stopVoice(playedVoiceType);
		SdkUtils.pauseMusic(context);

		if (type == XNR_VOICE) {
			imageView.setImageResource(2131231070);
		} else if (type == GUEST_VOICE) {
			imageView.setImageResource(2131231071);
		}
		(playingAnimation = (AnimationDrawable) imageView.getDrawable()).start();

		playingPath = url;
		try {

			File file = new File(playingPath);
			// For a missing or empty file, playing and the view fields are set first because
			// stopVoice returns early unless playing is true. stopVoice then stops the animation
			// and restores the idle icon, so the tap ends with no sound.
			if (!file.exists() || file.length() == 0) {

				playing = true;
				playingImage = imageView;
				playedVoiceType = type;

				stopVoice(type);

				return;
			}

			// A new player is created for each play, the last one released. The stream type must be
			// set before prepare.
			mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(playingPath);

			if (audioOutput == AudioOutput.EARPIECE) {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			} else {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}

			mediaPlayer.prepare();
			// Taps pass position 0. setSpeakerOn passes the current offset, so playback resumes at
			// the same point.
			mediaPlayer.seekTo(position);
			mediaPlayer.start();

			playing = true;
			lastPlayedPath = url; // 记录本次播放的音频路径
			playingImage = imageView;
			playedVoiceType = type;

			// On completion, the idle icon goes onto playingImage and playingAnimation as those
			// fields stand at that time, not onto views captured now.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (playing == true) {
						playing = false;
					}
					playingAnimation.stop();

					if (type == XNR_VOICE) {
						playingImage
								.setImageResource(2131231013);
					} else if (type == GUEST_VOICE) {
						playingImage
								.setImageResource(2131230880);
					}
				}
			});
		} catch (Exception e) {
			// A failure in setup or playback stops the animation and restores the idle icon of
			// this side.
			e.printStackTrace();
			try {
				if (playingAnimation != null) {
					playingAnimation.stop();
				}

				if (playingImage != null) {
					if (type == XNR_VOICE) {
						playingImage.setImageResource(2131231013);
					} else if (type == GUEST_VOICE) {
						playingImage.setImageResource(2131230880);
					}
				}

			} catch (Exception e2) {
				e2.printStackTrace();
				Toast.makeText(context, context.getResources().getString(2131886459), Toast.LENGTH_SHORT);
			}
		}

	}

	/**
	 * 停止语音的播放
	 */
	public void stopVoice(int type) {
		// Relies on playingAnimation and playingImage being set whenever playing is true;
		// playVoice and bindVoice set them together. type only chooses which idle icon goes back
		// on playingImage.
		if (playing == false) {
			return;
		}
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}

		playing = false;
		playingAnimation.stop();
		if (type == XNR_VOICE) {
			playingImage.setImageResource(2131231013);
		} else if (type == GUEST_VOICE) {
			playingImage.setImageResource(2131230880);
		}
	}

	/**
	 * An option link. A tap sends a NoticeInfo of type 0x14 whose title is the option label that
	 * setLinkText cut after "]", instead of opening a url. It is drawn in a resource colour
	 * without underline.
	 */
	public class LinkSpan extends URLSpan {
		public String url;

		public LinkSpan(String mUrl) {
			super(mUrl);
			this.url = mUrl;
		}

		@Override
		public void onClick(View widget) {

			NoticeInfo n = new NoticeInfo();
			n.title = url;
			n.type = 0x14;
			n.time = "0x000000";
			AppUtils.getInstance().sendMessage(n);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(context.getResources().getColor(2131099899));
			ds.setUnderlineText(false);
		}
	}

	/**
	 * 设置带选项链接的文本
	 *
	 * @param tv     显示文本的组件
	 * @param string 文本内容
	 * @param url    按行拆分后的选项
	 */
	public final void setLinkText(TextView tv, String string, String url[]) {
		// Works in two passes over one builder. First the text is set plainly, so any URLSpans the
		// view's auto-linking adds can be read back and rebuilt as blue, underlined ClickableSpans
		// that call handleLinkClick. Then each option line containing "[" gets a LinkSpan titled
		// with the text after its "]", and a url[0] without "[" is skipped as a heading. For lines
		// "Pick one:", "[1]Yes", "[2]No", the two option lines get spans titled "Yes" and "No".
		tv.setText(string);
		CharSequence linkText = tv.getText();
		SpannableStringBuilder ssb = new SpannableStringBuilder(linkText);
		if (linkText instanceof Spannable) {
			int end = linkText.length();
			Spannable sp = (Spannable) tv.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

			// The copy's spans are dropped, so only the rebuilt clickable spans remain.
			ssb.clearSpans();
			if (urls.length != 0) {
				for (final URLSpan span : urls) {
					ClickableSpan clickable = new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							Context context = widget.getContext();
							String url = span.getURL();

							handleLinkClick(MessageAdapter.this, context, url);

						}

						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							ds.setColor(Color.BLUE);
							ds.setUnderlineText(true);
						}
					};

					int start = sp.getSpanStart(span);
					int end1 = sp.getSpanEnd(span);
					ssb.setSpan(clickable, start, end1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}

		}

		if (url[0].toString().contains("[")) {
			for (int j = 0; j < url.length; j++) {
				if (url[j].contains("[")) {
					int start = linkText.toString().indexOf(url[j]);
					// A line not found in the text falls back to 0, so its span starts at the
					// beginning.
					if (start < 0) {
						start = 0;
					}
					int end = start + url[j].length();
					String title = url[j].substring(url[j].toString().indexOf("]") + 1).trim();
					ssb.setSpan(new LinkSpan(title), (start), (end),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}
		} else {

			for (int p = 1; p < url.length; p++) {
				if (url[p].contains("[")) {
					int start2 = linkText.toString().indexOf(url[p]);
					if (start2 < 0) {
						start2 = 0;
					}

					int end2 = start2 + url[p].length();
					String title2 = url[p].substring(url[p].toString().indexOf("]") + 1).trim();

					ssb.setSpan(new LinkSpan(title2), (start2), (end2),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}
		}

		// Auto-linking is off while ssb is set, because Linkify would remove existing URLSpans,
		// LinkSpan included. It is switched back to Linkify.ALL so the plain setText of the next
		// call finds links again.
		tv.setAutoLinkMask(0);
		tv.setText(ssb);
		tv.setAutoLinkMask(Linkify.ALL);
	}

	public static void handleLinkClick(MessageAdapter adapter,
										Context context, String string) {
		if (string == null || string.trim().length() == 0) {
			return;
		}

		if (adapter.suppressClick) {
			adapter.suppressClick = false;
			return;
		}

		try {
			boolean isCallBack = false;
			if (adapter.config != null && adapter.config.callbackType == 1) { /*外部回调处理*/
				if (!URLUtil.isNetworkUrl(string)
						&& !string.contains("www.")
						&& !LinkUtils.isEmail(string)) {
					LinkUtils.isNumeric(string.replace("tel:", ""));
				}
				Objects.requireNonNull(ChatDispatcher.getInstance());
				Objects.requireNonNull(ChatDispatcher.getInstance());
				isCallBack = true;
			}

			if (!isCallBack) {
				if (LinkUtils.isEmail(string)) {
					adapter.session.hasHistory = true;
					context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"
							+ string.replace("mailto:", ""))));
				} else if (!URLUtil.isNetworkUrl(string) && !string.contains("www.")) {
					adapter.session.hasHistory = true;
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
							+ string.replace("tel:", "")));
					context.startActivity(intent);
				} else {
					adapter.session.hasHistory = true;
					Intent intent = new Intent(context,
							XNExplorerActivity.class);
					intent.putExtra("urlintextmsg", string);
					context.startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置名片文字的长按事件及其中链接的点击事件
	 *
	 * @param m_c_list
	 * @param url
	 * @param title
	 * @param type
	 * @param position
	 */
	public final void bindCardText(TextView m_c_list, final String url,
							  final String title, final int type, final int position) {
		// Attaches the link popup on long press first, so it is set even when title is empty and
		// the method returns. The links in title get the same first-or-last-occurrence rule as
		// bindTextContent, here as blue, underlined ClickableSpans that call handleLinkClick. The
		// finished text replaces the view's current text.
		if (m_c_list == null) {
			return;
		}

		m_c_list.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				suppressClick = true;
				showPopupMenu(MessageAdapter.this, context, v, url, title, type, position, true);
				return true;
			}
		});

		if (TextUtils.isEmpty(title)) {
			return;
		}

		SpannableStringBuilder ssb = new SpannableStringBuilder(title);
		List urls = findUrls(ssb.toString());

		if (urls.size() != 0) {
			String lastUrl = "";
			// findUrls fills the list only with matcher.group() strings, which makes this cast
			// hold.
			for (String str : (List<String>) urls) {
				final String currentUrl = str;
				if (lastUrl.equals(currentUrl)) {

					ClickableSpan clickable = new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							Context context = widget.getContext();

							handleLinkClick(MessageAdapter.this, context, currentUrl);

						}

						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							ds.setColor(Color.BLUE);
							ds.setUnderlineText(true);
						}
					};

					int start = title.lastIndexOf(currentUrl);
					int end = title.lastIndexOf(currentUrl);

					ssb.setSpan(clickable, start, end + currentUrl.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {

					ClickableSpan clickable = new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							Context context = widget.getContext();
							handleLinkClick(MessageAdapter.this, context, currentUrl);

						}

						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							ds.setColor(Color.BLUE);
							ds.setUnderlineText(true);
						}
					};
					int start2 = title.indexOf(currentUrl);
					int end2 = title.indexOf(currentUrl);

					ssb.setSpan(clickable, start2, end2 + currentUrl.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					lastUrl = currentUrl;
				}
			}
		}

		m_c_list.setMovementMethod(LinkMovementMethod.getInstance());
		m_c_list.setText(ssb);

	}

	/**
	 * 切换听筒或扬声器播放，正在播放时从当前位置重新播放
	 *
	 * @param on true 扬声器，false 听筒
	 */
	public void setSpeakerOn(boolean on) {
		// Records the output. Only when the player is playing, it restarts playingPath from the
		// current offset on the new stream through playVoice, with playingType and
		// currentImageView; at 4200 ms the replay starts at 4200 ms. Otherwise the choice applies
		// from the next play.
		if (on == false) {
			audioOutput = AudioOutput.EARPIECE;
			if (mediaPlayer.isPlaying()) {
				int position = mediaPlayer.getCurrentPosition();
				playVoice(playingType, playingPath, currentImageView, position);
			}
		}

		if (on == true) {
			audioOutput = AudioOutput.SPEAKER;
			if (mediaPlayer.isPlaying()) {
				int position = mediaPlayer.getCurrentPosition();
				playVoice(playingType, playingPath, currentImageView, position);
			}
		}

	}
}
