package c.b.a.s.i;

public abstract class Resource {

    /**
     * The recycled flag is volatile because pooled objects may be taken and released on different
     * threads.
     */
    public static class ResourceImpl extends Resource {
        public volatile boolean recycled;

        // Fails once the owning object has been handed back to its pool
        @Override
        public void release() {
            if (this.recycled) {
                throw new IllegalStateException("Already released");
            }
        }
    }

    /**
     * Checks that the owning object is still in use.
     */
    public abstract void release();
}
