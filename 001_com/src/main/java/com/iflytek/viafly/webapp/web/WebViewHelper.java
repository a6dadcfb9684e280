package com.iflytek.viafly.webapp.web;

import com.iflytek.mmp.core.webcore.BrowserCore;

/**
 * Native-to-page calls of the web app's home page.
 */
public final class WebViewHelper {

    private WebViewHelper() {
    }

    public static void backToMainPage(BrowserCore browserCore) {
        browserCore.loadJavaScript("backToMainPage()");
    }

    public static void sendRecognizeResult(BrowserCore browserCore, String content) {
        // The content sits inside a single-quoted JavaScript literal. Unescaped, a quote or line
        // break in it would end that literal.
        browserCore.loadJavaScript("onRecognizeResult('" + escape(content) + "')");
    }

    /**
     * Example: a'b plus a newline becomes a\'b\n. Other characters, tabs included, pass through
     * unchanged. A null text throws NullPointerException.
     */
    static String escape(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
