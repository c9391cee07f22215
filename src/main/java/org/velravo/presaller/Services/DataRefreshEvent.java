package org.velravo.presaller.Services;

import java.util.EventObject;

/**
 * Sent by ExchangeService to its DataRefreshListener subscribers whenever the exchange changes.
 */
public class DataRefreshEvent extends EventObject {
    public DataRefreshEvent(Object source) {
        super(source);
    }
}
