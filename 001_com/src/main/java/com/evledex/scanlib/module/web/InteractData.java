/*
 * Plain holder for one message from the web page: a scene id, a type and a value, all strings that
 * stay null until set.
 */
package com.evledex.scanlib.module.web;

public class InteractData {
  private String sceneId;
  private String type;
  private String value;

  public String getSceneId() {
    return sceneId;
  }

  public void setSceneId(String sceneId) {
    this.sceneId = sceneId;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
