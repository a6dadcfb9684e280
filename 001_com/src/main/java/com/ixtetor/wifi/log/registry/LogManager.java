/*
 * Holds a shared NoOpRepository default and a per-instance repository table that starts empty.
 */
package com.ixtetor.wifi.log.registry;

import java.util.Hashtable;

public class LogManager {

  static LoggerRepository defaultRepository = new NoOpRepository();
  
  Hashtable loggerRepositories = new Hashtable();

}
