/*
 * Fills the router's route table with the home group's one entry, which maps a path to
 * NoticeActivity.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.mitaza.runpaycampus.home.activity.NoticeActivity;

import java.util.Map;

@SuppressWarnings("unchecked")
public class ARouter$$Group$$home implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // The group string here must equal the key under which the root table lists this class.
        atlas.put("/home/notice", RouteMeta.build(RouteType.ACTIVITY, NoticeActivity.class, "/home/notice", "home", null,-1, Integer.MIN_VALUE));

    }
}
