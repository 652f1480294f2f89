/*
 * Downloads one file over HTTP into a ".tmp" file and resumes from that file's current length with
 * a RANGE header, then renames it to the final name and opens it with the package installer. run()
 * first resolves the URL through the URLRequester if one is set, follows up to five 302 redirects
 * by hand, and streams 4 KB chunks while mRunning holds. stopWorker() may be called from another
 * thread to end the read loop. Failures are retried; from the third one on, each retry first waits
 * on the shared sLockObject. The listener gets start, progress, finish, cancel and exception
 * events.
 */
package com.jalvaza.launcher.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.common.GlobalConfig;
import com.jalvaza.utils.CommTool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 下载工具类,支持断点续传。该下载使用 RANGE协议,若服务器不支持,断点后,需要重新下载
 */
public class DownloadWorker implements Runnable, URLCarrier {
	private String mUrl;
	private DownloadListener mListener;
	/**
	 * Volatile so that a stopWorker() call from another thread is seen by the read loop in run().
	 */
	private volatile boolean mRunning;

	/**
	 * Shared by every worker: after repeated failures a worker waits here, and a notify on this
	 * object wakes the waiting workers early.
	 */
	public static final Object sLockObject = new Object();

	private final static boolean DEBUG_LOG = true;

	/** 默认存储文件夹 **/
	private static final String DEFAULT_STORE_FOLDER = "/download/";

	private static final String LOG_TAG = "DownloadWorker";

	/** 最大等待时间 **/
	private static final long sMaxWaitMillis = 3600 * 1000;

	/** 下载到本地的 文件地址硬盘 **/
	private String mFileName;

	/** mFileName 目录的 地址 **/
	private String mStoreFolder;

	/** 文件长度 **/
	private long mFileLength;

	/** 为用户提供的自定义url **/
	private URLRequester mURLRequester;

	public DownloadWorker(String url, String filename, String storeFolder,
			URLRequester requester) {
		this(url, filename, storeFolder, requester, null);
	}

	/**
	 * 构造函数
	 * 
	 * @param url
	 *            资源地址
	 * @param filename
	 *            文件名
	 * @param storeFolder
	 *            相对于SD卡跟目录的地址 形如"/download/" 绝对地址为 Environment.
	 *            getExternalStorageDirectory().getPath() + fileName
	 * @param listener
	 *            下载监听
	 */
	public DownloadWorker(String url, String filename, String storeFolder,
			URLRequester requester, DownloadListener listener) {
		this.mUrl = url;
		// Normalizes the folder to a leading and trailing slash, so "apps" becomes "/apps/", and a
		// null or blank folder becomes DEFAULT_STORE_FOLDER.
		if (storeFolder == null || storeFolder.trim().length() == 0) {
			storeFolder = DEFAULT_STORE_FOLDER; // 采用默认的存储文件夹
		} else {
			if (!storeFolder.startsWith("/")) {
				storeFolder = "/" + storeFolder;
			}
			if (!storeFolder.endsWith("/")) {
				storeFolder = storeFolder + "/";
			}
		}
		/** 若有SD卡,则将其存储到 SD卡上 **/
		this.mStoreFolder = getDownloadFoler(storeFolder);
		this.mFileName = this.mStoreFolder + filename;
		this.mURLRequester = requester;
		this.mListener = listener;

		// Checked after the fields are set: at least one of url and requester is needed for run()
		// to have an address.
		if (this.mUrl == null && this.mURLRequester == null) {
			throw new IllegalArgumentException(
					" url or urlRequest must be provide .");
		}

	}

	/**
	 * With external storage mounted, returns its path plus storeFolder and creates the
	 * directories. Otherwise returns the app cache directory plus "/" and ignores storeFolder.
	 */
	public static String getDownloadFoler(String storeFolder) {
		String folder;
		if (isSDCardMounted()) {
			// 若有SD卡,则将其存储到 SD卡上
			folder = Environment.getExternalStorageDirectory().getPath()
					+ storeFolder;
			Log.i(LOG_TAG, "download folder=" + folder);

			File f = new File(folder);
			if (!f.exists()) {
				f.mkdirs(); // 创建文件目录
			}

		} else {
			/** 没有SD卡,则将文件存储到应用的缓存目录 **/
			folder = Launcher.getInstance().getCacheDir().getPath() + "/";
			Log.i(LOG_TAG, "download folder=" + folder);

		}
		return folder;
	}

	/** 设置下载进度监听 **/
	public void setDownloadListener(DownloadListener listener) {
		this.mListener = listener;
	}

	public void setURLRequester(URLRequester requester) {
		this.mURLRequester = requester;
	}

	/**
	 * 判断内存是否插入
	 */
	private static boolean isSDCardMounted() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/** 停止下载 **/
	public void stopWorker() {
		// The loop notices the cleared flag only at its next chunk, so onCancel fires before the
		// thread has actually stopped.
		mRunning = false;
		if (mListener != null) {
			mListener.onCancel();
		}
	}

