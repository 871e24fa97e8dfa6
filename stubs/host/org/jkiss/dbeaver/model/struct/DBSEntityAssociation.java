// Stand-in for the host platform's API: a constraint that links entities.
package org.jkiss.dbeaver.model.struct;

public interface DBSEntityAssociation extends DBSEntityConstraint {}
