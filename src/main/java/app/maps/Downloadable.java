package app.maps;

/**
 *  Downloadable - interface for a generic download task
 */
public interface Downloadable {
    Object getTag();

    /**
     * Size in the unit each implementation uses: MB or tile count.
     */
    int getSize();

    /**
     * cancel download process
     */
    void cancel();

    String getName();

    boolean isCancelable();

    MapUrl getSource();
}
