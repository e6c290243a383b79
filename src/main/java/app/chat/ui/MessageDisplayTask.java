/*
 * Applies one update to the chat screen. It prepends a batch of history messages to
 * session.messageList and runs first-load setup when there is nothing else to show. It then
 * inserts or updates a single message, ordering it against sticky entries, refreshes the adapter,
 * moves the list to the end and may change the title. All state is held on chatActivity and its
 * session and is changed in place. Because the task touches views and the adapter, it must run on
 * the thread that owns them.
 */
package app.chat.ui;

import android.widget.Toast;

import app.chat.message.ChatMessage;
import app.chat.message.EvaluateMessage;
import app.chat3.DebugLog;
import app.chat3.XmlUtils;
import app.model.GoodsApi;
import app.util.AppUtils;
import galroren.manager.GalroRenManager;
import cn.xiaoneng.activity.ChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息显示处理任务
 * 负责将消息显示到聊天界面UI上
 * 包括加载历史消息、显示新消息等逻辑
 */
public class MessageDisplayTask implements Runnable {
    public final ChatActivity chatActivity;
    /**
     * History batch as a raw List of ChatMessage. When it is null or empty, the merge phase is
     * skipped.
     */
    public final List messages;
    /**
     * The single message to show or update. When it is null, the task ends after the first-load
     * step.
     */
    public final ChatMessage message;
    /**
     * Read only once, in the test that triggers first-load work.
     */
    public final int notifyFlag;
    /**
     * Passed to clearUnreadCount when a subType 53 message arrives.
     */
    public final String messageId;

    public MessageDisplayTask(ChatActivity chatActivity, List messages, ChatMessage message,
                              int notifyFlag, String messageId) {
        this.chatActivity = chatActivity;
        this.messages = messages;
        this.message = message;
        this.notifyFlag = notifyFlag;
        this.messageId = messageId;
    }

