/*
 * Downloads the app package from the backend into the app's files directory and returns that file.
 * When done, it offers the package for install only if the download was not cancelled and the
 * archive's package name and signing certificates match the installed app. On Android N and later
 * it uses a content URI with an install intent, and on earlier versions a file URI with a view
 * intent. The activity is finished afterwards whether or not an install was started.
 */
package app.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import app.common.Task;
import app.player2.UpdateInstallerPanel;
import app.radio.RadioSession;
import app.util.HttpClient;

public final class ApkDownloadTask extends Task {

    public final UpdateDialogBase dialog;
    public final Task progressCallback;

    @Override
    public Object work() throws IOException {
        RadioSession api = ((UpdateInstallerPanel) dialog).activity.api;

        File baseDir = new File(api.context.getFilesDir(), "apks");
        // UpdateCheckTask deletes radiox.apk from this same directory before each check.
        baseDir.mkdirs();

        Map<String, String> headers = new HashMap<>();

        File dest = new File(baseDir, "radiox.apk");
        // devel is "true" only when RadioSession found a matching signing certificate.
        String url = api.baseUrl + "services/getPackage.php?devel={devel}&package={package}"
                .replace("{devel}", api.validSignature ? "true" : "false")
                .replace("{package}", api.context.getPackageName());
        FileOutputStream out = new FileOutputStream(dest, headers.containsKey("Range"));
        // progressCallback updates the dialog's progress display and returns its cancelled flag.
        HttpClient.downloadFile(
                url,
                dest.getFreeSpace(),
                headers,
                out,
                progressCallback);

        return dest;
    }

    @Override
    public void onDone(Object result) {

        File file = (File) result;

        if (!dialog.cancelled && hasInstalledSigner(dialog.activity, file)) {
            Context context = dialog.activity;
            String authority = this.dialog.activity.getPackageName() + ".fileprovider";
            // From Android N a file URI cannot be shared with another app, so the package goes
            // through the "<package>.fileprovider" authority with read permission granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri fileUri = FileProvider.getUriForFile(context, authority, file);

                Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.setData(fileUri);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        }
        this.dialog.activity.finish();
    }

    public ApkDownloadTask(UpdateDialogBase dialog, DownloadProgressCallback onProgress) {
        this.dialog = dialog;
        this.progressCallback = onProgress;
    }

    // the package must have the same name and signing certificates as the installed app
    private static boolean hasInstalledSigner(Context context, File file) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo archive = packageManager.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        // A missing or unreadable archive, another package name, or no signatures all reject the
        // file.
        if (archive == null || !packageName.equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0)
            return false;
        try {
            Signature[] installed = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            // Certificates are compared as sets, so their order does not matter but every one must
            // match.
            return installed != null
                    && new HashSet<>(Arrays.asList(installed)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
