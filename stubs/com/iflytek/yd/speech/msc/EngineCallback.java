// Stand-in for the speech engine library (cloud recognition "MSC"), which no registry serves.
// Callback of the recognition engine.
package com.iflytek.yd.speech.msc;

public interface EngineCallback {

    void onError(int error);

    void onStatusChanged(boolean idle);

    void onResult(byte[] results, boolean isLastResult);

    void onEnd();

    void onGrammarResult(String grammarId, String type, int errorCode, int languageMode);

    void onTextResult(byte[] result, int errorCode);

    void onSearchResult(byte[] results, int errorCode);

    void onTrafficFlow(int upTrafficFlow, int downTrafficFlow);
}
