/*
 * Root logger pinned to Level.ALL: getLevel always answers ALL, while setLevel, doLog and
 * forcedLog do nothing, so events sent here are dropped.
 */
package com.ixtetor.wifi.log.core;

import com.ixtetor.wifi.log.logger.Level;
import com.ixtetor.wifi.log.logger.Logger2;
import com.ixtetor.wifi.log.logger.Priority;

public final class RootLogger extends Logger2 {

	  public
	  RootLogger(DefaultHierarchy hierarchy, String name) {
	    super(name);
	    this.hierarchy=hierarchy;
	    this.level = Level.ALL;
	    // Self-parenting: following parent from this logger returns this same logger.
	    this.parent=this;
	  }

	  
	  @Override
	  public
	  Level getLevel() {
	    return Level.ALL;
	  }
	  
	  @Override
	  public void doLog(LoggingEvent event) {
		 }

	  
	  /**
	     Level changes are ignored.
	  */
	  @Override
	  public
	  void setLevel(Level level) {
	  }
	  @Override
	  public void forcedLog(String fqcn, Priority level,Object message, Throwable t) {
	  }
  
}
