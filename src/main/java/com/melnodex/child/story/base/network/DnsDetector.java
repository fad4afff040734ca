/*
 * Picks the CDN host and the API host the app should use by resolving names and downloading a
 * small check file from each candidate. startDetection works only when the network is connected,
 * and hands two jobs to the thread pool. Each job bounds a DNS lookup by running it on a
 * HostResolver thread joined with a timeout, then calls verifyHost. The chosen hosts are written
 * to static volatile fields under the write lock and read through the singleton's getters under
 * the read lock; the API job also passes its choice to ServerApi.setDomain.
 */
package com.melnodex.child.story.base.network;

import com.melnodex.base.io.FileUtils;
import com.melnodex.base.io.PathUtils;
import com.melnodex.base.log.Logger;
import com.melnodex.child.story.base.http.HttpUtil;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.mgr.DataPathManager;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.core.thread.ThreadPool;
import com.melnodex.core.thread.ThreadPool.TaskType;
import com.melnodex.core.utils.StringUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

//验证服务器
public class DnsDetector {

	private static final String logTag = "dnsdetector";
	private String cdnHost1;
	private String cdnHost2;
	/**
	 * These defaults hold until detectCdnServers copies in the configured values.
	 * detectMelnodexServers reads timeoutMillis too, so it relies on startDetection running the
	 * CDN step first.
	 */
	private int timeoutMillis = 8000;
	private int retryCount = 3;
	private static final String verifyFileName = "verify.dat";

	/**
	 * Resolves one host name on its own thread so the caller can stop waiting after join(timeout).
	 * getResolvedIp returns null both when resolution failed and when it has not finished, so a
	 * lookup slower than the timeout counts as a failure while the thread keeps running. The
	 * synchronized accessors make the address written on this thread visible to the joining
	 * thread.
	 */
	public class HostResolver extends Thread {
		private String host;
		private InetAddress resolvedAddress;

		public HostResolver(String host) {
			this.host = host;
		}

		private synchronized void setResolvedAddress(InetAddress resolvedAddress) {
			this.resolvedAddress = resolvedAddress;
		}

		public synchronized String getResolvedIp() {
			if (null == resolvedAddress)
				return null;
			return resolvedAddress.getHostAddress();
		}

		@Override
		public void run() {
			try {
				setResolvedAddress(InetAddress.getByName(host));
			} catch (UnknownHostException e) {
				// do nothing
			}
		}
	}

	/**
	 * Empty until a detection job succeeds or falls back, so callers see "" before then; these are
	 * static, so they are shared through the single instance.
	 */
	private static volatile String activeCdnHost = "";

	private static volatile String activeHost = "";

	private static final DnsDetector instance = new DnsDetector();
	private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
	private final Lock readLock = rwLock.readLock();
	private final Lock writeLock = rwLock.writeLock();

	private DnsDetector() {

	}

