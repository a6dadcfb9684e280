/*
 * Reads an HTTP entity's body into a String. The charset comes from the entity's Content-Type,
 * else from a default passed by the caller, else from the MIME type's registered default, else
 * from Charsets.DEFAULT_CHARSET. The public methods resolve a ContentType and pass it to
 * readEntityContent, which buffers the stream and closes it in a finally block. Checked exceptions
 * are rethrown unchanged through sneakyThrow without being declared.
 */
package com.evledex.scanlib.http.util;

import org.apache.http.HttpEntity;
import org.apache.http.util.CharArrayBuffer;
import com.evledex.scanlib.net.http.lib.core.entity.ContentType;
import com.evledex.scanlib.net.http.lib.core.charset.Charsets;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

public final class EntityUtils2 {
	
	/**
	 * 读取HttpEntity字符串
	 *
	 * @param charsetName
	 *         编码字符串，如 UTF-8/utf-8/等
	 */
	public static String readEntityWithCharsetName(final HttpEntity entity, String charsetName) {
		// Charset.forName throws on an unknown or illegal name before the entity is read; a null
		// name leaves the choice to the entity and the fallbacks.
		if (charsetName != null) {
			return readEntityWithCharset(entity, Charset.forName(charsetName));
		}else{
			return readEntityWithCharset(entity, null);
		}
	}
	
	/**
	 * 读取HttpEntity字符串
	 */
	public static String readEntityWithCharset(final HttpEntity entity, Charset defaultCharset) {
		try {
			Preconditions.checkNotNull(entity, "Entity");
			ContentType contentType = null ;
			try {
				contentType = ContentType.get(entity);
			}catch (UnsupportedCharsetException e){
				if (defaultCharset != null) {
					contentType = null;
				} else {
					throw new UnsupportedEncodingException(e.getMessage());
				}
			}
			if(contentType != null){
				if(contentType.getCharset() == null){
					contentType = contentType.withCharset(defaultCharset);
				}
			}else{
				// With no usable header, the body is treated as the default text type with the
				// caller's charset, which may itself be null and is then resolved later.
				contentType = ContentType.DEFAULT_TEXT.withCharset(defaultCharset);
			}
			
			return readEntityContent(entity, contentType);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * 从HttpEntity中读取内容，缓冲区大小为内容长度，长度未知时为4096
	 */
	private static String readEntityContent(final HttpEntity entity, ContentType contentType)
	{
		InputStream instream = null;
		try {
			instream = entity.getContent();
			if (instream == null) {
				return null;
			}
			try {
				Preconditions.checkArgument(entity.getContentLength() <= Integer.MAX_VALUE,
						"HTTP entity too large to be buffered in memory");
				// The precondition above keeps this cast in range; a negative length means
				// unknown, and 4096 is then only the starting capacity, because the buffer grows
				// as text is appended.
				int i = (int) entity.getContentLength();
				if (i < 0) {
					i = 4096;
				}
				Charset charset= null;
				if(contentType != null){
					charset = contentType.getCharset();
					if(charset == null){
						// Header present but without a charset: falls back to the default charset
						// registered for that MIME type, if there is one.
						ContentType defaultContentType = ContentType.getByMimeType(contentType.getMimeType());
						charset = defaultContentType != null ? defaultContentType.getCharset() : null;
					}
				}
				if(charset == null){
					charset = Charsets.DEFAULT_CHARSET;
				}
				final Reader reader = new InputStreamReader(instream, charset);
				final CharArrayBuffer buffer = new CharArrayBuffer(i);
				final char[] tmp = new char[1024];
				int l;
				while ((l = reader.read(tmp)) != -1) {
					buffer.append(tmp, 0, l);
				}
				return buffer.toString();
			} finally {
				instream.close();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * 不声明受检异常而直接重新抛出
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The generic cast is erased, so the original throwable propagates unchanged; the
		// RuntimeException return type only lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
	
}
