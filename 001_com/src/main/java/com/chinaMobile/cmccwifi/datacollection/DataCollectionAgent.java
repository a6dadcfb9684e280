package com.chinamobile.cmccwifi.datacollection;

import android.content.Context;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.zentezo.platform.http.IAspHttpCallback;
import com.chinamobile.cmccwifi.http.response.BaseHandlerNew;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.network.RequestData;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import com.chinamobile.cmccwifi.utils.ZipUtils;
/**
 * 业务数据收集
 */
public class DataCollectionAgent {
	/** 日志标签 */
	private final static String TAG = DataCollectionAgent.class.getSimpleName();
	/** 保存到文件的方式 */
	private static final String FILE_SUFFIX = ".bizmessage";
	/** 日志缓存保存的位置 */
	private static final String FILE_SUBDIR = "datacollection";
	/** 数据一次最大上传文件数量 */
	private static final int MAX_FILE_NUMBER = 20;
	/** 线程锁，防止并发上传 */
	private static boolean mLock;
	/** 上传数据的事件类型 */
	private static final String EVENT_REALTIME = "upload_realtime";
	/**
	 * Event names are passed to the callback for its log lines and to tell batch uploads,
	 * which hold the lock, from realtime ones.
	 */
	private static final String EVENT_UPLOADALL = "upload_all";
	/** 锁对象 */
	private static Object mutexObj = new Object();
	private static String mHostUrl = "datahost.example";
	/**
	 * Built once from mHostUrl when the class loads; changing mHostUrl alone does not update it,
	 * which is why init rebuilds both.
	 */
	private static String uploadAPI = "http://" + mHostUrl + "/interface/batchUpload.service";

	/**
	 * 向BI Server上传业务数据
	 * @param requestHeader
	 */
	public static void doEventUpload(Context context,
			RequestData requestHeader) {
		// 先判断是否正在上传,避免出现同一数据上传多次
		// 如果没有锁就上锁，开始上传业务数据，否则直接返回
		if (lock()) {
			// 获取所有保存的文件数据
			List<String> service = new ArrayList<String>();
			List<String> bizmessage = new ArrayList<String>();
			// At most MAX_FILE_NUMBER names; null when the folder does not exist, which is handled
			// the same as an empty folder.
			String[] files = getAllBizmessageFiles(context);
			if (files != null && files.length > 0) {
				// 将所有的文件数据加入列表
				for (int i = 0; i < files.length; i++) {
					// May be null if the file cannot be read; it is still added, so service and
					// bizmessage stay index-aligned with files.
					String bizM = getEncodedBizMessage(context, files[i]);
					// For a name like login@<timestamp>.bizmessage this yields login.
					String s = getServiceFromFileName(files[i]);
					service.add(s);
					bizmessage.add(bizM);
					RunLogCat.i(TAG, files[i] + " " + s);
					writeLog(files[i] + " " + s);
				}
				// 生成需要的上传文件，httpPost
				Document doc = RequestBuilder.uploadData(requestHeader,
						service, bizmessage);
				// No HTTP callback will run on this path, so the lock has to be released here or
				// every later batch would be refused.
				if (doc != null) {
					// 上传数据
					HttpClientHandler httpHandler = new HttpClientHandler();
					String data = XmlUtils.toXmlString(doc);
					writeLog("doEventUpload data=" + data);
					Hashtable tbdata = new Hashtable();
					tbdata.put("Content-Type", new String("UTF-8"));
					httpHandler.setTimeout(20000);
					// The callback gets exactly the files read above, so only those are deleted on
					// success, and EVENT_UPLOADALL makes it release the lock when the response
					// arrives.
					HttpCallback http = new HttpCallback(context,
							EVENT_UPLOADALL, files);
					writeLog("doEventUpload url=" + uploadAPI);
					httpHandler.post(uploadAPI, tbdata, data, data.length(),
							http);
				} else {
					unlock();
				}
			} else {
				RunLogCat.i(TAG, "doEventUpload nothing!");
				writeLog("doEventUpload nothing!");
				// Nothing to send means no callback, so the lock is released right away.
				unlock();
			}
		}
	}

