/*
 * Final region value type; hands the region id and label to its parent unchanged.
 */
package org.zennoren.plugins.archive.rest.s3;

final class AutoValue_AWSRegion extends $AutoValue_AWSRegion {
  AutoValue_AWSRegion(
      String regionId,
      String displayValue) {
    super(regionId, displayValue);
  }
}
