/*
 * Demo screen that sets its layout through DelegateActivity, so its views come from the delegate
 * when one is set. Tapping the OK button changes the greeting text.
 */
package app.plugin.demo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class PluginDemoActivity extends DelegateActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_plugin1_demo);
        final TextView tv_hello = this.findViewById(R.id.tv_hello);
        this.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_hello.setText("我是第一个插件Activity");
            }
        });
    }
}
