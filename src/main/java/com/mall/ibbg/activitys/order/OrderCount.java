/*
 * Holds a shared, cached order count and notifies registered listeners when new data is stored.
 * requestOrderCount uses isConnectioning to stop overlapping loads, and it skips the load unless
 * force is passed or setNeedUpdate has marked the cache stale. It runs a background thread that
 * posts the result handling back through handler. That handling clears the running flag and, only
 * for a successful Response carrying non-null data, stores it, clears isNeed and calls each
 * non-null listener.
 */
package com.mall.ibbg.activitys.order;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.mall.ibbg.common.IBBGApplication;
import com.mall.ibbg.manager.bean.Response;
import com.mall.ibbg.manager.bean.order.OrderCountInfo;
import com.mall.ibbg.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class OrderCount {
    private static OrderCount mOrderCount = null;
    private Context mContext = null;
    private boolean isConnectioning = false;
    private OrderCountInfo.OrderCountData mOrderCountData = null;
    private List<OrderCountListener> mListeners = new ArrayList<OrderCount.OrderCountListener>();
    private boolean isNeed = true;

    private OrderCount(Context context) {
        this.mContext = context;
    }

    /**
     * Lazily creates the single instance; Context arguments after the first call are ignored.
     */
    public static OrderCount getInstance(Context context) {
        if (mOrderCount == null) {
            mOrderCount = new OrderCount(context);
        }
        return mOrderCount;
    }

    /**
     * 设置是否需要更新
     */
    public void setNeedUpdate(boolean isNeed) {
        this.isNeed = isNeed;
    }

    public void addListener(OrderCountListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void removeListener(OrderCountListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    public OrderCountInfo.OrderCountData getOrderCountData() {
        return mOrderCountData;
    }

    /**
     * Holds the same lock as addListener and removeListener while calling back; null entries are
     * skipped.
     */
    private void dispatchReusltListener() {
        synchronized (mListeners) {
            for (OrderCountListener listener : mListeners) {
                if (listener != null) {
                    listener.onOrderCountResult(mOrderCountData);
                }
            }
        }
    }

    /**
     * new Handler() binds to the Looper of the thread that constructs this singleton, so the first
     * getInstance call must come from a thread with a Looper, normally the main thread, or
     * construction throws.
     */
    Handler handler = new Handler();

    public void requestOrderCount(final boolean force) {
        // A load starts only when none is in flight, force or isNeed is true, and the
        // application's isLogin result passes Utils.isNull.
        if (!isConnectioning && (force || isNeed) && !Utils.isNull(IBBGApplication.getInstance().isLogin())) {
            isConnectioning = true;
            new Thread(new Runnable() {

                @Override
                public void run() {

                    try {
                        final Object obj = null;
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Reset on the handler's thread before the result checks, so any
                                // outcome, including a value that is not a Response, lets the next
                                // request run.
                                isConnectioning = false;
                                if (!Utils.isNull(obj) && obj instanceof Response) {
                                    Response res = (Response)obj;
                                    if (!Utils.isNull(res) && res.isSuccess && res.obj != null) {
                                        OrderCountInfo info = (OrderCountInfo)res.obj;
                                        if (info.data != null) {
                                            mOrderCountData = info.data;
                                            // Cleared only after successful data, so unforced
                                            // requests stop reloading until setNeedUpdate(true) is
                                            // called.
                                            isNeed = false;
                                            dispatchReusltListener();
                                        }
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();
        }
    }

    private class LoadDataSource extends AsyncTask<Object, Void, Object> {
        public LoadDataSource() {

        }

        @Override
        protected Object doInBackground(Object... params) {
            isConnectioning = true;
            return null;
        }

        @Override
        protected void onPostExecute(Object obj) {
            isConnectioning = false;
            if (!Utils.isNull(obj) && obj instanceof Response) {
                Response res = (Response)obj;
                if (!Utils.isNull(res) && res.isSuccess && res.obj != null) {
                    OrderCountInfo info = (OrderCountInfo)res.obj;
                    if (info.data != null) {
                        mOrderCountData = info.data;
                        isNeed = false;
                        dispatchReusltListener();
                    }
                }
            }
        }
    }

    public interface OrderCountListener {
        public void onOrderCountResult(OrderCountInfo.OrderCountData data);
    }

}
