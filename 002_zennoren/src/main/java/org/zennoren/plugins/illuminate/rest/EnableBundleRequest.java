package org.zennoren.plugins.illuminate.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Body of the bundle activation request; it carries nothing the activation reads. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EnableBundleRequest {
}
