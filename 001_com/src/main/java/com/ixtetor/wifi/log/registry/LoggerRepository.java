/*
 * Member-less interface, implemented by NoOpRepository and used as the type of LogManager's
 * default.
 */
package com.ixtetor.wifi.log.registry;

public interface LoggerRepository {

}
