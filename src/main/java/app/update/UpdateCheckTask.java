/*
 * Asks the backend for the latest app version and compares it with the installed one. work deletes
 * any earlier downloaded package, fetches system info for this package with the devel flag, and
 * returns an UpdateInfo; an "error" field becomes an exception. onDone runs the listener when the
 * installed version is equal or newer, and otherwise shows an alert whose step,
 * UpdateDownloadStep, starts the download.
 */
package app.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.common.Task;

import fts.android.R;

import java.io.File;
import java.io.IOException;

import app.common.Callback;
import app.core.UpdateInfo;
import app.json.JsonObject;
import app.player2.UpdateInstallerPanel;
import app.radio.RadioSession;
import app.util.HttpClient;

public final class UpdateCheckTask extends Task {

    public final UpdateDialogBase dialog;
    public final Callback listener;

    @Override
    public Object work() throws IOException {
        try {
            RadioSession api = ((UpdateInstallerPanel) dialog).activity.api;

            File baseDir = new File(api.context.getFilesDir(), "apks");
            File dest = new File(baseDir, "radiox.apk");
            // No package from an earlier run is left behind.
            dest.delete();

            String url = api.baseUrl + "services/getSystemInfo.php?devel={devel}&package={package}"
                    .replace("{devel}", api.validSignature ? "true" : "false")
                    .replace("{package}", api.context.getPackageName());
            byte[] bytes = HttpClient.get(url);
            String info = new String(bytes).trim();

            JsonObject result = new JsonObject(info);
            if (result.has("error"))
                throw new Exception(result.getString("error"));

            UpdateInfo data = new UpdateInfo();
            data.versionCode = result.getInt("version");
            data.versionName = result.getString("versionName");
            return data;
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public void onDone(Object o) {

        UpdateInfo data = (UpdateInfo) o;

        Context context = dialog.activity;
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();

        // If the lookup fails, localVersionCode stays 0, so any server version above 0 offers an
        // update.
        int localVersionCode = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            localVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // For example, installed 12 and server 12 run the listener, while installed 12 and server
        // 13 show the alert.
        if (localVersionCode >= data.versionCode) {
            listener.call();
            return;
        }

        String message = String.format(dialog.getString(R.string.update_available_info), data.versionName);

        HttpClient.showAlert(dialog.activity, message, dialog.getString(R.string.update_installer_ok), null, new UpdateDownloadStep(dialog, data));
    }

    public UpdateCheckTask(UpdateInstallerPanel dialog, Callback listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    // rethrows any exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
