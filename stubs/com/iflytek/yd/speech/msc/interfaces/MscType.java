// Stand-in for the speech engine library (cloud recognition "MSC"), which no registry serves.
// Scene types of a recognition session.
package com.iflytek.yd.speech.msc.interfaces;

public enum MscType {
    sms, search, app, music, map, telephone, video, translate, other
}
