/*
 * Wraps a bounded SimplePool so that an empty pool falls back to the factory, and a resetter runs
 * on each released object before it goes back to the pool. For Poolable objects, the handle's
 * recycled flag is cleared on acquire and set on release. This lets ResourceImpl.release throw
 * once its owner has been returned to the pool.
 */
package c.b.a.s.i;

import android.support.v4.util.Pools.Pool;
import android.support.v4.util.Pools.SimplePool;

import android.util.Log;

import app.util.StringHelper;

public final class FactoryPools {
    // Resetter that leaves released objects untouched
    public static final Resetter<Object> noOpResetter = new Resetter<Object>() {
        @Override
        public void reset(Object o) {
        }
    };

    public interface Factory<T> {
        T create();
    }

    public interface Resetter<T> {
        void reset(T o);
    }

    public interface Poolable {
        Resource getHandle();
    }

    /**
     * The pool keeps at most size idle objects and uses the no-op resetter.
     */
    public static <T extends Poolable> Pool<T> create(int size, Factory<T> factory) {
        return new FactoryPool(new SimplePool(size), factory, noOpResetter);
    }

    public static final class FactoryPool<T> implements Pool<T> {
        public final Factory<T> factory;
        public final Pool<T> pool;
        public final Resetter<T> resetter;

        public FactoryPool(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        // Takes a pooled instance, creating a new one when the pool is empty
        @Override
        public T acquire() {
            T t = this.pool.acquire();
            if (t == null) {
                t = this.factory.create();
                if (Log.isLoggable("FactoryPools", 2)) {
                    Log.v("FactoryPools", StringHelper.newBuilder("Created new ").append(t.getClass()).toString());
                }
            }
            // The cast requires each Poolable's handle to be a ResourceImpl; any other Resource
            // type throws ClassCastException.
            if (t instanceof Poolable) {
                ((Resource.ResourceImpl) ((Poolable) t).getHandle()).recycled = false;
            }
            return t;
        }

        // Resets the instance and hands it back to the pool
        @Override
        public boolean release(T t) {
            if (t instanceof Poolable) {
                ((Resource.ResourceImpl) ((Poolable) t).getHandle()).recycled = true;
            }
            // The reset and the recycled mark happen before the pool decides, so even an object
            // that a full pool rejects, with release returning false, has already been reset.
            this.resetter.reset(t);
            return this.pool.release(t);
        }
    }
}
