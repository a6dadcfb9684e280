/*
 * Queues event messages as compressed files in the app's datacollection directory and posts them
 * to a batch upload service as one XML document. A file is deleted only after the server's
 * response header reports code 0. saveEvent only stores a message, uploadRealtime stores one and
 * posts it at once, and upload sends up to 20 pending files together. A static flag guarded by
 * lock lets only one batch upload run at a time; upload sets it, and it is cleared on early exits
 * or by UploadCallback. Each step is also appended to a log file under logDir.
 */
package com.chinamobile.cmccwifi.datacollection;

import android.content.Context;
import android.os.Environment;

import com.zentezo.platform.http.IAspHttpCallback;
import com.zentezo.platform.android.http.HttpClientHandler;
import com.chinamobile.cmccwifi.network.RequestData;
import com.chinamobile.cmccwifi.network.RequestXmlBuilder;
import com.chinamobile.cmccwifi.response.BaseResponseHandler;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.XmlUtils;
import com.chinamobile.cmccwifi.utils.ZipUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;

public class EventUploader {
    private static final String TAG = "a";
    /**
     * Read only by setUploadHost, which rebuilds uploadUrl from it.
     */
    private static String uploadHost="service.example";
    private static final String logPath= Environment.getExternalStorageDirectory().getPath()+"/datacollection.log";
    /**
     * Directory of the log file that writeLog appends to; every public entry point sets it from
     * the Context before logging.
     */
    private static File logDir;
    /**
     * setUploadHost replaces only the host and keeps the scheme, port and path.
     */
    private static String uploadUrl = "https://service.example:7443/interface/batchUpload.service";
    /**
     * True while a batch upload is in flight, from a successful tryLock until unlock.
     */
    private static boolean locked = false;
    private static final Object lock = new Object();

    /**
     * Takes the lock, reads up to 20 pending files and posts them as one document. On success the
     * callback later deletes exactly those files and releases the lock.
     */
    public static void upload(Context context, RequestData requestData) {
        // Set before tryLock, because tryLock already writes to the log.
        logDir = context.getFilesDir();
        if (!tryLock()) {
            return;
        }
        LogUtil2.logError(TAG, "doEventUpload");
        List<String> serviceNames = new ArrayList<String>();
        List<String> serviceMessages = new ArrayList<String>();
        String[] fileNames = listPendingFiles(context);
        // Nothing to send, so the lock is released here; otherwise no later upload could start.
        if(fileNames==null||fileNames.length<=0){
            LogUtil2.logInfo(TAG, "doEventUpload nothing!");
            writeLog("doEventUpload nothing!");
            unlock();
            return;
        }
        for (String fileName : fileNames) {
            String msg = readFile(context, fileName);
            // The file name prefix names the service the stored message belongs to.
            String serviceName = extractServiceName(fileName);
            serviceNames.add(serviceName);
            serviceMessages.add(msg);
            LogUtil2.logInfo(TAG,fileName+" " +serviceName);
            writeLog(fileName+" " +serviceName);
        }

        // serviceNames and serviceMessages are parallel, so index i in both comes from
        // fileNames[i].
        Document doc = RequestXmlBuilder.buildDocument(requestData, serviceNames,
                serviceMessages);
        if (doc != null) {
            // The "upload_all" tag makes the callback release the lock, and fileNames tells it
            // which files to delete.
            UploadCallback callback = new UploadCallback(context, "upload_all", fileNames);
            HttpClientHandler mClientHandler = new HttpClientHandler();
            String data = XmlUtils.toXmlString(doc);
            writeLog("doEventUpload data=" + data);
            LogUtil2.logError(TAG, "response---" + data);
            Hashtable<String, String> headerMap = new Hashtable<String, String>();
            headerMap.put("Content-Type", "UTF-8");
            // Timeout in milliseconds: 20 * 1000 = 20 s.
            mClientHandler.setTimeout(20 * 1000);
            LogUtil2.logDebug(TAG,"uploadAPI="+uploadUrl);
            // The lock stays held after this call until UploadCallback handles completion or an
            // error.
            mClientHandler.post(uploadUrl, headerMap, data, data.length(), callback);
        } else {
            // No document means no request and no callback, so the lock must be freed here.
            unlock();
        }
    }
    /**
     * Compresses the request and writes it as a new pending file with no network call; a later
     * upload sends it.
     */
    public static void saveEvent(Context context,String serviceName,String request){
        logDir = context.getFilesDir();
        writeLog("onEvent original  serviceName="+serviceName+"    request="+request);
        String original = ZipUtils.compressString(request);
        String fileName = saveToFile(context, serviceName, original);
        if(fileName!=null) {
            LogUtil2.logInfo(TAG,fileName+" saved.");
            writeLog(fileName+" saved.");
        }
        else {
            LogUtil2.logInfo(TAG,serviceName+", save failed.");
            writeLog(serviceName+", save failed.");
        }
    }

