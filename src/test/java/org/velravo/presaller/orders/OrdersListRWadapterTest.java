package org.velravo.presaller.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.velravo.presaller.R;
import org.velravo.presaller.helpers.AppReset;

@RunWith(RobolectricTestRunner.class)
public class OrdersListRWadapterTest {
    @Rule public AppReset reset = new AppReset();

    static OrderForList order(int deleted, int ready, int sent, int error, int block) {
        OrderForList o = new OrderForList();
        o.deleted = deleted;
        o.readyToSent = ready;
        o.sent = sent;
        o.isError = error;
        o.isBlock = block;
        return o;
    }

    @Test
    public void rowsShowOrdersWithStatusAndMarkers() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(a);
        rv.setLayoutManager(new LinearLayoutManager(a));
        OrdersListRWadapter ad = new OrdersListRWadapter();
        OrderForList o = order(0, 1, 0, 1, 0);
        o.ClientName = "Ромашка";
        o.AddressName = "Лесная, 1";
        o.Count = 3;
        o.Summ = 150.5;
        o.created = 1709640000000L;  // 5 March 2024, noon UTC
        o.delivery = 1709726400000L;
        ad.items.add(o);
        ad.items.add(order(1, 1, 1, 0, 1));
        ad.items.add(order(0, 1, 1, 0, 0));
        rv.setAdapter(ad);
        a.setContentView(rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);

        View r = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Клиент: Ромашка (Лесная, 1)", ((TextView) r.findViewById(R.id.OrderListClient)).getText().toString());
        assertEquals("Позиций: 3, сумма: 150.5", ((TextView) r.findViewById(R.id.textView4)).getText().toString());
        assertEquals("05.03.2024 / 06.03.2024", ((TextView) r.findViewById(R.id.OrderListDate)).getText().toString());
        int[][] want = {{R.drawable.document_ready_to_sending, View.VISIBLE, View.GONE},
                {R.drawable.document_deleted, View.GONE, View.VISIBLE}, {R.drawable.document_sent, View.GONE, View.GONE}};
        for (int i = 0; i < want.length; i++) {
            r = rv.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(want[i][0], shadowOf(((ImageView) r.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
            assertEquals(want[i][1], r.findViewById(R.id.imageView3).getVisibility());
            assertEquals(want[i][2], r.findViewById(R.id.imageView2).getVisibility());
        }
    }
}
