/*
 * Minimal hierarchy: each getRootLogger call builds a new RootLogger named "root", setRepository
 * ignores its argument, and every priority counts as enabled.
 */
package com.ixtetor.wifi.log.core;

import com.ixtetor.wifi.log.logger.LogCategory;
import com.ixtetor.wifi.log.logger.Logger2;

public final
class DefaultHierarchy implements Hierarchy {
	@Override
	public
	Logger2 getRootLogger() {
	    return new RootLogger(this, "root");
	  }
	  
	  @Override
	  public 
	  void setRepository(LogCategory rep) {
	  }
	  
	  @Override
	  public
	  boolean isEnabled(int priority) {
	    return true;
	  }
}
