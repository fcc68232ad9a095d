/*
 * Final regions response value type; hands the region list and its total to its parent unchanged.
 */
package org.zennoren.plugins.archive.rest.s3;

import java.util.List;

final class AutoValue_RegionsResponse extends $AutoValue_RegionsResponse {
  AutoValue_RegionsResponse(
      List<AWSRegion> regions,
      long total) {
    super(regions, total);
  }
}
