/*
 * Installs an apk file through a PackageInstaller session without a prompt and records the moment
 * of the commit. isOtaAppInstalled compares a package's last update time with that moment. Call
 * silentInstallApk before checking, or the check compares against 0.
 */
package ai.ele.com.ebrainassistota.upgrade;

import ai.ele.com.ebrainassistota.base.BaseApplication;
import ai.ele.com.ebrainassistota.utils.LogUtil;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class InstallManager {
    private static InstallManager INSTANCE;
    /** When the last install was committed; 0 before any. */
    private long mCommitTime;

    private InstallManager() {

    }

    public static InstallManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new InstallManager();
        }
        return INSTANCE;
    }

    /**
     * Installs the apk without asking the user, through a PackageInstaller session. The result is
     * not awaited here: the caller checks later whether the package was updated since the commit.
     */
    public void silentInstallApk(String path) {
        Context context = BaseApplication.getContext();
        File file = new File(path);
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        PackageInstaller.Session session = null;
        try {
            // A full-install session replaces the whole package with the one apk written into it.
            int sessionId = installer.createSession(
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            session = installer.openSession(sessionId);
            // The declared length tells the session how many bytes to expect for this entry.
            OutputStream out = session.openWrite("base.apk", 0, file.length());
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[65536];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Forces the written bytes to storage before commit reads them.
            session.fsync(out);
            in.close();
            out.close();
            // The session id is used as the request code, which keeps each session's PendingIntent
            // distinct. The broadcast action is built from this app's package name.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId,
                    new Intent(context.getPackageName() + ".INSTALL_COMMITTED"), 0);
            // The time is taken before commit, so an install that finishes during commit still has
            // a lastUpdateTime at or after it.
            mCommitTime = System.currentTimeMillis();
            session.commit(pendingIntent.getIntentSender());
            LogUtil.logInfo("ebrain_assist_ota", "silentInstallApk committed, path = " + path);
        } catch (Exception e) {
            LogUtil.logInfo("ebrain_assist_ota", "silentInstallApk failed, e = " + e);
        } finally {
            // Releases this app's handle on the session, both after commit and after a failure.
            if (session != null) {
                session.close();
            }
        }
    }

    /** Installed, and not older than the last committed install, so a failed update is no success. */
    public boolean isOtaAppInstalled(Context context, String packageName) {
        try {
            // Before any commit mCommitTime is 0, so any installed package passes. After a commit
            // at time T, a package last updated before T fails, even though it is installed.
            return context.getPackageManager().getPackageInfo(packageName, 0).lastUpdateTime >= mCommitTime;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
