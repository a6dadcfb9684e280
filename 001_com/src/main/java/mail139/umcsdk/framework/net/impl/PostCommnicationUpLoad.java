/*
 * Sends a multipart/form-data POST that carries one local file, and stores the reply text on the
 * entity. send sets up the connection like the download variant, but in chunked streaming mode. It
 * writes the entity's send data, then calls upLoadFile, which frames the file bytes between
 * getFileUpload_prefix and getFileUpload_suffix. upLoadFile does not throw; it parks any
 * IOException in upLoadException, and send rethrows it before asking for the response code. On
 * HTTP 200 the body, gzip-decoded when the reply headers say so, becomes receiveData as UTF-8 text
 * and decodeReceiveData is called.
 */
package mail139.umcsdk.framework.net.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

import mail139.umcsdk.framework.lang.IOUtils;
import mail139.umcsdk.framework.lang.StringUtils;
import mail139.umcsdk.framework.net.ACommunication;
import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.NetConstants;
import mail139.umcsdk.framework.net.NetLogs;
import mail139.umcsdk.framework.net.proxy.NetProxyInfo;
import mail139.umcsdk.framework.net.proxy.NetProxyInfoProxy;

public class PostCommnicationUpLoad extends ACommunication {
	/**
	 * The three boundary strings must stay in step: MP_BOUNDARY is "--" plus BOUNDARY and opens
	 * the part, END_MP_BOUNDARY adds a trailing "--" and closes the body, and BOUNDARY itself is
	 * what the Content-Type header declares.
	 */
	private static final String MP_BOUNDARY = "--7cd4a6d158c";
	private static final String END_MP_BOUNDARY = "--7cd4a6d158c--";
	private static final String MULTIPART_FORM_DATA = "multipart/form-data";
	private static final String BOUNDARY = "7cd4a6d158c";
	private static final String END_LINE = "\r\n";

	// 30秒
	private static int DEFAULT_CONNECT_TIMEOUT = 30 * 1000;
	// 读取超时30秒
	private static int DEFAULT_READ_TIMEOUT = 30 * 1000;

	/**
	 * Holds the IOException caught inside upLoadFile so that send can rethrow it; it is instance
	 * state, so concurrent sends on one instance would share it.
	 */
	private IOException upLoadException;

