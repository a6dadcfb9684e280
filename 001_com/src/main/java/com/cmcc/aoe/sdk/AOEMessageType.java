/*
 * Defines fourteen int codes that name message kinds, several paired as a request and its _RSP
 * reply; every value is distinct, so a received code maps to exactly one constant.
 */
package com.cmcc.aoe.sdk;

public class AOEMessageType {

    public static final int AOE_MESSAGE_REG = 0x01;

    public static final int AOE_MESSAGE_REG_RSP = 0x02;

    public static final int AOE_MESSAGE_NOTIFY = 0x05;

    public static final int AOE_MESSAGE_POST = 0x07;

    public static final int AOE_MESSAGE_POST_RSP = 0x08;

    /**
     * Constants are not in numeric order: 0x1E here is larger than the three codes declared after
     * it.
     */
    public static final int AOE_MESSAGE_APP_REREG	= 0x1E;

    public static final int AOE_MESSAGE_BIND_SERVICE = 0x15;

    public static final int AOE_MESSAGE_UNBIND_SERVICE = 0x16;

    public static final int AOE_MESSAGE_UNREG = 0x18;

    public static final int AOE_MESSAGE_UNREG_RSP = 0x19;

    public static final int AOE_MESSAGE_EVENT = 0x3C;

    public static final int AOE_MESSAGE_EVENT_RSP = 0x3F;

    public static final int AOE_MESSAGE_EVENT_STATE = 0x40;

    public static final int AOE_MESSAGE_EVENT_TICK = 0x41;
}
