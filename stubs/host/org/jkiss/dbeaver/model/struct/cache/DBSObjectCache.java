// Stand-in for the host platform's API: a cache of the child objects of an owner.
package org.jkiss.dbeaver.model.struct.cache;

import java.util.Collection;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBSObjectCache<OWNER extends DBSObject, OBJECT extends DBSObject> {
    Collection<OBJECT> getAllObjects(DBRProgressMonitor monitor, OWNER owner) throws DBException;

    OBJECT getObject(DBRProgressMonitor monitor, OWNER owner, String name) throws DBException;

    Collection<OBJECT> getCachedObjects();

    OBJECT getCachedObject(String name);

    void cacheObject(OBJECT object);

    void removeObject(OBJECT object, boolean resetFullCache);

    void clearCache();
}
