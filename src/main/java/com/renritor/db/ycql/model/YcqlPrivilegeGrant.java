/*
 * Holder for one grant: the data source it was read from, a user, a resource and that user's
 * permission names. The three @Property getters expose user, resource and permissions as viewable
 * properties, in that order.
 */
package com.renritor.db.ycql.model;

import java.util.List;

import org.jkiss.dbeaver.model.meta.Property;

/**
 * The permissions that one user holds on one resource.
 */
public class YcqlPrivilegeGrant {

    private final YcqlDataSource dataSource;
    private final String user;
    private final String resource;
    /**
     * Kept as passed in, not copied, so later changes the caller makes to the list show through
     * getPermissions.
     */
    private final List<String> permissions;

    public YcqlPrivilegeGrant(YcqlDataSource dataSource, String user, String resource, List<String> permissions) {
        this.dataSource = dataSource;
        this.user = user;
        this.resource = resource;
        this.permissions = permissions;
    }

    public YcqlDataSource getDataSource() {
        return dataSource;
    }

    @Property(viewable = true, order = 1)
    public String getUser() {
        return user;
    }

    @Property(viewable = true, order = 2)
    public String getResource() {
        return resource;
    }

    @Property(viewable = true, order = 3)
    public List<String> getPermissions() {
        return permissions;
    }
}
