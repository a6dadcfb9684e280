package com.ixtetor.wifi.roaming;

/** Version information of the installed phone book. */
public class IxtetorPhoneBookInfo {
}
