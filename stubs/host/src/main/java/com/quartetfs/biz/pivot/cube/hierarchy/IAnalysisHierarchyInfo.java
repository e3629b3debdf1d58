/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.cube.hierarchy;

/** Info of a hierarchy whose members do not come from the facts. */
public interface IAnalysisHierarchyInfo extends IHierarchyInfo {
}
