/*
 * Factory that returns a new empty ArrayList on each create call.
 */
package c.b.a.s.i;

import java.util.ArrayList;

public final class ListFactory implements FactoryPools.Factory {
    @Override
    public Object create() {
        return new ArrayList<>();
    }
}
