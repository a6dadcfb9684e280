package com.chinamobile.cmccwifi.bean;

import java.io.Serializable;

public class HeadlineBean implements Serializable {
}
