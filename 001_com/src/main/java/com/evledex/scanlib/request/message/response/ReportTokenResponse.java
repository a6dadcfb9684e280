/*
 * Reply to a token report, carrying only the inherited code and summary.
 */
package com.evledex.scanlib.request.message.response;

public class ReportTokenResponse extends BaseResponse {
}
