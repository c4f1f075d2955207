package app.provider;

/**
 * Generic data provider
 */
public interface Provider {

    /**
     * Produce data on demand.
     *
     * @param p  the producer
     * @param <T> the type of data produced
     * @return object of type <T>
     */
    public <T> T provide(Producer<T> p);

    /**
     * Interface for data producers
     *
     * @param <T> data type
     */
    public static interface Producer<T> {
        /**
         * Called each time provide() needs a value; the interface itself promises no caching or
         * threading.
         */
        T produce();
    }

}
