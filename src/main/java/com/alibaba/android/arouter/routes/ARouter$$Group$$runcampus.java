/*
 * Adds the runcampus group's three activity routes to the map passed in, keyed by path; the root
 * table lists this class under the same group name.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.mitaza.runpaycampus.running.activity.RunMapActivity;
import com.mitaza.runpaycampus.running.activity.RunMapDetailActivity;
import com.mitaza.runpaycampus.running.activity.RunStartActivity;

import java.util.Map;

@SuppressWarnings("unchecked")
public class ARouter$$Group$$runcampus implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // Each key repeats the path given to build, and all three entries pass null for parameter
        // types, so no typed parameters are declared for these screens.
        atlas.put("/runcampus/map", RouteMeta.build(RouteType.ACTIVITY, RunMapActivity.class, "/runcampus/map", "runcampus", null,-1, Integer.MIN_VALUE));
        atlas.put("/runcampus/map_detail", RouteMeta.build(RouteType.ACTIVITY, RunMapDetailActivity.class, "/runcampus/map_detail", "runcampus", null,-1, Integer.MIN_VALUE));
        atlas.put("/runcampus/start", RouteMeta.build(RouteType.ACTIVITY, RunStartActivity.class, "/runcampus/start", "runcampus", null,-1, Integer.MIN_VALUE));

    }
}
