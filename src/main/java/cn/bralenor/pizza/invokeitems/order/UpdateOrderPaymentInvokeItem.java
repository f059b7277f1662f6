package cn.bralenor.pizza.invokeitems.order;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import cn.bralenor.pizza.entity.UpdateOrderEntity;

public class UpdateOrderPaymentInvokeItem extends HttpInvokeItem {

    public UpdateOrderPaymentInvokeItem(String userId, String orderId, UpdateOrderEntity updateOrderEntity) {

        String URL = "Orders/{0}/UpdateOrderPayment/{1}";
        // {0} takes userId and {1} takes orderId, e.g. Orders/u1/UpdateOrderPayment/o9.
        setRelativeUrl(UrlUtility.format(URL, userId, orderId));
        setMethod("POST");
        setRequestBody("");
        // This request is sent with the user token.
        setNeedToken(true);
    }

    @Override
    protected Object deserializeResult(String text) throws Exception {
        return super.deserializeResult(text);
    }

}
