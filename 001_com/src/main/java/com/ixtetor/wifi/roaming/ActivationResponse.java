package com.ixtetor.wifi.roaming;

/** Result of an activation request. */
public class ActivationResponse {
}