    /**
     * Works in three phases: merge the history batch ahead of session.messageList, run first-load work
     * when there is neither a message nor a notifyFlag, then insert or update the single message
     * and the title. Every exception is printed and swallowed.
     */
    @Override
    public void run() {
        try {
            if (messages != null && messages.size() != 0) {
                DebugLog.logInfoDetail("GalroRen.notifysettingid==" + "0000");
                // Only the batch's first msgId is checked against the shown list. With list
                // [m5,m6] and batch [m3,m4], the result is [m3,m4,m5,m6]. With batch [m5,m7], m5
                // matches and the whole batch, m7 included, is dropped.
                if (chatActivity.session.messageList.size() != 0) {
                    boolean listed = false;

                    for (ChatMessage m : chatActivity.session.messageList) {
                        if (m.msgId.equals(((ChatMessage) messages.get(0)).msgId)) {
                            listed = true;
                        }
                    }

                    if (!listed) {
                        // The copy keeps the old entries through clear(), so they land after the
                        // batch and history stays ahead of newer messages.
                        List<ChatMessage> shown = new ArrayList();
                        shown.addAll(chatActivity.session.messageList);
                        chatActivity.session.messageList.clear();
                        chatActivity.session.messageList.addAll(messages);
                        chatActivity.session.messageList.addAll(shown);
                    }
                } else {
                    DebugLog.logInfoDetail("GalroRen.notifysettingid==" + "0001");
                    // An empty list takes the batch as-is, with no duplicate check.
                    chatActivity.session.messageList.addAll(messages);
                }

                // While rankIndex is 1, this request is sent after every non-empty batch, even
                // when the batch was dropped as a duplicate.
                if (chatActivity.session.rankIndex == 1) {
                    GoodsApi req = new GoodsApi();
                    req.sortType = 522;
                    req.finished = true;
                    req.loading = true;
                    AppUtils.getInstance().buildAndSendMessage(req);
                }

                // Redraws with the current page count and true. LoadMoreTask calls the same method
                // with an incremented count and false.
                ChatActivity.showHistoryPages(chatActivity, chatActivity.historyPages, Boolean.valueOf(true));
            }

            if (message == null && notifyFlag == 0) {
                if (chatActivity.session.rankIndex == 1) {
                    chatActivity.session.isTransferred = true;
                }

                if (chatActivity.session.isFirstLoad) {
                    chatActivity.endFirstLoad(chatActivity.session);
                    chatActivity.showSessionTitle(chatActivity.session);
                    chatActivity.scrollToNewest(chatActivity.session);
                }
            }

            if (message == null) {
                return;
            }

            DebugLog.logInfo("custom notifyChatMessage2UI,(chatactivity) msg = " + message.content);

            // Messages of msgType 0 are never added to the list.
            if (message.msgType == 0) {
                return;
            }

            // Codes 0, 57, 55, 58 and 513 end the task with no list change. Code 53 calls markRead
            // and shows the toast only while session.isConnected is true, then falls through.
            if (message.msgType == 5) {
                if (message.subType == 0 || message.subType == 57) {
                    return;
                } else if (message.subType == 55) {
                    return;
                } else if (message.subType == 58) {
                    return;
                } else if (message.subType == 513) {
                    return;
                } else if (message.subType == 53) {
                    if (chatActivity.session.isConnected) {
                        chatActivity.session.isConnected = false;
                        GalroRenManager.clearUnreadCount(chatActivity, messageId);
                        Toast.makeText(chatActivity.getApplicationContext(), chatActivity.getResources().getString(2131886518), Toast.LENGTH_SHORT).show();
                    }
                }

                // The cast requires every msgType 5 message that reaches this point to be an
                // EvaluateMessage. Anything else throws, is caught below, and is not shown.
                EvaluateMessage msg = (EvaluateMessage) message;
                if (message.subType == 59) {
                    return;
                } else if (message.subType == 56 && msg.replyStatus == 2) {
                    AppUtils.getInstance().clearCurrentSession();
                    chatActivity.closeWindow();
                    Toast.makeText(chatActivity.getApplicationContext(), chatActivity.getResources().getString(2131886451),
                            Toast.LENGTH_SHORT).show();
                }
            }

            if (message != null) {
                boolean listed = false;

                // The loop does not break, so every entry with a matching msgId gets the new
                // sendStatus.
                for (ChatMessage m : chatActivity.session.messageList) {
                    if (m.msgId.equals(message.msgId)) {
                        listed = true;
                        m.sendStatus = message.sendStatus;
                    }
                }

                ChatMessage placeholder = null;

                // Only the first placeholder with the same subType is removed. Clearing listed
                // makes the message go through insertion even when the id loop above found it.
                for (ChatMessage m : chatActivity.session.messageList) {
                    if (m.subType == message.subType && m.isPlaceholder) {
                        placeholder = m;
                        listed = false;
                        break;
                    }
                }

                if (placeholder != null) {
                    chatActivity.session.messageList.remove(placeholder);
                    chatActivity.messageAdapter.notifyDataSetChanged();
                }

                if (!listed) {
                    // The message goes right after the leading run of sticky entries. For
                    // [S1,S2,N1], with S sticky, i reaches 2 and the list becomes [S1,S2,M,N1]. If
                    // every entry is sticky, the message is appended. If the first entry is not
                    // sticky or the list is empty, nothing is added.
                    if (message.subType == 522) {
                        for (int i = 0; i < chatActivity.session.messageList.size(); i++) {
                            if (!chatActivity.session.messageList.get(i).sticky) {
                                if (i != 0) {
                                    chatActivity.session.messageList.add(i, message);
                                }
                                break;
                            }

                            if (i == chatActivity.session.messageList.size() - 1) {
                                if (chatActivity.session.messageList.get(i).sticky) {
                                    chatActivity.session.messageList.add(message);
                                }
                                break;
                            }
                        }
                    } else if (message.sticky) {
                        if (chatActivity.session.messageList.size() != 0) {
                            // Each path breaks on the first pass, so only the last entry decides
                            // the position. If the last entry X has time 200 and msgType 1, a
                            // sticky message with time 150 goes just before X, while one with time
                            // 250, or any message when X has msgType 5, is appended.
                            for (int i = chatActivity.session.messageList.size() - 1; i >= 0; i--) {
                                if (message.time < chatActivity.session.messageList.get(i).time &&
                                        chatActivity.session.messageList.get(i).msgType != 5) {
                                    chatActivity.session.messageList.add(i, message);
                                    break;
                                }
                                if (i == chatActivity.session.messageList.size() - 1) {
                                    chatActivity.session.messageList.add(message);
                                    break;
                                }
                            }
                        } else {
                            chatActivity.session.messageList.add(message);
                        }
                    } else {
                        chatActivity.session.messageList.add(message);
                    }

                    // The adapter is told before setSelection reads getCount(), so the new row is
                    // counted when scrolling.
                    chatActivity.messageAdapter.notifyDataSetChanged();

                    // Focus on the input text is saved before the list takes focus or scrolls, and is given
                    // back afterwards.
                    boolean inputFocused = false;
                    if (chatActivity.inputBar != null) {
                        if (chatActivity.inputBar.inputText != null) {
                            inputFocused = chatActivity.inputBar.inputText.isFocused();
                        }
                    }

                    if (message.msgType == 2 ||
                            message.subType == 522) {
                        chatActivity.messageListView.requestFocusFromTouch();
                    }

                    // Messages of subType 660 leave the scroll position alone; all others select
                    // the last row.
                    if (message.subType != 660) {
                        chatActivity.messageListView.setSelection(chatActivity.messageListView.getCount() - 1);
                    }

                    if (inputFocused) {
                        chatActivity.inputBar.inputText.requestFocus();
                    }
                } else {
                    // A resubmitted message with sendStatus 2 is removed and re-added so it moves
                    // to the end of the list.
                    if (message.resubmit && message.sendStatus == 2) {
                        chatActivity.session.messageList.remove(message);
                        chatActivity.session.messageList.add(message);
                    }

                    chatActivity.messageAdapter.notifyDataSetChanged();

                    if (message.msgType == 2) {
                        chatActivity.messageListView.requestFocusFromTouch();
                    }

                    // An already listed message scrolls the list only once its sendStatus is 2.
                    if (message.subType != 660 &&
                            message.sendStatus == 2) {
                        chatActivity.messageListView.setSelection(chatActivity.messageListView.getCount() - 1);
                    }
                }

                // 处理会话标题
                if (chatActivity.chatMode != 0) {
                    // The title changes only when chatMode is 0, the message is neither hidden nor
                    // pinned, its source passes containsT2dMarker and does not contain "robot".
                    return;
                }
                if (message.silent) {
                    return;
                }
                if (message.sticky) {
                    return;
                }

                if (!XmlUtils.containsT2dMarker(message.uid)) {
                    return;
                }

                if (message.uid.contains("robot")) {
                    return;
                }

                // uname is stored even when blank.
                chatActivity.session.sessionTitle = message.uname;

                // A blank title is still stored in session.sessionTitle but leaves titleText unchanged.
                if (chatActivity.session.sessionTitle != null && chatActivity.session.sessionTitle.trim().length() != 0) {
                    chatActivity.titleText.setText(chatActivity.session.sessionTitle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
