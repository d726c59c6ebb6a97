/*
 * Maps each of three group names to the class that registers that group's routes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

@SuppressWarnings("unchecked")
public class ARouter$$Root$$app implements IRouteRoot {
    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        // Keys must match the group string each group class passes to build.
        routes.put("home", ARouter$$Group$$home.class);
        routes.put("runcampus", ARouter$$Group$$runcampus.class);
        routes.put("running", ARouter$$Group$$running.class);

    }
}
