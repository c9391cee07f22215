package org.velravo.presaller.old;

import androidx.appcompat.app.AppCompatActivity;

// TODO skeleton: [Goods table and ПКО] fills this
public class order_table extends AppCompatActivity {
}
