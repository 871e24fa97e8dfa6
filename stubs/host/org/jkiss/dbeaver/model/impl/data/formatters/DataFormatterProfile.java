// Stand-in for the host platform's API: a settable set of data format preferences.
package org.jkiss.dbeaver.model.impl.data.formatters;

import java.util.Locale;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;

public class DataFormatterProfile implements DBDFormatSettings {
    private boolean useNativeNumericFormat;
    private boolean useNativeDateTimeFormat;
    private Locale locale = Locale.getDefault();

    @Override public boolean isUseNativeNumericFormat() { return useNativeNumericFormat; }
    public void setUseNativeNumericFormat(boolean value) { useNativeNumericFormat = value; }
    @Override public boolean isUseNativeDateTimeFormat() { return useNativeDateTimeFormat; }
    public void setUseNativeDateTimeFormat(boolean value) { useNativeDateTimeFormat = value; }
    @Override public Locale getLocale() { return locale; }
    public void setLocale(Locale locale) { this.locale = locale; }
}
