/*
 * Adapts d_2 to NumberRouter by forwarding each a call to router.route together with the index
 * fixed at construction.
 */
package com.app.billing.toll.routing;

import d.d_2;
import d.e_2;

public class NumberRouteAdapter implements d_2 {
    final NumberRouter router;
    int index;

    public NumberRouteAdapter(NumberRouter router, int index) {
        this.router = router;
        this.index = index;
    }

    @Override
    public int a(e_2 view, int alpha) {
        return this.router.route(this.index, view, alpha);
    }
}
