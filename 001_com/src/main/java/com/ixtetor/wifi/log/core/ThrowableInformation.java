/*
 * Holds a throwable with the category it was logged against; both fields are transient, so
 * serializing it keeps neither.
 */
package com.ixtetor.wifi.log.core;

import com.ixtetor.wifi.log.logger.LogCategory;

import java.io.Serializable;

public class ThrowableInformation  implements Serializable {
  private transient Throwable throwable;  
  private transient LogCategory repository;
  
  
  
  public ThrowableInformation(Throwable throwable, LogCategory repository) {
		super();
		this.throwable = throwable;
		this.repository = repository;
	}





}
