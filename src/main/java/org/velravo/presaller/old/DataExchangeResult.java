package org.velravo.presaller.old;

/**
 * Result of a data exchange. The defaults mean not successful and not done.
 */
public class DataExchangeResult {
    public boolean result = false;
    public String resultString = "";
    public int type = 3000;
    public int param = 0;
    public boolean exchangeDone = false;
}
