// Stand-in for the host platform's API: marks a value that is never null.
package org.jkiss.code;

public @interface NotNull {}
