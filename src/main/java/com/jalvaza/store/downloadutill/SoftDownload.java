/*
 * Downloads one resource over HTTP on a worker thread. It writes the file into a folder chosen by
 * resource type, or into the app cache when external storage is not mounted, and resumes from the
 * partial file's length when the job is not a first attempt. run() reports start, throttled
 * progress and errors to a SoftDownloadListener. At 100% it renames the file with an .apk suffix,
 * builds a view intent through InstallFile and reports the finish to PhoneClient. A volatile stop
 * flag, set from another thread, ends the copy loop after the current chunk.
 */
package com.jalvaza.store.downloadutill;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.jalvaza.launcher.common.GlobalConfig;
import com.jalvaza.launcher.download.URLCarrier;
import com.jalvaza.store.context.MainTheme;
import com.jalvaza.store.parseJson.PhoneClient;
import com.jalvaza.utils.CommTool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;

public class SoftDownload implements Runnable, URLCarrier {

	private String url;
	private String resName;
	private int resId;
	private int resType;
	/**
	 * Percent complete, 0 to 100; it stays 0 while the total size is unknown and jumps to 100 when
	 * the stream ends.
	 */
	private int progress;
	private SoftDownloadListener softDownloadListener;
	/**
	 * Checked by the copy loop after every chunk, so a stop request from another thread takes
	 * effect within one 4096-byte write.
	 */
	private volatile boolean stop;
	/**
	 * True starts a fresh download and deletes any partial file; false resumes with a Range
	 * request.
	 */
	private boolean isFirst;
	private long totalFileSize;// 文件总大小
	private long download;// 已下载文件大小
	/**
	 * Minimum rise in percent between onProgress calls; run() picks it from the total size.
	 */
	private int step;

	public SoftDownload(SoftDownloadListener softDownloadListener, String url,
			String resName, int resId, int resType, boolean isFrist) {
		download = 0;
		progress = 0;
		stop = false;
		step = 1;
		this.softDownloadListener = softDownloadListener;
		this.url = url;
		this.resName = resName;
		this.resId = resId;
		this.resType = resType;
		isFirst = isFrist;
	}

