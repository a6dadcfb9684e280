/*
 * Logger2 named "root" whose level setter refuses null and reports the attempt through LogLog,
 * with a fresh Throwable, instead.
 */
package com.ixtetor.wifi.log.core;

import com.ixtetor.wifi.log.logger.Level;
import com.ixtetor.wifi.log.logger.Logger2;
import com.ixtetor.wifi.log.logger.helpers.LogLog;

public final class RootCategory extends Logger2 {

  public
  RootCategory(Level level) {
    super("root");
    // Goes through the overriding setter, so a null argument skips the assignment and is only
    // reported.
    setLevel(level);
  }
  
  /**
     A null level is rejected and reported.
  */
  @Override
  public final 
   void setLevel(Level level) {
    if(level == null) {
      LogLog.error("You have tried to set a null level to root.", new Throwable());    
    }
    else {
      this.level = level;
    }
  }
  
  
}
