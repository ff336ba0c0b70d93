/*
 * Retrofit callback for getNews that only logs the result through view.logger. A reply with ret 0
 * logs the item count. Any other reply logs the HTTP code or the server's code and message, and a
 * transport failure logs the exception message.
 */
package com.obsalio.widget;

import com.obsalio.bean.AdsBean;
import com.obsalio.bean.ObjectBean;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** 打开悬浮菜单时拉取的消息: 只记日志 */
public final class NewsCallback implements Callback<ObjectBean<List<AdsBean>>> {
    private final FloatView view;

    public NewsCallback(FloatView view) {
        this.view = view;
    }

    @Override
    public void onResponse(Call<ObjectBean<List<AdsBean>>> call, Response<ObjectBean<List<AdsBean>>> response) {
        ObjectBean<List<AdsBean>> body = response.body();
        // Retrofit leaves body() null for non-2xx replies, so a 500 logs "news: HTTP 500", while a
        // 200 with ret 3 and msg "busy" logs "news: 3-busy".
        if (body != null && body.getRet() == 0) {
            // A success reply with null data is counted as 0 items.
            view.logger.info("news: " + (body.data == null ? 0 : body.data.size()) + " items");
        } else {
            view.logger.warn("news: " + (body == null ? "HTTP " + response.code() : body.getRet() + "-" + body.getMsg()));
        }
    }

    @Override
    public void onFailure(Call<ObjectBean<List<AdsBean>>> call, Throwable t) {
        view.logger.error("news failed: " + t.getMessage());
    }
}