	/**
	 * The config values are copied into fields on the calling thread before the job is queued, so
	 * the job and the API job queued after it read the configured timeout.
	 */
	private void detectCdnServers() {
		cdnHost1 = AppConfig.SERVER_CONF.getCdn1();
		cdnHost2 = AppConfig.SERVER_CONF.getCdn2();
		timeoutMillis = AppConfig.SERVER_CONF.getTimeout();
		retryCount = AppConfig.SERVER_CONF.getRetry();
		Logger.info(logTag, "detect start");
		Logger.info(logTag, "online cdn1:" + cdnHost1);
		Logger.info(logTag, "online cdn2:" + cdnHost2);
		Logger.info(logTag, "online timeout:" + timeoutMillis);
		Logger.info(logTag, "online retry:" + retryCount);

		ThreadPool.execute(TaskType.NORMAL, new Runnable() {

			@Override
			public void run() {
				// do/while(false) runs once and lets the break after a cdn1 success skip the cdn2
				// block.
				boolean isOneCdnAvailable = false;
				do {
					if (!StringUtils.isEmpty(cdnHost1)) {
						// Each attempt starts a fresh resolver and needs both a resolved IP and a
						// passing file check. With retryCount 3, cdn1 gets up to three tries; a
						// success on the second try reports cdn1_1_suc because i starts at 0. A
						// retryCount of 0 or less skips cdn1 entirely.
						for (int i = 0; i < retryCount; i++) {
							HostResolver h = new HostResolver(cdnHost1);
							h.start();
							try {
								h.join(timeoutMillis);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (h.getResolvedIp() != null && verifyHost(cdnHost1, AppConfig.SERVER_CONF.getCdn1Check(), DnsDetector.verifyFileName, true)) {
								Logger.info(logTag, "cdn dns available:" + cdnHost1 + ", ip:" + h.getResolvedIp());
								writeLock.lock();
								try {
									activeCdnHost = cdnHost1;
								} finally {
									writeLock.unlock();
								}
								isOneCdnAvailable = true;
								UmengShareHelper.logEventWithValue("cdn_detect", "cdn1_" + i + "_suc");
								break;
							}
							Logger.warn(logTag, "cdn dns not work:" + cdnHost1 + ", retry times:" + (i + 1));
						}
						if (isOneCdnAvailable)
							break;
					}
					// 备用CDN只检查域名解析, 无论结果都会被采用
					if (!StringUtils.isEmpty(cdnHost2)) {
						// Reached when cdn1 is empty or every attempt failed; one lookup is made
						// and its outcome is only reported.
						HostResolver h = new HostResolver(cdnHost2);
						h.start();
						try {
							h.join(timeoutMillis);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (h.getResolvedIp() != null) {
							UmengShareHelper.logEventWithValue("cdn_detect", "cdn2_suc");
						} else {
							UmengShareHelper.logEventWithValue("cdn_detect", "cdn2_fail");
						}
						writeLock.lock();
						try {
							activeCdnHost = cdnHost2;
						} finally {
							writeLock.unlock();
						}
					}
				} while (false);
				
				// When both configured CDNs are empty, activeCdnHost is left as it was, which is
				// "" on the first run.
				Logger.info(logTag, "detect dns server end");
			}
		});
	}

	/**
	 * 
	 * @param host
	 *            需要验证的CDN域名或IP
	 * @param filePath
	 *            需要验证文件的URL路径
	 * @param fileName
	 *            下载到本地保存的文件名
	 * @param isCDNServer
	 *            是CDN服务器地址还是 端服务器地址
	 * @return 根据服务端下发的策略, 返回是否通过验证
	 */
	@SuppressWarnings("resource")
	private boolean verifyHost(String host, String filePath, String fileName, boolean isCDNServer) {
		// Boxed flag holding the download result, later replaced by the verdict of the check mode.
		Boolean isVerifyFileOk = false;
		// An empty host fails in every mode, before the mode is read; this is how an unconfigured
		// fallback IP is rejected.
		if (StringUtils.isEmpty(host))
			return false;

		int checkMode = AppConfig.SERVER_CONF.getCheckType();

		// Mode 0 passes without any network traffic, and so does an empty check path in any other
		// mode.
		if (0 == checkMode)
			return true;

		if (StringUtils.isEmpty(filePath))
			return true;
		String verifyFilePath = PathUtils.join(DataPathManager.getPath(11), (isCDNServer ? "cdn_" : "host_") + fileName);

		// Deletes the old file first so stale content cannot pass the check. CDN and API checks
		// use separate files, so the two parallel detections do not overwrite each other.
		FileUtils.delete(verifyFilePath);

		String fileLocalPath = verifyFilePath;
		String fileContent = "";

		String checkHostURL = "http://" + host;
		if (filePath.startsWith("/")) {
			checkHostURL += filePath;
		} else {
			checkHostURL += "/" + filePath;
		}
		isVerifyFileOk = HttpUtil.downloadFile(checkHostURL, fileLocalPath, true, 6000, 6000);
		Logger.info(logTag, (isCDNServer ? "CDN_check" : "melnodex_check") + "download file success:" + isVerifyFileOk);
		 
		if (isVerifyFileOk && FileUtils.exists(verifyFilePath)) {
			FileInputStream fos = null;
			try {
				fos = new FileInputStream(verifyFilePath);
				byte[] buffer = new byte[256];
				// Only the first read, of up to 256 bytes, is used and then trimmed, so "OK\n"
				// still matches; an open or read error leaves fileContent empty.
				int readBytesCount = fos.read(buffer);
				if (readBytesCount != -1) {
					fileContent = new String(buffer, 0, readBytesCount).trim();
				}
				Logger.info(logTag, (isCDNServer ? "CDN_check" : "melnodex_check") + " verify file content:" + fileContent);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Passes only if the download succeeded and the trimmed content equals ok, ignoring case.
		if (1 == checkMode) {// 必须校验通过
			isVerifyFileOk = isVerifyFileOk && "ok".equalsIgnoreCase(fileContent);
			Logger.info(logTag, (isCDNServer ? "CDN_check" : "melnodex_check") + " [isVerifyFileOk]:" + isVerifyFileOk);
		} else if (2 == checkMode) {// 如果能成功下载,则必须校验
			// Fails only when a file was downloaded and its content is not ok. For example, a
			// download with content "no" gives false, while a failed download gives true.
			if (!isVerifyFileOk || "ok".equalsIgnoreCase(fileContent)) {
				isVerifyFileOk = true;
			} else {
				isVerifyFileOk = false;
			}
			Logger.info(logTag, (isCDNServer ? "CDN_check" : "melnodex_check") + " [isVerifyFileOk]:" + isVerifyFileOk);
		} else {
			isVerifyFileOk = true;//默认返回成功
			Logger.info(logTag, (isCDNServer ? "CDN_check" : "melnodex_check") + " [isVerifyFileOk] , 默认返回true");
		}

		return isVerifyFileOk;
	}

	/**
	 * Returns without scheduling anything when offline, leaving the active hosts unchanged. Both
	 * jobs are queued without waiting, so the getters may still return old values right after this
	 * call.
	 */
	public void startDetection() {
		if (!NetworkStateUtil.isConnectedState()) {
			Logger.warn(logTag, "network is not available");
			return;
		}

		// 开始检测CDN服务地址是否可用
		detectCdnServers();

		// 开始检测多多服务地址是否可用
		detectMelnodexServers();

	}

	public String getActiveCdnHost() {
		readLock.lock();
		try {
			return activeCdnHost;
		} finally {
			readLock.unlock();
		}
	}

	public String getActiveHost() {
		readLock.lock();
		try {
			return activeHost;
		} finally {
			readLock.unlock();
		}
	}

	public static DnsDetector getInstance() {
		return instance;
	}

	private void detectMelnodexServers() {
		ThreadPool.execute(TaskType.NORMAL, new Runnable() {

			@Override
			public void run() {
				// Falls back to ServerApi.DOMAIN when no host name is configured.
				String dns = AppConfig.SERVER_CONF.getDuoHost();
				if (StringUtils.isEmpty(dns)) {
					dns = ServerApi.DOMAIN;
				}
				HostResolver h = new HostResolver(dns);
				h.start();
				try {
					h.join(timeoutMillis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				String checkPath = AppConfig.SERVER_CONF.getDuoCheck();
				// The name must resolve within timeoutMillis and then pass verifyHost, which uses
				// the host_ file rather than the CDN one.
				if (h.getResolvedIp() != null && verifyHost(dns, checkPath, DnsDetector.verifyFileName, false)) {
					Logger.info(logTag, "host suc");
					UmengShareHelper.logEventWithValue("host_detect", "host_suc");
					writeLock.lock();
					try {
						activeHost = dns;
					} finally {
						writeLock.unlock();
					}
					ServerApi.setDomain(activeHost);
				} else {
					// When the name fails, the configured IPs are tried in order and the first to
					// pass stops the search; they are not resolved, only checked by verifyHost,
					// where an empty one fails.
					String ip1 = AppConfig.SERVER_CONF.getDefIp1();
					String ip2 = AppConfig.SERVER_CONF.getDefIp2();
					String ip3 = AppConfig.SERVER_CONF.getDefIp3();

					boolean isIp1Ok = verifyHost(ip1, checkPath, DnsDetector.verifyFileName, false);
					Logger.info(logTag, "melnodex server ip1:" + ip1 + ", res:" + isIp1Ok);

					boolean isIp2Ok = false;
					boolean isIp3Ok = false;
					if (!isIp1Ok) {
						isIp2Ok = verifyHost(ip2, checkPath, DnsDetector.verifyFileName, false);
						Logger.info(logTag, "melnodex server ip2:" + ip2 + ", res:" + isIp2Ok);
						if (!isIp2Ok) {
							isIp3Ok = verifyHost(ip3, checkPath, DnsDetector.verifyFileName, false);
							Logger.info(logTag, "melnodex server ip3:" + ip3 + ", res:" + isIp3Ok);
						}
					}
					writeLock.lock();
					try {
						if (isIp1Ok) {
							activeHost = ip1;
						} else if (isIp2Ok) {
							activeHost = ip2;
						} else if (isIp3Ok) {
							activeHost = ip3;
						} else {
							// If no IP passes, ip1 is used anyway, so this branch always sets
							// activeHost, to an empty value when ip1 is not configured.
							activeHost = ip1;
						}
					} finally {
						writeLock.unlock();
					}
					// ServerApi receives the chosen host in both branches, after the lock has been
					// released.
					ServerApi.setDomain(activeHost);

				}

				Logger.info(logTag, "detect melnodex server end");
			}
		});
	}

}
