// Stand-in for the InTouch payment platform SDK (a billing service that can't be had here): it lists
// the products registered with addSkuDetail and answers unpaid - payments and searches for a stored
// order finish with PAY_FAILURE unless a test's own call setPaid(true). Answers come on the main thread.
package com.sdk.commplatform;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.hw.complatform.database.OrderTableAdapter;
import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.BuyInfo;
import com.sdk.commplatform.entry.PayResultInfo;
import com.sdk.commplatform.entry.SkuDetail;

import java.util.ArrayList;
import java.util.List;

public class Commplatform {
    public static final int PAY_FAILURE = -18003;
    public static final int ORDER_UNKNOWN = -19032;
    private static final Commplatform INSTANCE = new Commplatform();
    private final List<SkuDetail> products = new ArrayList<SkuDetail>();
    private boolean paid;

    public static Commplatform getInstance() { return INSTANCE; }

    public void addSkuDetail(SkuDetail product) { products.add(product); }

    public void setPaid(boolean paid) { this.paid = paid; }

    public void Init(int mode, AppInfo info, CallbackListener<Integer> listener) {
        answer(listener, 0, 0);
    }

    public void getSkuDetails(Activity activity, CallbackListener<List<SkuDetail>> listener) {
        answer(listener, 0, (List<SkuDetail>) new ArrayList<SkuDetail>(products));
    }

    public int UniPayAsyn(BuyInfo order, Activity activity, final MiscCallbackListener.OnPayProcessListener listener) {
        final int code = paid ? 0 : PAY_FAILURE;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.finishPayProcess(code);
            }
        });
        return 0;
    }

    public void SearchPayResultInfo(String serial, Activity activity, CallbackListener<PayResultInfo> listener) {
        BuyInfo order = OrderTableAdapter.queryByOrderId(activity, serial);
        PayResultInfo result = new PayResultInfo();
        result.orderSerial = serial;
        if (order == null) {
            answer(listener, ORDER_UNKNOWN, result);
        } else {
            result.goodsId = order.getProductId();
            answer(listener, paid ? 0 : PAY_FAILURE, result);
        }
    }

    private static <T> void answer(final CallbackListener<T> listener, final int code, final T result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.callback(code, result);
            }
        });
    }
}
