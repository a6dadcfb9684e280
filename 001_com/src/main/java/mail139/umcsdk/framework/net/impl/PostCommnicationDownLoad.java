/*
 * Sends a POST request and, on HTTP 200, streams the response body into the file at the entity's
 * downLoadFilePath. send opens the connection, either directly or through the HTTP proxy from
 * NetProxyInfoProxy. It then copies the entity's headers, writes the send data and reads the
 * status code. The body is unwrapped from gzip or deflate and passed to downloadFile, which calls
 * checkFileValid to recreate the target file before copying. The outcome lands on the shared
 * entity as http_ResponseCode, sentStatus, receiveHeaders and a small JSON string in receiveData,
 * which decodeReceiveData then reads; catchException turns a thrown IOException into a sentStatus
 * value.
 */
package mail139.umcsdk.framework.net.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import mail139.umcsdk.framework.lang.StringUtils;
import mail139.umcsdk.framework.net.ACommunication;
import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.NetConstants;
import mail139.umcsdk.framework.net.NetLogs;
import mail139.umcsdk.framework.net.proxy.NetProxyInfo;
import mail139.umcsdk.framework.net.proxy.NetProxyInfoProxy;

public class PostCommnicationDownLoad extends ACommunication {

	/**
	 * Connect timeout in milliseconds: 30 * 1000 = 30000, i.e. 30 seconds.
	 */
	private static int DEFAULT_CONNECT_TIMEOUT = 30 * 1000;

	/**
	 * Read timeout, also 30000 ms; it bounds how long a single read of the response may block, not
	 * the whole download.
	 */
	private static int DEFAULT_READ_TIMEOUT = 30 * 1000;

	public PostCommnicationDownLoad(AEntity entity) {
		super(entity);
	}

