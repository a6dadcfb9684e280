package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

/**
 * Declares no state of its own, so an instance serializes with no fields.
 */
public class WLANPackageModule implements Serializable {
}
