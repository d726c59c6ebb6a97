/*
 * Registers the running group's record screen route, the only entry in these groups that declares
 * a typed parameter.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.mitaza.runpaycampus.home.activity.RunningRecordActivity;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class ARouter$$Group$$running implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // Declares one parameter, position, paired with a type code, through an anonymous HashMap
        // subclass filled in its initialiser.
        atlas.put("/running/record", RouteMeta.build(RouteType.ACTIVITY, RunningRecordActivity.class, "/running/record", "running", new HashMap<String, Integer>() {{put("position", 3); }}, -1, Integer.MIN_VALUE));

    }
}
