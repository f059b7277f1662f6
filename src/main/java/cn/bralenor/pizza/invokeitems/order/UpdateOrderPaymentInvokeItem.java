/*
 * Sends an order's payment outcome to the server as an authenticated POST with a JSON body. The
 * constructor fills in the URL, the method and the body from the entity. The reply is parsed by
 * the base class unchanged.
 */
package cn.bralenor.pizza.invokeitems.order;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import cn.bralenor.pizza.entity.UpdateOrderEntity;

public class UpdateOrderPaymentInvokeItem extends HttpInvokeItem {

    public UpdateOrderPaymentInvokeItem(String userId, String orderId, UpdateOrderEntity updateOrderEntity) {

        // UrlUtility.format fills {0} with the user id and {1} with the order id, so the arguments
        // must keep that order.
        String URL = "Orders/{0}/UpdateOrderPayment/{1}";
        setRelativeUrl(UrlUtility.format(URL, userId, orderId));
        setMethod("POST");
        JsonWriter w = new JsonWriter();
        w.beginObject();
        w.name("OnlinePaymentStatus").value(updateOrderEntity.getOnlinePaymentStatus());
        w.name("PaymentAccount").value(updateOrderEntity.getPaymentAccout());
        w.name("PaymentFinishedTime").value(updateOrderEntity.getPaymentFinishTime());
        w.name("PaymentTransacationId").value(updateOrderEntity.getPaymenttransactionid());
        w.name("PayMethod").value(updateOrderEntity.getPayMethod());
        w.name("Version").value(updateOrderEntity.getVersion());
        w.endObject();
        // The writer is closed only after endObject, so the JSON object is complete before it
        // becomes the request body.
        setRequestBody(w.close());
        // Marks this call as one that must carry the login token.
        setNeedToken(true);
    }

    /**
     * Only delegates to the base class, so the result stays in whatever form the base class
     * produces.
     */
    @Override
    protected Object deserializeResult(String text) throws Exception {
        return super.deserializeResult(text);
    }

}
