/*
 * Click listener bound to one link URL and its ItemInfo. In chat mode 0, an item of type 0 opens
 * XNExplorerActivity with the URL and marks the session's hasHistory. A null URL, a null item, any
 * other chat mode or any other type does nothing visible.
 */
package app.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.chat2.ChatDispatcher;
import app.model.ItemInfo;
import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.activity.XNExplorerActivity;

import java.util.Objects;

/**
 * 链接点击监听器
 * 负责处理消息中的链接点击事件
 */
public class LinkClickListener implements View.OnClickListener {
    public final ChatActivity chatActivity;
    public final String url;
    public final ItemInfo item;

    public LinkClickListener(ChatActivity chatActivity, String url, ItemInfo item) {
        this.chatActivity = chatActivity;
        this.url = url;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The click is handled only when chatMode is 0 and item is non-null. Types other than 0 and 1 do
        // nothing.
        if (url == null) {
            return;
        }
        if (chatActivity.chatMode == 0) {
            if (item == null) {
                return;
            }
            if (item.type == 1) {
                // 类型 1：只取得分发器实例，不做其他处理
                Objects.requireNonNull(ChatDispatcher.getInstance());
                Objects.requireNonNull(ChatDispatcher.getInstance());
            } else if (item.type == 0) {
                // The context comes from the clicked view, so the new activity starts from
                // whatever context that view holds.
                Context context = v.getContext();
                try {
                    String link = url == null ? "" : url;
                    // A null session throws here, and the catch below swallows it, so no browser
                    // opens. Because hasHistory is set before startActivity, it stays true even if
                    // the launch fails.
                    chatActivity.session.hasHistory = true;
                    Intent intent = new Intent(context, XNExplorerActivity.class);
                    // The URL travels as a String extra under the key "urlintextmsg"; the receiver
                    // must read that same key.
                    intent.putExtra("urlintextmsg", link);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
