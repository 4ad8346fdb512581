/*
 * Request object for the signed-events endpoint that also implements ActModel. The factory fixes
 * the URL, the paging state lives in two fields, and loadData posts the object itself through
 * HttpUtil.
 */
package com.dev.yqx.model.impl;

import com.dev.yqx.common.AppConstant;
import com.dev.yqx.model.ActModel;
import com.dev.yqx.utils.HttpUtil;

import java.util.Map;

import org.pridetra.common.Callback;
import org.pridetra.http.RequestParams;
import org.pridetra.http.annotation.HttpRequest;
import org.pridetra.http.app.DefaultParamsBuilder;

@HttpRequest(builder = DefaultParamsBuilder.class)
public class ActModelImpl extends RequestParams implements ActModel {
    /**
     * Paging starts at page 1 with 10 items per page until a setter changes it.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private static final String REQUEST_SIGNEDEVENTS = "/a/event/signedevents";

    /**
     * Private, so instances come only from eventSignedEvents.
     */
    private ActModelImpl(String uri) {
        super(uri);
    }

    public static ActModelImpl eventSignedEvents() {
        return new ActModelImpl(AppConstant.REQUEST_SERVER_URL
                + REQUEST_SIGNEDEVENTS);
    }

    @Override
    public int getPageNo() {
        return pageNo;
    }

    @Override
    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    @Override
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public void loadData(Callback.DataCallback<Map<String, Object>> callable) {
        ActModelImpl self = null;
        if ((self = this) != null) {
            // The model is posted as its own request object.
            HttpUtil.post(self, callable);
        }
    }

}
