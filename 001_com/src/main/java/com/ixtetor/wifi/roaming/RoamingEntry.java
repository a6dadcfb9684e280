package com.ixtetor.wifi.roaming;

/**
 * Equality uses type and key only; value is ignored.
 */
public class RoamingEntry {
	
	private int type;
	private String value;
	private String key;
	
	@Override
	public boolean equals(Object o) {
		
		if(this == o)return true;
		if(!(o instanceof RoamingEntry))return false;
		RoamingEntry re  = (RoamingEntry)o;
		
		if(type != re.type)return false;
		// Null keys are equal only to null keys.
		return key == null ? re.key == null : key.equals(re.key);

	}

	public String getValue() {
		return value;
	}
	
}
