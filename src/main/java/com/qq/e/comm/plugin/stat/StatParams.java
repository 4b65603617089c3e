/*
 * Chainable ordered parameters for StatReporter.
 */
package com.qq.e.comm.plugin.stat;

import java.util.LinkedHashMap;
import java.util.Map;

public class StatParams {
  /**
   * toString lists keys in put order; a repeated key keeps its first place.
   */
  private final Map<String, Object> params = new LinkedHashMap<>();

  public StatParams put(String key, Object value) {
    params.put(key, value);
    return this;
  }

  @Override
  public String toString() {
    return params.toString();
  }
}