	/**
	 * 向缓冲区添加要保存的业务数据(未zip,未encode)
	 * @param service 服务代码
	 * @param request 服务内容
	 */
	public static void onEvent(Context context, String service, String request) {
		RunLogCat.i(TAG, "onEvent original " + " serviceName=" + service
				+ "   request=" + request);
		writeLog("onEvent original " + " serviceName=" + service + "    request=" + request);
		// encode it
		String bizmessage = ZipUtils.compressString(request);
		// save it
		String file = handleBizMessageSave(context, service, bizmessage);
		// handleBizMessageSave returns the file name, or null on any failure; a failed save is
		// only logged and the event is not kept.
		if (file != null) {
			RunLogCat.i(TAG, file + " saved.");
			writeLog(file + " saved.");
		} else {
			RunLogCat.i(TAG, service + ", save failed.");
			writeLog(service + ", save failed.");
		}
	}

	/**
	 * [一句话功能简述] 向上传服务器发送(未zip,未encode)的业务数据
	 * 
	 * @param context
	 * @param serviceName
	 * @param request
	 */
	public static void onEventRealtime(Context context,
			RequestData requestHeader, String serviceName, String request) {
		RunLogCat.i(TAG, "onEventRealtime original request=" + request);
		writeLog("onEventRealtime original request=" + request);

		// encode it
		String bizmessage = ZipUtils.compressString(request);

		// save it
		String file = handleBizMessageSave(context, serviceName, bizmessage);

		// 生成需要的上传文件
		Document doc = RequestBuilder.uploadData(requestHeader,
				new String[] { serviceName }, new String[] { bizmessage });
		// 实时上传
		if (doc != null) {
			HttpClientHandler httpHandler = new HttpClientHandler();
			String data = XmlUtils.toXmlString(doc);
			RunLogCat.i(TAG, "onEventRealtime data=" + data);
			writeLog("onEventRealtime data=" + data);
			Hashtable tbdata = new Hashtable();
			tbdata.put("Content-Type", new String("UTF-8"));
			httpHandler.setTimeout(20000);

			// The saved file is passed along so it is deleted once the server accepts it; if this
			// upload fails the file stays on disk and a later doEventUpload sends it again. This
			// path never takes or releases the batch lock.
			HttpCallback http = new HttpCallback(context, EVENT_REALTIME,
					new String[] { file });
			RunLogCat.i(TAG, "onEventRealtime url=" + uploadAPI);
			writeLog("onEventRealtime url=" + uploadAPI);
			httpHandler.post(uploadAPI, tbdata, data, data.length(), http);
		}
	}

    /**
     * 初始化SDK
     * @param hostUrl
     */
	public static void init(String hostUrl) {
		mHostUrl = hostUrl;
		// Rebuilds the upload URL; uploads already posted keep the URL they were given.
		uploadAPI = "http://" + mHostUrl + "/interface/batchUpload.service";
	}

	/**
	 * 从文件名中获取 service
	 */
	private static String getServiceFromFileName(String fileName) {
		// The service is the text before the first @, else before the suffix, else the whole name;
		// a service name that itself contains @ is cut at its first @.
		int atIdx = fileName.indexOf("@");
		atIdx = (atIdx == -1) ? fileName.indexOf(FILE_SUFFIX) : atIdx;
		atIdx = (atIdx == -1) ? fileName.length() : atIdx;
		int endIdx = atIdx;
		return fileName.substring(0, endIdx);
	}

	/**
	 * 请求锁
	 * @return 是否获得锁
	 */
	private static boolean lock() {
		// The check and the set happen under one monitor, so of two concurrent callers only one
		// gets true.
		synchronized (mutexObj) {
			if (mLock == true) {
				RunLogCat.i(TAG, "already locked!");
				writeLog("already locked!");
				return false;
			} else {
				RunLogCat.i(TAG, "got lock!");
				writeLog("got lock!");
				mLock = true;
			}
			return true;
		}
	}

	/**
	 * 　释放锁
	 */
	private static void unlock() {
		synchronized (mutexObj) {
			// Clears the flag whoever holds it, so only the current lock holder should call this.
			mLock = false;
			RunLogCat.i(TAG, "release lock!");
			writeLog("release lock!");
		}
	}

