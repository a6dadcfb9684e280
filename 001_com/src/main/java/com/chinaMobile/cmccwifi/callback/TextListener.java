/*
 * Declares callbacks for a single text, a pair of texts, and an error tied to a URI.
 */
package com.chinamobile.cmccwifi.callback;

public interface TextListener {
	public void onText(String text);
	
	public void onTextPair(String text, String deficientText);
	
	public void onTextError(String uri, String errorInfo);
}
