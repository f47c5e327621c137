/*
 * Obtains an upgrade APK, verifies it and installs it. onStartCommand reads the URL and file name
 * from the intent. If that file already exists in the public OTA directory it goes straight to
 * verification. Otherwise it enqueues a DownloadManager request and waits for the completion
 * broadcast. Verification hashes the file on an io thread and compares the hash with
 * AppConfig.mMd5 from HeartBeatReceiver. On a match it installs silently, waits 15 s, checks that
 * the package is present, launches it and hands off to CheckOtaManager. Each stage reports over
 * MQTT only when AppConfig.mTaskId is nonzero.
 */
package ai.ele.com.ebrainassistota.upgrade;

import ai.ele.com.ebrainassistota.base.BaseApplication;
import ai.ele.com.ebrainassistota.config.AppConfig;
import ai.ele.com.ebrainassistota.data.remote.repository.DataRepository;
import ai.ele.com.ebrainassistota.mqtt.MqttClient;
import ai.ele.com.ebrainassistota.utils.LogUtil;
import ai.ele.com.ebrainassistota.utils.Md5CaculateUtil;
import ai.ele.com.ebrainassistota.utils.StringUtil;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UpdateVersionService extends Service {
    /**
     * Set on each start command; initDownManager reads both fields.
     */
    private String mUrl;
    private String mApkName;
    public static final String DOWNLOAD_URL = "download_url";
    public static final String DOWNLOAD_NAME = "download_name";
    private DownloadManager mManager;
    /**
     * Registered only when a download is enqueued; onDestroy unregisters it only if it was set.
     */
    private DownloadCompleteReceiver mReceiver;
    /**
     * The pending 15 s post-install check. Each new check replaces it.
     */
    private Subscription subscription;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both returns below are START_NOT_STICKY, so the system does not restart this service
        // with a null intent after a kill.
        mUrl = intent.getStringExtra(DOWNLOAD_URL);
        mApkName = intent.getStringExtra(DOWNLOAD_NAME);

        // This is the same public directory and name that initDownManager downloads to, so an
        // earlier completed download is reused instead of fetched again.
        String path = Environment.getExternalStoragePublicDirectory(AppConfig.getOtaAppName(AppConfig.isCabinet())) + File.separator + mApkName;
        LogUtil.logInfo("ebrain_assist_ota", "download path:" + path);
        LogUtil.logInfo("ebrain_assist_ota", "UpdateVersionService start");

        File file =new File(path);
        //文件是否存在，存在则直接触发安装操作
        if(file.exists()){
            LogUtil.logInfo("ebrain_assist_ota", "new version Ebrain apk is exist");
            if(Uri.fromFile(file)!=null){
                // For a file Uri, getRealFilePath returns the same path, so this re-checks the
                // same file.
                String downloadPath = getRealFilePath(getApplicationContext(), Uri.fromFile(file));
                File downloadFile = new File(downloadPath);
                if(downloadFile.exists()){
                    preSendInstallUpdateRequest(downloadPath);
                }

            }
            //结束已经没有任务的服务
            stopSelf();
            // The service stops at once, but the MD5 check and install chain run on Rx schedulers
            // and are not cancelled by onDestroy.
            return START_NOT_STICKY;
        }else {
            LogUtil.logInfo("ebrain_assist_ota", "new version Ebrain apk is not exist");
            try {
                //文件不存在，调起下载
                initDownManager();
            } catch (Exception e) {
                // A failure while building or enqueuing the request, such as an unparsable URL, is
                // reported as downloadFailed and ends the service.
                if (AppConfig.mTaskId != 0) {
                    MqttClient.getInstance().uploadOtaStatus(AppConfig.mTaskId, "downloadFailed", e.toString(), false);
                }
                LogUtil.logInfo("ebrain_assist_ota", "download apk Exception:" + e);
                e.printStackTrace();
                stopSelf();
            }
            // On the download path the service keeps running; DownloadCompleteReceiver calls
            // stopSelf when a completion broadcast arrives.
            return START_NOT_STICKY;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    private void initDownManager() {
        mManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        //创建下载任务,mUrl就是下载链接
        DownloadManager.Request down = new DownloadManager.Request(Uri.parse(mUrl));
        //设置允许的网络类型，禁止漫游状态下下载
        down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE |
                DownloadManager.Request.NETWORK_WIFI);
        // Mobile or Wi-Fi networks are allowed, but not while roaming.
        down.setAllowedOverRoaming(false);
        //设置MIME类型，下载中显示通知栏
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // MIME type is derived from the URL's file extension; an unknown extension gives null.
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(mUrl));
        down.setMimeType(mimeString);
        down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        down.setVisibleInDownloadsUi(true);
        //设置下载路径和文件名
        down.setDestinationInExternalPublicDir(AppConfig.getOtaAppName(AppConfig.isCabinet()), mApkName);
        //获取下载任务的Id
        long id = mManager.enqueue(down);
        // The DownloadManager id is kept in DataRepository; the notification below and the
        // downloads UI show progress.
        DataRepository.getInstance().setDownloadApkId(id);
        UpdateDownloadProgress.getInstance().setDownloading(true);
        LogUtil.logInfo("ebrain_assist_ota", "new version Ebrain apk is downloading");
        //注册下载完成广播接收器等待下载完成
        mReceiver = new DownloadCompleteReceiver();
        // Registered after enqueueing. The receiver handles the download id carried by each
        // completion broadcast.
        registerReceiver(mReceiver,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    @Override
    public void onDestroy() {
        //取消广播接收器
        if (mReceiver!=null){
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    class DownloadCompleteReceiver extends BroadcastReceiver {
        public DownloadCompleteReceiver() {

        }
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.logInfo("ebrain_assist_ota", "receive DownloadCompleteReceiver");
            //如果下载完成
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
                UpdateDownloadProgress.getInstance().setDownloading(false);
                long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // getUriForDownloadedFile gives null unless the download succeeded, so null is
                // treated as a failed download. Either way the service stops afterwards.
                if(mManager.getUriForDownloadedFile(downId)!=null){
                    if (AppConfig.mTaskId != 0) {
                        MqttClient.getInstance().uploadOtaStatus(AppConfig.mTaskId, "downloadSuccess", "", false);
                    }
                    LogUtil.logInfo("ebrain_assist_ota", "download Ebrain apk success");
                    //获取下载路径
                    preSendInstallUpdateRequest(getRealFilePath(context, mManager.getUriForDownloadedFile(downId)));
                }else{
                    if (AppConfig.mTaskId != 0) {
                        MqttClient.getInstance().uploadOtaStatus(AppConfig.mTaskId, "downloadFailed", "getUriForDownloadedFile is null", false);
                        LogUtil.logInfo("ebrain_assist_ota", "download Ebrain apk failure");
                    }
                }
                //结束已经没有任务的服务
                stopSelf();
            }
        }
    }

    /**
     * A null or empty path is ignored. The Observable emits one MD5 computed on an io thread. A
     * hash that differs from AppConfig.mMd5 in an exact string comparison is reported as
     * verifyFailed, and nothing is installed.
     */
    private void preSendInstallUpdateRequest(final String path) {
        if(StringUtil.isNull(path)) {
            return;
        }

        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String md5 = Md5CaculateUtil.getMD5(new File(path));
                subscriber.onNext(md5);
            }
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String md5) {
                        LogUtil.logInfo("ebrain_assist_ota", "md5 = " + md5);
                        LogUtil.logInfo("ebrain_assist_ota", "AppConfig.mMd5 = " + AppConfig.mMd5);
                        if (AppConfig.mMd5.equals(md5)) {
                            if (AppConfig.mTaskId != 0) {
                                MqttClient.getInstance().uploadOtaStatus(AppConfig.mTaskId, "verifySuccess", "", false);
                            }
                            // The install runs first; the check scheduled next then waits 15 s
                            // before testing the result.
                            InstallManager.getInstance().silentInstallApk(path);
                            delay15SecondsStartOtaApp();
                        } else {
                            if (AppConfig.mTaskId != 0) {
                                MqttClient.getInstance().uploadOtaStatus(AppConfig.mTaskId, "verifyFailed", "", false);
                            }
                        }
                    }
                });
    }

    /**
     * Cancels any earlier pending check. After 15 s on the main thread it tests whether package
     * com.ele.ai.smartcabinet is installed. If so it reports, launches the app, and asks
     * CheckOtaManager to compare the running version with AppConfig.mVersion a further 15 s later.
     */
    private void delay15SecondsStartOtaApp() {
        if (subscription != null) {
            subscription.unsubscribe();
        }

        subscription = Observable.timer(15, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (InstallManager.getInstance().isOtaAppInstalled(BaseApplication.getContext(), "com.ele.ai.smartcabinet")) {
                            LogUtil.logInfo("ebrain_assist_ota", "Ebrain app installed successed");
                            if (AppConfig.mTaskId != 0) {
                                MqttClient.getInstance().uploadOtaStatus(AppConfig.mTaskId, "installSuccess", "", false);
                            }
                            StartAppManager.getInstance().startEbrainApp();

                            CheckOtaManager.getInstance().checkOtaResult(AppConfig.mVersion);
                        } else {
                            LogUtil.logInfo("ebrain_assist_ota", "Ebrain app installed failed");
                            if (AppConfig.mTaskId != 0) {
                                MqttClient.getInstance().uploadOtaStatus(AppConfig.mTaskId, "installFailed", "installFailed", false);
                            }

                        }
                    }
                });
    }


    //通过uri获取文件路径
    public String getRealFilePath(final Context context, final Uri uri ) {
        if ( null == uri ) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        if ( scheme == null ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
                    if ( index > -1 ) {
                        data = cursor.getString( index );
                    }
                }
                cursor.close();
            }
        }
        return data;
    }
}
