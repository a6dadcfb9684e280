/*
 * Parses the head of an HTTP response from a session input buffer. parse() reads the status line
 * through the inherited parseHead, reads the header lines with this class's own readHeaders, and
 * attaches them to the message. readHeaders joins folded continuation lines onto the header before
 * them. It stops at an empty line, at end of stream, or at a line with no colon after its first
 * character, and it enforces optional line-length and header-count limits. The constructor
 * captures the buffer and both limits so that parse can pass them on.
 */
package com.chinamobile.cmccwifi.d;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponseFactory;
import org.apache.http.ParseException;
import org.apache.http.ProtocolException;
import org.apache.http.impl.conn.DefaultResponseParser;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.LineParser;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.CharArrayBuffer;

public class ResponseMessageParser extends DefaultResponseParser {

    private final SessionInputBuffer buffer;
    private final int maxHeaderCount;
    private final int maxLineLength;

    public ResponseMessageParser(
            final SessionInputBuffer buffer, final LineParser parser,
            final HttpResponseFactory responseFactory, final HttpParams params) {

        super(buffer, parser, responseFactory, params);
        this.buffer = buffer;
        // When a parameter is absent it reads as -1, which turns that limit off, because
        // readHeaders acts only on values above zero.
        this.maxHeaderCount = params.getIntParameter(
                CoreConnectionPNames.MAX_HEADER_COUNT, -1);
        this.maxLineLength = params.getIntParameter(
                CoreConnectionPNames.MAX_LINE_LENGTH, -1);
    }

    /**
     * The parameters shadow the fields of the same names, so parse has to pass the stored values
     * explicitly. A null parser falls back to BasicLineParser.DEFAULT, while a null buffer is
     * rejected.
     */
    public Header[] readHeaders(
            final SessionInputBuffer inbuffer,
            final int maxHeaderCount,
            final int maxLineLen,
            LineParser parser)
        throws HttpException, IOException {

        if (inbuffer == null) {
            throw new IllegalArgumentException("Session input buffer may not be null");
        }
        if (parser == null) {
            parser = BasicLineParser.DEFAULT;
        }
        ArrayList headerLines = new ArrayList();
        CharArrayBuffer current = null;
        CharArrayBuffer previous = null;
        for (;;) {
            if (current == null) {
                current = new CharArrayBuffer(64);
            } else {
                current.clear();
            }
            int l = inbuffer.readLine(current);
            // A result of -1 means end of stream. A zero-length line is the blank line that ends
            // the head.
            if (l == -1 || current.length() < 1) {
                break;
            }
            // Parse the header name and value
            // Check for folded headers first
            // Detect LWS-char see HTTP/1.0 or HTTP/1.1 Section 2.2
            // discussion on folded headers
            if ((current.charAt(0) == ' ' || current.charAt(0) == '\t') && previous != null) {
                // we have continuation folded header
                // so append value
                int i = 0;
                while (i < current.length()) {
                    char ch = current.charAt(i);
                    if (ch != ' ' && ch != '\t') {
                        break;
                    }
                    i++;
                }
                // The joined length is the previous line, one joining space, and the continuation
                // without its leading whitespace. For example, 10 chars plus "   abc" with i=3
                // gives 10+1+6-3=14.
                if (maxLineLen > 0
                    && previous.length() + 1 + current.length() - i > maxLineLen) {
                    throw new IOException("Maximum line length limit exceeded");
                }
                previous.append(' ');
                previous.append(current, i, current.length() - i);
            } else {
                // a line without a name separator ends the header block
                if (current.indexOf(':') <= 0) {
                    // The line is dropped rather than reported, and reading ends. A line starting
                    // with ':' (index 0) ends reading the same way.
                    break;
                }
                headerLines.add(current);
                previous = current;
                // The stored buffer now belongs to the list, so the next pass allocates a new one
                // instead of clearing this one.
                current = null;
            }
            // This is checked after every line, folded ones included. With a limit of 3, the
            // exception is thrown as soon as the third header is stored.
            if (maxHeaderCount > 0 && headerLines.size() >= maxHeaderCount) {
                throw new IOException("Maximum header count exceeded");
            }
        }
        Header[] headers = new Header[headerLines.size()];
        for (int i = 0; i < headerLines.size(); i++) {
            CharArrayBuffer buffer = (CharArrayBuffer) headerLines.get(i);
            try {
                headers[i] = parser.parseHeader(buffer);
            } catch (ParseException ex) {
                // A malformed header line is rethrown as a ProtocolException carrying the parser's
                // message.
                throw new ProtocolException(ex.getMessage());
            }
        }
        return headers;
    }

    @Override
    public HttpMessage parse() throws IOException, HttpException {
        HttpMessage message;
        try {
            message = parseHead(this.buffer);//解析http协议第一行，包含版本号，状态信息等等
        } catch (ParseException px) {
            // Status-line parse failures become ProtocolException and keep the original as the
            // cause.
            throw new ProtocolException(px.getMessage(), px);
        }

        //read out the HTTP headers
        Header[] headers = readHeaders(
                this.buffer, this.maxHeaderCount, this.maxLineLength, this.lineParser);
        //防止解析http头的时候，出现null
        if(headers.length>0&&headers[headers.length-1]==null){
        	// Nulls are filtered only when the last entry is null. If every entry is null, the
        	// list stays empty and the original array is kept.
        	ArrayList h=new ArrayList();
        	for(Header header:headers){
        		if(header!=null){
        			h.add(header);
        		}
        	}
        	if(h.size()>0){
        		headers=new Header[h.size()];
        		h.toArray(headers);
        	}
        }
        message.setHeaders(headers);
        return message;
    }
}