	@Override
	public void run() {
		softDownloadListener.onDownStart(progress);

		final File f;
		// Directory chosen by resource type code; any code not listed here goes to the software
		// folder.
		if (resType == 50054) {
			f = new File(Constant.PATHTheme);
		} else if (resType == 50058) {
			f = new File(Constant.PATHPlug);
		} else if (resType == 50096) {
			f = new File(Constant.PATHBizhi);
		} else {
			f = new File(Constant.PATHSoft);
		}

		if (!f.exists()) {
			f.mkdirs();
		}

		String PATH = resName;
		if (resType == 50054) {
			PATH = Constant.PATHTheme + PATH;
		} else if (resType == 50058) {
			PATH = Constant.PATHPlug + PATH;
		} else if (resType == 50096) {
			PATH = Constant.PATHBizhi + PATH;
		} else {
			PATH = Constant.PATHSoft + PATH;
		}
		File file = null;
		File baseDir = null;
		// Without mounted external storage the file goes to the app cache under its bare name, and
		// that cache becomes the base directory checked below.
		if (!Environment.getExternalStorageState().equals("mounted")) {
			file = new File(CacheHoder.appCache + resName);
			baseDir = new File(CacheHoder.appCache);
		} else {
			file = new File(PATH);
			baseDir = f;
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		RandomAccessFile fos = null;
		try {
			// Both the partial file and its final .apk name must resolve inside the base
			// directory; a resName that escapes it aborts with an IOException, which is reported
			// as error 3.
			if (!isInsideDir(baseDir, file)
					|| !isInsideDir(baseDir, new File(file.getPath() + ".apk"))) {
				throw new IOException("invalid resource name: " + resName);
			}
			URL Url = new URL(url);
			if (isFirst) {
				conn = getConnection(Url);
				conn.connect();
				// getContentLength returns -1 when the server sends no length, which keeps
				// progress at 0 until the end.
				totalFileSize = conn.getContentLength();
				if (file.exists()) {
					file.delete();
				}
			} else {
				conn = getConnection(Url);
				conn.setAllowUserInteraction(true);
				download = file.length();
				// 断点续传，指定下载区段
				conn.setRequestProperty("Range", "bytes=" + download + "-");
				conn.connect();
				// A 200 reply means the whole body is coming, so the partial file is dropped
				// rather than having a full copy appended after it.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// 服务器不支持Range,重新下载
					file.delete();
					download = 0;
				}
				String contentLength = conn.getHeaderField("Content-Length");
				// A ranged reply's Content-Length counts only the remaining bytes, so the saved
				// part is added back: 700000 remaining plus 300000 saved gives 1000000; a missing
				// header gives -1.
				totalFileSize = contentLength != null ? Long
						.valueOf(contentLength) + download : -1;
			}

			// Files up to 2097152 bytes report every 5 percent and larger ones every percent; an
			// unknown size of -1 also falls in the 5 percent band.
			if (totalFileSize <= 1024 * 1024 * 2) {
				step = 5;
			} else {
				step = 1;
			}
			// Re-reading the length here makes download 0 for a fresh or deleted file and the
			// partial size when resuming; the writer then seeks there so new bytes append.
			file.createNewFile();
			download = file.length();
			is = conn.getInputStream();
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			if (!Environment.getExternalStorageState().equals("mounted")) {
				fos = new RandomAccessFile(CacheHoder.appCache + resName, "rwd");
				fos.seek(download);
			} else {
				fos = new RandomAccessFile(PATH, "rwd");
				fos.seek(download);
			}

			// Runs chmod as a separate process; the exit status is only logged, and a failure does
			// not stop the download.
			String modeCmd = "chmod 604 " + file;
			Process p = Runtime.getRuntime().exec(modeCmd);
			int status = p.waitFor();
			p.destroy();
			if (status == 0) {
				Log.i("chmod 604", "chomod succeed");
			} else {
				Log.i("chmod 604", "chomod failed");
			}

			byte[] buf = new byte[4096];
			int lastProgress = 0;
			int numread = 0;
			do {
				numread = is.read(buf);
				// A read of -1 ends the loop; when no size is known, reaching the end of the
				// stream is taken as complete.
				if (numread <= 0) {// 读取结束
					if (totalFileSize <= 0) {
						progress = 100;
					}
					break;
				}
				try {
					fos.write(buf, 0, numread);
					download += numread;
					if (totalFileSize > 0) {
						// Integer percent of bytes so far, for example 250000 of 1000000 gives 25.
						progress = (int) (download * 100 / totalFileSize);
					}
					// With step 5 and the last report at 20, onProgress fires again at 25 or
					// higher, and always at 100 whatever the step.
					if (progress - lastProgress >= step || progress >= 100) {
						lastProgress = progress;
						softDownloadListener
								.onProgress(progress, file, step);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Message 2 marks a local write failure so the catch below can tell it apart
					// from other errors.
					throw new Exception("2");
				}
				if (stop) {
					break;
				}
			} while (true);

			// A stopped job keeps its partial file for a later resume and raises no error; a
			// stream that ends early without stop is reported as error 3.
			if (progress >= 100) {
				if (!Environment.getExternalStorageState().equals("mounted")) {
					File file2 = new File(CacheHoder.appCache + resName
							+ ".apk");
					file.renameTo(file2);
					InstallFile(file2);
				} else {
					File file2 = new File(PATH + ".apk");
					file.renameTo(file2);
					InstallFile(file2);
				}
				PhoneClient.doDownloadEnd(resId, "themedown");
			} else if (!stop) {
				throw new IOException("incomplete download");
			}

			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Error 2 also removes the job from both shared registries, so StoreNetReceiver will
			// not restart it; any other failure leaves it registered for a resume.
			if ("2".equals(e.getMessage())) {
				softDownloadListener.onError(2, progress);
				CacheHoder.downloadId.remove(Integer.valueOf(resId));
				CacheHoder.downloadingResource.remove(Integer.valueOf(resId));
			} else {
				softDownloadListener.onError(3, progress);
			}
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public String getResName() {
		return resName;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public int getResType() {
		return resType;
	}

	public void setResType(int resType) {
		this.resType = resType;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	/**
	 * Sets mode 705 on the file, then hands an ACTION_VIEW intent with the file URI and its MIME
	 * type to the listener instead of starting it here; NEW_TASK lets it be started from a
	 * non-activity context.
	 */
	public void InstallFile(File f) {
		String[] args = { "chmod", "705", f.getAbsolutePath() };
		CommTool.exec(args);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		String type = getMIMEType(f);
		intent.setDataAndType(Uri.fromFile(f), type);
		softDownloadListener.onComplete(intent);
	}

	public String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		/* 取得扩展名 */
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();
		if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}
		/* 依扩展名的类型决定MimeType */
		if (end.equals("apk")) {
		} else {
			type += "/*";
		}
		return type;
	}

	/**
	 * Canonical paths resolve .. and symlinks before the prefix test, and the added separator
	 * keeps a sibling such as /data/soft2 from matching the base /data/soft.
	 */
	private static boolean isInsideDir(File baseDir, File target)
			throws IOException {
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Routes through an HTTP proxy only when the shared network state is 3 or 4 and a proxy host
	 * is set, and otherwise connects directly. Redirects are not followed, and connect and read
	 * each time out after 30 seconds.
	 */
	private HttpURLConnection getConnection(URL url) throws Exception {
		Boolean useProxy = false;
		if (GlobalConfig.CURRENT_NETWORK_STATE_TYPE == 3
				|| GlobalConfig.CURRENT_NETWORK_STATE_TYPE == 4) {
			useProxy = true;
		}
		HttpURLConnection conn = null;

		if (useProxy) {
			Proxy proxy = Proxy.NO_PROXY;
			Context ctx = MainTheme.getInstance();
			String proxyHost;
			String proxyPort;
			// API 14 and later expose the proxy through system properties; older releases read it
			// from android.net.Proxy using the app context.
			if (Build.VERSION.SDK_INT >= 14) {
				proxyHost = System.getProperties().getProperty("http.proxyHost");
				proxyPort = System.getProperties().getProperty("http.proxyPort");
			} else {
				proxyHost = android.net.Proxy.getHost(ctx);
				proxyPort = android.net.Proxy.getPort(ctx) + "";
			}

			if (proxyHost != null) {
				SocketAddress sa = new InetSocketAddress(proxyHost,
						Integer.valueOf(proxyPort));
				proxy = new Proxy(Proxy.Type.HTTP, sa);
			}
			conn = (HttpURLConnection) url.openConnection(proxy);
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}
		conn.setRequestMethod("GET");
		conn.setRequestProperty("User-Agent", "Jalvaza Launcher");
		conn.setDoInput(true);
		conn.setDoOutput(false);
		conn.setUseCaches(false);
		conn.setInstanceFollowRedirects(false);
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		return conn;

	}

	@Override
	public String getUrl() {
		return this.url;
	}

	/**
	 * Available bytes, computed as free blocks times block size, on external storage when it is
	 * mounted and on the system root partition otherwise.
	 */
	public long getStorageSize() {
		String state = Environment.getExternalStorageState();
		StatFs sf;
		long blockSize;
		long availCount;
		long avasize;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			sf = new StatFs(sdcardDir.getPath());
			blockSize = sf.getBlockSize();
			availCount = sf.getAvailableBlocks();
			avasize = availCount * blockSize;
		} else {
			File sdcardDir = Environment.getRootDirectory();
			sf = new StatFs(sdcardDir.getPath());
			blockSize = sf.getBlockSize();
			availCount = sf.getAvailableBlocks();
			avasize = availCount * blockSize;
		}
		return avasize;
	}
}
