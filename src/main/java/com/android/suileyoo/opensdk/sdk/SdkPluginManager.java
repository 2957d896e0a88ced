/*
 * Keeps one SDK plugin apk loaded and up to date. init runs later on a Handler: if the plugin
 * directory is empty it copies the bundled apk from the assets, then loadPlugin reads the package
 * info of the first file after VersionComparator sorting and hands it to STDLPluginManager. Next
 * checkUpgrade asks the server for the latest version. When the server version is newer,
 * downloadPlugin saves the apk to a temporary directory and checks its MD5 and signature on a
 * worker thread. It then copies the apk into the plugin directory and reloads on the main looper.
 * pluginInfo is the shared state: it is reset on each load and read by the signature check.
 */
package com.android.suileyoo.opensdk.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.android.suileyoo.opensdk.exception.PluginException;
import com.android.suileyoo.opensdk.log.Logger;
import com.android.suileyoo.opensdk.storage.DeviceInfo;
import com.android.suileyoo.opensdk.plugin.PluginConfig;
import com.android.suileyoo.opensdk.plugin.VersionComparator;
import com.android.suileyoo.opensdk.util.ChannelUtils;
import com.android.suileyoo.opensdk.util.FileUtils;
import com.android.suileyoo.opensdk.util.MetaDataUtils;
import com.android.suileyoo.opensdk.util.Md5Utils;
import com.android.suileyoo.opensdk.net.FileResponseHandler;
import com.android.suileyoo.opensdk.moudle.ResponseItem;
import com.android.suileyoo.opensdk.moudle.Version;
import com.android.suileyoo.opensdk.sdk.report.EventReporter;
import com.android.suileyoo.opensdk.sdk.http.ApiClient;
import com.android.suileyoo.opensdk.sdk.http.JsonResponseHandler;
import com.google.gson.reflect.TypeToken;
import com.stnts.dl.dynamicload.internal.STDLPluginManager;
import com.stnts.dl.utils.STDLUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;

/**
 * Manages the sdk plugin: copies it from the assets, loads it, checks for a newer version and
 * downloads it.
 */
public class SdkPluginManager {
    /**
     * The application context is kept rather than the one passed in, so the long-lived singleton
     * holds no reference to a short-lived Activity.
     */
    private Context appContext;
    /**
     * Null until loadPlugin finds a file in the directory. It is set back to null at the start of
     * every load.
     */
    private PluginConfig pluginInfo = null;
    private static SdkPluginManager instance;

