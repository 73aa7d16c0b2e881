/*
 * Checks two pool behaviours: a FactoryPool built over a two-slot SimplePool hands a released list
 * back emptied, and a Poolable's handle refuses release while its item sits in the pool. The
 * second test uses FactoryPools.create to build the pool.
 */
package c.b.a.s.i;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.v4.util.Pools;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FactoryPoolsTest {

    /**
     * Minimal Poolable whose handle is created once per item, so the same handle follows the item
     * in and out of the pool.
     */
    static class Item implements FactoryPools.Poolable {
        final Resource.ResourceImpl handle = new Resource.ResourceImpl();

        @Override
        public Resource getHandle() {
            return handle;
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void releasedListIsEmptiedAndHandedOutAgain() {
        // The pool is given a factory that makes new lists and a resetter that prepares a list
        // again when it is released.
        Pools.Pool<List<String>> pool = new FactoryPools.FactoryPool<>(
                new Pools.SimplePool<>(2), new ListFactory(), new ListResetter());
        List<String> list = pool.acquire();
        list.add("x");
        assertTrue(pool.release(list));
        List<String> again = pool.acquire();
        // A released list is the one acquired next, not a new one from the factory, and the
        // resetter has cleared the "x" added before.
        assertSame(list, again);
        assertTrue(again.isEmpty());
    }

    @Test
    public void releasedHandleFailsUntilTakenAgain() {
        Pools.Pool<Item> pool = FactoryPools.create(1, Item::new);
        Item item = pool.acquire();
        // The handle is released while the item is out, which the pool accepts; the second
        // release, after the item went back, must throw IllegalStateException.
        item.getHandle().release();
        pool.release(item);
        try {
            item.getHandle().release();
            fail("a released handle must fail");
        } catch (IllegalStateException expected) {
        }
        // With one slot the returned item is the one acquired, and its handle works again.
        assertSame(item, pool.acquire());
        item.getHandle().release();
    }
}
