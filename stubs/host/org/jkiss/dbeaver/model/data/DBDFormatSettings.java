// Stand-in for the host platform's API: the user's data format preferences.
package org.jkiss.dbeaver.model.data;

import java.util.Locale;

public interface DBDFormatSettings {
    boolean isUseNativeNumericFormat();

    boolean isUseNativeDateTimeFormat();

    Locale getLocale();
}
