package org.velravo.presaller.old;

import androidx.appcompat.app.AppCompatActivity;

// TODO skeleton: [Goods table and ПКО] fills this
public class order_of_money extends AppCompatActivity {
}
