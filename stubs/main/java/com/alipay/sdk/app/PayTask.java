// Stand-in for Alipay's SDK (a billing service, not rebuilt): it keeps the order it is handed and
// always answers unpaid, resultStatus 6001 (the user cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask
{
    public static String lastOrder;

    public PayTask(Activity activity)
    {
    }

    /**
     * showLoading is ignored here; Alipay shows a loading view when it is true.
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading)
    {
        lastOrder = orderInfo;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
