/*
 * Resetter that empties each released List so that pooled lists come back with no elements.
 */
package c.b.a.s.i;

import java.util.List;

public final class ListResetter implements FactoryPools.Resetter {
    @Override
    public void reset(Object list) {
        ((List) list).clear();
    }
}