	protected void send() throws IOException {
		
		InputStream inputStream = null;
    	System.out.println("robinbegin to send:" + this.entity.upLoadFilePath);
        OutputStream outputStream = null;
        HttpURLConnection conn = null;
        try{
	        // check url
	        URL url = new URL(this.entity.url);
	        NetProxyInfo info = NetProxyInfoProxy.getInstance().getNetProxyInfo();
	        NetLogs.d_netstep(this.entity, "PostCommunication", "", "Start->openConn");
	        // A proxy is used only when one is configured with a non-empty host; otherwise the
	        // connection goes direct.
	        if (info != null && !StringUtils.isEmpty(info.host)) {
	        	conn = (HttpURLConnection)url.openConnection(new Proxy(
	    				java.net.Proxy.Type.HTTP, new InetSocketAddress(info.host,
	    						info.port)));
	        } else {
	        	conn = (HttpURLConnection) url.openConnection();
	        }
	        
	        NetLogs.d_netstep(this.entity, "PostCommunication", "", "openConn->Send");
	        Map<String, String> headers = this.entity.httpHeaders;
	        if (headers != null) {
	        	NetLogs.d_netstep(this.entity, "PostCommunication", "", "openConn->Send:set header");
	        	// Entity headers are added before the fixed ones below, so a header with the same
	        	// name ends up with both values instead of being replaced.
	        	for(String key: headers.keySet()){
	        		conn.addRequestProperty(key, headers.get(key));
	        	}	
	        }
	        // Advertises compression; a gzip or deflate body is decoded before it is written to disk.
	        conn.addRequestProperty("Accept-Encoding", "gzip,deflate");
	        conn.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
	        conn.setReadTimeout(DEFAULT_READ_TIMEOUT);
	        conn.setRequestMethod("POST");
	        conn.setDoOutput(true);
	        // Getting the output stream starts the request, so all request properties and the
	        // method must already be set at this point.
	        outputStream = conn.getOutputStream();
	        String postData = this.entity.getSendData();
	        // Null or blank send data leaves the body empty; otherwise it is sent as UTF-8 bytes.
	        if (postData != null && !"".equals(postData.trim())) {
	            byte[] byteInfo = postData.getBytes("UTF-8");
	            outputStream.write(byteInfo, 0, byteInfo.length);
	            outputStream.flush();
	        }
	        NetLogs.d_netstep(this.entity, "PostCommunication", "", "Send->Get");
	        int respCode;
	        // A malformed status line is recorded as code 0, which the check below treats like any
	        // other non-200 reply.
	        try {
	        	respCode = conn.getResponseCode();// may throw NumberFormatException
			} catch (NumberFormatException e) {
				e.printStackTrace();
				respCode = 0;
			}
	        this.entity.http_ResponseCode = respCode;
	        // Any code other than 200, including other 2xx codes, is reported as a server error
	        // and the body is never read.
	        if (respCode != HttpURLConnection.HTTP_OK) {
	            this.entity.sentStatus = NetConstants.SENT_STATUS_ERROR_SERVER;
	        } else {
	        	//get receive header
	        	this.entity.receiveHeaders = conn.getHeaderFields();
	            inputStream = conn.getInputStream();
	            // Only the values gzip and deflate (in any letter case) trigger decoding; any
	            // other value, or no header, is written to the file as received.
	            String contentEncoding = conn.getContentEncoding();
	            if ("gzip".equalsIgnoreCase(contentEncoding)) {
	            	inputStream = new GZIPInputStream(inputStream);
	            } else if ("deflate".equalsIgnoreCase(contentEncoding)) {
	            	inputStream = new InflaterInputStream(inputStream);
	            }
	            String filePath = downloadFile(inputStream, this.entity.downLoadFilePath);
	            // receiveData carries the result as JSON: ReturnCode 999 when no file path came
	            // back, otherwise ReturnCode 0 plus the absolute path, e.g.
	            // {"ReturnCode":0,"FilePath":"/data/x.bin"}.
	            if(StringUtils.isEmpty(filePath)){
	            	this.entity.receiveData = new String("{\"ReturnCode\":999}"); 
	            }else{
	            	String respStr = new String("{\"ReturnCode\":" + 0 + ",\"FilePath\":\"" + filePath + "\"}");
	            	this.entity.receiveData = respStr;
	            }
	            // sentStatus is SUCCESS even when the file could not be written, so callers tell
	            // the two cases apart through ReturnCode in receiveData.
	            this.entity.sentStatus = NetConstants.SENT_STATUS_SUCCESS;
	            this.entity.decodeReceiveData();
	        }
	        NetLogs.d_netstep(this.entity, "PostCommunication", "respcode:"
					+ respCode, "Get->Finish");
    	}finally{
    		// Streams are closed and the connection dropped whether or not the request succeeded;
    		// close failures are only printed, so they cannot replace an earlier exception.
    		if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                	 e.printStackTrace();

                }
            }
    		if (outputStream != null) {
                try {
                	outputStream.close();
                } catch (IOException e) {
                	 e.printStackTrace();

                }
            }
            if (conn != null) {
                conn.disconnect();
            }
    	}
	}

	/**
	 * Matches substrings of the exception message: "Connection timed out" gives the timeout
	 * status, "Connection refused" gives the server-error status, and any other or null message
	 * gives the network-error status.
	 */
	protected void catchException(IOException exception) {
		String exceptionMessage = exception.getMessage();
		if (exceptionMessage != null && exceptionMessage.indexOf("Connection timed out") > -1)
			this.entity.sentStatus = NetConstants.SENT_STATUS_TIMEOUT;
		else if(exceptionMessage != null && exceptionMessage.indexOf("Connection refused") > -1)
			this.entity.sentStatus = NetConstants.SENT_STATUS_ERROR_SERVER;
		else{
			this.entity.sentStatus = NetConstants.SENT_STATUS_ERROR_NET;
		}
	}
	
	/**
     * 下载文件
     * @param inputStream
     * @param downloadDir
     * @return
     */
    private String downloadFile(InputStream inputStream ,String downloadDir)
    {                                
        // Treats downloadDir as a full file path, not a directory. Returns the absolute path only
        // after the whole stream is copied and flushed; if the file cannot be recreated, or any
        // read or write fails, it returns null and a partly written file stays on disk.
        OutputStream os = null;
        File file = null;
        String filePath = null;
        try
        {
        	file = new File(downloadDir);
            if(!checkFileValid(file))
            {
                return null;                        
            }else
                os = new FileOutputStream(file);  
            byte[] buffer = new byte[8192];                
            
            int length = -1;
            // Copies in 8192-byte chunks until read returns -1 at end of stream.
            while((length = inputStream.read(buffer)) != -1)
            {              
                os.write(buffer, 0, length);
            }
            os.flush();
            System.out.println("下载完毕=======");
            filePath = file.getAbsolutePath();
        }catch(IOException e)
        {
            e.printStackTrace();
        }finally{
            if(os != null)
            	try {
            		os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        }  
        return filePath;        
    }
    
    /**
     * 删除已有文件并重新创建，成功返回true
     * @param file
     * @return
     */
    private boolean checkFileValid(File file)
    {                            
        // Deletes any existing file, creates missing parent directories and then a new empty file;
        // false is returned only when one of these steps throws an IOException.
        try
        {
            if(!file.exists())
            {
                File fileDir = file.getParentFile();
                fileDir.mkdirs();
                file.createNewFile();
            }else
            {
                file.delete();
                File fileDir = file.getParentFile();
                fileDir.mkdirs();
                file.createNewFile();
                
            }
        }catch(IOException e)
        {
            e.printStackTrace();
            return false ;
        }
        return true ;        
}

}
