/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx.realtime.impl;

/** Where an update comes from: the key of the decorator that received it. */
public record RTUpdateSource(String key) {
}
