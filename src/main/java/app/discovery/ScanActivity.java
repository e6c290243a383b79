/*
 * Runs the device-picking screen. It starts a network service search through ScanViewModel and
 * lists the results with DeviceAdapter, and the user either taps a listed server or scans a QR
 * code. Both routes end in returnScanResult, which hands the chosen name, address and port to the
 * hosting activity and closes it. Scanning passes through a chain of callbacks:
 * checkPermissionAndScan checks the network and the camera permission, the permission callbacks
 * open the scanner, and onActivityResult validates the scanned URI. onViewCreated also loads a
 * header icon with Glide.
 */
package app.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.common.DensityUtil;
import generated.outline.string.util.StringBuilderUtil;
import app.core.RecyclerItemListener;
import app.core.util.AppUtils;
import app.core.util.NetworkMonitor;
import app.mirror.net.ServerInfo;
import app.permissions.Permissions;
import app.ui.binding.ListFragmentBinding;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideContext;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.signature.AndroidResourceSignature;
import com.bumptech.glide.signature.ApplicationVersionSignature;
import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.util.Executors;
import com.bumptech.glide.util.Util;
import com.cyvidor.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import pub.devrel.easypermissions.helper.LowApiPermissionsHelper;
import pub.devrel.easypermissions.helper.PermissionHelper;
import pub.devrel.easypermissions.helper.SupportFragmentPermissionHelper;

/**
 * Lists discovered services and scans server QR codes.
 */
public class ScanActivity extends PermissionFragment {
    public static final int DefaultMode = 0;

    /**
     * Set in onCreateView. onViewCreated and the listeners it registers read it afterwards.
     */
    public ListFragmentBinding binding;

    public ScanViewModel viewModel;

    public DeviceAdapter adapter;

    /**
     * Ends the hosting activity without setting a result, unlike returnScanResult.
     */
    public void closeSearch() {
        getActivity().finish();
    }

