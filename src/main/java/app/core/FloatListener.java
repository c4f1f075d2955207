/*
 * Callback interface that receives a single float through onFloat.
 */
package app.core;

public interface FloatListener {
    void onFloat(float f);
}
