/*
 * Plain mutable row data for one order; the adapter compares its flags to 0 and 1 and reads
 * created and delivery as epoch milliseconds.
 */
package org.velravo.presaller.orders;

public class OrderForList {

    public int deleted;
    public int readyToSent;
    public int sent;
    public String ClientName="";
    public String AddressName="";
    public long created;
    public long delivery;
    public double Count=0;
    public double Summ=0;
    public int isBlock;
    public int isError;

}