	public PostCommnicationUpLoad(AEntity entity) {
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
	        	for(String key: headers.keySet()){
	        		conn.addRequestProperty(key, headers.get(key));
	        	}	
	        }
	        // Chunked mode with 128 * 1024 = 131072-byte chunks lets the file stream out without
	        // its length being known up front.
	        conn.setChunkedStreamingMode(1024 * 128);
	        conn.addRequestProperty("Content-Type", MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);
	        conn.addRequestProperty("Accept-Encoding", "gzip,deflate");
	        conn.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
	        conn.setReadTimeout(DEFAULT_READ_TIMEOUT);
	        conn.setRequestMethod("POST");
	        conn.setDoOutput(true);
	        outputStream = conn.getOutputStream();
	        // Any send data goes out before the first boundary line, ahead of the file part.
	        String postData = this.entity.getSendData();
	        if (postData != null && !"".equals(postData.trim())) {
	            byte[] byteInfo = postData.getBytes("UTF-8");
	            outputStream.write(byteInfo, 0, byteInfo.length);
	            outputStream.flush();
		    }
	        System.out.println("robincommucation:" + this.entity.upLoadFilePath);
	        // Cleared before each upload so that a failure left from an earlier send is not
	        // rethrown; a null upLoadFilePath sends no file part and no closing boundary.
	        upLoadException = null;
	        if(this.entity.upLoadFilePath != null)
	        	upLoadFile(outputStream, this.entity.upLoadFilePath);
	        // Rethrowing here skips reading the response; the finally block still closes the
	        // streams and disconnects.
	        if (upLoadException != null)
	        	throw upLoadException;
	        NetLogs.d_netstep(this.entity, "PostCommunication", "", "Send->Get");
	        int respCode;
			try {
				respCode = conn.getResponseCode();// may throw NumberFormatException
			} catch (NumberFormatException e) {
				e.printStackTrace();
				respCode = 0;
			}
	        this.entity.http_ResponseCode = respCode;
	        if (respCode != HttpURLConnection.HTTP_OK) {
	            this.entity.sentStatus = NetConstants.SENT_STATUS_ERROR_SERVER;
	        } else {
	        	//get receive header
	        	this.entity.receiveHeaders = conn.getHeaderFields();
	            inputStream = conn.getInputStream();
	            byte[] bytes = null;
	            // Gzip is detected from the header map's text form, e.g. {Content-Encoding=[gzip],
	            // ...} upper-cases to contain CONTENT-ENCODING=[GZIP]; any other encoding goes
	            // through getByteByStream.
	            String headerStr = this.entity.receiveHeaders.toString();
	            boolean gzip = false;
	            if(headerStr!= null && headerStr.toUpperCase().indexOf("CONTENT-ENCODING=[GZIP]") != -1)
	            	gzip = true;
	            if(gzip){
	            	bytes = IOUtils.getGZipBytes(inputStream);
	            }else{
	            	bytes = IOUtils.getByteByStream(inputStream);
	            }
	            // A null result from the IOUtils helpers becomes an empty array, so receiveData is
	            // then an empty string rather than null.
	            if(bytes == null)
	            	bytes = new byte[0];
	            this.entity.receiveData = new String(bytes, "UTF-8");
	            this.entity.sentStatus = NetConstants.SENT_STATUS_SUCCESS;
	            this.entity.decodeReceiveData();
	        }
	        NetLogs.d_netstep(this.entity, "PostCommunication", "respcode:"
					+ respCode, "Get->Finish");
    	}finally{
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

	protected void catchException(IOException exception) {
		// Matches substrings of the exception message: "Connection timed out" gives the timeout
		// status, "Connection refused" the server-error status, and any other or null message the
		// network-error status.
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
     * 获取上传文件的Prix描述字符
     * @param filename
     * @return
     */
    private String getFileUpload_prefix(String filename)
    {                
        // Builds the part header from four pieces. First comes the opening boundary line, then a
        // Content-Disposition naming the field file, with only the last path component as the
        // filename (/sdcard/logs/a.txt gives a.txt). A fixed Content-Type follows, and last the
        // empty line that separates part headers from the file bytes.
        StringBuilder builder = new StringBuilder();
        builder.append(MP_BOUNDARY).append(END_LINE);
        //建议mime_type设置为实际格式类型
        builder.append("Content-Disposition: form-data;"+" name=\""+"file"+"\"; filename=" + "\"" + new File(filename).getName() + "\"")
        .append(END_LINE);
        builder.append("Content-Type: ").append("txt/html")
                       .append(END_LINE).append(END_LINE);
        return builder.toString();
    }
    
    /**
     * 得到文件数据的后缀
     * @return
     */
    private String getFileUpload_suffix(String filename)
    {                
        // Produces CRLF, CRLF and then END_MP_BOUNDARY, which ends the multipart body after the
        // file bytes.
        StringBuilder builder = new StringBuilder();
        builder.append(END_LINE);
        builder.append(END_LINE).append(END_MP_BOUNDARY);
        return builder.toString();
    }

    /**
     * Writes prefix, file contents and suffix straight into the request stream, so the order of
     * these writes is the body layout. Errors are stored in upLoadException rather than thrown; if
     * opening the file fails, the prefix has already been sent. Only the file stream is closed
     * here, and the request stream is left to send.
     */
    private void upLoadFile(OutputStream outputStream,String uploadFilePath)
    {
        InputStream inputStream=null;
        try
        {
            // getBytes() uses the platform default charset, so a non-ASCII filename in the prefix
            // is encoded with it rather than with UTF-8.
            outputStream.write(getFileUpload_prefix(uploadFilePath).getBytes());  
            
            inputStream = new FileInputStream(uploadFilePath);
            byte[] buffer = new byte[8192];                
            
            int length = -1;
            int sumUped = 0;
            // Copies the file in 8192-byte chunks until read returns -1.
            while((length = inputStream.read(buffer)) != -1)
            {                    
                sumUped += length;
                outputStream.write(buffer, 0, length);
                
            }
            
            System.out.println("上传完毕=======");
            
            outputStream.write(getFileUpload_suffix(uploadFilePath).getBytes());                    
            outputStream.flush();
        }catch(IOException e)
        {
            // 记录上传失败，由send抛出
            upLoadException = e;
        }finally{
            if(inputStream != null)
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        }
            
    }
}
