/*
 * Returns the one hierarchy given at construction, the same reference on every call.
 */
package com.ixtetor.wifi.log.core;

public class DefaultRepositorySelector implements RepositorySelector {

  final Hierarchy repository;

  public
  DefaultRepositorySelector(Hierarchy repository) {
      this.repository = repository;
  }

  
  @Override
  public
  Hierarchy getRepository() {
    return repository;
  }

}
