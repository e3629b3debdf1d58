/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.trove.impl;

import gnu.trove.map.hash.TIntIntHashMap;

public class QIntIntHashMap extends TIntIntHashMap {
}
