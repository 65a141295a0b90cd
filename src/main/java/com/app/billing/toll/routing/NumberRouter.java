package com.app.billing.toll.routing;

import d.e_2;

/**
 * Answers the billing library's route requests; index tells which request a NumberRouteAdapter
 * stands for.
 */
public interface NumberRouter {
    /**
     * One implementation can serve several adapters, each known by its index.
     */
    int route(int index, e_2 view, int alpha);
}
