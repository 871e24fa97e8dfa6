/*
 * Holds a binary value as a ByteBuffer for the framework's content model, and keeps the buffer it
 * was created with so edits can be undone. updateContents replaces the current buffer and sets the
 * modified flag. resetContents goes back to the first buffer and clears the flag. release drops
 * the current buffer, which from then on reads as NULL. Length and display text come from the
 * bytes between the buffer's position and limit.
 */
package com.renritor.model.data;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDContent;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Binary content held in a byte buffer. A null buffer is a NULL content.
 */
public class DBContentByteBuffer implements DBDContent {

    protected final DBCExecutionContext executionContext;
    /**
     * The buffer given at construction; resetContents restores it, even after release.
     */
    private final ByteBuffer original;
    private ByteBuffer data;
    /**
     * Set by every updateContents call, even one that stores the same bytes, and cleared only by
     * resetContents.
     */
    private boolean modified;

    public DBContentByteBuffer(DBCExecutionContext executionContext) {
        this(executionContext, null);
    }

    public DBContentByteBuffer(DBCExecutionContext executionContext, ByteBuffer data) {
        this.executionContext = executionContext;
        this.original = data;
        this.data = data;
    }

    public ByteBuffer getData() {
        return data;
    }

    @Override
    public ByteBuffer getRawValue() {
        return data;
    }

    @Override
    public boolean isNull() {
        return data == null;
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    @Override
    public void release() {
        data = null;
    }

    @Override
    public long getContentLength() {
        // Counts only the bytes from position to limit: a 10-byte buffer read up to position 4
        // reports 6.
        return data == null ? 0 : data.remaining();
    }

    @Override
    public String getContentType() {
        return "application/octet-stream";
    }

    /**
     * The remaining bytes as a CQL blob literal, e.g. 0xcafe; the buffer's position is not moved.
     */
    @Override
    public String getDisplayString(DBDDisplayFormat format) {
        if (data == null) {
            return null;
        }
        byte[] bytes = new byte[data.remaining()];
        // Reading through a duplicate means later reads and getContentLength still see every
        // remaining byte.
        data.duplicate().get(bytes);
        return "0x" + HexFormat.of().formatHex(bytes);
    }

    /**
     * Takes a ByteBuffer, a byte array or a String (stored as UTF-8); null makes the content NULL.
     */
    @Override
    public boolean updateContents(DBRProgressMonitor monitor, Object value) throws DBException {
        // A null value also lands here, since casting null succeeds, and makes the content NULL. A
        // given buffer is stored as is, not copied.
        if (value == null || value instanceof ByteBuffer) {
            data = (ByteBuffer) value;
        } else if (value instanceof byte[]) {
            // wrap shares the array, so later changes to the caller's array show in the content.
            data = ByteBuffer.wrap((byte[]) value);
        } else if (value instanceof String) {
            data = ByteBuffer.wrap(((String) value).getBytes(StandardCharsets.UTF_8));
        } else {
            // Any other type is refused before the modified flag is touched, so a failed update
            // leaves the content as it was.
            throw new DBException("Unsupported binary content: " + value.getClass().getName());
        }
        modified = true;
        return true;
    }

    @Override
    public void resetContents() {
        data = original;
        modified = false;
    }

    @Override
    public String toString() {
        // Same text as the display string, or null for NULL content.
        return getDisplayString(DBDDisplayFormat.UI);
    }
}
