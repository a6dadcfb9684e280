/*
 * Carries one account-check result: the caller number and the call balance and spend as strings,
 * then three groups of WLAN traffic, WLAN time and network traffic. Each group has a total, a
 * remaining and a used amount, each stored as a float with its own unit string, and there is an
 * int credit with a unit. Every field is public and also has a plain getter and setter, so callers
 * can use either path, and no method checks or converts values. It is Serializable with a fixed
 * serialVersionUID, and toString prints every field.
 */
package com.chinamobile.cmccwifi.bean;

import java.io.Serializable;

public class CheckResultInfo implements Serializable {
    /**
     * Serialization matches this fixed value rather than one computed from the class, so changing
     * a field's type while keeping it can make older serialized data fail to load.
     */
    private static final long serialVersionUID = 1L;
    public String caller;//用户号码
    public String call_left;//基础话费余额
    public String call_used;//累计消费
    //wlan流量总量
    public float wlanFlow_total;
    public String wlanFlowTotalUnit;
    //wlan流量汇总剩余量
    public float wlanFlow_left;
    public String wlanFlowLeftUnit;
    //wlan流量汇总已用量
    public float wlanFlow_used;
    public String wlanFlowUsedUnit;

	//wlan时长总量
 	public float wlanTime_total;
     public String wlanTimeTotalUnit;
  	//wlan时长汇总剩余量
 	public float wlanTime_left;
     public String wlanTimeLeftUnit;
  	//wlan时长汇总已用量
 	public float wlanTime_used;
     public String wlanTimeUsedUnit;

     
  	//网络总流量
    public float flow_total;
    public String flowTotalUnit;
  	//网络流量剩余量
    public float flow_left;
    public String flowLeftUnit;
  	//网络流量已用量
    public float flow_used;
    public String flowUsedUnit;

  	//信用额度
    public int credit;
    public String creditUnit;
  

    /**
     * Accessors map one to one onto the public fields, so writing a field directly or through its
     * setter leaves the object in the same state.
     */
    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getCall_left() {
        return call_left;
    }

    public void setCall_left(String call_left) {
        this.call_left = call_left;
    }

    public String getCall_used() {
        return call_used;
    }

    public void setCall_used(String call_used) {
        this.call_used = call_used;
    }

    	
	/**
	 * Getters and setters only copy the field, so negative values, or a used amount larger than
	 * the total, pass through unchanged.
	 */
	public float getFlow_total() {
		return flow_total;
	}
	
	public void setFlow_total(float flow_total) {
		this.flow_total = flow_total;
	}

	public String getFlowTotalUnit() {
		return flowTotalUnit;
	}
	
	public void setFlowTotalUnit(String flowTotalUnit) {
		this.flowTotalUnit = flowTotalUnit;
	}

	
	public float getFlow_left() {
		return flow_left;
	}
	
	public void setFlow_left(float flow_left) {
		this.flow_left = flow_left;
	}

	public String getFlowLeftUnit() {
		return flowLeftUnit;
	}
	
	public void setFlowLeftUnit(String flowLeftUnit) {
		this.flowLeftUnit = flowLeftUnit;
	}

	
	public float getFlow_used() {
		return flow_used;
	}
	
	public void setFlow_used(float flow_used) {
		this.flow_used = flow_used;
	}

	public String getFlowUsedUnit() {
		return flowUsedUnit;
	}
	
	public void setFlowUsedUnit(String flowUsedUnit) {
		this.flowUsedUnit = flowUsedUnit;
	}

    
    
    public float getWlanFlow_total() {
  		return wlanFlow_total;
  	}
  	
  	public void setWlanFlow_total(float wlanFlow_total) {
  		this.wlanFlow_total = wlanFlow_total;
  	}

  	public String getWlanFlowTotalUnit() {
  		return wlanFlowTotalUnit;
  	}
  	
  	public void setWlanFlowTotalUnit(String wlanFlowTotalUnit) {
  		this.wlanFlowTotalUnit = wlanFlowTotalUnit;
  	}

  	
  	public float getWlanFlow_left() {
  		return wlanFlow_left;
  	}
  	
  	public void setWlanFlow_left(float wlanFlow_left) {
  		this.wlanFlow_left = wlanFlow_left;
  	}

