package com.cmcc.aoe.constants;

/**
 * What a push notification does when tapped.
 */
public final class PushTypes {
    /**
     * Values run from 1 to 4; 0 is none of them.
     */
    public static final int LAUNCH_APP = 1;
    public static final int OPEN_URL = 2;
    public static final int OPEN_COMPONENT = 3;
    public static final int SHOW_DIALOG = 4;

    private PushTypes() {
    }
}
