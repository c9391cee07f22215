/*
 * Mutable holder for one exchange's outcome: success flag, message, operation code, parameter and
 * completion flag.
 */
package org.velravo.presaller.old;

import org.velravo.presaller.Services.ExchangeService;

public class DataExchangeResult {
    public boolean result = false;
    public String resultString = "";
    public int type = ExchangeService.OperationCodes.ЗагрузкаДанных;
    public int param = 0;
    public boolean exchangeDone = false;
}