  	public String getWlanFlowLeftUnit() {
  		return wlanFlowLeftUnit;
  	}
  	
  	public void setWlanFlowLeftUnit(String wlanFlowLeftUnit) {
  		this.wlanFlowLeftUnit = wlanFlowLeftUnit;
  	}

  	
  	public float getWlanFlow_used() {
  		return wlanFlow_used;
  	}
  	
  	public void setWlanFlow_used(float wlanFlow_used) {
  		this.wlanFlow_used = wlanFlow_used;
  	}

  	public String getWlanFlowUsedUnit() {
  		return wlanFlowUsedUnit;
  	}
  	
  	public void setWlanFlowUsedUnit(String wlanFlowUsedUnit) {
  		this.wlanFlowUsedUnit = wlanFlowUsedUnit;
  	}


    public float getWlanTime_total() {
    	return wlanTime_total;
	}

	public void setWlanTime_total(float wlanTime_total) {
		this.wlanTime_total = wlanTime_total;
	}

	public String getWlanTimeTotalUnit() {
		return wlanTimeTotalUnit;
	}

	public void setWlanTimeTotalUnit(String wlanTimeTotalUnit) {
		this.wlanTimeTotalUnit = wlanTimeTotalUnit;
	}

  
  	public float getWlanTime_left() {
		return wlanTime_left;
	}
	
	public void setWlanTime_left(float wlanTime_left) {
		this.wlanTime_left = wlanTime_left;
	}

	public String getWlanTimeLeftUnit() {
		return wlanTimeLeftUnit;
	}
	
	public void setWlanTimeLeftUnit(String wlanTimeLeftUnit) {
		this.wlanTimeLeftUnit = wlanTimeLeftUnit;
	}

	
	public float getWlanTime_used() {
		return wlanTime_used;
	}
	
	public void setWlanTime_used(float wlanTime_used) {
		this.wlanTime_used = wlanTime_used;
	}

	public String getWlanTimeUsedUnit() {
		return wlanTimeUsedUnit;
	}
	
	public void setWlanTimeUsedUnit(String wlanTimeUsedUnit) {
		this.wlanTimeUsedUnit = wlanTimeUsedUnit;
	}


    public int getCredit() {
		return credit;
	}

    public void setCredit(int credit) {
		this.credit = credit;
	}

  	public String getCreditUnit() {
		return creditUnit;
	}

	public void setCreditUnit(String creditUnit) {
		this.creditUnit = creditUnit;
	}


  

  
    @Override
    public String toString() {
        // Builds a one-line dump of every field. String fields are wrapped in single quotes, so a
        // null one shows as 'null', while an unset float shows 0.0 and an unset credit shows 0.
        return "CheckResultInfo{" +
                "caller='" + caller + '\'' +
                ", call_left='" + call_left + '\'' +
                ", call_used='" + call_used + '\'' +
                ", wlanFlow_total=" + wlanFlow_total +
                ", wlanFlowTotalUnit='" + wlanFlowTotalUnit + '\'' +
                ", wlanFlow_left=" + wlanFlow_left +
                ", wlanFlowLeftUnit='" + wlanFlowLeftUnit + '\'' +
                ", wlanFlow_used=" + wlanFlow_used +
                ", wlanFlowUsedUnit='" + wlanFlowUsedUnit + '\'' +
          
                ", wlanTime_total=" + wlanTime_total +
                ", wlanTimeTotalUnit='" + wlanTimeTotalUnit + '\'' +
                ", wlanTime_left=" + wlanTime_left +
                ", wlanTimeLeftUnit='" + wlanTimeLeftUnit + '\'' +
                ", wlanTime_used=" + wlanTime_used +
                ", wlanTimeUsedUnit='" + wlanTimeUsedUnit + '\'' +
                ", flow_total=" + flow_total +
                ", flowTotalUnit='" + flowTotalUnit + '\'' +
                ", flow_left=" + flow_left +
                ", flowLeftUnit='" + flowLeftUnit + '\'' +
                ", flow_used=" + flow_used +
                ", flowUsedUnit='" + flowUsedUnit + '\'' +
                ", credit=" + credit +
                ", creditUnit='" + creditUnit + '\'' +
                '}';
    }
}
