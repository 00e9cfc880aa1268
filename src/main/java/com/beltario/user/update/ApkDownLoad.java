/*
 * Downloads an APK update and then opens the system installer for it. The constructor checks that
 * more than 30 MB of external storage is free and deletes any earlier file at the target path. It
 * then queues the download with the system DownloadManager and stores the task id in preferences,
 * so that CompleteReceiver can match the completion broadcast, check the status and install the
 * file. If any step of that setup throws, the constructor falls back to an xUtils HttpUtils
 * download that draws its own progress notification through mHandler and installs the file on
 * success.
 */
package com.beltario.user.update;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.webkit.MimeTypeMap;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.beltario.user.R;

import java.io.File;

/**
 * APP 下载类
 *
 */
public class ApkDownLoad {

	public static final String TAG = "MainActivity";
	private String url, notificationTitle, notificationDescription;// 下载的URL地址
																	// 通知的标题
																	// 通知的描述
	private Context context;
	private NotificationManager manager;
	private Notification notification;
	private Message msg;
	/**
	 * Download percentage from 0 to 100, written by onLoading and read by mHandler when it redraws
	 * the notification.
	 */
	private long progress;
	/**
	 * Built in sendNotification, which onStart calls, so it has to exist before mHandler draws any
	 * progress into it.
	 */
	private RemoteViews contentView;
	/** APP版本 对应的地址：context.getExternalFilesDir() 下 **/
	public static final String DOWNLOAD_FOLDER_NAME = "Vicinity/APK";
	/** APP 存放在本地的文件名称 **/
	public static final String DOWNLOAD_FILE_NAME = "vicinity.apk";
	/** 创建与服务器的下载任务关联的数据Id **/
	public static final String APK_DOWNLOAD_ID = "apkDownloadId";
	// 接受到APP下载完成的广播
	private CompleteReceiver completeReceiver;
	/*
	 * 实例化一个下载请求的管理器 在很多场合下，我们需要在用户指定的URL上下载数据。Android的
	 * 下载管理允许的功能：开始一个HTTP的下载在一个Service里面；处理HTTP重定向；重试下载，如果失败了；
	 * 在下载完成后广播通知信息
	 */
	private DownloadManager downloadManager;

	/**
	 * All the work starts here, and the constructor returns once the download has been queued or
	 * started.
	 */
	public ApkDownLoad(Context context, String url, String notificationTitle,
			String notificationDescription) {
		// 获取SD卡可使用的容量，如果不够30M，就提示用户清理
		float f = getAvailableExternalMemorySize();
		// The free space is in MB: for example, 4096-byte blocks with 10000 available give
		// 0.00390625 × 10000 = 39.06, which passes the check.
		if (f > 30) {
			this.context = context;
			this.url = url;
			this.notificationTitle = notificationTitle;
			this.notificationDescription = notificationDescription;
			// A leftover file at the same path is deleted so that the new download starts fresh.
			File f1 = new File(getPath());
			if (f1.exists()) {
				// 如果文件存在，删除它，否则有可能它会下载不了
				f1.delete();
			}
			// Anything thrown in this block, by the download service, the receiver registration or
			// execute, switches to the HttpUtils fallback below.
			try {
				downloadManager = (DownloadManager) context
						.getSystemService(Context.DOWNLOAD_SERVICE);
				// 注册下载完成广播
				completeReceiver = new CompleteReceiver();
				context.registerReceiver(completeReceiver,
						new IntentFilter(
								DownloadManager.ACTION_DOWNLOAD_COMPLETE));
				// execute needs downloadManager and the registered receiver, so it has to run
				// after both are set up.
				this.execute();
			} catch (Exception e) {
				e.printStackTrace();
				/** 系统下载管理器不可用时，自行下载并在通知栏显示进度 */
				manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// The notification must exist before the download starts, because onStart attaches
				// the custom view to it.
				notification = new Notification(R.drawable.backup_logo,
						"开始下载", System.currentTimeMillis());
				HttpUtils httpUtils = new HttpUtils();
				if (isExternalStorageAvaliable()) {
					String path = getPath();
					File file = new File(path);
					if (file.exists()) {
						file.delete();
					}
					httpUtils.download(url, path, true, true,
							new RequestCallBack<File>() {
								@Override
								public void onStart() {
									sendNotification();
								}

								@Override
								public void onLoading(long total,
										long current, boolean isUploading) {
									// A total reached or a zero current is shown as 100; otherwise
									// 2,500,000 of 10,000,000 bytes gives 25.
									if(current==total||current==0){
										progress=100;
									}else{
										progress=(int) (((float) current / total*100));
									}
									// handleMessage is called directly, so each progress callback
									// redraws the notification straight away.
									mHandler.handleMessage(msg);
								}

								@Override
								public void onSuccess(
										ResponseInfo<File> responseInfo) {
									// Id 0 is the same id that sendNotification and mHandler post
									// under, so this removes the progress notification.
									manager.cancel(0);
									String f = getPath();// 存地址
									install(context, f);
								}

								@Override
								public void onFailure(
										HttpException arg0,
										String arg1) {
									Toast.makeText(context, "文件下载失败", 0).show();
									
								}
							});
				}

			}
		} else {
			Toast.makeText(context, "设备剩余存储内存不足，请删除部分无用文件后继续。",
					Toast.LENGTH_SHORT).show();
		}
	}

