/*
 * Subclass of Android Intent that adds no members of its own.
 */
package com.ixtetor.wifi.roaming;

import android.content.Intent;

public class IxtetorIntent extends Intent{

}
