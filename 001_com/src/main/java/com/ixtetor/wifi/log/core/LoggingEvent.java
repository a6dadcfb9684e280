package com.ixtetor.wifi.log.core;

import com.ixtetor.wifi.log.logger.LogCategory;
import com.ixtetor.wifi.log.logger.Priority;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Captures one log call; only loggerName, timeStamp and throwableInfo survive serialization, the
 * transient fields come back null.
 */
public class LoggingEvent  implements Serializable {

	/**
	 * 用于打log时调用
	 * @param fqnOfCategory The fully qualified name of the logging class.
	 * @param repository The source of this event.
	 * @param level The level of this event.
	 * @param message The message of this event.
	 * @param throwable The throwable of this event.
	 */
	public LoggingEvent(final String fqnOfCategory, LogCategory repository,
			Priority level, Object message, Throwable throwable) {
		this.fqnOfCategory = fqnOfCategory;
		this.repository = repository;
		// Dereferences repository, so a null category fails here with a NullPointerException.
		this.loggerName = repository.getName();

	    this.level = level;
	    this.message = message;
	      
	    // With no throwable, throwableInfo stays null.
	    if(throwable != null) {
	      this.throwableInfo = new ThrowableInformation(throwable, repository);
	    }
	    
	    // Taken after the fields are set, so it marks construction time, not the caller's moment.
	    timeStamp = System.currentTimeMillis();
	}
    
	 static private long START_TIME = System.currentTimeMillis();
	
	static
	final Integer[] integerCache = new Integer[1];
	
	static final Class[] intArgTypes = {int.class};
	
	static final Hashtable properties = new Hashtable(3);
	
	 private boolean ndcChecked = true;
	  
	 private boolean mdcChecked = true;
	  
	 public transient final String fqnOfCategory;
	 private transient LogCategory repository;
	 public final String loggerName;
	 public transient Priority level;
	 private transient Object message;
	  
	  private ThrowableInformation throwableInfo;
	  public final long timeStamp;
	
}