	/** 获取SD可使用容量 **/
	private float getAvailableExternalMemorySize() {
		// When storage is not mounted the size is 0, so the constructor's check above 30 fails and
		// only the warning toast is shown.
		File sdPath = getSDPath();
		if (sdPath == null) {
			return 0f;
		}
		StatFs stat = new StatFs(sdPath.getAbsolutePath());
		return calculateSizeInMB(stat);
	}

	/** 将容量换算成M计数 **/
	private float calculateSizeInMB(StatFs stat) {
		if (stat == null) {
			return 0f;
		} else {
			// The block size is turned into MB before the multiplication, so the product stays a
			// small float.
			float blockSize = (float) stat.getBlockSize() / 1024 / 1024;
			float availableBlocks = (float) stat.getAvailableBlocks();
			float f = blockSize * availableBlocks;
			return f;
		}
	}

	/***
	 * 取SD卡路径
	 * */
	private static File getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
			return new File(sdDir.getAbsolutePath());
		}
		return null;
	}

	/**
	 * 获取存在SDCard的地址
	 */
	private String getPath() {
		// Builds the same path that execute passes to setDestinationInExternalFilesDir and that
		// CompleteReceiver installs from.
		String f = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			f = context.getExternalFilesDir(DOWNLOAD_FOLDER_NAME).getAbsolutePath()
					+ File.separator + DOWNLOAD_FILE_NAME;
		}
		return f;
	}

	/**
	 * 检测Uninstalled ADM is disabled
	 * 如果没有下载管理器
	 * @param packageName
	 * @return
	 */
	public boolean checkDownloadprovider(String packageName) {
		// Returns true only when PackageManager finds the package, counting uninstalled packages;
		// a null or empty name gives false.
		boolean flag = false;
		if ((packageName != null) && (!"".equals(packageName))) {
			try {
				context.getPackageManager().getApplicationInfo(packageName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				flag = true;
			} catch (PackageManager.NameNotFoundException e) {

			}
		}
		return flag;
	}

	/**
	 * 从服务器下载最新的APP
	 */
	public void execute() {
		// -1 is taken to mean that no id is stored; any earlier task is removed and its key
		// cleared before a new one is queued.
		long downloadId = PreferencesUtils.getLong(context, APK_DOWNLOAD_ID);
		if (downloadId != -1) {
			// 如果文件已下载
			downloadManager.remove(downloadId);
			PreferencesUtils.removeSharedPreferenceByKey(context,
					APK_DOWNLOAD_ID);
		}
		// 创建请求
		DownloadManager.Request down = new DownloadManager.Request(
				Uri.parse(url));
		// 设置通知标题
		down.setTitle(notificationTitle);
		// 设置通知内容
		down.setDescription(notificationDescription);
		// 设置允许使用的网络类型，这里是移动网络和wifi都可以
		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);
		// 下载完成后允许显示通知栏
		if (11 <= getAndroidSDKVersion()) {
			// The visibility setting is applied only on API 11 and above; if the SDK version can't
			// be read it counts as 0 and the setting is skipped.
			down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		}
		down.setVisibleInDownloadsUi(false);
		// 设置下载后文件存放的位置
		File folder = context.getExternalFilesDir(DOWNLOAD_FOLDER_NAME);
		if (!folder.exists() || !folder.isDirectory()) {
			folder.mkdirs();
		}
		// The folder is created first so that the destination in the app's external files
		// directory exists.
		down.setDestinationInExternalFilesDir(context, DOWNLOAD_FOLDER_NAME, DOWNLOAD_FILE_NAME);
		// 获取文件下载后的类型，我这里是下载apk更新文件，所以类型是application/vnd.android.
		// package-archive
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		// The MIME type comes from the URL's file extension.
		String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
				.getFileExtensionFromUrl(url));
		down.setMimeType(mimeString);
		// enqueue returns the task id, which is stored so that CompleteReceiver can match the
		// completion broadcast.
		long l = downloadManager.enqueue(down);
		// 记录单前下载APP id
		PreferencesUtils.putLong(context, APK_DOWNLOAD_ID, l);
	}

	/** 获取SDK的版本号 **/
	public int getAndroidSDKVersion() {
		int version = 0;
		try {
			// The SDK string is parsed; if parsing fails the method returns 0.
			version = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 检查设备是否已经安装SD卡
	 */
	public boolean isExternalStorageAvaliable() {
		String sdcardState = Environment.getExternalStorageState();
		boolean sdcardExist = sdcardState
				.equals(Environment.MEDIA_MOUNTED);
		// Shows a toast when storage is missing, and the fallback download is then skipped.
		if (!sdcardExist) {
			Toast.makeText(context, "未检测到SD卡...",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/** 输出自定义通知栏view **/
	public void sendNotification() {
		contentView = new RemoteViews(context.getPackageName(),
				R.layout.layout_updatenotification);
		// The progress bar has a maximum of 100 to match the percentage in progress and starts at
		// 0.
		contentView.setProgressBar(R.id.pb, 100, 0, false);
		notification.contentView = contentView;
		manager.notify(0, notification);
	}
	
	/**
	 * 查询与服务器的下载任务的状态
	 * @param downloadManager 实例化一个下载请求的管理器 在很多场合下，我们需要在用户指定的URL上下载数据。Android的
	 * 下载管理允许的功能：开始一个HTTP的下载在一个Service里面；处理HTTP重定向；重试下载，如果失败了；
	 * 在下载完成后广播通知信息
	 * @param downloadId 创建与服务器的下载任务关联的数据Id
	 */
	public static int queryDownloadStatus(DownloadManager downloadManager, long downloadId) {  
		  // Returns -1 when the cursor has no row for this id, otherwise the status column; the
		  // cursor is closed in every case.
		  int result = -1;
		  DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
		  Cursor cursor = null;  
		  try {  
		      cursor = downloadManager.query(query);  
		      if (cursor != null && cursor.moveToFirst()) {  
	             result = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));  
		      }  
		  } finally {
		      if (cursor != null) {  
		          cursor.close();  
		      }  
		  }  
		  return result;  
	}  
	/**
	 * 把文件安装进行
	 * @param context
	 * @param f
	 * @return
	 */
	public static boolean install(Context context, String f) {
		boolean result = false;
		// 默认通过系统自带的安装程序进行安装
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(f);
		// Only a non-empty regular file is handed to the installer; otherwise nothing is started
		// and false is returned.
		if (file != null && file.length() > 0 && file.exists() && file.isFile()) {
			intent.setDataAndType(Uri.parse("file://" + f),
					"application/vnd.android.package-archive");
 			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			// Once the installer has been launched, both update services are stopped.
			Intent intentservice = new Intent(context,UpdateAppService.class);//主页面更新分支
			Intent intentservice1 = new Intent(context,
					UpdateAppServiceAboutUs.class);
			context.stopService(intentservice);
			context.stopService(intentservice1);
			result = true;
		}
		return result;
	}

	/** 接受下载完成的广播 **/
	class CompleteReceiver extends BroadcastReceiver {
		/**
		 * A missing extra reads as 0, and broadcasts for any other download id are ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取下载完成的ID
			long completeDownloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			long downloadId = PreferencesUtils.getLong(context,
					APK_DOWNLOAD_ID);
			if (completeDownloadId == downloadId) {
				// 如果下载完成
				int status = ApkDownLoad.queryDownloadStatus(downloadManager, downloadId);
				// Only a successful download clears the stored id and unregisters the receiver;
				// any other status leaves the receiver registered.
				if (status == DownloadManager.STATUS_SUCCESSFUL) { 
					PreferencesUtils.removeSharedPreferenceByKey(context,
							APK_DOWNLOAD_ID);
					// 安装最新的apk文件
					context.unregisterReceiver(completeReceiver);
					String f = context.getExternalFilesDir(DOWNLOAD_FOLDER_NAME)
							.getAbsolutePath()
							+ File.separator + DOWNLOAD_FILE_NAME;
					// 默认通过系统自带的安装程序进行安装
					install(context, f);
				}
			}
		}
	}

	/**
	 * Redraws the whole custom view on each call, including bar, title and percent text, and
	 * reposts it under id 0.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// 当前下载的百分比
			contentView.setProgressBar(R.id.pb,
					100, (int) progress,
					false);
			// The title and description are joined by a full-width space on one line.
			contentView.setTextViewText(R.id.tx_title,notificationTitle+"　　"+notificationDescription);
			contentView.setTextViewText(R.id.tx_percent, progress
					+ "%");
			notification.contentView = contentView;
			// 将通知栏发送出来显示
			manager.notify(0, notification);
			super.handleMessage(msg);
		}
	};
}