	@Override
	public void run() {
		System.out.println("start download.");
		mRunning = true;
		if (mListener != null) {
			mListener.onStart(mFileName, mUrl);
		}

		String tmpFileName = mFileName + ".tmp"; // 下载产生的临时文件
		long tempLength = 0; // 临时文件的长度
		long totalSize = 0; // 文件总长度
		RandomAccessFile receiveFile = null; // 文件存储
		HttpURLConnection connection = null;
		int exeExceptionTime = 0; // 抛出异常次数
		int http302Times = 0;
		/** 实际请求的url **/
		String realURL = mUrl;
		try {
			while (true) {
				try {
					// The requester is asked only while realURL is still the same reference as
					// mUrl, so after a redirect assigns the Location value it is not asked again.
					if (mURLRequester != null && realURL == mUrl) {
						realURL = mURLRequester.getTargetUrl();// 获取用户自定义url
					}

					System.out.println("realURL=" + realURL);

					// Resume point: checkFile creates an empty temp file and returns 0, or returns
					// the existing length. If 1000 bytes are present, writing starts at offset
					// 1000 and the header is "bytes=1000-".
					tempLength = checkFile(tmpFileName); // 检测文件的长度
					// On a retry the previous handle is closed before the file is reopened.
					if (receiveFile != null) {
						receiveFile.close();
					}
					receiveFile = new RandomAccessFile(tmpFileName, "rwd"); // 存储用的文件IO操作类
					receiveFile.seek(tempLength); // 从文件当前点开始写入

					Process process = Runtime.getRuntime().exec(
							"chmod 604 " + tmpFileName);
					// The chmod exit status is only logged. A failure does not stop the download.
					int status = process.waitFor();
					process.destroy();
					if (status == 0) {
						Log.i(LOG_TAG, "chomod succeed");
					} else {
						Log.i(LOG_TAG, "chomod failed");
					}
					// Only network state types 3 and 4 go through the proxy lookup in
					// getConnection.
					if (GlobalConfig.CURRENT_NETWORK_STATE_TYPE == 3
							|| GlobalConfig.CURRENT_NETWORK_STATE_TYPE == 4) {
						connection = getConnection(realURL, true); // 获取连接
					} else {
						connection = getConnection(realURL, false); // 获取连接
					}
					connection.setRequestProperty("RANGE",
							String.format("bytes=%d-", tempLength)); // 设置下载起点
					connection.connect(); // 从文件当前点开始获取文件

					// getConnection disables automatic redirects, so a 302 is followed here by
					// retrying with the Location header. After five redirects, a further 302 is
					// handled as a normal response.
					if (connection.getResponseCode() == 302 && http302Times < 5) {
						System.out.println("http response code= 302  redirect url="
								+ connection.getHeaderField("location"));
						realURL = connection.getHeaderField("location");
						http302Times++;
						connection.disconnect();
						continue;
					}

					// A 200 answer to a ranged request means the server sent the whole file, so
					// the partial data is truncated and writing restarts at 0.
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK
							&& tempLength > 0) {
						// 服务器不支持RANGE,重新下载
						tempLength = 0;
						receiveFile.setLength(0);
						receiveFile.seek(0);
					}

					String contentLength = connection
							.getHeaderField("Content-Length"); // 文件的剩余长度
					// Content-Length counts only the remaining bytes, so the total adds what is
					// already on disk. With 1000 bytes held and Content-Length 4000, the total is
					// 5000.
					if (contentLength != null && contentLength.length() != 0) {
						mFileLength = Long.valueOf(contentLength) + tempLength; // 总长度
						totalSize = mFileLength;
					}

					File targetFile = new File(mFileName);
					// If the final file already exists with exactly the expected size, streaming
					// is skipped and the file goes straight to finish and install.
					if (targetFile.exists()
							&& (targetFile.length() == totalSize)) {
						if (mListener != null) {
							mListener.onProgressUpdate(totalSize,
									totalSize);
							mListener.onFinish(targetFile.toString(), mUrl);
						}
						String chmodcmd[] = { "chmod", "705",
								targetFile.getAbsolutePath() };

						CommTool.exec(chmodcmd);

						Intent mIntent = new Intent(
								Intent.ACTION_VIEW);
						mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mIntent.setDataAndType(Uri.fromFile(targetFile),
								"application/vnd.android.package-archive");
						Launcher.getInstance().startActivity(mIntent);
						return;
					}

					InputStream is = connection.getInputStream();
					byte[] b = new byte[4096];
					int len;

					// The read happens before mRunning is checked, so a chunk read after a stop is
					// dropped without being written.
					while ((len = is.read(b)) != -1 && mRunning) {
						receiveFile.write(b, 0, len); // 写文件
						tempLength += len;
						receiveFile.seek(tempLength); // 文件当前下载点

						if (mListener != null) {
							mListener
									.onProgressUpdate(totalSize, tempLength);
						}
						// Guards against receiving more bytes than announced. The count is clamped
						// to the total so the completion check below can pass.
						if (totalSize > 0 && tempLength > totalSize) {
							tempLength = totalSize; // mFileLength==0时候无法判断文件完整性
							break;
						}
					}
					connection.disconnect();
					// Without Content-Length, the end of the stream decides the length, so
					// whatever was received counts as complete.
					if (totalSize == 0 && len == -1) {
						mFileLength = tempLength; // 无Content-Length时以流结束为准
					}
					// On completion the old target is deleted and the temp file is renamed in its
					// place. The file is then made readable with chmod 705 and handed to the
					// installer as an APK. A short download while still running is thrown, so it
					// goes through the retry path.
					if (tempLength == mFileLength) {
						File targetFile2 = new File(mFileName);
						if (targetFile2.exists()) {
							targetFile2.delete();
						}
						File tmpFile = new File(tmpFileName);
						tmpFile.renameTo(targetFile2);

						if (mListener != null) {
							mListener.onFinish(mFileName, mUrl);
						}

						String chmodcmd[] = { "chmod", "705",
								targetFile2.getAbsolutePath() };

						CommTool.exec(chmodcmd);

						Intent mIntent = new Intent(
								Intent.ACTION_VIEW);
						mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mIntent.setDataAndType(Uri.fromFile(targetFile2),
								"application/vnd.android.package-archive");
						Launcher.getInstance().startActivity(mIntent);
					} else if (mRunning) {
						throw new IOException("incomplete download");
					}
					// Reached on success or after a stop. A stopped download leaves the temp file
					// in place for a later resume.
					break;
				} catch (Exception e) {
					/** 可能网络堵塞或者断线等 **/
					exeExceptionTime++;
					e.printStackTrace();
					if (exeExceptionTime > 2) {
						synchronized (sLockObject) {
							try {
								System.out.println("wait...");
								if (connection != null) {
									connection.disconnect();
								}
								sLockObject.wait(sMaxWaitMillis);
								System.out.println("wait ok....");
							} catch (InterruptedException e2) {
								if (mListener != null) {
									mListener.onException(e.getMessage());
								}
								e2.printStackTrace();
								break;
							}
						}
					}
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		} finally {
			// Closes the file and the connection on every exit, including the early return after
			// installing an existing file.
			if (receiveFile != null) {
				try {
					receiveFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Builds a GET connection without connecting. With useProxy, the host and port come from
	 * system properties on API 14 and up, or from android.net.Proxy below that, and a null host
	 * means a direct connection.
	 */
	private HttpURLConnection getConnection(String url, boolean useProxy)
			throws Exception {
		URL reqURL = new URL(url);
		HttpURLConnection urlcon;
		if (useProxy) {
			Proxy proxy = null;
			String host = null;
			String port = null;
			if (Build.VERSION.SDK_INT >= 14) {
				host = System.getProperties().getProperty("http.proxyHost");
				port = System.getProperties().getProperty("http.proxyPort");
			} else {
				host = android.net.Proxy.getHost(LauncherApplication
						.getInstance());
				port = android.net.Proxy.getPort(LauncherApplication
						.getInstance()) + "";
			}

			if (host != null) {
				InetSocketAddress addr = new InetSocketAddress(
						host, Integer.valueOf(port));
				proxy = new Proxy(Proxy.Type.HTTP, addr);
			}
			if (proxy != null) {
				urlcon = (HttpURLConnection) reqURL.openConnection(proxy);
			} else {
				urlcon = (HttpURLConnection) reqURL.openConnection();
			}
		} else {
			urlcon = (HttpURLConnection) reqURL.openConnection();
		}

		urlcon.setRequestMethod("GET");
		urlcon.setRequestProperty("User-Agent", "Jalvaza Launcher");
		urlcon.setDoInput(true); // 可读入
		urlcon.setDoOutput(false); // 不可写出
		urlcon.setUseCaches(false); // 不用缓存
		// Redirects are left to run() so that the redirect count and the Range header stay under
		// its control.
		urlcon.setInstanceFollowRedirects(false); // 不允许自动跳转
		urlcon.setConnectTimeout(30 * 1000);
		urlcon.setReadTimeout(30 * 1000);
		return urlcon;
	}

	/**
	 * Returns the byte length of an existing file. Returns 0 when the file was just created or
	 * creation threw.
	 */
	private long checkFile(String filepath) {
		long filelength = 0;
		File file = new File(filepath);
		try {
			if (file.createNewFile()) {
			} else {
				filelength = file.length();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return filelength;
	}

	@Override
	public String getUrl() {
		return mUrl;
	}

	public String getName() {
		return mFileName;
	}

}
