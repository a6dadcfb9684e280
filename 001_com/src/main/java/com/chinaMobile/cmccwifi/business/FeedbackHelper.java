/*
 * Turns a feedback question into an XML request string: RequestXmlBuilder builds the DOM Document
 * from the phone number, title, question, address and header module, and XmlUtils serializes it.
 */
package com.chinamobile.cmccwifi.business;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.request.RequestXmlBuilder;
import com.chinamobile.cmccwifi.utils.XmlUtils;

import org.w3c.dom.Document;

public class FeedbackHelper {
    private final String type = "feedback";
    private final String uploadUrl = "https://portal.example:7443/interface/uploadCustQuestion.service";
    private String tag = "FeedbackHelper";

    private HttpClientHandler httpClient = new HttpClientHandler();

    public FeedbackHelper() {
    }

    /**
     * Returns null, not an empty string, when no document is built, so callers have to check for
     * null.
     */
    public String buildFeedbackRequest(String phoneNumber, String titleText, String questionText,
                                       String address, RequestHeaderModule action) {
        Document document = RequestXmlBuilder.createQuestionDocument(phoneNumber, titleText, questionText, address, action);
        if (document != null) {
            return XmlUtils.toXmlString(document);
        } else
            return null;
    }
}
