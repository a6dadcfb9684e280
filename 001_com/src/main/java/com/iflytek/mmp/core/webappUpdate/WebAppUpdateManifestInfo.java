package com.iflytek.mmp.core.webappUpdate;

import java.util.ArrayList;
import java.util.List;

/**
 * Contents of a web app's manifest.html: when its files last changed, how often to check, which
 * files to fetch and which client versions it is meant for.
 */
class WebAppUpdateManifestInfo {

    String lastFileModifiedTime;
    int updateFrequency;
    /**
     * Never null. Empty until the manifest lists files.
     */
    List fileList = new ArrayList();
    /**
     * Never null. Its fields stay 0 until the manifest sets them.
     */
    VersionControl versionControl = new VersionControl();

    static class VersionControl {
        int nativeClientVersionFrom;
        int nativeClientVersionTo;
        int updateType;
    }
}
