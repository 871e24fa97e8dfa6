// Stand-in for the host platform's API: an object cache kept as an insertion-ordered list.
package org.jkiss.dbeaver.model.struct.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class BasicObjectCache<OWNER extends DBSObject, OBJECT extends DBSObject> implements DBSObjectCache<OWNER, OBJECT> {
    private final List<OBJECT> objects = new ArrayList<>();
    private boolean fullyCached;

    @Override
    public Collection<OBJECT> getAllObjects(DBRProgressMonitor monitor, OWNER owner) throws DBException { return getCachedObjects(); }

    @Override
    public OBJECT getObject(DBRProgressMonitor monitor, OWNER owner, String name) throws DBException { return getCachedObject(name); }

    @Override
    public synchronized Collection<OBJECT> getCachedObjects() { return Collections.unmodifiableList(new ArrayList<>(objects)); }

    @Override
    public synchronized OBJECT getCachedObject(String name) { return DBUtils.findObject(objects, name); }

    @Override
    public synchronized void cacheObject(OBJECT object) { objects.add(object); }

    @Override
    public synchronized void removeObject(OBJECT object, boolean resetFullCache) {
        objects.remove(object);
        if (resetFullCache) fullyCached = false;
    }

    @Override
    public synchronized void clearCache() {
        objects.clear();
        fullyCached = false;
    }

    public synchronized void setCache(List<OBJECT> cache) {
        objects.clear();
        objects.addAll(cache);
        fullyCached = true;
    }

    public synchronized boolean isFullyCached() { return fullyCached; }
}