    public void checkPermissionAndScan() {
        // 0: no network, 1: Wi-Fi
        Integer networkType = NetworkMonitor.getInstance().networkType.getValue();
        // A null type is treated like no network. For example, type 2 skips the first toast, shows
        // the Wi-Fi toast, and then returns at the next check. Only type 1 goes on to the
        // permission step.
        if (networkType == null || 0 == networkType) {
            Toast.makeText(getContext(), "当前设备未联网，请先连接网络", Toast.LENGTH_SHORT).show();
        } else if (1 != networkType) {
            Toast.makeText(getContext(), "当前设备未连接Wifi，请先连接Wifi网络", Toast.LENGTH_SHORT).show();
        }
        if (networkType == null || 1 != networkType) {
            return;
        }

        String[] permissions = Permissions.CAMERA_PERMISSIONS;
        // With camera permission already held, the scanner opens at once with request code 273.
        // onActivityResult() matches that code.
        if (EasyPermissions.hasPermissions(getContext(), permissions)) {
            AppUtils.trackEvent(getContext(), "wifi_scan");
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            startActivityForResult(intent, 273);
        } else {
            String rationale = "为了使用扫描二维码功能，需要请求您的摄像头相关权限";
            int requestCode = 256;
            // The helper is chosen by platform level: the low-API helper below API 23, otherwise
            // the support-fragment helper. Either one is bound to this fragment and supplies the
            // context for the button texts.
            PermissionHelper helper = Build.VERSION.SDK_INT < 23
                    ? new LowApiPermissionsHelper<>(this)
                    : new SupportFragmentPermissionHelper(this);
            String settingText = helper.getContext().getString(android.R.string.ok);
            String cancelText = helper.getContext().getString(android.R.string.cancel);
            // The request carries code 256, which onPermissionsGranted checks before it opens the
            // scanner.
            EasyPermissions.requestPermissions(
                    new PermissionRequest(helper, permissions, requestCode, rationale, settingText, cancelText, -1, null)
            );
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful scan from the scanner opened with code 273 is handled. A cancelled
        // scan and any other request code fall through silently.
        if (requestCode == 273 && resultCode == Activity.RESULT_OK && data != null) {

            String format = data.getStringExtra("format");
            String type = data.getStringExtra("type");
            String content = data.getStringExtra("content");

            // The scanner must report a QR code holding a URI with non-empty content, and the next
            // check requires the host scan.example. Anything else returns without a message.
            if (!"QR_CODE".equals(format) || !"URI".equals(type) || TextUtils.isEmpty(content)) {
                return;
            }
            Uri uri = Uri.parse(content);
            if (!"scan.example".equals(uri.getHost())) {
                return;
            }
            String name = uri.getQueryParameter("devicename");
            String ip = uri.getQueryParameter("ip");
            String port = uri.getQueryParameter("port");
            // All three query parameters must be present, the port in decimal digits. Otherwise
            // the invalid-code toast shows.
            if (name != null && ip != null && port != null && port.matches("\\d{1,9}")) {
                // For example, port=8080 passes the digit check and is parsed to 8080, and the
                // nine-digit cap keeps the parse within int range. A value such as 80a fails the
                // check and shows the toast instead.
                returnScanResult(name, ip, Integer.parseInt(port));
            } else {
                Toast.makeText(getActivity(), "二维码无效", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the screen layout without attaching it. The binding's root becomes this
        // fragment's view.
        binding = (ListFragmentBinding) ViewDataBinding.inflateInternal(inflater, 2131492975, container, false, null);
        return binding.mRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The view model is scoped to this fragment, so it outlives configuration changes but is
        // not shared with the hosting activity.
        viewModel = new ViewModelProvider(this).get(ScanViewModel.class);
        binding.setViewState(viewModel);
        binding.setLifecycleOwner(this);
        // Registering this fragment as the presenter lets layout expressions reach its public
        // methods.
        binding.setPresenter(this);

        LinearLayoutManager manager = new LinearLayoutManager(RecyclerView.VERTICAL, false);
        binding.recyclerView.setLayoutManager(manager);
        adapter = new DeviceAdapter();
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.mOnItemTouchListeners.add(new RecyclerItemListener(binding.recyclerView) {
            @Override
            public void onItemClick(View itemView, int position) {
                // A new search empties the list before the rows are made again; its end marker is no device.
                if (position < adapter.getItemCount() && !TextUtils.isEmpty(adapter.devices.get(position).serverName)) {
                    // A tapped server is handed back with its name, address string and port, the
                    // same way a scanned code is.
                    ServerInfo device = adapter.devices.get(position);
                    returnScanResult(device.serverName, device.serverIps, device.serverPort);
                }
            }
        });
        int color = -0x404041;
        // The one-dp divider is converted to pixels for the current screen density before the
        // decoration gets it.
        int dividerHeight = (int) DensityUtil.dpToPx(getContext(), 1);
        binding.recyclerView.addItemDecoration(new DeviceAdapter.DividerDecoration(dividerHeight, color));

        // This call must come before the observe call below. discoveredDevices is only assigned
        // inside startDiscovery, so observing first would find no LiveData.
        viewModel.startDiscovery();
        // Observing with the view's lifecycle stops updates when the view is destroyed, even if
        // the fragment itself lives on.
        viewModel.discoveredDevices.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object value) {
                ArrayList<ServerInfo> devices = (ArrayList<ServerInfo>) value;
                Log.d(logTag, "NsdDeviceList onChanged");
                if (devices != null && devices.size() > 0) {
                    // An empty serverName on the last entry marks the end of a search. If that
                    // marker is the only entry, nothing was found and scanState becomes 2.
                    // Otherwise scanState keeps its earlier value.
                    if (TextUtils.isEmpty(devices.get(devices.size() - 1).serverName)) {
                        // 搜索结束
                        Log.d(logTag, "搜索结束");
                        binding.refreshLayout.setRefreshing(false);
                        if (devices.size() == 1) {
                            viewModel.scanState.setValue(2);
                        }
                    } else {
                        Log.d(logTag, "搜索到了设备");
                        viewModel.scanState.setValue(1);
                        // The adapter takes the list object itself, not a copy. Notifying through
                        // its observable then redraws every row, as after a full data change.
                        adapter.devices = devices;
                        adapter.mObservable.notifyChanged();
                    }
                }
            }
        });

        binding.refreshLayout.setRefreshing(false);
        // Pull-to-refresh reruns startDiscovery. While a search is still running, that call starts
        // nothing new.
        binding.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                viewModel.startDiscovery();
            }
        });

        // load the header icon through Glide
        Context context = getContext();
        Objects.requireNonNull(context,
                "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
        RequestManagerRetriever retriever = Glide.get(context).requestManagerRetriever;
        Objects.requireNonNull(retriever);
        Objects.requireNonNull(getContext(),
                "You cannot start a load on a fragment before it is attached or after it is destroyed");
        RequestManager requestManager;
        // When isOnBackgroundThread() is true, the request manager comes from the application
        // context; otherwise it is tied to this fragment and its visibility.
        if (Util.isOnBackgroundThread()) {
            requestManager = retriever.get(getContext().getApplicationContext());
        } else {
            FragmentManager fragmentManager = getChildFragmentManager();
            Context fragmentContext = getContext();
            View fragmentView;
            boolean visible;
            // The fragment counts as visible only when it has a host, is added and not hidden, and
            // its view is attached to a window and shown.
            if (mHost != null && mAdded && !this.mHidden && (fragmentView = mView) != null && fragmentView.getWindowToken() != null
                    && mView.getVisibility() == View.VISIBLE) {
                visible = true;
            } else {
                visible = false;
            }
            requestManager = retriever.supportFragmentGet(fragmentContext, fragmentManager, this, visible);
        }
        Integer resourceId = 2131820546;
        Objects.requireNonNull(requestManager);
        // Builds a Drawable request whose model is the resource id below. isModelSet records that
        // a source has been given.
        RequestBuilder requestBuilder = new RequestBuilder(requestManager.glide, requestManager, Drawable.class, requestManager.context);
        requestBuilder.model = resourceId;
        requestBuilder.isModelSet = true;
        Context builderContext = requestBuilder.context;
        String packageName = builderContext.getPackageName();
        // The version key is cached per package name. On a miss, it is made from the app's
        // versionCode, or from a random UUID if the package info cannot be read. putIfAbsent keeps
        // whichever key was stored first, so concurrent callers share one key.
        Key versionKey = ApplicationVersionSignature.PACKAGE_NAME_TO_KEY.get(packageName);
        if (versionKey == null) {
            PackageInfo packageInfo;
            try {
                packageInfo = builderContext.getPackageManager().getPackageInfo(builderContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("AppVersionSignature",
                        StringBuilderUtil.newBuilder("Cannot resolve info for").append(builderContext.getPackageName()).toString(), e);
                packageInfo = null;
            }
            String version = packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
            versionKey = new ObjectKey(version);
            Key existingKey = ApplicationVersionSignature.PACKAGE_NAME_TO_KEY.putIfAbsent(packageName, versionKey);
            if (existingKey != null) {
                versionKey = existingKey;
            }
        }
        // The signature combines the night-mode bits of the current configuration with the version
        // key, so a cached icon is reused only for the same app version and the same day or night
        // mode.
        int nightMode = builderContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        AndroidResourceSignature signature = new AndroidResourceSignature(nightMode, versionKey);
        RequestBuilder signedBuilder = requestBuilder.apply(new RequestOptions().signature(signature));
        ImageView iconView = binding.iconView;
        Objects.requireNonNull(signedBuilder);
        // Loading into a view must happen on the main thread, and this check throws otherwise.
        Util.assertMainThread();
        Objects.requireNonNull(iconView, "Argument must not be null");
        BaseRequestOptions options;
        // When transformation is allowed and the view has a scale type, that scale type picks a
        // matching downsample strategy and transform, applied to a copy so signedBuilder is left
        // unchanged. For example, FIT_START and FIT_END use the fit-center pair, while FIT_XY uses
        // center-inside. Any other scale type keeps the options as they are.
        if (!BaseRequestOptions.isSet(signedBuilder.fields, 2048) && signedBuilder.isTransformationAllowed && iconView.getScaleType() != null) {
            switch (iconView.getScaleType()) {
                case CENTER_CROP:
                    options = signedBuilder.clone().optionalTransform(DownsampleStrategy.CENTER_OUTSIDE, new CenterCrop());
                    break;
                case CENTER_INSIDE:
                    options = signedBuilder.clone().optionalTransform(DownsampleStrategy.CENTER_INSIDE, new CenterInside());
                    options.isScaleOnlyOrNoTransform = true;
                    break;
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                    options = signedBuilder.clone().optionalTransform(DownsampleStrategy.FIT_CENTER, new FitCenter());
                    options.isScaleOnlyOrNoTransform = true;
                    break;
                case FIT_XY:
                    options = signedBuilder.clone().optionalTransform(DownsampleStrategy.CENTER_INSIDE, new CenterInside());
                    options.isScaleOnlyOrNoTransform = true;
                    break;
                default:
                    options = signedBuilder;
                    break;
            }
        } else {
            options = signedBuilder;
        }
        GlideContext glideContext = signedBuilder.glideContext;
        Class transcodeClass = signedBuilder.transcodeClass;
        Objects.requireNonNull(glideContext.imageViewTargetFactory);
        ViewTarget target;
        // The target follows the transcode class: Bitmap gets a bitmap target, any Drawable type
        // gets a drawable target, and other classes throw. This builder was made for Drawable, so
        // the drawable branch runs.
        if (Bitmap.class.equals(transcodeClass)) {
            target = new BitmapImageViewTarget(iconView);
        } else {
            if (!Drawable.class.isAssignableFrom(transcodeClass)) {
                String message = "Unhandled class: " + transcodeClass + ", try .as*(Class).transcode(ResourceTranscoder)";
                throw new IllegalArgumentException(message);
            }
            target = new DrawableImageViewTarget(iconView);
        }
        // Starts the load with the chosen options and delivers the result on the main-thread
        // executor.
        signedBuilder.into(target, null, options, Executors.MAIN_THREAD_EXECUTOR);
    }

    // permissions denied
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Runs when the camera permission is refused. It shows an app-settings dialog explaining
        // that scanning needs the permission, with the platform OK and Cancel labels.
        Context context = getContext();
        String message = TextUtils.isEmpty("如果不打开权限则无法使用扫描二维码功功能，请至设置中打开权限") ?
                null : "如果不打开权限则无法使用扫描二维码功功能，请至设置中打开权限";
        if (TextUtils.isEmpty(message))
            message = context.getString(2131886315);
        String settingText = TextUtils.isEmpty("扫描二维码功能相关权限已被禁用") ?
                null : "扫描二维码功能相关权限已被禁用";
        if (TextUtils.isEmpty(settingText))
            settingText = context.getString(2131886347);
        String okText = null;
        if (TextUtils.isEmpty(okText)) {
            okText = context.getString(android.R.string.ok);
        }
        String cancelText = null;
        if (TextUtils.isEmpty(cancelText)) {
            cancelText = context.getString(android.R.string.cancel);
        }
        new AppSettingsDialog(this, -1, message, settingText, okText, cancelText, 16061, 0, null).show();
    }


    // permissions granted
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the camera request from checkPermissionAndScan carries code 256. Once it is
        // granted, the scanner opens exactly as it does when the permission is already held.
        if (requestCode == 256) {
            AppUtils.trackEvent(getContext(), "wifi_scan");
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            startActivityForResult(intent, 273);
        }
    }

    /**
     * Both a list tap and a valid QR code end here. The port travels as an int extra and the other
     * two as strings. After finish, the zero transition arguments turn off the closing animation.
     */
    public final void returnScanResult(String name, String ip, int port) {
        Intent intent = new Intent();
        intent.putExtra("serverName", name);
        intent.putExtra("ip", ip);
        intent.putExtra("port", port);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
        getActivity().overridePendingTransition(0, 0);
    }
}
