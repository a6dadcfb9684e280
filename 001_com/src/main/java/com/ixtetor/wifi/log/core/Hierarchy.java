package com.ixtetor.wifi.log.core;

import com.ixtetor.wifi.log.logger.LogCategory;
import com.ixtetor.wifi.log.logger.Logger2;

/**
 * Contract for a logger hierarchy: supply a logger, accept a category, answer level checks.
 */
public interface Hierarchy {

  /**
     Returns the root logger of this hierarchy.
   */
  public
  Logger2 getRootLogger();

  public
  void setRepository(LogCategory rep);

  public
  boolean isEnabled(int level);

}
