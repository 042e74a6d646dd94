// Stand-in for the InTouch payment platform SDK's local table of pending orders (a billing service
// that can't be had here): each order is kept as JSON in SharedPreferences under its serial.
package com.hw.complatform.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sdk.commplatform.entry.BuyInfo;

import java.util.ArrayList;

public final class OrderTableAdapter {
    private static final Gson GSON = new Gson();

    private static SharedPreferences table(Context ctx) {
        return ctx.getSharedPreferences("intouch_orders", Context.MODE_PRIVATE);
    }

    public static void insert(Context ctx, BuyInfo order) {
        table(ctx).edit().putString(order.getSerial(), GSON.toJson(order)).commit();
    }

    public static BuyInfo queryByOrderId(Context ctx, String serial) {
        return GSON.fromJson(table(ctx).getString(serial, null), BuyInfo.class);
    }

    public static void deleteByOrderId(Context ctx, String serial) {
        table(ctx).edit().remove(serial).commit();
    }

    public static ArrayList<BuyInfo> query(Context ctx) {
        ArrayList<BuyInfo> orders = new ArrayList<BuyInfo>();
        for (Object json : table(ctx).getAll().values()) {
            orders.add(GSON.fromJson((String) json, BuyInfo.class));
        }
        return orders;
    }
}
