/*
 * Builds the about screen from a data-bound settings layout, titled with the app's name. Its first
 * and second items each open WebActivity on a fixed agreement page, under that page's Chinese
 * title.
 */
package com.cyvidor.mirror.ui;

import android.os.Bundle;

import androidx.databinding.ViewDataBinding;

import com.cyvidor.base.WebActivity;
import com.cyvidor.mirror.R;

import app.base.ActivityContext;
import app.ui.binding.BaseSettingBinding;

/**
 * The about page: the app's name and the two agreements the privacy dialog names.
 */
public class AboutActivity extends ActivityContext {
    public BaseSettingBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding's mRoot has to become the content view. Otherwise the click listeners set
        // below would sit on views that are never shown.
        binding = (BaseSettingBinding) ViewDataBinding.inflateInternal(getLayoutInflater(), R.layout.activity_about, null, false, null);
        setContentView(binding.mRoot);
        binding.setTitle(getString(R.string.app_name));
        binding.firstItem.setOnClickListener(v -> WebActivity.launch(this, "服务协议", "http://www.vendor.example/privacy/p1.html"));
        binding.secondItem.setOnClickListener(v -> WebActivity.launch(this, "隐私政策", "http://www.vendor.example/privacy/p2.html"));
    }
}
