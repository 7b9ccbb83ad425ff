/*
 * Static helpers around the package manager and this app's own APK. They list installed non-system
 * packages, look up, install, uninstall and launch apps, read this app's version, and extract
 * channel markers from entries inside the installed APK. Name lookups run either against
 * QWGameApplication.getAppInfoList() or against a live getInstalledPackages query. The file-path
 * helpers first read the package name declared inside an archive with getPackageArchiveInfo, then
 * check or launch that package. The version and channel readers catch their failures and return a
 * default value or an empty string.
 */
package com.qw.game.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.qw.game.application.ConstantConfig;
import com.qw.game.application.QWGameApplication;
import com.qw.game.model.entity.AppInfoEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppUtils {
    /**
     * Package name and version code of every non-system package; system apps are left out.
     */
    public static List<AppInfoEntity> getAppInfoList(Context context) {
        List<AppInfoEntity> appList = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        // 获取所有安装了的应用程序
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfoList) {
            // FLAG_SYSTEM is a bit in the flags field; a zero result after masking means the
            // package is not a system package.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // 非系统应用
                appList.add(new AppInfoEntity(packageInfo.packageName, packageInfo.versionCode));
            }
        }
        return appList;
    }

    public static AppInfoEntity getAppInfo(String packageName) {
        // A null or empty name returns null without scanning; otherwise the first entry with an
        // equal package name wins.
        if (!TextUtils.isEmpty(packageName)) {
            List<AppInfoEntity> list = QWGameApplication.getAppInfoList();
            for (AppInfoEntity appInfoEntity : list) {
                if (packageName.equals(appInfoEntity.getPackageName())) {
                    return appInfoEntity;
                }
            }
        }
        return null;
    }

    /**
     * Queries the package manager at call time instead of the application list, so it reflects
     * installs made since that list was built. System packages never match.
     */
    public static AppInfoEntity getAppInfo(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        // 获取所有安装了的应用程序
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfoList) {
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // 非系统应用
                if (packageName.equals(packageInfo.packageName)) {
                    return new AppInfoEntity(packageInfo.packageName, packageInfo.versionCode);
                }
            }
        }
        return null;
    }

    public static void install(Context context, File uriFile) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // Below Android N a file Uri is used. From N on, a FileProvider content Uri with a read
        // grant is used instead. Both start a new task, so any context can open the installer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.fromFile(uriFile), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // getUriForFile needs a FileProvider registered under this authority whose configured
            // paths cover the file.
            Uri contentUri = FileProvider.getUriForFile
                    (context, "com.qw.game.fileProvider", uriFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * 卸载应用
     */
    public static void uninstall(Context context, String packageName) {
        // ACTION_DELETE with a package: Uri asks the system to show its uninstall prompt for that
        // package.
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
        context.startActivity(intent);
    }

    /**
     * 判断是否存在
     */
    public static boolean isAvailable(String packageName) {
        List<AppInfoEntity> list = QWGameApplication.getAppInfoList();
        // An exact match against the application list; a package installed since that list was
        // built is not seen here.
        for (AppInfoEntity appInfoEntity : list) {
            if (appInfoEntity.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 判断APK是否存在
     *
     * @param file    downloadFile
     * @return true / false
     */
    public static boolean isAvailable(Context context, File file) {
        // Compares the package the APK declares against the installed list; a file that is no
        // readable APK has no package name and is never available.
        return isAvailable(getPackageName(context, file.getAbsolutePath()));
    }

    /**
     * 读取APK文件的包名
     *
     * @param filePath APK路径
     */
    public static String getPackageName(Context context, String filePath) {
        // 读取APK中包名
        PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(filePath,
                PackageManager.GET_ACTIVITIES);
        // Null when the file cannot be parsed as an APK.
        return pi != null ? pi.applicationInfo.packageName : null;

    }

    public static String getChannelFromApk(Context context, String channelPrefix) {
        //从apk包中获取渠道号
        String sourceDir = context.getApplicationInfo().sourceDir;
        //将APK路径带到一个ZipFile中
        ZipFile zipfile = null;
        // Entries are matched by the prefix META-INF/ plus channelPrefix, and the scan stops at
        // the first match.
        String flag = "META-INF/" + channelPrefix;
        String ret = "";
        try {
            zipfile = new ZipFile(sourceDir);
            //获取APK中的所有文件列表
            Enumeration<? extends ZipEntry> entries = zipfile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                if (entryName.startsWith(flag)) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // With prefix "ch_" and entry "META-INF/ch_abc", split gives two parts, so the text after
        // the prefix, "abc", is returned. With no match, ret is "" and split gives one part, so
        // the result is "". An entry equal to the prefix alone also gives "", because split drops
        // trailing empty strings.
        return ret.split(channelPrefix).length >= 2 ? ret.substring(flag.length()) : "";
    }


    public static void doStartApplicationWithPackageName(Context context, String filePath) {
        String packagename = getPackageName(context, filePath);
        // The package name comes from the archive at filePath, but the launch intent is for the
        // installed package with that name.
        Intent appIntent = packagename == null ? null
                : context.getPackageManager().getLaunchIntentForPackage(packagename);
        // Null when the APK cannot be read or its app has no launcher activity.
        if (appIntent != null) context.startActivity(appIntent);
    }

    /**
     * 启动指定的包名
     */
    public static void launcherApp(Context context, String packageName) {
        // 通过包名获取此APP的启动Intent
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // Null when the package is not installed or has no launcher activity.
        if (intent != null) context.startActivity(intent);
    }

    /**
     * 获取应用程序版本名称信息
     *
     * @return 当前应用的版本名称
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager;
        PackageInfo packageInfo = null;
        // Returned unchanged if the lookup throws.
        String versionName = "1.0";
        try {
            packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode(Context context) {
        // Stays 0 if the lookup throws.
        int versionCode = 0;

        try {

            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * 解析快游戏渠道号
     */
    public static String getGameChannel(Context context) {
        StringBuilder cpaChannel = new StringBuilder();
        //获取apk路径
        String sourceDir = context.getApplicationInfo().sourceDir;
        //将APK路径带到一个ZipFile中
        ZipFile zipfile = null;
        try {
            //获取APK中的所有文件列表
            zipfile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = zipfile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String filePath = entry.getName();
                // The scan stops at the first entry whose name contains "../", so no later entry
                // is checked for the channel.
                if (filePath.contains("../")) {
                    // 防止路径攻击
                    break;
                }
                // Only the first entry under PATH_FILE_CHANNEL is read. A size of 0, or -1 when
                // the size is unknown, skips reading but still ends the scan.
                if (filePath.startsWith(ConstantConfig.PATH_FILE_CHANNEL)) {
                    if (entry.getSize() > 0) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(
                                zipfile.getInputStream(entry)));
                        String line;
                        while ((line = br.readLine()) != null) {
                            // Lines are joined with no separator, so a file holding "a" and "b" on
                            // two lines yields "ab".
                            cpaChannel.append(line);
                        }
                        br.close();
                    }
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        // Empty when no channel entry was found, it had no known size, or reading failed.
        return cpaChannel.toString();
    }

    /**
     * 转向系统应用详情设置页面
     */
    public static void goToAppSettingDetailsActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Opens the system settings detail page for this app's own package, not for an arbitrary
        // one.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