	/**
	 * 　获取所有缓存业务数据
	 * @return 
	 */
	private static String[] getAllBizmessageFiles(Context context) {
		File p = context.getFilesDir();
		if (p != null) {
			p = new File(p, FILE_SUBDIR);
			if (p != null && p.isDirectory() && p.exists()) {
				// Only names ending in .bizmessage count, so other files in the folder are
				// ignored.
				String[] fileNames = p.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return name.endsWith(FILE_SUFFIX);
					}
				});
				String[] strings = fileNames;
				// 设置最大上传文件数量
				if (fileNames != null && fileNames.length > MAX_FILE_NUMBER) {
					strings = new String[MAX_FILE_NUMBER];
					for (int i = 0; i < strings.length; i++) {
						strings[i] = fileNames[i];
					}
				}
				return strings;
			}
		}
		return null;
	}
	/**
	 * 删除文件
	 * @param context
	 * @param fileName
	 * @return
	 */
	private static boolean deleteFile(Context context, String fileName) {
		// Starts true, so a missing folder or file counts as deleted; only a failed File.delete
		// returns false.
		boolean ret = true;
		File p = context.getFilesDir();
		if (p != null) {
			p = new File(p, FILE_SUBDIR);
			if (p != null && p.isDirectory() && p.exists()) {
				p = new File(p, fileName);
				if (p.exists()) {
					ret = p.delete();
				}
			}
		}
		return ret;
	}

	/**
	 * 获取文件中编码后的业务数据
	 * @param context 
	 * @param file 文件名字
	 * @return 文件中保存的编码后的业务数据
	 */
	private static String getEncodedBizMessage(Context context, String file) {
		File p = context.getFilesDir();
		String path = p.getAbsolutePath() + "/" + FILE_SUBDIR + "/" + file;
		File f = new File(path);
		if (f.exists()) {
			try {
				FileInputStream is = new FileInputStream(f);
				StringBuffer sbuf = new StringBuffer();
				int val;
				while (true) {
					// Reads one byte at a time and maps each to the char with the same value
					// (0–255), with no charset decoding.
					val = is.read();
					if (val == -1) {
						break;
					}
					sbuf.append((char) val);
				}
				is.close();
				return sbuf.toString();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Returned when the file is missing or reading throws.
		return null;
	}

	/**
	 * 保存业务数据
	 */
	private static String handleBizMessageSave(Context context,
			String serviceName, String bizmessage) {
		// 设定文件名称
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		// The millisecond timestamp keeps names apart per service; two saves of the same service
		// within one millisecond get the same name, and the second write replaces the first file's
		// contents.
		String fileName = serviceName + "@"
				+ sf.format(new Date(System.currentTimeMillis()))
				+ FILE_SUFFIX;

		// 保存文件
		File context_p = context.getFilesDir();
		String save_path = context_p.getAbsolutePath() + "/" + FILE_SUBDIR;

		File p = new File(save_path);

		if (!p.exists()) {
			// mkdir's result is not checked; if it fails, createNewFile below throws and the
			// method returns null.
			p.mkdir();
		}

		File file = new File(p, fileName);

		try {
			// An existing file of that name is reused and overwritten rather than treated as an
			// error.
			if (!file.exists()) {
				boolean success = file.createNewFile();
				if (!success) {
					RunLogCat.i(TAG, "创建日志文件失败" + file.getAbsoluteFile());
					writeLog("创建日志文件失败" + file.getAbsoluteFile());
					return null;
				}
			}
			// Guards against the name being an existing directory.
			if (file.isFile()) {
				FileOutputStream fos = new FileOutputStream(file);
				// getBytes uses the platform default charset.
				byte[] buffer = bizmessage.getBytes();
				fos.write(buffer);
				fos.flush();
				fos.close();
				return fileName;
			} else {
				RunLogCat.i(TAG, "有误  日志文件名为目录" + file.getAbsoluteFile());
				writeLog("有误  日志文件名为目录" + file.getAbsoluteFile());
				return null;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Reached only after an exception; callers treat null as a failed save.
		return null;
	}

	/**
	 * 调试日志输出，当前不做任何处理
	 * @param log
	 */
	private static void writeLog(String log) {
	}


	/**
	 * http请求的回调函数
	 * 
	 */
	static class HttpCallback implements IAspHttpCallback {
		private Context mContext;
		private String mEvent;
		/**
		 * Names of the files this request carried; deleted on a code-0 response.
		 */
		private String[] files;

		public HttpCallback(Context context,String event, String[] filez) {
			mContext = context;
			mEvent = event;
			files = filez;
		}

		@Override
		public void handleRequestComplete(int requestId, int statusCode, Hashtable headers,
				InputStream input, int bodyLength) {
			RunLogCat.i("HttpCallback  handleRequestComplete", "id:" + requestId
					+ "    arg1:" + statusCode + "    arg2:" + headers + "    input:"
					+ input + "    arg4:" + bodyLength);
			writeLog("handleRequestComplete id:" + requestId
					+ "    arg1:" + statusCode + "    arg2:" + headers + "    input:"
					+ input + "    arg4:" + bodyLength);
			// A request id of -1 ends handling immediately, before parsing, deleting files or
			// releasing the batch lock.
			if(requestId==-1){
				return;
			}if (input != null) {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// 禁止解析外部实体
				try {
					// Turns off external entity loading; a parser that does not support these
					// features throws, which is ignored, and parsing goes on with the defaults.
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
				}
				try {
					try {
						// Buffers the whole body as a UTF-8 string so it can be logged, then
						// parses a new stream over its bytes.
						String response = XmlUtils.readStream(input,
								"UTF-8");
						RunLogCat.i(TAG, "HttpCallback response=" + response);
						writeLog("HttpCallback response=" + response);
						InputStream inputstream = new ByteArrayInputStream(
								response.getBytes());

						SAXParser parser = factory.newSAXParser();
						// BaseHandlerNew collects the response header, whose code decides the
						// outcome.
						BaseHandlerNew headerHandler = new BaseHandlerNew();
						parser.parse(inputstream, headerHandler);
						inputstream.close();
						ResponseHeader header = headerHandler
								.getResponseHeader();
						if (header != null) {
							// Code 0 is the only success and deletes the sent files; any other
							// code, a null header or a parse error leaves them on disk for a later
							// batch.
							if (header.getCode() == 0) {
								if (files != null && files.length > 0) {
									RunLogCat.i(TAG, files.length + " files");
									for (int i = 0; i < files.length; i++) {
										boolean succ = deleteFile(mContext,
												files[i]);
										writeLog("deleteFile  "
												+ files[i]
												+ "    "
												+ succ);
									}
								}
								RunLogCat.i(TAG, mEvent + " upload success!");
								writeLog(mEvent + " upload success!");
							} else {
								RunLogCat.i(TAG, mEvent + " upload failed! code="
										+ header.getCode());
								writeLog(mEvent + " upload failed! code="
										+ header.getCode());
							}
						} else {
							RunLogCat.i(TAG, mEvent
									+ " upload failed! header is null!");
							writeLog(mEvent + " upload failed! header is null!");
						}
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {

					}
				} finally {
					try {
						// Closes the HTTP stream whatever happened during parsing; close errors
						// are ignored.
						input.close();
					} catch (Exception e) {
					}
				}
			} else {
				RunLogCat.i(TAG, mEvent + " upload failed! InputStream is null!");
				writeLog(mEvent + " upload failed! InputStream is null!");
			}
			// Releases the lock after every completed batch response, whether the upload succeeded
			// or failed.
			if (EVENT_UPLOADALL.equals(mEvent)) {
				unlock();
			}
		}

		@Override
		public void handleRequestError(int requestId, int errorCode) {
			RunLogCat.i("HttpCallback handleRequestError", "arg0:" + requestId
					+ "    arg1:" + errorCode);
			writeLog("handleRequestError arg0:" + requestId
					+ "    arg1:" + errorCode);
			// A network error on a batch upload also releases the lock; all files stay on disk.
			if (EVENT_UPLOADALL.equals(mEvent)) {
				unlock();
			}
		}

	}

}
