package app.chat.ui;

import android.view.View;

import app.chat2.ChatManager;
import app.model.GoodsApi;
import app.util.AppUtils;
import cn.xiaoneng.activity.ValuationActivity;

/**
 * 评价提交按钮点击监听器
 */
public class ValuationSubmitClickListener implements View.OnClickListener {
    public final ValuationActivity activity;

    public ValuationSubmitClickListener(ValuationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Without a session the click does nothing and the screen stays open.
        if (ChatManager.getInstance().currentSession == null) return;
        // A visible session only shows a message through toaster and closes without sending anything.
        if(ChatManager.getInstance().currentSession.isVisible) {
            activity.toaster.show(v.getContext(), activity.getResources().getString(2131886422));
            activity.finish();
            return;
        }
        // Setting evaluateType to 0 stops the close button from opening evaluation again, because
        // that requires evaluateType 1.
        ChatManager.getInstance().currentSession.evaluateScore = 0;
        ChatManager.getInstance().currentSession.evaluateType = 0;

        GoodsApi req = new GoodsApi();
        req.sortType = 53;
        req.pageSize = activity.satisfaction;
        req.total = activity.problemStatus;
        // problemStatus values 10, 20 and 30 each map to a string; any other gives an empty payUrl.
        req.payUrl = activity.problemStatus == 20 ? activity.getString(2131886513) : activity.problemStatus == 10 ? activity.getString(2131886514) : activity.problemStatus == 30 ? activity.getString(2131886512) : "";

        // satisfaction values 1 to 5 each map to a string; outside that range orderNo is empty.
        req.orderNo = activity.satisfaction == 5 ? activity.getString(2131886354) : activity.satisfaction == 4 ? activity.getString(2131886351) : activity.satisfaction == 3 ? activity.getString(2131886352) : activity.satisfaction == 2 ? activity.getString(2131886350) : activity.satisfaction == 1 ? activity.getString(2131886353) : "";

        req.url = activity.proposalText.getText().toString().trim();
        req.loading = true;
        AppUtils.getInstance().buildAndSendMessage(req);

        // The caller receives result code 100.
        activity.setResult(100);
        activity.finish();
    }
}
