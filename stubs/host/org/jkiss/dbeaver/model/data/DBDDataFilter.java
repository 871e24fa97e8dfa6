// Stand-in for the host platform's API: the user's filter and ordering of a data view.
package org.jkiss.dbeaver.model.data;

import java.util.ArrayList;
import java.util.List;

public class DBDDataFilter {
    private final List<DBDAttributeConstraint> constraints = new ArrayList<>();

    public List<DBDAttributeConstraint> getConstraints() { return constraints; }

    public void addConstraint(DBDAttributeConstraint constraint) { constraints.add(constraint); }

    public boolean hasConditions() { return constraints.stream().anyMatch(c -> c.getOperator() != null); }

    public boolean hasOrdering() { return constraints.stream().anyMatch(c -> c.getOrderPosition() > 0); }
}