    /**
     * The message is saved before posting, so if the post fails it is still pending for the next
     * batch upload. The callback deletes it on success. This path never touches the lock, and its
     * "upload_realtime" tag keeps the callback from unlocking.
     */
    public static void uploadRealtime(Context context, RequestData requestData, String serviceName, String request){
        logDir = context.getFilesDir();
        LogUtil2.logInfo(TAG,"onEventRealtime original request="+request);
        writeLog("onEventRealtime original request="+request);
        String original = ZipUtils.compressString(request);
        String fileName = saveToFile(context, serviceName, original);
        Document doc = RequestXmlBuilder.buildDocument(requestData, new String[]{serviceName},
                new String[]{original});
        if(doc!=null) {
            HttpClientHandler mClientHandler = new HttpClientHandler();
            UploadCallback callback = new UploadCallback(context, "upload_realtime",new String[]{fileName});
            String data = XmlUtils.toXmlString(doc);
            LogUtil2.logInfo(TAG,"onEventRealtime data="+data);
            writeLog("onEventRealtime data="+data);
            Hashtable<String, String> headerMap = new Hashtable<String, String>();
            headerMap.put("Content-Type", "UTF-8");
            mClientHandler.setTimeout(20 * 1000);
            LogUtil2.logInfo(TAG,"onEventRealtime url="+uploadUrl);
            writeLog("onEventRealtime url="+uploadUrl);
            mClientHandler.post(uploadUrl, headerMap, data, data.length(), callback);
        }
    }

    /**
     * Later uploads use the new host; requests already posted keep the old URL.
     */
    public static void setUploadHost(String host){
        uploadHost=host;
        uploadUrl = "https://" + uploadHost + ":7443/interface/batchUpload.service";
    }

    private static String extractServiceName(String fileName) {
        int atIndex = fileName.indexOf("@");
        if(atIndex==-1) {
            atIndex = fileName.indexOf(".bizmessage");
            if(atIndex==-1)
                atIndex=fileName.length();
        }
        return fileName.substring(0, atIndex);
    }

    /**
     * Test and set happen inside one synchronized block, so two concurrent callers cannot both see
     * false and both start a batch.
     */
    private static boolean tryLock() {
        synchronized (lock) {
            if(locked) {
                LogUtil2.logInfo(TAG, "already locked!");
                writeLog("already locked!");
                    return false;
            }
            else
            {
                LogUtil2.logInfo(TAG, "got lock!");
                writeLog("got lock!");
                locked = true;
                return true;
            }
        }
    }

    private static void unlock() {
        synchronized (lock) {
            locked = false;
            LogUtil2.logInfo(TAG, "release lock!");
            writeLog("release lock!");
        }
    }

    /**
     * Returns null when the files dir or the datacollection directory is missing. Otherwise
     * returns the .bizmessage names in the order File.list gives them.
     */
    private static String[] listPendingFiles(Context context) {
        File filesDir = context.getFilesDir();
        if (filesDir != null) {
            File dataCollectDir = new File(filesDir, "datacollection");
            if (dataCollectDir.isDirectory() && dataCollectDir.exists()) {
                String[] fileNames = dataCollectDir.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String fname) {
                        return fname.endsWith(".bizmessage");
                    }
                });//获取目录下所有.bizmessage文件名

