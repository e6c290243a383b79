/*
 * Binds a three-button radio group to the VideoQuality preference. When the view is created it
 * checks the button that matches the stored value, and it writes the new value back each time the
 * checked button changes.
 */
package app.kit.ui.page.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.cyvidor.mirror.R;

import app.base.BaseFragment;
import app.core.common.AppConfig;
import app.ui.binding.SettingsBinding;

/**
 * Video quality: 高、中、低 store "high", "middle" or "low" as VideoQuality, which sets the
 * mirroring size.
 */
public class SettingFragment extends BaseFragment {
    public SettingsBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout without attaching it to the container, as onCreateView requires; the
        // binding's root becomes the fragment's view.
        binding = (SettingsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.setting_fragment, container, false, null);
        return binding.mRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        SharedPreferences preferences = AppConfig.getInstance().preferences;
        String quality = preferences.getString("VideoQuality", "high");
        // An absent key reads as high, and any stored value other than high or middle, low
        // included, checks modeRecommend.
        binding.modeGroup.check(quality.equals("high") ? R.id.modeTime : quality.equals("middle") ? R.id.modeToday : R.id.modeRecommend);
        // The listener maps the button ids back to the three strings, and apply saves the change
        // without blocking this thread.
        binding.modeGroup.setOnCheckedChangeListener((group, checkedId) -> preferences.edit().putString("VideoQuality",
                checkedId == R.id.modeTime ? "high" : checkedId == R.id.modeToday ? "middle" : "low").apply());
    }
}
