/*
 * Maps each app feature to its remote flag key, which toString returns for building flag requests
 * and reading results.
 */
package com.evleto.android.core.utils.analytics.featureflags;

public enum Feature {
  ADYEN("adyenandroid"),
  BRAZE("braze"),
  ORDER_TRACKING("android-order-tracking"),
  SHARETHEMEAL("android-sharethemeal");

  private String value;

  Feature(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return value;
  }
}
