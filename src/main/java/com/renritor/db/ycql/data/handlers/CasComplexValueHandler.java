package com.renritor.db.ycql.data.handlers;

import org.jkiss.dbeaver.model.data.DBDValueHandlerComposite;

/**
 * Complex value handler
 */
public abstract class CasComplexValueHandler extends CasBaseValueHandler implements DBDValueHandlerComposite {

}
