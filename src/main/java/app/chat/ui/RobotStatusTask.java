package app.chat.ui;

import android.view.View;

import app.chat.SessionManager;
import app.chat3.DebugLog;
import app.model.NoticeInfo;
import app.util.AppUtils;
import cn.xiaoneng.activity.ChatActivity;

/**
 * 机器人状态检查任务
 * 负责检查会话状态、更新 UI 中的机器人标识等
 */
public class RobotStatusTask implements Runnable {
    public final ChatActivity chatActivity;
    public final String userId;

    public RobotStatusTask(ChatActivity chatActivity, String userId) {
        this.chatActivity = chatActivity;
        this.userId = userId;
    }

    /**
     * Copies the session's userType into chatActivity.agentUserType and switches voiceToggle and
     * transferHumanButton. userType 1 hides the toggle and shows the button; any other value shows
     * the toggle and hides the button. Nothing changes when getSession(userId) returns null.
     */
    @Override
    public void run() {
        try {
            if (chatActivity.inputBar != null) {
                chatActivity.inputBar.updateEvaluateEntry(chatActivity.session.isEvaluated);
            }
            if (AppUtils.getInstance().getSession(userId) != null) {
                chatActivity.agentUserType = AppUtils.getInstance().getSession(userId).sceneType;
                DebugLog.logInfo("是否为机器人  1 为机器人 userType: " + chatActivity.agentUserType);
                if (chatActivity.agentUserType != 1) {
                    chatActivity.inputBar.voiceToggle.setVisibility(View.VISIBLE);
                    chatActivity.inputBar.transferHumanButton.setVisibility(View.GONE);
                } else {
                    chatActivity.inputBar.voiceToggle.setVisibility(View.GONE);
                    // The talk button/text swap and the toggle's background change happen only
                    // while the talk button is visible. It becomes INVISIBLE, so it keeps its
                    // layout space.
                    if (chatActivity.inputBar.pressToTalkButton.getVisibility() == View.VISIBLE) {
                        chatActivity.inputBar.pressToTalkButton.setVisibility(View.INVISIBLE);
                        chatActivity.inputBar.inputText.setVisibility(View.VISIBLE);
                        chatActivity.inputBar.voiceToggle.setBackgroundResource(2131230838);
                    }
                    chatActivity.inputBar.transferHumanButton.setVisibility(View.VISIBLE);
                    chatActivity.inputBar.transferHumanButton.setClickable(true);
                    // setOnClickListener replaces any earlier listener, so running this task
                    // repeatedly never stacks handlers on transferHumanButton.
                    chatActivity.inputBar.transferHumanButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            DebugLog.logInfoDetail("机器人消息，ac,firstClickRobot2=" + SessionManager.getInstance().autoSave
                                    + ",robotCanClick=" + SessionManager.getInstance().pending);
                            // autoSave is checked before robotCanClick. Each flag is cleared
                            // before its notice is sent, so one click sends at most one notice.
                            // Later clicks do nothing until a flag is set true again.
                            if (SessionManager.getInstance().autoSave) {
                                NoticeInfo notice = new NoticeInfo();
                                notice.title = v.getContext().getResources().getString(2131886449);
                                notice.type = 20;
                                notice.time = "0x000000";
                                SessionManager.getInstance().autoSave = false;
                                AppUtils.getInstance().sendMessage(notice);
                            } else if (SessionManager.getInstance().pending) {
                                NoticeInfo notice = new NoticeInfo();
                                notice.title = v.getContext().getResources().getString(2131886449);
                                notice.type = 20;
                                notice.time = "0x000000";
                                SessionManager.getInstance().pending = false;
                                AppUtils.getInstance().sendMessage(notice);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any failure, including a null inputBar, is only printed, and the UI may be left partly
            // updated.
            e.printStackTrace();
        }
    }
}