                // At most 20 files go in one batch, e.g. of 35 pending, the first 20 listed are
                // sent and the other 15 wait for a later upload.
                if(fileNames!=null&&fileNames.length>20)
                {
                    String[] temp = new String[20];
                    System.arraycopy(fileNames,0,temp,0,20);
                    return temp;
                }
                return fileNames;
            }
        }
        return null;
    }

    /**
     * Returns true when the directory or file is already absent, so a missing file counts as
     * deleted; false only when delete() itself fails.
     */
    private static boolean deleteFile(Context context, String fileName) {
        File filesDir = context.getFilesDir();
        if (filesDir != null) {
            File dataCollectDir = new File(filesDir, "datacollection");
            if (dataCollectDir.isDirectory() && dataCollectDir.exists()) {
                File file = new File(dataCollectDir, fileName);
                if(file.exists())
                    return file.delete();
            }
        }
        return true;
    }

    /**
     * Appends each byte read as one char. Returns null when the file is absent or reading fails.
     */
    private static String readFile(Context context, String fileName) {
        String content = null;
        String path=context.getFilesDir().getAbsolutePath()+"/"+"datacollection"+"/"+ fileName;
        File myFile = new File(path);
        if(myFile.exists()) {
            try {
                FileInputStream i = new FileInputStream(myFile);
                StringBuilder sb = null;
                sb = new StringBuilder();
                int j;
                while ((j = i.read()) != -1) {
                    sb.append((char) j);
                }
                i.close();
                content = sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    private static String saveToFile(Context context, String serviceName, String message) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String nowString = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        String fileName=serviceName+"@"+nowString+".bizmessage";
        String dirPath= context.getFilesDir().getAbsolutePath()+"/"+"datacollection";
        File dir = new File(dirPath);
        if(!dir.exists())
            dir.mkdir();

        File file = new File(dir,fileName);
        try{
            // createNewFile is tried only when the file is absent; an existing file with that name
            // is opened and overwritten below.
            if (!file.exists()&&!file.createNewFile()) {
                LogUtil2.logInfo(TAG, "创建日志文件失败" + file.getAbsoluteFile());
                writeLog("创建日志文件失败" + file.getAbsoluteFile());
                return null;
            } else {
                // A directory with the same name cannot be written, so the message is not stored.
                if (file.isFile()) {
                    FileOutputStream o = new FileOutputStream(file);
                    o.write(message.getBytes());
                    o.flush();
                    o.close();
                    return fileName;
                } else {
                    LogUtil2.logInfo(TAG, "有误  日志文件名为目录" + file.getAbsoluteFile());
                    writeLog("有误  日志文件名为目录" + file.getAbsoluteFile());
                    return null;
                }
            }
        }
        catch(IOException e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Appends "yyyy-MM-dd HH:mm:ss " plus the text and a blank line. All errors are swallowed, so
     * logging never stops an upload.
     */
    private static void writeLog(String str){
        String filePath = new File(logDir, "datacollection.log").getPath();
        File nfile = new File(filePath);
        if (!nfile.exists()) {
            try {
                nfile.createNewFile();
            } catch (IOException e) {

            }
        }
        BufferedWriter writer = null;
        try {
            FileWriter fileWriter = new FileWriter(filePath, true);
            writer = new BufferedWriter(fileWriter);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
            String nowString = simpleDateFormat.format(new Date(System.currentTimeMillis()));
            writer.append(nowString);
            writer.append(str);
            writer.append("\r\n\r\n");
        }
        catch (Exception e) {

        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e1) {
                }
            }
        }

    }
    /**
     * Handles the result of one post and holds the names of the files that were sent in it.
     */
    static class UploadCallback  implements IAspHttpCallback {
        private String[] fileNames;
        private String uploadTag;

        private Context context;


        public UploadCallback(Context context, String uploadTag, String[] fileNames){
            this.context=context;
            this.uploadTag=uploadTag;
            this.fileNames = fileNames;
        }

        @Override
        public void handleRequestComplete(int requestId, int statusCode, Hashtable headers, InputStream input, int bodyLength) {
            LogUtil2.logInfo("HttpCallback  handleRequestComplete","id:"+requestId+"    arg1:"+statusCode+"    arg2:"+headers+"    input:"+input+"    arg4:"+bodyLength);
            writeLog("handleRequestComplete id:"+requestId+"    arg1:"+statusCode+"    arg2:"+headers+"    input:"+input+"    arg4:"+bodyLength);

            // A request id of -1 is ignored: nothing is parsed and no file is deleted.
            if(requestId==-1)
                return;

            // No body means the upload failed, so the files stay pending. Only a batch upload owns
            // the lock, so only it unlocks.
            if(input==null) {
                LogUtil2.logInfo(TAG,uploadTag+" upload failed! InputStream is null!");
                writeLog(uploadTag+" upload failed! InputStream is null!");
                if ("upload_all".equals(uploadTag))
                    unlock();
                return;
            }

            SAXParserFactory factory = SAXParserFactory.newInstance();
            try {

                // The whole body is read into a string first so it can be logged, then parsed
                // again from a byte copy.
                String xml = XmlUtils.readStream(input, "UTF-8");
                LogUtil2.logInfo(TAG, "HttpCallback response=" + xml);
                writeLog("HttpCallback response=" + xml);

                ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes());
                SAXParser saxParser = factory.newSAXParser();
                BaseResponseHandler mHandler = new BaseResponseHandler();
                saxParser.parse(inputStream, mHandler);
                inputStream.close();
                ResponseHeader header = mHandler.getHeader();
                if (header != null) {
                    // Code 0 is the only result that deletes the sent files; any other code or a
                    // missing header leaves them for a retry.
                    if (header.getCode() == 0) {
                        if(fileNames!=null&&fileNames.length>0) {
                            LogUtil2.logInfo(TAG,fileNames.length+" files");
                            for (String fileName : fileNames) {
                                writeLog("deleteFile  "+fileName + "    "+deleteFile(context, fileName));
                            }
                        }
                        LogUtil2.logInfo(TAG,uploadTag+" upload success!");
                        writeLog(uploadTag+" upload success!");
                    } else {

                        LogUtil2.logInfo(TAG,uploadTag+" upload failed! code=" + header.getCode());
                        writeLog(uploadTag+" upload failed! code=" + header.getCode());
                    }
                } else {
                    LogUtil2.logInfo(TAG,uploadTag+" upload failed! header is null!");
                    writeLog(uploadTag+" upload failed! header is null!");
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil2.logInfo(TAG,uploadTag+" IOException");
            } catch (Exception e) {
                LogUtil2.logInfo(TAG,uploadTag+" Exception");
            } finally {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
            // Runs after success, failure codes and caught exceptions alike, so a batch that
            // reaches this point always frees the lock.
            if ("upload_all".equals(uploadTag))
                unlock();
        }

        @Override
        public void handleRequestError(int requestId, int errorCode) {
            LogUtil2.logInfo("HttpCallback handleRequestError", "arg0:" + requestId + "    arg1:" + errorCode);
            writeLog("handleRequestError arg0:"+requestId+"    arg1:"+errorCode);
            if ("upload_all".equals(uploadTag))
                unlock();
        }
    }
}
