/*
 * Recomputes a work order's header totals from its "works" and "goods" arrays and writes them back
 * into the same JSON object. Each array adds its element count and the sum of its elements' "sum"
 * values. A percentage discount is then applied to the combined sum.
 */
package org.velravo.presaller.helpers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrder {

    public static void updateHead(JSONObject work_order) {

        double total = 0, sum=0, count_works = 0, sum_works=0, count_goods=0, sum_goods=0;

        JSONArray works = work_order.optJSONArray("works");

        if (works != null) {
            int t;
            for ( t=0;t<works.length();t++) {
                // A line without a numeric "sum" counts as zero. An element that is not an object
                // throws NullPointerException.
                sum_works+= works.optJSONObject(t).optDouble("sum",0);
            }
            sum+=sum_works;
            // After the loop t equals the array length; an absent array leaves its count and sum
            // at 0.
            count_works=t;
        }

        JSONArray goods = work_order.optJSONArray("goods");

        if (goods!=null) {
            int t;
            for ( t=0;t<goods.length();t++) {
                sum_goods+= goods.optJSONObject(t).optDouble("sum",0);
            }
            sum+=sum_goods;
            count_goods=t;
        }

        // A sum of 1234.56 with discount 10 gives 1111.104, which rounds to 1111.1; with no
        // discount the total is not rounded.
        double discount = work_order.optDouble("discount",0);
        // with a discount the total is rounded to two decimal places
        if (discount!=0) total = (double) Math.round((sum-sum/100*discount)*100)/100;
            else total = sum;

        // put throws only for NaN or infinite numbers, and such an exception leaves the remaining
        // keys unwritten.
        try {
            work_order.put("total",total);
            work_order.put("sum",sum);
            work_order.put("count_goods",count_goods);
            work_order.put("sum_goods",sum_goods);
            work_order.put("count_works",count_works);
            work_order.put("sum_works",sum_works);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
