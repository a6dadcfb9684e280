/*
 * Single-method contract for obtaining a Hierarchy, as DefaultRepositorySelector does.
 */
package com.ixtetor.wifi.log.core;

public interface RepositorySelector {

  public Hierarchy getRepository();
}
