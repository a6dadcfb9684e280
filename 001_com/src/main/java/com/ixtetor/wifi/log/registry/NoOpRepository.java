/*
 * Package-private LoggerRepository with no members, used as LogManager's default.
 */
package com.ixtetor.wifi.log.registry;

class NoOpRepository implements LoggerRepository {

}
