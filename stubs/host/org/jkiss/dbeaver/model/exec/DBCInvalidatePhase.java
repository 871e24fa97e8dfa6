// Stand-in for the host platform's API: the phases of reconnecting a context.
package org.jkiss.dbeaver.model.exec;

public enum DBCInvalidatePhase { BEFORE_INVALIDATE, INVALIDATE, AFTER_INVALIDATE }