    private SdkPluginManager(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static SdkPluginManager getInstance(Context context) {
        // Only the first call's context is used. Later calls get the existing instance whatever
        // context they pass.
        if (instance == null) {
            synchronized (SdkPluginManager.class) {
                instance = new SdkPluginManager(context);
            }
        }
        return instance;
    }

    /**
     * Getter method, which return the data of plugin info.
     */
    public PluginConfig getPluginInfo() {
        return pluginInfo;
    }

    /**
     * Asks the server for the latest plugin version and downloads it when it is newer than the
     * loaded one.
     */
    private void checkUpgrade(final PluginConfig config, final Context context) {
        // A missing config or a zero version code means no plugin was read, so there is nothing to
        // upgrade.
        if (config == null || config.getVersionCode() == 0) {
            Logger.tag("SDKPluginManager").debug("插件加载失败");
            return;
        }
        // An empty channel is sent as "default". The request carries the loaded version code so
        // the server can compare it.
        ApiClient.checkUpgrade(context, MetaDataUtils.getAppKey(appContext), config.getVersionCode(), "2.3.6",
                TextUtils.isEmpty(ChannelUtils.getChannel(context)) ? "default" : ChannelUtils.getChannel(appContext),
                appContext.getPackageName(),
                new JsonResponseHandler<ResponseItem<Version>>(new TypeToken<ResponseItem<Version>>() {}
                .getType(), appContext) {

                    @Override
                    protected void handleResult(ResponseItem<Version> response) {
                        if (response.isSuccess()) {
                            Version v = response.getData();
                            // The server's plugin status is stored on every successful reply,
                            // whether or not a download follows.
                            DeviceInfo.getInstance(appContext).setPluginVersionState(v.getStatus());
                            // The download starts only for a strictly higher version: server 5
                            // against loaded 4 downloads, while 4 against 4 does nothing.
                            if (v.getVersion() > config.getVersionCode()) {
                                downloadPlugin(v);
                            }
                        }
                    }

                });
    }

    /**
     * Download method, which attend to download plugin.
     */
    public void downloadPlugin(final Version v) {
        // A missing version or an empty download path ends the update silently.
        if (v == null || TextUtils.isEmpty(v.getPath())) {
            return;
        }
        // Downloads go into a separate stnts_temp directory, so a half-written or unchecked file
        // never sits in the plugin directory that loadPlugin scans.
        final File tempDir = appContext.getDir("stnts_temp", Context.MODE_PRIVATE);
        Logger.tag("SDKPluginManager").debug("download start");
        ApiClient.download(v.getPath(), new FileResponseHandler(tempDir, false) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, final File apkFile) {
                Logger.tag("SDKPluginManager").debug("download success");
                if (apkFile != null) {
                    // The hashing, archive parsing and copying below run on a new thread. Only the
                    // final reload is posted back to the main looper.
                    new Thread() {
                        @Override
                        public void run() {
                            // md5核验
                            String md5 = Md5Utils.getFileMd5(apkFile.getAbsolutePath());
                            Logger.tag("SDKPluginManager").debug("download plugin file md5:" + md5);
                            Logger.tag("SDKPluginManager").debug("download plugin server md5:" + v.getMd5());
                            // An empty hash means the file could not be read, so the temporary
                            // files are deleted and the update stops.
                            if (TextUtils.isEmpty(md5)) {
                                Logger.tag("SDKPluginManager").debug("插件md5校验失败");
                                clearTempFiles();
                                return;
                            }
                            // The hash comparison ignores case, so an uppercase server hash
                            // matches a lowercase local one.
                            if (!md5.equalsIgnoreCase(v.getMd5())) {
                                return;
                            }

                            Logger.tag("SDKPluginManager").debug("插件md5校验成功");
                            // 签名须与当前插件一致
                            PackageManager pm = appContext.getPackageManager();
                            PackageInfo downloaded = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
                            // The comparison reference is the apk that is currently loaded, taken
                            // from pluginInfo.
                            PackageInfo current = pm.getPackageArchiveInfo(pluginInfo.getPath(), PackageManager.GET_SIGNATURES);
                            // Arrays.equals compares the two signature arrays element by element,
                            // so the update is accepted only when both apks parse and carry the
                            // same signatures in the same order.
                            if (downloaded == null || current == null || !Arrays.equals(downloaded.signatures, current.signatures)) {
                                Logger.tag("SDKPluginManager").debug("插件签名校验失败");
                                clearTempFiles();
                                return;
                            }
                            final File target = appContext.getDir("stnts_p", Context.MODE_PRIVATE);
                            Logger.tag("SDKPluginManager").debug("拷贝临时文件到正式目录");
                            // The file keeps its downloaded name, and the previous apk is not
                            // deleted here. After the copy the directory holds both, and
                            // loadPlugin's sort decides which one loads.
                            FileUtils.copyFile(apkFile.getAbsolutePath(), target.getAbsolutePath() + File.separator
                                    + apkFile.getName());
                            clearTempFiles();
                            new Handler(appContext.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // STDLPluginManager's package holder map is cleared before
                                    // loadPlugin loads the new apk from the plugin directory.
                                    STDLPluginManager.getInstance(appContext).cleanPackagesHolderMap();
                                    loadPlugin(target);
                                }
                            });

                        }
                    }.start();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File apkFile) {
                // A failed download is only logged. No retry is made and the temporary directory
                // is left as it is.
                Logger.tag("SDKPluginManager").error(error, "download fail");
            }
        });
    }

    /**
     * Deletes every file of the temporary download directory.
     */
    private void clearTempFiles() {
        // getDir creates the directory if it is missing, so the exists check normally passes even
        // when there is nothing to delete.
        File file = appContext.getDir("stnts_temp", Context.MODE_PRIVATE);
        Logger.tag("SDKPluginManager").debug("开始删除临时文件:" + file.getAbsolutePath());
        Logger.tag("SDKPluginManager").debug("开始删除临时文件:文件是否存在:" + file.exists());
        if (file != null && file.exists()) {
            File[] files = file.listFiles();
            Logger.tag("SDKPluginManager").debug("开始删除临时文件,临时文件个数:" + files.length);
            List<File> fileList = new ArrayList<File>();
            Collections.addAll(fileList, files);

            if (fileList != null) {
                // Only the direct entries are deleted and the results are not checked. The
                // directory itself stays for the next download.
                for (int i = 0; i < fileList.size(); i++) {
                    Logger.tag("SDKPluginManager").debug("删除临时文件:" + fileList.get(i).getAbsolutePath());
                    fileList.get(i).delete();
                }
            }
        } else {
            Logger.tag("SDKPluginManager").debug("开始删除临时文件:没有临时文件");
        }

    }

    /**
     * Copies the bundled plugin when the directory is empty, then loads it and checks for a
     * newer version.
     */
    public void init(final File file) {
        Logger.tag("SDKPluginManager").debug("初始化插件开始");
        // new Handler() binds to the calling thread's Looper, so the calling thread must have one.
        // The work runs later on that thread, after the SdkFacade constructor has returned.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                // Any entry in the directory counts as present, so the bundled apk is copied only
                // on first run or after the directory has been emptied.
                if (!hasPluginFiles(file)) {
                    try {
                        copyPluginFromAssets();
                    } catch (PluginException e) {
                        Logger.tag("SDKPluginManager").debug(e.getMessage());
                        // If the bundled apk is missing, nothing is loaded, reported or checked
                        // for upgrade.
                        return;
                    }
                }
                loadPlugin(file);
                EventReporter.reportPluginInit(appContext);
                // checkUpgrade gets the pluginInfo that loadPlugin has just set. If the load found
                // nothing, this is null and the check returns at once.
                checkUpgrade(pluginInfo, appContext);
            }
        });
    }

    /**
     * Copies stnts_sdk.apk from the assets into the plugin directory.
     *
     * @throws PluginException
     */
    private void copyPluginFromAssets() throws PluginException {
        // The copy always targets the stnts_p directory, whatever file init was given. The facade
        // passes that same directory.
        String outPath = appContext.getDir("stnts_p", Context.MODE_PRIVATE).getAbsolutePath() + File.separator
                + "stnts_sdk.apk";
        try {
            InputStream assets = appContext.getAssets().open("stnts_sdk.apk");
            FileUtils.writeToFile(outPath, assets);
            assets.close();
        } catch (IOException e) {
            // Any read or open failure becomes a PluginException with code 2021, which init logs
            // before giving up.
            throw new PluginException("asset目录下没有stnts_sdk.apk文件", 2021, e);
        }
    }

    /**
     * Checks that the directory exists and is not empty.
     */
    private boolean hasPluginFiles(File file) {
        return file != null && file.exists() && file.listFiles().length != 0;
    }

    /**
     * Loads the first plugin file of the directory after sorting.
     */
    public void loadPlugin(File file) {
        Logger.tag("SDKPluginManager").debug("加载插件开始");
        // Resetting first means a directory with no readable plugin leaves pluginInfo null rather
        // than describing an older file.
        pluginInfo = null;

        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            Logger.tag("SDKPluginManager").debug("sdk插件不存在");
            return;
        }

        List<File> fileList = new ArrayList<File>();
        Collections.addAll(fileList, files);
        // Which file comes first after sorting is decided by VersionComparator, and only that one
        // file is loaded.
        Collections.sort(fileList, new VersionComparator());

        File pluginFile = fileList.get(0);
        Logger.tag("SDKPluginManager").debug("正在加载插件：" + pluginFile.getAbsolutePath());
        pluginInfo = new PluginConfig();
        pluginInfo.setPath(pluginFile.getAbsolutePath());
        // If the apk cannot be parsed, pluginInfo keeps only its path and nothing is handed to
        // STDLPluginManager.
        pluginInfo.setPackageInfo(STDLUtils.getPackageInfo(appContext, pluginInfo.getPath()));

        if (pluginInfo.getPackageInfo() != null) {
            if (pluginInfo.getPackageInfo().activities != null && pluginInfo.getPackageInfo().activities.length > 0) {
                // Only the first declared activity and the first declared service are recorded.
                // Plugins declaring none leave those names unset.
                pluginInfo.setActivityName(pluginInfo.getPackageInfo().activities[0].name);
            }

            if (pluginInfo.getPackageInfo().services != null && pluginInfo.getPackageInfo().services.length > 0) {
                pluginInfo.setServiceName(pluginInfo.getPackageInfo().services[0].name);
            }

            pluginInfo.setVersionCode(pluginInfo.getPackageInfo().versionCode);
            pluginInfo.setVersionName(pluginInfo.getPackageInfo().versionName);
            STDLPluginManager.getInstance(appContext).loadApk(pluginInfo.getPath());
            // The loaded version is also stored in DeviceInfo, next to the plugin status that
            // checkUpgrade stores there.
            DeviceInfo.getInstance(appContext).setPluginVersionCode(pluginInfo.getVersionCode());
            DeviceInfo.getInstance(appContext).setPluginVersionName(pluginInfo.getVersionName());
            Logger.tag("SDKPluginManager").debug("加载插件完成，插件版本是：" + String.format("%s_%s",
                    pluginInfo.getVersionName(), pluginInfo.getVersionCode()));

            // The float config is fetched only after a plugin has loaded successfully.
            fetchFloatConfig(appContext);
        }
    }

    private void fetchFloatConfig(Context context) {
        ApiClient.fetchConfig(context);
    }

}
